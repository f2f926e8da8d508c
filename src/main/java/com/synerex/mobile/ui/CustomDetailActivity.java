/*
 * Shows one customer's profile under three tabs (follow-up records, detailed information and
 * contacts) and lets the user call the customer, edit or delete it, add, edit or delete its
 * contacts, and post, reply to or delete follow-up records. The customer arrives as the
 * serializable "CUSTOMER" extra and is then refreshed from the server, replaced by an edit result,
 * or both. Each server call runs in an AsyncTask that builds a JSON request carrying a Base64
 * timestamp and a Base64 sign, posts it through ReqServer._postJson, and treats a "result" of "0"
 * as success. Three isLoaded flags are raised when a fetch starts and lowered when it fails, so
 * switching tabs only refetches data that is not yet loaded. Results land in the two list adapters
 * and the detail text views, and finish() hands the customer and a status flag back to the caller.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.entity.CustomerContacter;
import com.synerex.mobile.entity.FollowRecord;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 客户资料
 */
public class CustomDetailActivity extends WrapActivity {

	/**
	 * Tab headers: the active one is drawn blue and the other two DimGray by switchContent.
	 */
	private TextView record_tv;
	private TextView moreDetail_tv;
	private TextView contact_tv;
	/**
	 * Input row for a new follow-up record; visible only while the records tab is active.
	 */
	private LinearLayout comment_ll;
	/**
	 * Detail panel filled by fillDetailUI; visible only on the detail tab.
	 */
	private LinearLayout more_detail_ll;
	/**
	 * Company-type label in the header, set by initUI; the detail panel has its own copy in
	 * type_detail_tv.
	 */
	private TextView type_tv;
	private ImageView tel_iv;
	private TextView customName_tv;
	private TextView type_detail_tv;

	/**
	 * Records list, backed by adapter; the contacts list is backed by contactAdapter.
	 */
	private ListView recordList_lv;
	private ListView contact_lv;

	private RecordAdapter adapter;
	private ContactAdapter contactAdapter;
	private ImageView custom_head_iv;
	private TextView name_tv;
	private TextView telephone_tv;
	private TextView address_tv;
	private TextView title_tv;
	private EditText comment_et;
	/**
	 * Customer being shown. It comes from the intent extra, is replaced by the edit screen's
	 * result and is overwritten field by field by GetPersonDetailTask. initUI checks it for null;
	 * the other methods read it directly.
	 */
	private Customer customer;

