/*
 * Lists the contacts returned by the searchGuestList service, with a letter side bar for jumping
 * by initial. onCreate builds a signed request in getData and passes it to a
 * HomeContactsDetailPage constructed with this activity's handler. The handler copies the returned
 * records into listClient, and setListData wraps that same list in a new SortAdapter. Tapping a
 * row opens ContactDetailActivity for that contact. Both top-bar buttons simply close the screen
 * without setting a result.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.HomeContactsDetailPage;
import com.synerex.mobile.ui.fragments.SortAdapter;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PinyinComparator;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SelectOrganClientActivity extends WrapActivity {

	private Activity activity;
	private SideBar alpha;
	private ListView organ_client_listview;
	private TextView fast_position;
	private SortAdapter adapter;
	private List<ContactPeople> listClient;
	private PinyinComparator pinyinComparator;

	private HomeContactsDetailPage homeContactsDetailPage;
	
	private String whichSelect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cta is assigned here, before getData reads the login user id from its shared
		// preferences.
		cta = (AppContext)getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			whichSelect = bundle.getString("whichSelect");
		}
		setContentView(R.layout.selectorgan_client);
		listClient = new ArrayList<ContactPeople>();
		// The handler field is already built at this point, because field initialisers run before
		// onCreate.
		homeContactsDetailPage = new HomeContactsDetailPage(handler);
		activity = this;
		findViews();
		// 获取通讯录数据
		getData(1, 5);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv = (TextView) findViewById(R.id.title_maintitle);
		tv.setText("客户");

			Button left_button = addLeftButton();
			left_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			TextView tv_right = addRightButton();
			tv_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		
	}
	
	
	@Override
	public TextView addRightButton() {
		// tv_finish is an inherited view reused as the "完成" button. It is made visible, tagged,
		// and appended to the right title area.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		tv_finish.setTag("select_contact");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	private void findViews() {
		// 获取联播栏更据字母分类通讯录人员
		pinyinComparator = new PinyinComparator();
		alpha = (SideBar) findViewById(R.id.organ_client_scroller);
		fast_position = (TextView) findViewById(R.id.fast_position);
		alpha.setTextView(fast_position);
		alpha.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Letter touches are ignored before data arrives or while the list is empty. A
				// position of -1 from getPositionForSection leaves the list where it is.
				if(adapter == null || adapter.isEmpty()){
					return;
				}
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					organ_client_listview.setSelection(position);
				}
			}
		});

		organ_client_listview = (ListView) findViewById(R.id.organ_client_listview);
		organ_client_listview.setOnItemClickListener(clickItem);
	}

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position indexes listClient directly, which is the same list object handed
			// to SortAdapter in setListData.
			ContactPeople cp = listClient.get(position);
				Intent intent = new Intent();
				Bundle bundleContact = new Bundle();
				bundleContact.putSerializable("contact", cp);
				intent.putExtras(bundleContact);
				intent.setClass(activity, ContactDetailActivity.class);
				startActivity(intent);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	private void getData(int pageIndex, int action) {

		// The timestamp is today's date as yyyyMMdd and is sent Base64-encoded. The sign is Base64
		// of Util.md5 over "server" followed by that raw date string.
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp =s.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);

			paramJson.put("service_Type", "SearchService");
			paramJson.put("service_Method", "searchGuestList");

			paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
		} catch (Exception e) {
		}
		homeContactsDetailPage.getData(paramJson, pageIndex, action);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only messages with what 2 and arg1 5 or 6 are handled; others are dropped.
			// listClient is cleared and refilled in place, so clickItem keeps reading the list
			// object the adapter shows.
			switch (msg.what) {
			// 数据获取成功
			case 2:
				switch (msg.arg1) {

				case 5:
				case 6:
					if (msg.obj instanceof HomeContactsDetailPage) {
						listClient.clear();
						listClient.addAll(((HomeContactsDetailPage) msg.obj).getRecords());
						setListData(listClient);
					}
					break;
				}
				break;
			}
		}
	};

	/**
	 * 通讯录设置adapter
	 * 
	 * @param cplist
	 */
	private void setListData(List<ContactPeople> cplist) {
		// Each load builds a new adapter and replaces the old one, rather than notifying the
		// existing adapter.
		adapter = new SortAdapter(activity, cplist);
		organ_client_listview.setAdapter(adapter);
	

	}

}
