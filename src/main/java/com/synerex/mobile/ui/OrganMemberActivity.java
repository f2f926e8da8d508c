/*
 * Lists the members of one department, passed in as the "member" extra, with a letter sidebar for
 * quick jumps. onCreate records an entry log, then asks HomeContactsDetailPage for the
 * department's user list. The reply arrives as a message on handler, which refills listClient and
 * rebuilds the SortAdapter. Tapping a row logs again and opens that person's
 * ContactDetailActivity. listClient is shared by the handler, the adapter and the click listener,
 * so row positions index it directly.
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
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.HomeContactsDetailPage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.ui.fragments.SortAdapter;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class OrganMemberActivity extends WrapActivity {
	private Activity activity;
	private ListView organ_client_listview;
	private TextView textView;
	private HomeContactsDetailPage homeContactsDetailPage;
	private ContactPeople cp_var;
	private SortAdapter adapter;

	private TextView fast_position;
	private SideBar alpha;
	private List<ContactPeople> listClient;

	UserLogDao userLogDao;
	UserLog userLog = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) this.getApplicationContext();
		userLogDao = cta.getUserLogDao(this);
		// 保存用户操作日志
		userLog = new UserLog("210055", "进入部门人员列表", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
				cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
				DateUtil.getCurrentDateTime(), "1", null, null, "4");
		// The entry log is written before the layout is set, and whether or not a member was
		// passed.
		userLogDao.saveUserLog(userLog);
		setContentView(R.layout.organ_client);

		cp_var = (ContactPeople) this.getIntent().getSerializableExtra("member");
		// All setup and the request depend on the member extra; without it the list views are
		// never looked up and nothing is loaded.
		if (cp_var != null) {
			listClient = new ArrayList<ContactPeople>();
			homeContactsDetailPage = new HomeContactsDetailPage(handler);
			activity = this;
			findViews();
			// Requests page 1 with action 5, which the handler accepts alongside 6.
			getData(1, 5);
		}
	}

	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) findViewById(R.id.title_maintitle);
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findViews() {
		alpha = (SideBar) this.findViewById(R.id.organ_client_scroller);
		fast_position = (TextView) this.findViewById(R.id.fast_position);
		alpha.setTextView(fast_position);
		alpha.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null || adapter.isEmpty()) {
					return;
				}
				// Jumps to the first row whose section matches the touched letter's first
				// character; -1 means no row matches, so the list stays put.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					organ_client_listview.setSelection(position);
				}
			}
		});
		organ_client_listview = (ListView) this.findViewById(R.id.organ_client_listview);
		organ_client_listview.setOnItemClickListener(clickItem);
		// textView is assigned in initTopMenu, so that must have run before findViews.
		textView.setText(cp_var.getDepartmentName());
	}

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			userLog = new UserLog("211033", "查看部门个人详情", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			// position indexes listClient, which is the same list the current adapter was built
			// from.
			ContactPeople cp = listClient.get(position);
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("contact", cp);
			b.putBoolean("edit", false);
			i.putExtras(b);
			i.setClass(activity, ContactDetailActivity.class);
			startActivity(i);
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				switch (msg.arg1) {
				case 5:
				case 6:
					// Only what == 2 with arg1 5 or 6 and a HomeContactsDetailPage payload
					// replaces the list; other messages are ignored. Contents are replaced rather
					// than appended, so each reply shows just its own records.
					if (msg.obj instanceof HomeContactsDetailPage) {
						listClient.clear();
						listClient.addAll(((HomeContactsDetailPage) msg.obj).getRecords());
						setListData(listClient);
					}
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void getData(int pageIndex, int action) {

		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		// The timestamp is the current date in yyyyMMdd form; the sign is the Base64 of the MD5 of
		// "server" plus that date string.
		String formatTimestamp = s.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "SearchService");
			paramJson.put("service_Method", "searchDepartUserList");
			paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			paramJson.put("departmentId", cp_var.getDepartId());
		} catch (Exception e) {
		}
		// HomeContactsDetailPage performs the request and reports back through handler.
		homeContactsDetailPage.getData(paramJson, pageIndex, action);
	}

	private void setListData(List<ContactPeople> cplist) {
		// A new adapter is created for every reply instead of notifying the old one.
		adapter = new SortAdapter(activity, cplist);
		organ_client_listview.setAdapter(adapter);
	}
}