	/**
	 * Request codes for startActivityForResult. Activity.RESULT_FIRST_USER is 1, so UPDATECUSTOMER
	 * is 9, ADDCUSTOMCONTACT is 8 and UPDATECUSTOMCONTACT is 7; onActivityResult tells the three
	 * results apart by these values.
	 */
	private final int UPDATECUSTOMER = Activity.RESULT_FIRST_USER + 8;
	private final int ADDCUSTOMCONTACT = UPDATECUSTOMER - 1;
	private final int UPDATECUSTOMCONTACT = ADDCUSTOMCONTACT - 1;
	/**
	 * Each flag is set to true in its task's onPreExecute, so a second tab tap while a fetch is
	 * running does not start another fetch. It is set back to false when the fetch fails, so the
	 * next tap retries.
	 */
	private boolean isLoadedRecord = false;// 判断跟进记录是否已经加载
	private boolean isLoadedPerson = false;// 判断人员信息是否已经加载
	private boolean isLoadedContact = false;// 判断联系人是否已经加载
	/**
	 * Status returned to the caller in finish(): "0" when nothing changed, "1" after an accepted
	 * edit of the customer, "2" after the customer was deleted.
	 */
	private String flag = "0";
	/**
	 * Reassigned for every logged action and then passed to userLogDao.saveUserLog. The background
	 * tasks also write to this field.
	 */
	UserLog userLog = null;
	UserLogDao userLogDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_detail);
		// May be null if the starting intent lacks the extra; initUI then leaves the header as
		// inflated.
		customer = (Customer) getIntent().getSerializableExtra("CUSTOMER");
		//用户行为
		userLogDao = cta.getUserLogDao(this);

		// initComponents must run first because initUI writes into the views it looks up.
		initComponents();
		initUI();
		// At start the records and the customer details are both fetched. Contacts are fetched
		// only when their tab is first tapped. Without a connection nothing is loaded and the
		// flags stay false, so a later tab tap can still load.
		PhoneState phoneState = new PhoneState(cta);
		if (phoneState.isConnectedToInternet()) {
			new GetFollowRecordTask().execute();
			new GetPersonDetailTask().execute();
		} else {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the header from customer. It runs again after an edit result so the header shows the
	 * new values.
	 */
	private void initUI() {
		if (customer != null) {
			title_tv.setText(customer.getTitle());
			customName_tv.setText(customer.getName());
			// An empty or null fileId skips the image load and shows the default customer icon.
			if (!StringUtils.isNullOrEmpty(customer.getFileId())) {
				Util.updateImageView(custom_head_iv, customer.getFileId(), R.drawable.custom_icon);
			} else {
				custom_head_iv.setImageResource(R.drawable.custom_icon);
			}
			// Type codes: "2" shows as a private enterprise, "3" as an individual business, and
			// any other value, including null, as a state-owned enterprise. fillDetailUI uses the
			// same mapping.
			if ("2".equals(customer.getType())) {
				type_tv.setText("民营企业");
			} else if ("3".equals(customer.getType())) {
				type_tv.setText("个体");
			} else {
				type_tv.setText("国有企业");
			}
			tel_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click is logged before the phone number is checked, so it is recorded
					// even when no call follows.
					userLog = new UserLog("810024", "点右上角电话图标拨号", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", "客户资料", null, "4");
					userLogDao.saveUserLog(userLog);
					Intent intent = new Intent(android.content.Intent.ACTION_CALL);// 调用系统的拨号服务实现电话拨打功能
					// A null or empty telephone only shows a toast. Otherwise ACTION_CALL dials at
					// once, which on Android needs the CALL_PHONE permission.
					if (customer.getTelephone() == null || customer.getTelephone().equals("")) {
						Toast.makeText(CustomDetailActivity.this, "该用户暂时没有联系号码", Toast.LENGTH_SHORT).show();
					} else {
						intent.setData(Uri.parse("tel:" + customer.getTelephone()));
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Looks up every view and attaches the two adapters. Both adapters start with empty lists, so
	 * the lists show nothing until a fetch succeeds.
	 */
	private void initComponents() {
		comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
		more_detail_ll = (LinearLayout) findViewById(R.id.more_detail_ll);
		record_tv = (TextView) findViewById(R.id.record_tv);
		moreDetail_tv = (TextView) findViewById(R.id.moreDetail_tv);
		contact_tv = (TextView) findViewById(R.id.contact_tv);
		type_tv = (TextView) findViewById(R.id.type_tv);
		tel_iv = (ImageView) findViewById(R.id.tel_iv);
		customName_tv = (TextView) findViewById(R.id.customName_tv);
		custom_head_iv = (ImageView) findViewById(R.id.custom_head_iv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		telephone_tv = (TextView) findViewById(R.id.telphone_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		type_detail_tv = (TextView) findViewById(R.id.type_detail_tv);
		comment_et = (EditText) findViewById(R.id.comment_et);
		recordList_lv = (ListView) findViewById(R.id.recordlist_lv);
		contact_lv = (ListView) findViewById(R.id.contact_lv);
		adapter = new RecordAdapter();
		recordList_lv.setAdapter(adapter);

		contactAdapter = new ContactAdapter();
		contact_lv.setAdapter(contactAdapter);
		// Tapping a contact opens its detail screen with the CustomerContacter as the
		// "CUSTOMERCONTACTER" extra. A RESULT_OK reply with data makes onActivityResult reload the
		// whole contact list.
		contact_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				userLog = new UserLog("811030",  "点头像姓名修改联系人信息", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString( cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(CustomDetailActivity.this, ContactPeopleDetailActivity.class);
				intent.putExtra("CUSTOMERCONTACTER", contactAdapter.getItem(position));
				startActivityForResult(intent, UPDATECUSTOMCONTACT);
			}
		});
		// Returning true consumes the long press, so the normal item click does not also open the
		// detail screen.
		contact_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				deleteCustomComtact(contactAdapter.getItem(position));
				return true;
			}
		});
	}

	/**
	 * Asks for confirmation before deleting a contact. Connectivity is checked only after the user
	 * confirms, and an offline state is reported through showDialog rather than a toast.
	 */
	private void deleteCustomComtact(final CustomerContacter cc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// cc is final so the dialog listener can pass it to DeleteCustomerContacterTask, which
		// removes that same object from contactAdapter on success.
		builder.setMessage("是否刪除 " + cc.getUsername() + " 该客户联系人?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				PhoneState phoneState = new PhoneState(cta);
				if (phoneState.isConnectedToInternet()) {
					new DeleteCustomerContacterTask(cc).execute();
				} else {
					showDialog("请检查网络状态是否正常", CustomDetailActivity.this);
				}
			}
		});

		// The negative button needs no action: AlertDialog buttons dismiss the dialog by default.
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}

	/**
	 * Handles taps on the three tab headers and the commit button by view id. Each tab tap logs
	 * the action, switches the visible panel and starts that tab's fetch only if its isLoaded flag
	 * is false. Any other id is ignored.
	 */
	public void Onclick(View view) {
		switch (view.getId()) {
		case R.id.record_tv:
			userLog = new UserLog("810025", "点跟进记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			switchContent(view);
			if (!isLoadedRecord) {
				PhoneState phoneState = new PhoneState(cta);
				if (phoneState.isConnectedToInternet()) {
					new GetFollowRecordTask().execute();
				} else {
					Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Commit taps are not logged here. commitRecord handles validation and connectivity
		// itself.
		case R.id.commit_iv:
			commitRecord(view);
			break;
		case R.id.moreDetail_tv:
			userLog = new UserLog("810026", "点详细资料", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			switchContent(view);
			if (!isLoadedPerson) {
				PhoneState phoneState = new PhoneState(cta);
				if (phoneState.isConnectedToInternet()) {
					new GetPersonDetailTask().execute();
				} else {
					Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.contact_tv:
			userLog = new UserLog("810027", "点击联系人", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			switchContent(view);
			if (!isLoadedContact) {
				PhoneState phoneState = new PhoneState(cta);
				if (phoneState.isConnectedToInternet()) {
					new GetCustomerContactTask().execute();
				} else {
					Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the text in comment_et as a new follow-up record for this customer. Empty input only
	 * shows a toast. The author's name and head image come from the cached login data when that
	 * cache exists; otherwise they stay unset and the list row shows no name. Device type "4"
	 * makes RecordAdapter label the record as coming from the Android client.
	 */
	private void commitRecord(View view) {
		String content = comment_et.getText().toString();
		if (StringUtils.isNullOrEmpty(content)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else {
			PhoneState phoneState = new PhoneState(cta);
			if (phoneState.isConnectedToInternet()) {
				FollowRecord record = new FollowRecord();
				record.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				record.setCustomId(customer.getId());
				record.setContent(content);
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					record.setUsername(contact.getUserName());
					record.setHeadId(contact.getHeadId());
				}
				record.setDeviceType("4");
				new UpdateRecordTask(record).execute();
			} else {
				Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Exactly one panel is shown for each tab id. Records shows recordList_lv and comment_ll,
	 * details shows more_detail_ll, contacts shows contact_lv. Any other id changes nothing.
	 */
	private void switchContent(View view) {
		switch (view.getId()) {
		case R.id.record_tv:
			record_tv.setTextColor(getResources().getColor(R.color.blue));
			moreDetail_tv.setTextColor(getResources().getColor(R.color.DimGray));
			contact_tv.setTextColor(getResources().getColor(R.color.DimGray));
			recordList_lv.setVisibility(View.VISIBLE);
			comment_ll.setVisibility(View.VISIBLE);
			contact_lv.setVisibility(View.GONE);
			more_detail_ll.setVisibility(View.GONE);
			break;
		case R.id.moreDetail_tv:
			moreDetail_tv.setTextColor(getResources().getColor(R.color.blue));
			record_tv.setTextColor(getResources().getColor(R.color.DimGray));
			contact_tv.setTextColor(getResources().getColor(R.color.DimGray));
			recordList_lv.setVisibility(View.GONE);
			comment_ll.setVisibility(View.GONE);
			contact_lv.setVisibility(View.GONE);
			more_detail_ll.setVisibility(View.VISIBLE);
			break;
		case R.id.contact_tv:
			contact_tv.setTextColor(getResources().getColor(R.color.blue));
			record_tv.setTextColor(getResources().getColor(R.color.DimGray));
			moreDetail_tv.setTextColor(getResources().getColor(R.color.DimGray));
			recordList_lv.setVisibility(View.GONE);
			comment_ll.setVisibility(View.GONE);
			contact_lv.setVisibility(View.VISIBLE);
			more_detail_ll.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the customer into the detail panel and also rewrites title_tv. It reads customer
	 * without a null check, so callers run it only after customer is set: after a successful
	 * detail fetch or an edit result.
	 */
	private void fillDetailUI() {
		name_tv.setText(customer.getName());
		title_tv.setText(customer.getTitle());
		telephone_tv.setText(customer.getTelephone());
		address_tv.setText(customer.getAddress());
		if ("2".equals(customer.getType())) {
			type_detail_tv.setText("民营企业");
		} else if ("3".equals(customer.getType())) {
			type_detail_tv.setText("个体");
		} else {
			type_detail_tv.setText("国有企业");
		}
	}

	/**
	 * Only RESULT_OK replies are acted on. Cancelled or failed child screens leave the page
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// An accepted edit replaces customer with the returned "CUSTOM" extra, refreshes both
			// the header and the detail panel, and sets flag to "1" so the caller learns that the
			// customer changed.
			if (requestCode == UPDATECUSTOMER) {
				customer = (Customer) data.getSerializableExtra("CUSTOM");
				initUI();
				fillDetailUI();
				flag = "1";
			}
			if (ADDCUSTOMCONTACT == requestCode) {
				// For contact results, a null data intent means there is nothing to refresh, so
				// the method returns before any network call.
				if(null == data){
					return;
				}
				PhoneState phoneState = new PhoneState(cta);
				if (phoneState.isConnectedToInternet()) {
					// The reload ignores isLoadedContact because the server-side list has changed.
					// GetCustomerContactTask replaces the adapter's list on success.
					new GetCustomerContactTask().execute();
				} else {
					Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
			if (UPDATECUSTOMCONTACT == requestCode) {
				if(null == data){
					return;
				}
				PhoneState phoneState = new PhoneState(cta);
				if (phoneState.isConnectedToInternet()) {
					new GetCustomerContactTask().execute();
				} else {
					Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Rebuilds the title bar. It clears whatever the base class put into both title containers,
	 * then adds a back button on the left and the edit button on the right.
	 */
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title_tv = (TextView) findViewById(R.id.title_maintitle);
		title_tv.setText("客户资料");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden unless the window's soft-input mode equals
				// SOFT_INPUT_STATE_HIDDEN. It also requires a focused view, because
				// hideSoftInputFromWindow needs that view's window token.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				finish();
			}
		});
		TextView rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userLog = new UserLog("810023", "点击右上角的编辑", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",  null, null, "4");
				userLogDao.saveUserLog(userLog);
				// The popup's item positions decide the action: 0 adds a contact, 1 edits the
				// customer, 2 deletes it. The item order added below must match these positions.
				final ListPopupView pop = new ListPopupView(CustomDetailActivity.this);
				pop.addItem("添加联系人");
				pop.addItem("修改客户资料");
				pop.addItem("删除客户");
				pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {

					@Override
					public void onItemClick(String item, int position) {
						if (position == 0) {
							userLog = new UserLog("811022", "点击右上角添加联系人", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
							userLogDao.saveUserLog(userLog);
							Intent intent = new Intent(CustomDetailActivity.this, AddCustomContactActivity.class);
							intent.putExtra("CUSTOMER", customer);
							// Adding a contact passes the current customer; a RESULT_OK reply with
							// data reloads the contact list.
							startActivityForResult(intent, ADDCUSTOMCONTACT);
						} else if (1 == position) {
							userLog = new UserLog("811023", "点击右上角修改客户资料", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
							userLogDao.saveUserLog(userLog);
							Intent intent = new Intent(CustomDetailActivity.this, AddCustomerActivity.class);
							intent.putExtra("CUSTOMER", customer);
							// Tells the edit screen whether the detail fetch has been started
							// here. isLoadedPerson stays true after a successful fetch and goes
							// back to false after a failed one.
							intent.putExtra("IsLoaded", isLoadedPerson);
							startActivityForResult(intent, UPDATECUSTOMER);
						} else if (2 == position) {
							deleteCustomer();
						}
					}
				});
				pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/**
	 * Confirms customer deletion. The action is logged and DeleteCustomerTask started only when
	 * the user confirms while online.
	 */
	private void deleteCustomer() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除 " + customer.getName() + " 该客户?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				PhoneState phoneState = new PhoneState(cta);
				if (phoneState.isConnectedToInternet()) {
					userLog = new UserLog("811024", "点击右上角删除客户", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					new DeleteCustomerTask().execute();
				} else {
					Toast.makeText(CustomDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}

	// 添加标题栏右侧按钮
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("编辑");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	// 添加标题栏左侧按钮（返回按钮）
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * Opens a one-line editor, limited to 50 characters, for replying to a record. The reply is
	 * posted as a new record whose replyId and replyname are the original author's.
	 * UpdateRecordTask sends that replyId as "userId", and RecordAdapter shows the name with a
	 * reply suffix.
	 */
	private void replyRecord(final FollowRecord record) {
		EditDialog editDlg = new EditDialog(this);
		editDlg.setProgressParams(ViewGroup.LayoutParams.WRAP_CONTENT);
		editDlg.setTitle("回复 " + record.getUsername());
		editDlg.setMaxInputLenth(50);
		editDlg.setLeftListener(new EditDialog.LeftListener() {

			@Override
			public void OnLeftClickListener(String content) {
				// Empty reply text shows a toast and posts nothing.
				if (StringUtils.isNullOrEmpty(content)) {
					Toast.makeText(CustomDetailActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					PhoneState phoneState = new PhoneState(cta);
					if (phoneState.isConnectedToInternet()) {
						FollowRecord newRecord = new FollowRecord();
						newRecord.setContent(content);
						newRecord.setCustomId(customer.getId());
						newRecord.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							newRecord.setUsername(contact.getUserName());
							newRecord.setHeadId(contact.getHeadId());
						}
						newRecord.setReplyId(record.getUserId());
						newRecord.setReplyname(record.getUsername());
						newRecord.setDeviceType("4");
						new UpdateRecordTask(newRecord).execute();
					} else {
						Toast.makeText(CustomDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		editDlg.show();

	}

	/**
	 * Confirms and then deletes one follow-up record. RecordAdapter offers this only on records
	 * whose userId equals the logged-in user.
	 */
	private void deleteRecord(final FollowRecord record) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除该记录？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				PhoneState phoneState = new PhoneState(cta);
				if (phoneState.isConnectedToInternet()) {
					userLog = new UserLog("811027", "点删除跟进记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					new DeleteRecordTask(record).execute();
				} else {
					Toast.makeText(CustomDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}

	/**
	 * Every exit path ends here with RESULT_OK, including the back button and a completed
	 * deletion. The result carries the current customer and flag, so DeleteCustomerTask sets flag
	 * to "2" before calling finish and the caller sees "2".
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("CUSTOM", customer);
		data.putExtra("FLAG", flag);
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}

	/**
	 * Backs the follow-up records list. setLists swaps in the caller's list object, and add and
	 * remove change it in place. Callers must call notifyDataSetChanged afterwards so the ListView
	 * redraws.
	 */
	private class RecordAdapter extends BaseAdapter {

		private List<FollowRecord> records = new ArrayList<FollowRecord>();

		public RecordAdapter() {
		}

		public void setLists(List<FollowRecord> records) {
			this.records = records;
		}

		public void add(int position, FollowRecord record) {
			this.records.add(position, record);
		}

		public void remove(FollowRecord record) {
			// Removal uses List.remove(Object), so it relies on FollowRecord equality. The tasks
			// pass back the same object the row was built from.
			this.records.remove(record);
		}

		public int getCount() {
			return records.size();
		}

		public FollowRecord getItem(int position) {
			return records.get(position);
		}

		/**
		 * The position doubles as the item id; no stable ids are offered.
		 */
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Standard view recycling: a new row inflates a Holder and stores it as the tag, and a
			// recycled row gets its Holder back from the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final FollowRecord record = getItem(position);
			// Rows with no head image id show the blank drawable; otherwise the image is loaded
			// with blank as the fallback.
			if (!StringUtils.isNullOrEmpty(record.getHeadId())) {
				Util.updateImageView(holder.head_icon_iv, record.getHeadId(), R.drawable.blank);
			} else {
				holder.head_icon_iv.setImageResource(R.drawable.blank);
			}
			if (!StringUtils.isNullOrEmpty(record.getUsername())) {
				holder.name_tv.setText(record.getUsername());
			}
			// A reply appends the replied-to name in brackets, so the text becomes username
			// followed by "(回复" + replyname + ")".
			if (!StringUtils.isNullOrEmpty(record.getReplyname())) {
				holder.name_tv.setText(record.getUsername() + "(" + "回复" + record.getReplyname() + ")");
			}
			if (!StringUtils.isNullOrEmpty(record.getCreateTime())) {
				// Drops the first five characters of the timestamp. With the yyyy-MM-dd HH:mm:ss
				// format produced in UpdateRecordTask, that removes the year and its dash and
				// leaves MM-dd HH:mm:ss.
				holder.time_tv.setText(record.getCreateTime().substring(5, record.getCreateTime().length()));
			}
			if (!StringUtils.isNullOrEmpty(record.getDeviceType())) {
				String type = record.getDeviceType();
				// Device codes: "4" Android, "1" iPhone, "2" iPad, "5" web, "3" iPad mini. Any
				// other code leaves the label unchanged.
				if ("4".equals(type)) {
					holder.comeForm_tv.setText("来自android客服端");
				} else if ("1".equals(type)) {
					holder.comeForm_tv.setText("来自iphone客服端");
				} else if ("2".equals(type)) {
					holder.comeForm_tv.setText("来自ipad客服端");
				} else if ("5".equals(type)) {
					holder.comeForm_tv.setText("来自WEB客服端");
				} else if ("3".equals(type)) {
					holder.comeForm_tv.setText("来自ipad mini客服端");
				}
			}
			if (!StringUtils.isNullOrEmpty(record.getContent())) {
				holder.content_tv.setText(record.getContent());
			}
			// The logged-in user's own records offer delete and hide reply. Everyone else's
			// records offer reply only.
			if (cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "").equals(record.getUserId())) {
				holder.delete_tv.setVisibility(View.VISIBLE);
				holder.reply_tv.setVisibility(View.GONE);
			} else {
				holder.delete_tv.setVisibility(View.GONE);
				holder.reply_tv.setVisibility(View.VISIBLE);
			}
			// Listeners are rebound on every call so that a recycled row acts on the record it
			// currently shows, not the one it was first built for.
			holder.delete_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					CustomDetailActivity.this.deleteRecord(record);
				}
			});
			holder.reply_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					CustomDetailActivity.this.replyRecord(record);
				}
			});
			return convertView;
		}

		/**
		 * Inflates custom_record_item with no parent and looks up the child views in field
		 * initialisers, so they are ready as soon as the constructor returns.
		 */
		class Holder {
			View view = LayoutInflater.from(CustomDetailActivity.this).inflate(R.layout.custom_record_item, null);
			ImageView head_icon_iv = (ImageView) view.findViewById(R.id.head_icon_iv);
			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
			TextView time_tv = (TextView) view.findViewById(R.id.time_tv);
			TextView comeForm_tv = (TextView) view.findViewById(R.id.comeForm_tv);
			TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
			TextView reply_tv = (TextView) view.findViewById(R.id.reply_tv);
			TextView delete_tv = (TextView) view.findViewById(R.id.delete_tv);
		}
	}

	/**
	 * Backs the contacts list with the same contract as RecordAdapter: setLists swaps the list
	 * object, add and remove change it in place, and callers notify afterwards.
	 */
	private class ContactAdapter extends BaseAdapter {

		private List<CustomerContacter> contactList = new ArrayList<CustomerContacter>();

		public ContactAdapter() {
		}

		public void setLists(List<CustomerContacter> cclists) {
			this.contactList = cclists;
		}

		public void add(int position, CustomerContacter cc) {
			this.contactList.add(position, cc);
		}

		public void remove(CustomerContacter cc) {
			this.contactList.remove(cc);
		}

		public int getCount() {
			return contactList.size();
		}

		public CustomerContacter getItem(int position) {
			return contactList.get(position);
		}

		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final CustomerContacter cc = getItem(position);
			// headId "1" shows the male icon and "18" the female icon. Any other non-empty id is
			// loaded as an image with the male icon as fallback, and an empty id shows the male
			// icon.
			if (!StringUtils.isNullOrEmpty(cc.getHeadId())) {
				if ("1".equals(cc.getHeadId())) {
					holder.ivAvatar.setImageResource(R.drawable.male_icon);
				} else if ("18".equals(cc.getHeadId())) {
					holder.ivAvatar.setImageResource(R.drawable.female_icon);
				} else {
					Util.updateImageView(holder.ivAvatar, cc.getHeadId(), R.drawable.male_icon);
				}
			} else {
				holder.ivAvatar.setImageResource(R.drawable.male_icon);
			}
			holder.tvNick.setText(getItem(position).getUsername());
			if (!StringUtils.isNullOrEmpty(cc.getPos())) {
				holder.tvDepartment.setText(cc.getPos());
			}
			// The SMS and dial icons are shown and wired only for contacts with a mobile number.
			// Without one, both are hidden.
			if (!StringUtils.isNullOrEmpty(cc.getMobilephone())) {
				holder.messageIv.setVisibility(View.VISIBLE);
				holder.dialIv.setVisibility(View.VISIBLE);
				holder.messageIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userLog = new UserLog("811028", "点击短信图标发短信", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						if (cc.getMobilephone() == null || cc.getMobilephone().equals("")) {
							Toast.makeText(CustomDetailActivity.this, "该用户暂时没有联系号码", Toast.LENGTH_SHORT).show();
						} else {
							// ACTION_SENDTO with a smsto: URI opens a message composer addressed
							// to the contact; nothing is sent automatically.
							Uri uri = Uri.parse("smsto:" + cc.getMobilephone());
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							startActivity(intent);
						}
					}
				});

				holder.dialIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userLog = new UserLog("811029", "点击电话图标打电话", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						// Same dialing path as the header phone icon: ACTION_CALL places the call
						// directly.
						Intent intent = new Intent(android.content.Intent.ACTION_CALL);// 调用系统的拨号服务实现电话拨打功能
						if (cc.getMobilephone() == null || cc.getMobilephone().equals("")) {
							Toast.makeText(CustomDetailActivity.this, "该用户暂时没有联系号码", Toast.LENGTH_SHORT).show();
						} else {
							intent.setData(Uri.parse("tel:" + cc.getMobilephone()));
							startActivity(intent);
						}
					}
				});
			} else {
				holder.messageIv.setVisibility(View.GONE);
				holder.dialIv.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Inflates contact_item and hides its catalog header for every row in this list.
		 */
		class Holder {
			View view = LayoutInflater.from(CustomDetailActivity.this).inflate(R.layout.contact_item, null);
			TextView tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
			RoundImage ivAvatar;
			TextView tvNick;
			TextView tvDepartment;
			ImageView messageIv;
			ImageView dialIv;

			public Holder() {
				tvCatalog.setVisibility(View.GONE);
				ivAvatar = (RoundImage) view.findViewById(R.id.contactitem_avatar_iv);
				tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
				tvDepartment = (TextView) view.findViewById(R.id.contactitem_depar);
				messageIv = (ImageView) view.findViewById(R.id.contact_message);
				dialIv = (ImageView) view.findViewById(R.id.contact_dial);
			}
		}
	}

	/**
	 * Fetches the full customer record. A wait dialog covers the request, and a successful reply
	 * copies six fields into customer and fills the detail panel.
	 */
	private class GetPersonDetailTask extends AsyncTask<Void, Void, JSONObject> {

		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在获取详细资料");
			waitDlg.show();
			// The flag is raised before the request starts, so a tab tap during the fetch does not
			// start a second fetch.
			isLoadedPerson = true;
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// 对时间戳Base64编码
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// 对生成的sign Base64编码
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start); // 获取MD5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerSearchService");
				paramJson.put("service_Method", "detail");
				// "id" is the logged-in user's id, read from the shared preferences.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("customerId", customer.getId());

				// Any failure in posting or in parsing the reply falls through to the catch blocks
				// and returns null, which onPostExecute treats as a failed fetch.
				return new JSONObject(ReqServer._postJson("http://rpc-server.example:12544", paramJson));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if ((waitDlg != null) && waitDlg.isShowing()) {
				waitDlg.close();
			}
			// A null result or a non-"0" code lowers isLoadedPerson so that the detail tab fetches
			// again next time.
			if (result == null) {
				isLoadedPerson = false;
			} else {
				try {
					String msgResult = result.getString("result");
					if ("0".equals(msgResult)) {
						// getString throws when a key is missing. The exception is caught, and any
						// fields already copied before it stay in customer.
						customer.setName(result.getString("name"));
						customer.setTitle(result.getString("title"));
						customer.setFileId(result.getString("fileId"));
						customer.setTelephone(result.getString("telephone"));
						customer.setType(result.getString("type"));
						customer.setAddress(result.getString("address"));
						fillDetailUI();
					} else {
						isLoadedPerson = false;
						Toast.makeText(CustomDetailActivity.this, "获取客户详情失败" + result.getString("result"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes one contact through the deleteUser service method, identified by the contact's
	 * userId. On success the same object is removed from contactAdapter, so no reload is needed.
	 */
	class DeleteCustomerContacterTask extends AsyncTask<Void, Void, String> {

		private WaitDialog waitDlg;
		private CustomerContacter cc;

		public DeleteCustomerContacterTask(CustomerContacter cc) {
			this.cc = cc;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在刪除客戶联系人");
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			// 对时间戳Base64编码
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// 对生成的sign Base64编码
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start); // 获取MD5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerService");
				paramJson.put("service_Method", "deleteUser");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("userId", cc.getUserId());

				JSONObject result = new JSONObject(ReqServer._postJson("http://rpc-server.example:12544", paramJson));
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// waitDlg is never null here because onPreExecute always creates it before the
			// background work runs.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(CustomDetailActivity.this, "客户联系人删除失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				Toast.makeText(CustomDetailActivity.this, "客户联系人删除成功", Toast.LENGTH_SHORT).show();
				contactAdapter.remove(cc);
				contactAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(CustomDetailActivity.this, "客户联系人删除失败" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Deletes the whole customer. On success it sets the result, marks flag "2" and closes the
	 * screen.
	 */
	private class DeleteCustomerTask extends AsyncTask<Void, Void, String> {

		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在添加客户");
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			// 对时间戳Base64编码
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// 对生成的sign Base64编码
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start); // 获取MD5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerService");
				paramJson.put("service_Method", "delete");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("customerId", customer.getId());

				JSONObject result = new JSONObject(ReqServer._postJson("http://rpc-server.example:12544", paramJson));
				// A non-"0" reply and a JSONException each write a failure log entry with status
				// "0", a reason, and the reply text or exception name. Other exceptions are not
				// logged.
				if (!result.getString("result").equals("0")) {
					userLog = new UserLog("811024", "点击右上角删除客户", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "删除客户 失败", result.toString(), "4");
					userLogDao.saveUserLog(userLog);
				}
				return result.getString("result");
			} catch (JSONException e) {
				userLog = new UserLog("811024", "点击右上角删除客户", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "删除客户 失败", "JSONException", "4");
				userLogDao.saveUserLog(userLog);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(CustomDetailActivity.this, "客户删除失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				Toast.makeText(CustomDetailActivity.this, "客户删除成功", Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				data.putExtra("CUSTOM", customer);
				CustomDetailActivity.this.setResult(Activity.RESULT_OK, data);
				// flag must be set before finish(), because the overridden finish() builds the
				// returned intent from flag.
				flag = "2";
				CustomDetailActivity.this.finish();
			} else {
				Toast.makeText(CustomDetailActivity.this, "客户删除失败" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts a new follow-up record or a reply. On success the record gets the server's comId and a
	 * local creation time, so it can be shown at the top of the list and later deleted without a
	 * reload.
	 */
	private class UpdateRecordTask extends AsyncTask<Void, Void, String> {

		private WaitDialog waitDlg;
		private FollowRecord record;

		public UpdateRecordTask(FollowRecord record) {
			this.record = record;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// 对时间戳Base64编码
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// 对生成的sign Base64编码
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start); // 获取MD5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerService");
				paramJson.put("service_Method", "comment");
				// The author id comes from the record itself, which commitRecord and replyRecord
				// set to the logged-in user.
				paramJson.put("id", record.getUserId());
				paramJson.put("customerId", record.getCustomId());
				paramJson.put("content", record.getContent());
				// "userId" is sent only for replies, meaning records that carry a replyId.
				if (!StringUtils.isNullOrEmpty(record.getReplyId())) {
					paramJson.put("userId", record.getReplyId());
				}
				paramJson.put("deviceType", record.getDeviceType());

				JSONObject result = new JSONObject(ReqServer._postJson("http://rpc-server.example:12544", paramJson));
				if ("0".equals(result.getString("result"))) {
					record.setId(result.getString("comId"));
					// The creation time is taken from the device clock at the moment of success,
					// in the same format RecordAdapter cuts with substring(5).
					record.setCreateTime(CalendarUtil.getInstance().dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(CustomDetailActivity.this, "数据提交失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				// The input box is cleared on every successful post, including a reply that was
				// typed in the dialog.
				comment_et.setText("");
				Toast.makeText(CustomDetailActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
				// Position 0 puts the new record first in the list.
				adapter.add(0, record);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(CustomDetailActivity.this, "数据提交失败" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Deletes one record by its comId, sending the record's own userId as "id". On success the
	 * same object is removed from the records adapter.
	 */
	private class DeleteRecordTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;
		private FollowRecord record;

		public DeleteRecordTask(FollowRecord record) {
			this.record = record;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在删除数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// 对时间戳Base64编码
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// 对生成的sign Base64编码
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start); // 获取MD5加密
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerService");
				paramJson.put("service_Method", "commentDelete");
				paramJson.put("id", record.getUserId());
				paramJson.put("comId", record.getId());
				JSONObject result = new JSONObject(ReqServer._postJson("http://rpc-server.example:12544", paramJson));
				// Failures are logged with status "0" and the reason, just as in
				// DeleteCustomerTask.
				if (!result.getString("result").equals("0")) {
					userLog = new UserLog("811027", "点删除跟进记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "删除跟进记录失败", result.toString(), "4");
					userLogDao.saveUserLog(userLog);
				}
				return result.getString("result");
			} catch (JSONException e) {
				userLog = new UserLog("811027", "点删除跟进记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "删除跟进记录失败", "JSONException", "4");
				userLogDao.saveUserLog(userLog);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(CustomDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result)) {
				Toast.makeText(CustomDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				adapter.remove(record);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(CustomDetailActivity.this, "删除失败" + result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads follow-up records without a wait dialog. It asks for startNumber 1 and pageSize 100,
	 * so at most the first page of records is requested.
	 */
	private class GetFollowRecordTask extends AsyncTask<Void, Void, String> {

		private List<FollowRecord> lists;

		@Override
		protected void onPreExecute() {
			// The flag is raised before the request starts, so tab taps during the load do not
			// start a second load.
			isLoadedRecord = true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// 对时间戳Base64编码
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				// 对生成的sign Base64编码
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start); // 获取MD5加密
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();

				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerSearchService");
				paramJson.put("service_Method", "comList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("customerId", customer.getId());
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				JSONObject result = new JSONObject(ReqServer._postJson("http://rpc-server.example:12544", paramJson));
				String messageResult = result.getString("result");
				if ("0".equals(messageResult)) {
					JSONArray mJsonArray = result.getJSONArray("comList");
					List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
					// lists starts null in every new task, and each fetch uses a new task, so the
					// results never include records from an earlier fetch.
					if (lists == null) {
						lists = new ArrayList<FollowRecord>();
					}
					for (JSONObject jsnews : recordList) {
						FollowRecord fr = new FollowRecord();
						// Every key is read with getString. One missing key throws, abandons the
						// whole parse and returns null, and onPostExecute then lowers the flag.
						fr.setId(jsnews.getString("comId"));
						fr.setUserId(jsnews.getString("userId"));
						fr.setHeadId(jsnews.getString("headId"));
						fr.setUsername(jsnews.getString("username"));
						fr.setCreateTime(jsnews.getString("createTime"));
						fr.setContent(jsnews.getString("content"));
						fr.setDeviceType(jsnews.getString("deviceType"));
						fr.setReplyId(jsnews.getString("replyId"));
						fr.setReplyname(jsnews.getString("replyname"));
						lists.add(fr);
					}
					return result.getString("result");
				} else {
					return result.getString("result");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Log.v("TAG", "==_______result is null");
				isLoadedRecord = false;
			} else if ("0".equals(result)) {
				// A successful but empty reply only shows a toast and leaves the adapter's current
				// list in place. The flag stays true, so the tab does not fetch again.
				if ((lists == null) || lists.isEmpty()) {
					Toast.makeText(CustomDetailActivity.this, "没有跟进记录数据", Toast.LENGTH_SHORT).show();
				} else {
					// The adapter adopts this list object. Later add and remove calls change it
					// directly.
					adapter.setLists(lists);
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(CustomDetailActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
				isLoadedRecord = false;
				Log.v("TAG", "==_______result is " + result);
			}
		}

	}

	/**
	 * Loads the customer's contacts, at most pageSize 100 from startNumber 1, behind a wait
	 * dialog. The same task runs for the first tab tap and for refreshes after a contact is added
	 * or edited.
	 */
	private class GetCustomerContactTask extends AsyncTask<Void, Void, String> {

		private WaitDialog waitDlg;
		private List<CustomerContacter> lists;

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CustomDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载联系人数据");
			waitDlg.show();
			// isLoadedContact is raised here. It is lowered again only on a null result or a
			// non-"0" code.
			isLoadedContact = true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// 对时间戳Base64编码
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				// 对生成的sign Base64编码
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start); // 获取MD5加密
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();

				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CustomerSearchService");
				paramJson.put("service_Method", "searchUserList");
				paramJson.put("customerId", customer.getId());
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				JSONObject result = new JSONObject(ReqServer._postJson("http://rpc-server.example:12544", paramJson));
				String messageResult = result.getString("result");
				if ("0".equals(messageResult)) {
					JSONArray mJsonArray = result.getJSONArray("searchUserList");
					List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
					if (lists == null) {
						lists = new ArrayList<CustomerContacter>();
					}
					for (JSONObject jsnews : recordList) {
						CustomerContacter cc = new CustomerContacter();
						// Each contact gets the customer id from this screen, not from the reply.
						cc.setCustomerId(customer.getId());
						cc.setUserId(jsnews.getString("userId"));
						cc.setUsername(jsnews.getString("username"));
						cc.setHeadId(jsnews.getString("headId"));
						cc.setPos(jsnews.getString("pos"));
						cc.setMobilephone(jsnews.getString("mobilephone"));
						lists.add(cc);
					}
					return result.getString("result");
				} else {
					return result.getString("result");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Log.v("TAG", "==_______result is null");
				isLoadedContact = false;
			} else if ("0".equals(result)) {
				// An empty successful reply leaves whatever the adapter already shows; a non-empty
				// reply replaces the whole list.
				if ((lists == null) || lists.isEmpty()) {
					Toast.makeText(CustomDetailActivity.this, "没有联系人数据", Toast.LENGTH_SHORT).show();
				} else {
					contactAdapter.setLists(lists);
					contactAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(CustomDetailActivity.this, "加载联系人失败", Toast.LENGTH_SHORT).show();
				isLoadedContact = false;
				Log.v("TAG", "==_______result is " + result);
			}
		}
	}

}
