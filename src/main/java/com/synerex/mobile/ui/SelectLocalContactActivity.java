/*
 * Shows the phone's contacts in alphabetical order so the user can pick one with a mobile number,
 * then returns that contact to the caller. findView sets up the side letter bar and an
 * AsyncQueryHandler. init starts a query of phone-number rows ordered by sort key. onQueryComplete
 * turns the cursor into one ContactBean per contact, sorts them and only then creates the adapter.
 * The finish button reads the adapter's single selection and returns it under the Contact extra.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.LocalContactAdapter;
import com.synerex.mobile.entity.ContactBean;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.LocalPinyinComparator;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectLocalContactActivity extends WrapActivity {
	private ListView personList;
	private SideBar alpha;
	private TextView fast_position;
	private List<ContactBean> SourceDateList;
	private CharacterParser characterParser;
	private LocalPinyinComparator pinyinComparator;
	private LocalContactAdapter adapter;
	private AsyncQueryHandler asyncQuery;
	/**
	 * Holds one bean per contact id, so a contact with several numbers appears once.
	 */
	private Map<Integer, ContactBean> contactIdMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaoqing_contact_page);
		findView();
		init();
	}

	/**
	 * 找控件
	 */
	private void findView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new LocalPinyinComparator();// 字母排序

		alpha = (SideBar) findViewById(R.id.fast_scroller);
		fast_position = (TextView) findViewById(R.id.fast_position);
		alpha.setTextView(fast_position);
		alpha.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter != null && !adapter.isEmpty()) {
					// Jumps to the first row whose section matches the touched letter; -1 means no
					// contact is filed under it.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						personList.setSelection(position);
					}
				}
			}
		});
		personList = (ListView) findViewById(R.id.lvContact);
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
	}

	/**
	 * 初始化
	 */
	private void init() {
		Uri uri = Phone.CONTENT_URI;
		// Column order matters: onQueryComplete reads these by index, from 1 for the name to 6 for
		// the lookup key.
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key", Phone.CONTACT_ID,
				Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	private void setAdapter(List<ContactBean> list) {
		adapter = new LocalContactAdapter(SelectLocalContactActivity.this, list);
		// Single mode, so getSelectContactBean gives one contact.
		adapter.setSingle(true);
		personList.setAdapter(adapter);

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView titile = (TextView) findViewById(R.id.title_maintitle);

		titile.setText("选择审批人");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView newMsg_button = addRightButton();
		newMsg_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is created only when the query returned contacts, so null means no
				// contacts were loaded.
				if (adapter == null) {
					Toast.makeText(SelectLocalContactActivity.this, "您当前通讯录没有联系人!", Toast.LENGTH_LONG).show();
				} else {
					ContactBean selectContactBean = adapter.getSelectContactBean();
					// A contact with an empty number does nothing here. One whose number fails the
					// mobile check gets a toast and the screen stays open.
					if (!TextUtils.isEmpty(selectContactBean.getPhoneNum())) {
						if (!Util.isMobileNO(selectContactBean.getPhoneNum())) {
							Toast.makeText(SelectLocalContactActivity.this, "请选择具手机号的联系人!", Toast.LENGTH_LONG)
									.show();
						} else {
							Intent data = new Intent();
							data.putExtra("Contact", selectContactBean);
							setResult(RESULT_OK, data);
							finish();
						}
					}
				}
			}
		});
	}

	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);

		return tv_finish;
	}

	@SuppressLint("HandlerLeak")
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		@SuppressLint("UseSparseArrays")
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, ContactBean>();
				SourceDateList = new ArrayList<ContactBean>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					// The cursor has one row per phone number. Only the first row for each contact
					// id is kept, so that row's number is the one offered.
					if (contactIdMap.containsKey(contactId)) {
						// 无操作
					} else {
						// 创建联系人对象
						ContactBean cb = new ContactBean();
						cb.setDisplayName(name);
						cb.setPhoneNum(number);
						cb.setSortKey(sortKey);
						cb.setContactId(contactId);
						cb.setPhotoId(photoId);
						cb.setLookUpKey(lookUpKey);
						String selling = TextUtils.isEmpty(name) ? "" : characterParser.getSelling(name);
						// The index letter is the first character of the spelled-out name,
						// upper-cased. A spelling starting with "z" files the contact under Z,
						// while an empty name or one starting with a digit or symbol files under
						// #.
						String sortString = TextUtils.isEmpty(selling) ? "#" : selling.substring(0, 1).toUpperCase();
						if (sortString.matches("[A-Z]")) {
							cb.setSortLetters(sortString.toUpperCase());
						} else {
							cb.setSortLetters("#");
						}

						SourceDateList.add(cb);
						contactIdMap.put(contactId, cb);
					}
				}
				// The beans are sorted with the comparator and handed to a new adapter only when
				// at least one contact was built.
				if (SourceDateList.size() > 0) {
					Collections.sort(SourceDateList, pinyinComparator);
					setAdapter(SourceDateList);
				}
				cursor.close();
			}
		}
	}
}
