/*
 * Lets the user pick members of one department, either a single responsible person in "respons"
 * mode or any number of participants in "takepart" mode, and hands the choice back to the calling
 * activity. onCreate reads the department contact and the mode from the intent, and getData sends
 * a signed SearchService request through HomeContactsDetailPage, whose reply reaches handler and
 * then setListData. setListData installs a radio-style ContactAdapter or a checkbox
 * ContactsAdapter on the list. Selection changes go through addContactPeople or
 * removeContactPeople, which mirror them in an ImageAdapter shown as an avatar strip in a grid
 * above the list. The finish button packs the current selection into the result intent.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.HomeContactsDetailPage;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SelectOrganMemberActivity extends WrapActivity {
	private CheckBox organ_quanxuan_select_cb;
	private ListView organ_client_listview;
	private SideBar alpha;
	private TextView fast_position;
	private RelativeLayout organ_client_selectall_rl;
	/**
	 * Filled by handler and passed by reference to whichever list adapter setListData builds, so
	 * the adapter and clickItem index the same list object.
	 */
	private List<ContactPeople> listClient;
	private ContactPeople cp_var;
	private HomeContactsDetailPage homeContactsDetailPage;
	private Activity activity;
	/**
	 * The contact last tapped in "respons" mode; the finish button returns it only while
	 * responseAdapter still holds an avatar.
	 */
	private ContactPeople cp_response;
	/**
	 * Mode string read from the intent extras; the code compares it against "respons" and
	 * "takepart", and setListData builds no adapter for any other value.
	 */
	private String whichSelect;

	/**
	 * Contacts to pre-check in "takepart" mode, matched by userId; when null or empty, setListData
	 * checks every member instead.
	 */
	private List<ContactPeople> nosignUserList_final;
	private LinearLayout selectorgan_client_gv_ll;
	private GridView newselect_gridview;
	/**
	 * responseAdapter is only filled through addContactPeople's replace path, so it holds at most
	 * one avatar, while takepartAdapter accumulates one per checked contact.
	 */
	private ImageAdapter responseAdapter, takepartAdapter;
	/**
	 * Only one of these two adapters is created per mode, and the other stays null; the listeners'
	 * null checks depend on that to tell which list is active.
	 */
	private ContactsAdapter contactsAdapter = null;
	private ContactAdapter contactAdapter = null;
	private TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		setContentView(R.layout.selectorgan_client);
		// Everything below runs only when the "member" extra is present; without it the layout is
		// shown with no views wired and no request sent.
		cp_var = (ContactPeople) getIntent().getSerializableExtra("member");
		if (cp_var != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				whichSelect = bundle.getString("whichSelect");
				if (bundle.getSerializable("nosignUserList_final") != null) {
					nosignUserList_final = (List<ContactPeople>) bundle
							.getSerializable("nosignUserList_final");
				}
			}
			// The list must exist before any reply arrives, because handler clears and refills it
			// in place.
			listClient = new ArrayList<ContactPeople>();
			// The activity's handler is given to the page object so its replies come back to
			// handleMessage.
			homeContactsDetailPage = new HomeContactsDetailPage(handler);
			activity = this;
			// Views are looked up before the request goes out so setListData can bind to them when
			// the reply arrives.
			findViews();
			// Asks for page 1 with action 5; handler accepts replies whose arg1 is 5 or 6.
			getData(1, 5);
		}

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title bars are emptied before this screen's own back and finish buttons are added.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// findViews later writes the department name into this view, so it relies on this lookup
		// having happened first.
		textView = (TextView) findViewById(R.id.title_maintitle);
		final Button left_button = addLeftButton();
		TextView textView_finish = addRightButton();
		textView_finish.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				// In "respons" mode a non-empty responseAdapter means a responsible person is
				// still selected; deselecting removes the avatar, so a deselected cp_response is
				// not returned.
				if (whichSelect.equals("respons")) {
					if (!responseAdapter.photos.isEmpty()) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("contactpeople",
								cp_response);
						intent.putExtras(bundle);
					}
				} else {
					// In "takepart" mode only contacts whose checked flag is set are returned;
					// nothing is added when none are checked.
					if ((contactsAdapter != null)
							&& (!contactsAdapter.contactsList.isEmpty())) {
						List<ContactPeople> cpList = contactsAdapter.contactsList;
						List<ContactPeople> selectCplist = new ArrayList<ContactPeople>();
						for (ContactPeople cp : cpList) {// 筛选出所有有标记的用户
							if (cp.isChecked()) {
								selectCplist.add(cp);
							}
						}
						if (!selectCplist.isEmpty()) {
							intent.putExtra("listContacts",
									(Serializable) selectCplist);
						}
					}
				}
				// RESULT_OK is set even when no extra was added, so the caller must check for
				// missing extras; the back button finishes without setting a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public TextView addRightButton() {
		// Reuses the inherited finish view instead of creating a new one, labelling it and adding
		// it to the emptied right bar.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		tv_finish.setTag("select_contact");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	private void findViews() {
		selectorgan_client_gv_ll = (LinearLayout) this
				.findViewById(R.id.selectorgan_client_gv_ll);
		organ_client_selectall_rl = (RelativeLayout) findViewById(R.id.organ_client_selectall_rl);
		// INVISIBLE rather than GONE keeps the select-all row's space in the layout while hiding
		// it.
		if (whichSelect.equals("respons")) {
			// 选择负责人时隐藏全选
			organ_client_selectall_rl.setVisibility(View.INVISIBLE);
		}
		organ_quanxuan_select_cb = (CheckBox) findViewById(R.id.organ_quanxuan_select_cb);
		// Checking marks every listed contact and adds each to the participant strip; unchecking
		// clears every flag and removes each avatar, hiding the strip once it is empty.
		organ_quanxuan_select_cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (organ_quanxuan_select_cb.isChecked()) {
					if ((contactsAdapter != null)
							&& (!contactsAdapter.contactsList.isEmpty())) {
						for (ContactPeople cp : contactsAdapter.contactsList) {
							cp.setChecked(true);
							addContactPeople(cp);
						}
						// The grid is switched to the participant adapter, since the same grid
						// also serves the responsible-person adapter.
						newselect_gridview.setAdapter(takepartAdapter);
						contactsAdapter.notifyDataSetChanged();
					}
				} else {
					if ((contactsAdapter != null)
							&& (!contactsAdapter.contactsList.isEmpty())) {
						for (ContactPeople cp : contactsAdapter.contactsList) {
							cp.setChecked(false);
							removeContactPeople(cp);
						}
						contactsAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// 右边的快速定位栏目
		alpha = (SideBar) findViewById(R.id.organ_client_scroller);
		fast_position = (TextView) findViewById(R.id.fast_position);
		alpha.setTextView(fast_position);
		// A touched letter jumps the list to the first row whose sort letter starts with it; for
		// example touching "B" over rows sorted "A", "B", "B" selects row 1, and -1 leaves the
		// list where it is.
		alpha.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position;// 该字母首次出现的位置
				// Whichever of the two adapters is active and non-empty supplies the position.
				if ((contactsAdapter != null) && (!contactsAdapter.isEmpty())) {
					position = contactsAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						organ_client_listview.setSelection(position);
					}
				} else if ((contactAdapter != null) && (!contactAdapter.isEmpty())) {
					position = contactAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						organ_client_listview.setSelection(position);
					}
				}
			}
		});
		organ_client_listview = (ListView) findViewById(R.id.organ_client_listview);
		// Opens contact details on a row tap; in "respons" mode setListData replaces this listener
		// with the selection one, while in "takepart" mode it stays and row taps outside the
		// checkbox still open details.
		organ_client_listview.setOnItemClickListener(clickItem);
		textView.setText(cp_var.getDepartmentName());
		newselect_gridview = (GridView) findViewById(R.id.newselect_gridview);
		// Two separate strip adapters keep the responsible person and the participants apart; the
		// grid is pointed at one or the other.
		responseAdapter = new ImageAdapter(this);
		takepartAdapter = new ImageAdapter(this);
		newselect_gridview.setOnItemClickListener(selectContactItem_gridview);
	}

	/**
	 * Tapping an avatar in the strip deselects that person, both in the strip and in the list
	 * below.
	 */
	private final AdapterView.OnItemClickListener selectContactItem_gridview = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The responsible-person strip holds one avatar, so removing it also clears the list's
			// radio flag and hides the strip.
			if (whichSelect.equals("respons")) {
				cp_response = (ContactPeople) parent
						.getItemAtPosition(position);
				removeContactPeople(cp_response);
				// 初始化
				cp_response.setSelectresponse(false);
				contactAdapter.notifyDataSetChanged();
				selectorgan_client_gv_ll.setVisibility(View.GONE);
			} else {
				// The list row is found by userId rather than by object, then unchecked; the loop
				// stops at the first match.
				ContactPeople cp_takepart = ((ContactPeople) parent
						.getItemAtPosition(position));
				removeContactPeople(cp_takepart);
				if ((contactsAdapter != null)
						&& (!contactsAdapter.contactsList.isEmpty())) {
					List<ContactPeople> cpList = contactsAdapter.contactsList;
					for (ContactPeople cpv : cpList) {
						if (cpv.getUserId().equals(cp_takepart.getUserId())) {
							cpv.setChecked(false);
							break;
						}
					}
					contactsAdapter.contactsList = cpList;
					contactsAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Removes each given contact with ArrayList.remove, which drops the first element equal to it,
	 * then hides the strip when the active adapter becomes empty.
	 */
	private void removeContactPeople(ContactPeople... value) {
		if (whichSelect.equals("respons")) {
			for (ContactPeople cp_var : value) {
				responseAdapter.removePhoto(cp_var);
			}
			if (responseAdapter.isEmpty()) {
				selectorgan_client_gv_ll.setVisibility(View.GONE);
			}
			responseAdapter.notifyDataSetChanged();
		} else {
			for (ContactPeople cp_var : value) {
				takepartAdapter.removePhoto(cp_var);
			}
			if (takepartAdapter.isEmpty()) {
				selectorgan_client_gv_ll.setVisibility(View.GONE);
			}
			takepartAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * In "respons" mode an existing avatar is replaced, so the strip never grows past one; in
	 * "takepart" mode the contact is appended.
	 */
	private void addContactPeople(ContactPeople value) {
		if (whichSelect.equals("respons")) {
			if (responseAdapter.getCount() < 1) {
				responseAdapter.addPhoto(value);
			} else {
				responseAdapter.updatePhoto(value);
			}
			if (!responseAdapter.isEmpty()) {
				selectorgan_client_gv_ll.setVisibility(View.VISIBLE);
			}
			responseAdapter.notifyDataSetChanged();
		} else {
			takepartAdapter.addPhoto(value);
			if (!takepartAdapter.isEmpty()) {
				selectorgan_client_gv_ll.setVisibility(View.VISIBLE);
			}
			takepartAdapter.notifyDataSetChanged();
		}
	}

	private final AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Works because the list adapter wraps this same listClient object, so list positions
			// and indexes here agree.
			ContactPeople cp = listClient.get(position);
			Intent intent = new Intent();
			Bundle bundleContact = new Bundle();
			bundleContact.putSerializable("contact", cp);
			bundleContact.putBoolean("edit", false);
			intent.putExtras(bundleContact);
			intent.setClass(activity, ContactDetailActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void getData(int pageIndex, int action) {
		// The timestamp is the device's current date as eight digits, sent Base64-encoded.
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = s.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
				.getBytes());
		// The signature is the Base64 of Util.md5 applied to "server" followed by that same
		// eight-digit date, so it changes once per day.
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		JSONObject paramJson = new JSONObject();
		// A failure while filling the JSON is caught and ignored, and the request is still sent
		// with whatever fields were set.
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "SearchService");
			paramJson.put("service_Method", "searchDepartUserList");
			paramJson
					.put("id",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
									""));
			paramJson.put("departmentId", cp_var.getDepartId());
		} catch (Exception e) {
		}
		homeContactsDetailPage.getData(paramJson, pageIndex, action);
	}

	/**
	 * Created as a field during construction, so it runs on the main thread and may touch views
	 * directly.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				// Only message type 2 carrying a HomeContactsDetailPage object is handled; any
				// other what or arg1 value is ignored.
				case 2:
					// 部门成员列表数据返回
					switch (msg.arg1) {
					case 6:
					case 5:
						if (msg.obj instanceof HomeContactsDetailPage) {
							// Each reply replaces the list contents instead of appending, so a
							// reloaded page does not duplicate members.
							listClient.clear();
							listClient
									.addAll(((HomeContactsDetailPage) msg.obj)
											.getRecords());
							setListData(listClient);
						}
						break;
					}
					break;
			}
		}

	};

	/**
	 * A fresh adapter is built on every reply, so checked and radio flags live on the
	 * ContactPeople objects, not in the adapter.
	 */
	private void setListData(List<ContactPeople> cplist) {
		if (whichSelect.equals("respons")) {
			contactAdapter = new ContactAdapter(this, cplist);
			organ_client_listview.setAdapter(contactAdapter);
			organ_client_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							cp_response = (ContactPeople) parent
									.getItemAtPosition(position);
							// Radio behaviour: tapping an unselected person clears the flag on
							// everyone, selects that person and replaces the strip avatar; tapping
							// the selected person again deselects them and empties the strip.
							if (!cp_response.isSelectresponse()) {
								for (ContactPeople cp : contactAdapter.contactsList) {
									cp.setSelectresponse(false);
								}
								cp_response.setSelectresponse(true);
								addContactPeople(cp_response);
								newselect_gridview.setAdapter(responseAdapter);
							} else {
								cp_response.setSelectresponse(false);
								removeContactPeople(cp_response);
							}
							contactAdapter.notifyDataSetChanged();
						}
					});
		} else if (whichSelect.equals("takepart")) {
			contactsAdapter = new ContactsAdapter(this, cplist);
			organ_client_listview.setAdapter(contactsAdapter);
			// With a pre-selection, only matching userIds are checked and select-all starts
			// unchecked; for example pre-selected A and C among members A, B and C leave two
			// avatars in the strip.
			if ((nosignUserList_final != null)
					&& (!nosignUserList_final.isEmpty())) {
				organ_quanxuan_select_cb.setChecked(false);
				for (ContactPeople cp : nosignUserList_final) {
					for (ContactPeople cp_native : contactsAdapter.contactsList) {
						if ((cp_native.getUserId()).equals(cp.getUserId())) {
							cp_native.setChecked(true);
							addContactPeople(cp_native);
						}
					}
				}
			} else {
				// With no pre-selection every member starts checked and select-all starts checked.
				organ_quanxuan_select_cb.setChecked(true);
				if ((contactsAdapter != null)
						&& (!contactsAdapter.contactsList.isEmpty())) {
					for (ContactPeople cp : contactsAdapter.contactsList) {
						cp.setChecked(true);
						addContactPeople(cp);
					}
				}
			}

			newselect_gridview.setAdapter(takepartAdapter);
			contactsAdapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("DefaultLocale")
	class ContactsAdapter extends BaseAdapter implements SectionIndexer {

		private Context mContext;
		private String mNicks[];
		private List<ContactPeople> contactsList;

		/**
		 * Swaps in a new backing list and redraws.
		 */
		public void updateListView(List<ContactPeople> list) {
			this.contactsList = list;
			notifyDataSetChanged();
		}

		public ContactsAdapter(Context context, List<ContactPeople> contacts) {
			mContext = context;
			this.contactsList = contacts;
		}

		@Override
		public int getCount() {
			return contactsList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.new_contacts_item, null);
				viewHolder.tvCatalog = (TextView) convertView
						.findViewById(R.id.new_contactsitem_catalog);
				viewHolder.ivAvatar = (RoundImage) convertView
						.findViewById(R.id.new_contactsitem_avatar_iv);
				viewHolder.tvNick = (TextView) convertView
						.findViewById(R.id.new_contactsitem_nick);
				viewHolder.tvDepartment = (TextView) convertView
						.findViewById(R.id.new_contactsitem_depar);
				viewHolder.checkboxContacts = (CheckBox) convertView
						.findViewById(R.id.new_contacts_select_cb);
				convertView.setTag(viewHolder);

				// The listener is attached once per inflated row and reads its contact from the
				// checkbox tag, because recycled rows are re-bound to other contacts; the tag set
				// at the end of each bind keeps it current.
				viewHolder.checkboxContacts
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CheckBox cb = (CheckBox) v;
								ContactPeople country = (ContactPeople) cb
										.getTag();
								country.setChecked(cb.isChecked());
								if (cb.isChecked()) {
									country.setChecked(true);
									addContactPeople(country);
									newselect_gridview
											.setAdapter(takepartAdapter);
								} else if (!cb.isChecked()) {
									country.setChecked(false);
									removeContactPeople(country);
								}
							}
						});

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final ContactPeople contact = contactsList.get(position);
			// 这是决定上方字母索引的变量
			int section = getSectionForPosition(position);
			// A letter header appears only on the first row of each sort letter; with sort letters
			// "A", "A", "B" the headers show on rows 0 and 2.
			if (position == getPositionForSection(section)) {
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(contact.getSortLetters());
			} else {
				viewHolder.tvCatalog.setVisibility(View.GONE);
			}
			// ***********************处理用户头贴图片逻辑***********************//
			if (contact.getHeadId().equals("1")) {// 用户没有设置头贴,根据性别设置非空时的默认头像
				if (contact.getGender() != null
						&& contact.getGender().equals("0")) {// 男士默认头贴
					viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
				} else if (contact.getGender() != null
						&& contact.getGender().equals("1")) {// 女士默认头贴
					viewHolder.ivAvatar
							.setImageResource(R.drawable.female_icon);
				} else {// 性别空
					viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
				}
			} else { // 替换默认头像为自定义头像
						// 根据数据盘的路径存放获取文件进行展示
				if (contact.getGender() != null
						&& contact.getGender().equals("0")) {// 男士默认头贴
					ImageLoader.getInstance().displayImage(
							"http://www.taskhub.example/rest/download/"
									+ contact.getHeadId(), viewHolder.ivAvatar,
							Util.getMaleContactsViewPagerOption());
				} else if (contact.getGender() != null
						&& contact.getGender().equals("1")) {// 女士默认头贴
					ImageLoader.getInstance().displayImage(
							"http://www.taskhub.example/rest/download/"
									+ contact.getHeadId(), viewHolder.ivAvatar,
							Util.getFemaleContactsViewPagerOption());
				} else {// 性别空
					ImageLoader.getInstance().displayImage(
							"http://www.taskhub.example/rest/download/"
									+ contact.getHeadId(), viewHolder.ivAvatar,
							Util.getContactsViewPagerOption());
				}
			}
			// ***********************结束处理用户头贴图片逻辑***********************//
			viewHolder.tvNick.setText(contact.getUserName());
			viewHolder.tvDepartment.setText(contact.getUserDepartment());
			// State is set from the model on every bind because a recycled row keeps the previous
			// contact's checkbox state; setChecked does not fire the click listener.
			viewHolder.checkboxContacts.setChecked(contact.isChecked());
			viewHolder.checkboxContacts.setTag(contact);
			return convertView;
		}

		@Override
		public Object[] getSections() {
			// No section objects are supplied; the side bar calls getPositionForSection with a
			// letter directly.
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = contactsList.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the first character of the sort letter as its char code, which is the value
			// getPositionForSection compares against.
			return contactsList.get(position).getSortLetters().charAt(0);
		}

		/**
		 * 替换非字母为#
		 */
		private String getAlpha(String str) {
			// Takes the first non-blank character, uppercased, so the string must hold visible
			// text; " bob" gives "B" and "3x" gives "#".
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (!sortStr.matches("[A-Z]")) {
				sortStr = "#";
			}
			return sortStr;
		}
	}
	
	
	class ContactAdapter extends BaseAdapter implements
			SectionIndexer {

		private Context mContext;
		private List<ContactPeople> contactsList;

		public void updateListView(List<ContactPeople> list) {
			this.contactsList = list;
			notifyDataSetChanged();
		}

		public ContactAdapter(Context context, List<ContactPeople> contacts) {
			mContext = context;
			this.contactsList = contacts;
		}

		@Override
		public int getCount() {
			return contactsList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.new_contact_item, null);
				viewHolder.tvCatalog = (TextView) convertView
						.findViewById(R.id.new_contactitem_catalog);
				viewHolder.ivAvatar = (RoundImage) convertView
						.findViewById(R.id.new_contactitem_avatar_iv);
				viewHolder.tvNick = (TextView) convertView
						.findViewById(R.id.new_contactitem_nick);
				viewHolder.tvDepartment = (TextView) convertView
						.findViewById(R.id.new_contactitem_depar);
				viewHolder.contactRadioButton = (RadioButton) convertView
						.findViewById(R.id.new_contact_selectquan_rb);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ContactPeople contact = contactsList.get(position);
			// 这是决定上方字母索引的变量
			int section = getSectionForPosition(position);
			// Headers follow the same first-row-per-letter rule as the checkbox adapter.
			if (position == getPositionForSection(section)) {
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(contact.getSortLetters());
			} else {
				viewHolder.tvCatalog.setVisibility(View.GONE);
			}
			// ***********************处理用户头贴图片逻辑***********************//
			if (contact.getHeadId().equals("1")) {// 用户没有设置头贴,根据性别设置非空时的默认头像
				if (contact.getGender() != null
						&& contact.getGender().equals("0")) {// 男士默认头贴
					viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
				} else if (contact.getGender() != null
						&& contact.getGender().equals("1")) {// 女士默认头贴
					viewHolder.ivAvatar
							.setImageResource(R.drawable.female_icon);
				} else {// 性别空
					viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
				}
			} else { // 替换默认头像为自定义头像
						// 根据数据盘的路径存放获取文件进行展示
				if (contact.getGender() != null
						&& contact.getGender().equals("0")) {// 男士默认头贴
					ImageLoader.getInstance().displayImage(
							"http://www.taskhub.example/rest/download/"
									+ contact.getHeadId(), viewHolder.ivAvatar,
							Util.getMaleContactsViewPagerOption());
				} else if (contact.getGender() != null
						&& contact.getGender().equals("1")) {// 女士默认头贴
					ImageLoader.getInstance().displayImage(
							"http://www.taskhub.example/rest/download/"
									+ contact.getHeadId(), viewHolder.ivAvatar,
							Util.getFemaleContactsViewPagerOption());
				} else {// 性别空
					ImageLoader.getInstance().displayImage(
							"http://www.taskhub.example/rest/download/"
									+ contact.getHeadId(), viewHolder.ivAvatar,
							Util.getContactsViewPagerOption());
				}
			}
			// ***********************结束处理用户头贴图片逻辑***********************//
			viewHolder.tvNick.setText(contact.getUserName());
			viewHolder.tvDepartment.setText(contact.getUserDepartment());
			
			// The radio is always set from the model so a recycled row does not keep another
			// person's selection.
			if (contact.isSelectresponse())
				viewHolder.contactRadioButton.setChecked(true);
			else
				viewHolder.contactRadioButton.setChecked(false);

			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = contactsList.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return contactsList.get(position).getSortLetters().charAt(0);
		}

	}

	/**
	 * Shared by both list adapters; each fills only its own control field and leaves the other
	 * null.
	 */
	class ViewHolder {
		RoundImage ivAvatar;
		TextView tvNick, tvDepartment;
		TextView tvCatalog;// 目录
		CheckBox checkboxContacts;
		RadioButton contactRadioButton;
	}

	/**
	 * Backs the avatar strip; its photos list is read directly by the finish button to see whether
	 * anyone is selected.
	 */
	class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<ContactPeople> photos = new ArrayList<ContactPeople>();

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public void clearData() {
			photos.clear();
		}

		/**
		 * Replaces the whole strip with a single contact, which keeps the responsible-person strip
		 * at one avatar.
		 */
		public void updatePhoto(ContactPeople cp) {
			photos.clear();
			photos.add(cp);
		}

		public void addPhoto(ContactPeople photo) {
			photos.add(photo);
		}

		/**
		 * No-op when the contact is not in the list.
		 */
		public void removePhoto(ContactPeople photo) {
			photos.remove(photo);
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inside this adapter the name resolves to the nested holder declared below, not the
			// outer list holder.
			final ViewHolder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.task_takepart_member, null);
				holder = new ViewHolder();
				holder.show_photo = (RoundImage) convertView
						.findViewById(R.id.task_takepart_iv);
				holder.task_takepart_tv = (TextView) convertView
						.findViewById(R.id.task_takepart_name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactPeople contact = (ContactPeople) getItem(position);
			holder.task_takepart_tv.setText(contact.getUserName());
			// Same avatar rules as the list rows, applied to the smaller strip image.
			if (contact.getHeadId().equals("1")) {
				if (contact.getGender() != null
						&& contact.getGender().equals("0")) {// 男士默认头贴
					holder.show_photo
							.setImageResource(R.drawable.male_icon);
				} else if (contact.getGender() != null
						&& contact.getGender().equals("1")) {// 女士默认头贴
					holder.show_photo
							.setImageResource(R.drawable.female_icon);
				} else {// 性别空
					holder.show_photo
							.setImageResource(R.drawable.male_icon);
				}
			} else { // 替换默认头像为自定义头像
				if (contact.getGender() != null
						&& contact.getGender().equals("0")) {// 男士默认头贴
					ImageLoader.getInstance().displayImage(
							"http://www.taskhub.example/rest/download/"
									+ contact.getHeadId(),
							holder.show_photo,
							Util.getMaleContactsViewPagerOption());
				} else if (contact.getGender() != null
						&& contact.getGender().equals("1")) {// 女士默认头贴
					ImageLoader.getInstance().displayImage(
							"http://www.taskhub.example/rest/download/"
									+ contact.getHeadId(),
							holder.show_photo,
							Util.getFemaleContactsViewPagerOption());
				} else {// 性别空
					ImageLoader.getInstance().displayImage(
							"http://www.taskhub.example/rest/download/"
									+ contact.getHeadId(),
							holder.show_photo,
							Util.getContactsViewPagerOption());
				}
			}
			return convertView;
		}

		/**
		 * Holds the strip image and name views so recycled cells skip further view lookups.
		 */
		public class ViewHolder {
			public RoundImage show_photo;
			public TextView task_takepart_tv;
		}
	}
}
