/*
 * Shows the approvers fetched from the server and returns the one the user picks, or lets the user
 * create a new approver from a contact picker. On create, the adapter is built, and its
 * constructor allocates the shared lists. Then getApprovalorList sends a signed JSON request
 * through GetListTask, which parses rows on a background thread and merges them into lists on the
 * UI thread. The right top-bar button opens a menu that starts one of two pickers. Their results
 * fill newAudit in onActivityResult, and createAudit sends it through CreateAuditTask. On success
 * the list is reloaded from page 1. Tapping a row finishes the activity with result code 2 and the
 * chosen Approvalor.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Approvalor;
import com.synerex.mobile.entity.ContactBean;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the top-bar hooks initTopMenu, addLeftButton and addRightButton declared by
 * WrapActivity.
 */
public class ApprovalorListActivity extends WrapActivity {

	/**
	 * The two request codes tell onActivityResult which picker returned, so they must stay
	 * distinct.
	 */
	private final int SelectLocalContactActivityCode = 1;
	private final int NewSelectContactActivityCode = 2;

	private MyApprovalorAdapter mAdapter;
	/**
	 * Backing list shared by the adapter and both tasks; it is allocated in the
	 * MyApprovalorAdapter constructor, so it is null until initUI has run.
	 */
	private List<Approvalor> lists;
	/**
	 * A single wait dialog shared by both tasks and created lazily by whichever task runs first.
	 */
	private WaitDialog waitDlg;
	private ListView approvalList;
	/**
	 * The currently checked row's checkbox and its approver, used to keep the selection to one
	 * row.
	 */
	private CheckBox selectedCb;
	private Approvalor selectedApp;
	/**
	 * The approver being built from a picker result; it is reused across picks, so any field not
	 * overwritten keeps its value from an earlier pick.
	 */
	private Approvalor newAudit;
	private LinearLayout blank_prom_icon_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature request is made before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approvalorlist);
		// initUI must run before initDate because the adapter constructor creates lists, which
		// GetListTask appends to.
		initUI();
		initDate();

	}

	private void initUI() {
		approvalList = (ListView) findViewById(R.id.approvalor_lv);
		blank_prom_icon_ll = (LinearLayout) findViewById(R.id.blank_prom_icon_ll);
		mAdapter = new MyApprovalorAdapter();
		approvalList.setAdapter(mAdapter);
	}

	private void initDate() {
		// Requests the first page, sending startNumber 1 with a page size of 100.
		getApprovalorList(1, 100);
	}

	private void getApprovalorList(int pageIndex, int pagesize) {

		PhoneState state = new PhoneState(this);
		if (state.isConnectedToInternet()) {

			// The timestamp is sent Base64-encoded, and the sign is Base64 of Util.md5 over
			// "server" plus the same timestamp string, so both fields come from one time value.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "LeaveSearchService");

				paramJson.put("service_Method", "auditList");

				paramJson.put("type", "1");
				// An empty string is sent as id when no login user id is stored.
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Both paging values go out as strings, for example "1" and "100".
				paramJson
						.put("startNumber", String.valueOf(pageIndex));
				paramJson.put("pageSize", String.valueOf(pagesize));
				// The request is built on the UI thread and handed to the task; a JSONException
				// while building it only prints a stack trace, and no request is sent.
				new GetListTask(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			// Offline, only a dialog with a single button that dismisses it is shown, and nothing
			// is retried.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("请检查网络状态是否正常");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Does nothing when no picker has produced an approver. At least one of email or mobile phone
	 * must be non-empty; a phone-contact pick clears the email, so there it depends on the phone
	 * number alone.
	 */
	private void createAudit() {
		if (newAudit != null) {
			PhoneState state = new PhoneState(this);
			if (state.isConnectedToInternet()) {
				if(TextUtils.isEmpty(newAudit.getEmail()) && TextUtils.isEmpty(newAudit.getMobilephone())){
					Toast.makeText(this, "未获取到该用户手机号或者邮箱内容，不能创建", Toast.LENGTH_SHORT).show();
					return;
				}
				new CreateAuditTask().execute();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("请检查网络状态是否正常");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				builder.show();
			}
		}
	}
	private void openBottomMenu(View view) {
		ListPopupView menu = new ListPopupView(this);
		// The item order must match the switch below: position 0 opens the phone contacts and
		// position 1 opens the in-app contact picker.
		String[] items = new String[] { "从手机通讯录选择", "选择库塔思联系人" };
		menu.addItem(items[0]);
		menu.addItem(items[1]);
		menu.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					startLocalContact();
					break;
				case 1:
					startSelectApprovalor();
					break;
				}
			}
		});
		menu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void startSelectApprovalor() {
		Intent intent_takepart = new Intent(ApprovalorListActivity.this,
				NewSelectContactActivity.class);
		Bundle bundle_takepart = new Bundle();
		// The picker receives the extra whichSelect with the value "respons".
		bundle_takepart.putString("whichSelect", "respons");
		intent_takepart.putExtras(bundle_takepart);
		startActivityForResult(intent_takepart, NewSelectContactActivityCode);
	}
	private void startLocalContact() {

		Intent intent = new Intent(this, SelectLocalContactActivity.class);
		startActivityForResult(intent, SelectLocalContactActivityCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so cancelling a picker leaves newAudit
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SelectLocalContactActivityCode:
				resultForLocal(data);
				createAudit();
				break;
			// When offline, this branch shows a toast and never calls createAudit, whereas the
			// phone-contact branch relies on the network dialog inside createAudit.
			case NewSelectContactActivityCode:
				resultForContect(data);
				PhoneState state = new PhoneState(this);
				if (state.isConnectedToInternet()) {
					createAudit();
				} else {
					Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		} else {
			return;
		}
	}

	/**
	 * Copies the name and phone number from the serialized ContactBean under "Contact"; the email
	 * is set to null so that one left over from an earlier pick is not sent.
	 */
	private void resultForLocal(Intent data) {

		if (data == null) {
			return;
		}
		ContactBean cb = (ContactBean) data.getSerializableExtra("Contact");
		if (cb != null) {
			if (newAudit == null) {
				newAudit = new Approvalor();
				newAudit.setUserid(cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
			}
			newAudit.setUsername(cb.getDisplayName());
			newAudit.setMobilephone(cb.getPhoneNum());
			newAudit.setEmail(null);
		}
	}

	/**
	 * Fills newAudit from the ContactPeople extra "contactpeople". Phone and email are first reset
	 * to null and set only when non-empty, so empty strings count as missing in createAudit's
	 * check.
	 */
	private void resultForContect(Intent data) {
		if (data == null) {
			return;
		}
		ContactPeople cp = (ContactPeople) data.getExtras().getSerializable(
				"contactpeople");
		if (cp != null) {
			if(newAudit==null){
				newAudit = new Approvalor();
				newAudit.setUserid(cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
			}

			newAudit.setAuditUserId(cp.getUserId());
			newAudit.setMobilephone(null);
			newAudit.setEmail(null);
			if(!TextUtils.isEmpty(cp.getMobilephone())){
				newAudit.setMobilephone(cp.getMobilephone());
			}
			if(!TextUtils.isEmpty(cp.getUserEmail())){
				newAudit.setEmail(cp.getUserEmail());
			}
			newAudit.setDepartmentName(cp.getUserDepartment());
			newAudit.setUsername(cp.getUserName());
		}

	}

	/**
	 * Posts newAudit to the server; it reads newAudit on the background thread, so newAudit must
	 * not be replaced while the task runs.
	 */
	class CreateAuditTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog is created, labelled and shown only when none exists yet; a dialog left by
			// GetListTask is not relabelled or reshown.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ApprovalorListActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在创建审批人");
				waitDlg.show();
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "LeaveService");

				paramJson.put("service_Method", "addAuditUser");

				paramJson.put("type", "1");
				paramJson.put("id", newAudit.getUserid());
				paramJson.put("username", newAudit.getUsername());
				paramJson.put("auditUserId", null);
				// Optional fields are added only when non-empty, so blank values never reach the
				// request.
				if(!TextUtils.isEmpty(newAudit.getEmail())){
					paramJson.put("email", newAudit.getEmail());
				}
				if(!TextUtils.isEmpty(newAudit.getMobilephone())){
					paramJson.put("mobilephone", newAudit.getMobilephone());
				}
				if(!TextUtils.isEmpty(newAudit.getDepartmentName())){
					paramJson.put("departmentName", newAudit.getDepartmentName());
				}
				if(!TextUtils.isEmpty(newAudit.getPos())){
					paramJson.put("pos", newAudit.getPos());
				}

				// Any failure, whether in the post or in parsing the reply, ends in the null
				// return below, which onPostExecute reports as a creation failure.
				return new JSONObject(ReqServer
						._postJson(
								"http://www.app.example:12544",
								paramJson));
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
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(ApprovalorListActivity.this, "创建审批人失败",
						Toast.LENGTH_SHORT).show();
				Log.v("TAG", "result is null");
				return;
			} else {
				try {
					// A "result" value of "0" means success; any other value shows the failure
					// toast and logs the code.
					if (result.getString("result").equals("0")) {
						Toast.makeText(ApprovalorListActivity.this, "创建审批人成功",
								Toast.LENGTH_SHORT).show();
						// The list is cleared before the reload from page 1, so existing rows are
						// not appended a second time.
						if (lists != null && !lists.isEmpty()) {
							lists.clear();
						}
						getApprovalorList(1,100);
						if (lists != null && !lists.isEmpty()) {
							blank_prom_icon_ll.setVisibility(View.GONE);
						}
						return;
					} else {
						Toast.makeText(ApprovalorListActivity.this, "创建审批人失败",
								Toast.LENGTH_SHORT).show();
						Log.v("LEAVES_TAG", "=======___result:"
								+ result.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Parsed rows are collected in the task's own mLoaded and moved into lists only in
	 * onPostExecute, so the adapter's list changes only on the UI thread.
	 */
	class GetListTask extends AsyncTask<Void, Void, JSONObject> {

		private JSONObject mParamJson;
		private List<Approvalor> mLoaded = new ArrayList<Approvalor>();

		public GetListTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ApprovalorListActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据");
			waitDlg.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				String result = ReqServer
						._postJson(
								"http://www.app.example:12544",
								mParamJson);
				JSONObject resultJson = new JSONObject(result);

				// A reply with no "auditList" array throws here and reaches the null return, which
				// shows the load-failure toast.
				JSONArray typesJsonArray = resultJson
						.getJSONArray("auditList");
				List<JSONObject> auditList = JsonRpcUtils
						.resolveJsonArray(typesJsonArray);

				for (JSONObject jsnews : auditList) {
					Approvalor  auditUser = new Approvalor();
					// Each row is given the current login user id from preferences, not an id from
					// the reply.
					auditUser.setUserid(cta.sharedPreferences.getString(
							cta.LOGIN_USER_ID, ""));
					auditUser.setAuditUserId(jsnews
							.getString("auditUserId"));
					auditUser
							.setUsername(jsnews.getString("username"));
					// getString throws when a key is missing, so a single row without email, pos
					// or another field makes the whole page fail to load.
					auditUser.setEmail(jsnews.getString("email"));
					auditUser.setMobilephone(jsnews
							.getString("mobilephone"));
					auditUser.setDepartmentName(jsnews
							.getString("departmentName"));
					auditUser.setPos(jsnews.getString("pos"));
					auditUser
							.setCreateTime(jsnews.getString("createTime"));
					mLoaded.add(auditUser);
				}
				return resultJson;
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
			// waitDlg is always non-null here because onPreExecute creates it when absent.
			waitDlg.close();
			if (result == null) {
				Toast.makeText(ApprovalorListActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Rows are merged only when the result is "0"; otherwise the dialog closes and
				// nothing else is shown.
				if (result.getString("result").equals("0")) {
					lists.addAll(mLoaded);
					// An "auditListCount" of "0" triggers a toast saying there is no more data;
					// the rows already in the list stay.
					if (result.getString("auditListCount").equals("0")) {
						Toast.makeText(ApprovalorListActivity.this,
								"没有跟多数据", Toast.LENGTH_SHORT).show();
					}
					// Shows the empty-state view when nothing has been loaded; the adapter is
					// notified after the merge so the ListView redraws.
					if (lists == null || lists.isEmpty()) {
						blank_prom_icon_ll.setVisibility(View.VISIBLE);
					}

					mAdapter.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	class MyApprovalorAdapter extends BaseAdapter {
		public MyApprovalorAdapter() {
			super();
			// The list is created only if missing, so an existing list, along with any rows
			// already in it, is kept.
			if (lists == null) {
				lists = new ArrayList<Approvalor>();
			}
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Approvalor getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; items have no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// New rows get a Holder, which is stored as the view's tag; a recycled row reuses the
			// Holder from its tag instead of inflating again.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.approvalName_tv
					.setText(lists.get(position).getUsername() == null ? ""
							: lists.get(position).getUsername());
			holder.approvalPosition_tv
					.setText(lists.get(position).getPos() == null ? ""
							: lists.get(position).getPos());
			// The checkbox is tagged with the approver of the current row, so the click handlers
			// read the right approver after the view is recycled.
			holder.approvalor_cb.setTag(lists.get(position));
			if (position == getCount()) {
				holder.line.setVisibility(View.GONE);
			}
			holder.approvalor_cb
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							CheckBox cb = (CheckBox) v;

							final Approvalor  approvalor = (Approvalor) cb.getTag();
							// Clicking the already-selected box clears the selection first. If it
							// is now unchecked, selectedApp stays null, and null is returned.
							if (selectedCb == cb) {
								selectedCb = null;
								selectedApp = null;
							}
							if (cb.isChecked() ) {
								if(selectedCb!=null){
									selectedCb.setChecked(false);
								}
								selectedCb = cb;
								selectedApp = approvalor;
							}

							// Every click finishes the activity with result code 2, not RESULT_OK,
							// so the caller must check for 2 and accept a null Approvalor.
							Intent data = new Intent();
							data.putExtra("Approvalor",selectedApp);
							setResult(2, data);
							finish();

						}
					});
			final Holder holder1 = holder;
			holder.item_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox  cb = holder1.approvalor_cb;
					final Approvalor  approvalor = (Approvalor) cb.getTag();
					// A row tap flips the checkbox itself and then applies the same
					// single-selection rule as a direct checkbox click.
					cb.setChecked(!cb.isChecked());
					if (selectedCb == cb) {
						selectedCb = null;
						selectedApp = null;
					}
					if (cb.isChecked() ) {
						if(selectedCb!=null){
							selectedCb.setChecked(false);
						}
						selectedCb = cb;
						selectedApp = approvalor;
					}

					Intent data = new Intent();
					data.putExtra("Approvalor",selectedApp);
					setResult(2, data);
					finish();

				}
			});
			return convertView;
		}

		/**
		 * Field initializers run in declaration order, so the item layout is inflated before the
		 * views inside it are looked up.
		 */
		class Holder {

			View view = LayoutInflater.from(ApprovalorListActivity.this).inflate(
					R.layout.approvalor_list_item, null);
			CheckBox approvalor_cb = (CheckBox) view
					.findViewById(R.id.approvalor_cb);
			LinearLayout item_ll = (LinearLayout) view
					.findViewById(R.id.item_ll);
			TextView approvalName_tv = (TextView) view
					.findViewById(R.id.approvalName_tv);
			TextView approvalPosition_tv = (TextView) view
					.findViewById(R.id.approvalPosition_tv);
			TextView line = (TextView) view.findViewById(R.id.line);

		}
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title bars are emptied first so the buttons added below are the only ones present.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView t_title = (TextView) findViewById(R.id.title_maintitle);
		t_title.setText("选择审批人");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv_faqi = addRightButton();
		// The right button ("创建", meaning create) opens the bottom menu anchored to itself.
		tv_faqi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBottomMenu(v);
			}
		});
	}

	@Override
	public TextView addRightButton() {
		// Reuses the inherited tv_finish view, which rightTitle can take only after the bar has
		// been emptied in initTopMenu.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("创建");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		this.setImageByOriginalSize(backBtn,
				R.drawable.return_btn_selector, leftTitle);
		// The left padding is converted from 10 dp, while the top, right and bottom values are raw
		// pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
}
