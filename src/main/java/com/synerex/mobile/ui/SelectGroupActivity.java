/*
 * Lets the user pick any number of chat groups from a list loaded from the server and return them
 * to the caller, and also create a new group on the spot. onCreate builds the list and, when
 * online, starts GetGroupListTask, whose rows GroupAdapter draws from grouplist. Checking a row
 * adds its group to selectGroupList, which the finish button hands back under the GroupList extra.
 * The create-group row opens a contact picker. Its result in onActivityResult builds a group name
 * and member ids and runs LaunchLocalGroupTask, which puts the new group at the top of grouplist.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.GroupUserHead;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组选择
 * 
 */
public class SelectGroupActivity extends WrapActivity {
	
	/**
	 * Request code for the contact picker started from the create-group row; onActivityResult
	 * matches on it.
	 */
	private final int SELECT_TASK_TAKEPART = 2;
	private ListView groupList_lv;
	/**
	 * Rows shown by the adapter. This field is replaced outright when the list loads and gains a
	 * first entry when a group is created, so the adapter must read the field on each call rather
	 * than keep its own copy.
	 */
	private List<ContactPeople> grouplist;
	/**
	 * Groups the user has ticked. Only the checkbox listener adds or removes entries, so the order
	 * is click order rather than list order.
	 */
	private List<ContactPeople> selectGroupList;
	private GroupAdapter adapter;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_TASK_TAKEPART:// 群聊
				// The picker returns its chosen contacts as a serializable list; with no such
				// extra, nothing is created.
				if (data.getSerializableExtra("listContacts") != null) {
					List<ContactPeople> contacts = (ArrayList<ContactPeople>) data.getSerializableExtra("listContacts");
					if (!NetUtils.hasNetwork(SelectGroupActivity.this)) {
						new AlertDialog.Builder(SelectGroupActivity.this).setMessage("网络未连接，请检查网络是否连接！")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
					} else {
						ContactPeople contact_login = null;
						// The logged-in user, if cached, is put first in the group name.
						if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							contact_login = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						}
						StringBuilder groupName = new StringBuilder();
						StringBuilder partIds = new StringBuilder();

						if (contact_login != null) {
							groupName.append(contact_login.getUserName());
							groupName.append(",");
						}
						// Every picked contact goes into partIds, but only the first two go into
						// the name. Example: logged-in A and picked B, C, D give the name "A,B,C,"
						// and the ids "b,c,d,".
						for (int i = 0; i < contacts.size(); i++) {
							ContactPeople cp = contacts.get(i);
							partIds.append(cp.getUserId());
							partIds.append(",");
							if (i < 2) {
								groupName.append(cp.getUserName());
								groupName.append(",");
							}
						}
						// Drops the trailing comma that each append loop leaves, so the example
						// becomes "A,B,C" and "b,c,d".
						String groupNameText = groupName.substring(0, groupName.length() - 1);
						String partIdsText = partIds.substring(0, partIds.length() - 1);
						new LaunchLocalGroupTask(groupNameText, partIdsText).execute();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_department);
		initComponents();
		// The list is fetched only when online; otherwise the screen keeps its empty list and
		// shows a toast.
		if (new PhoneState(cta).isConnectedToInternet()) {
			new GetGroupListTask().execute();
		} else {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initComponents() {
		// Reveals the create-group row and its divider; onClick handles taps on that row.
		findViewById(R.id.create_group_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.line).setVisibility(View.VISIBLE);

		groupList_lv = (ListView) findViewById(R.id.list);
		// Both lists start empty so the adapter's getCount works before the load finishes.
		grouplist = new ArrayList<ContactPeople>();
		selectGroupList = new ArrayList<ContactPeople>();
		adapter = new GroupAdapter();
		groupList_lv.setAdapter(adapter);
	}
	
	/**
	 * Starts the contact picker in group-chat mode; its answer arrives in onActivityResult under
	 * SELECT_TASK_TAKEPART.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.create_group_ll:// 群聊
			Intent intent_takepart = new Intent(SelectGroupActivity.this, NewSelectContactActivity.class);
			Bundle bundle_takepart = new Bundle();
			bundle_takepart.putString("whichSelect", "takepart");
			bundle_takepart.putString("dojob", "chat");
			intent_takepart.putExtras(bundle_takepart);
			startActivityForResult(intent_takepart,
					SELECT_TASK_TAKEPART);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the default title buttons before adding this screen's back and finish buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView titile = (TextView) findViewById(R.id.title_maintitle);
		titile.setText("选择群组");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Returns the ticked groups, which may be an empty list, to the calling activity.
				data.putExtra("GroupList", (Serializable)selectGroupList);
				setResult(RESULT_OK, data);
				finish();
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

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;

	}

	/**
	 * Loads the user's groups off the UI thread. It returns the server's result code, or null when
	 * the request or the parsing threw.
	 */
	private class GetGroupListTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;
		private List<ContactPeople> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SelectGroupActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据，请稍等");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The sign is the MD5 of "server" plus today's yyyyMMdd date, Base64-encoded. The same
			// date is also sent Base64-encoded as the timestamp, so client and server must agree
			// on the day.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = formatter.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			String resultText = null;
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SearchService");
				paramJson.put("service_Method", "searchGroupList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));

				JSONObject result = new JSONObject(ReqServer._postJson("http://www.taskserver.example:12544", paramJson));

				// A result of "0" means success. Each group entry then becomes a ContactPeople
				// carrying its ids, name, member count and head-image file ids.
				if ("0".equals(result.getString("result"))) {
					if (list == null) {
						list = new ArrayList<ContactPeople>();
					}
					for (JSONObject jsono : JsonRpcUtils.resolveJsonArray(result.getJSONArray("searchGroupList"))) {
						ContactPeople parent = new ContactPeople();
						String groupId = jsono.getString("groupId");
						String groupname = jsono.getString("groupname");
						String groupnum = jsono.getString("num");
						String imGroupId = jsono.getString("imGroupId");
						String userId = jsono.getString("userId");
						
						// The file list supplies file and thumbnail ids for the group's head
						// images.
						List<JSONObject> headList = JsonRpcUtils.resolveJsonArray(jsono.getJSONArray("fileList"));
						List<GroupUserHead> groupHeads = new ArrayList<GroupUserHead>();
						GroupUserHead userHead;
						for(JSONObject head:headList){
							userHead = new GroupUserHead();
							userHead.setFileId(head.getString("fileId"));
							userHead.setFileThumbId(head.getString("fileThumbId"));
							groupHeads.add(userHead);
						}

						parent.setGroupHeads(groupHeads);
						parent.setUserId(userId);
						parent.setImGroupId(imGroupId);
						parent.setGroupId(groupId);
						parent.setGroupname(groupname);
						parent.setNum(groupnum);
						list.add(parent);
					}
					resultText = result.getString("result");
				} else {
					resultText = result.getString("result");
				}
			} catch (Exception e) {
			}
			// Any exception leaves resultText null, which onPostExecute reports as a generic load
			// failure.
			return resultText;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}

			if (result != null) {
				if ("0".equals(result)) {
					// Swaps in the newly built list; because the adapter reads grouplist on every
					// call, notifying it is enough.
					grouplist = list;
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(cta, "加载数据失败(" + result + ")", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(cta, "加载数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Draws one checkbox row per entry in grouplist and keeps the checks in step with
	 * selectGroupList.
	 */
	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return grouplist.size();
		}

		@Override
		public ContactPeople getItem(int position) {
			return grouplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are reused: the Holder inflates the row layout once and is stored as the view's
			// tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.name_tv.setText(getItem(position).getGroupname());
			// The listener is removed first so that setting the check state on a reused row does
			// not fire the listener of the row it last showed. Otherwise that listener would add
			// or remove the wrong group.
			holder.cb.setOnCheckedChangeListener(null);
			// The check state comes from selectGroupList, so ticks survive scrolling.
			holder.cb.setChecked(selectGroupList.contains(getItem(position)));
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.v("TAG", "_____cb:" + isChecked);
					if (isChecked) {
						selectGroupList.add(grouplist.get(position));
					} else {
						selectGroupList.remove(grouplist.get(position));
					}
				}
			});
			final Holder holderRef = holder; 
			// Tapping anywhere on the row flips the checkbox, which in turn runs the listener
			// above.
			holder.department_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holderRef.cb.setChecked(!holderRef.cb.isChecked());
				}
			});
			return convertView;
		}

		/**
		 * Holder fields are set up in declaration order, so view is inflated before the lookups
		 * that follow it.
		 */
		private class Holder {
			public View view = LayoutInflater.from(SelectGroupActivity.this).inflate(
					R.layout.select_department_item, null);
			public CheckBox cb = (CheckBox) view.findViewById(R.id.department_select_cb);
			public TextView name_tv = (TextView) view.findViewById(R.id.departmentName_tv);
			public LinearLayout department_ll = (LinearLayout) view.findViewById(R.id.department_ll);
		}

	}
	/**
	 * 创建本地群组
	 */
	private class LaunchLocalGroupTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Creates a group on the server from a comma-separated name and member-id list, then shows
		 * it at the top of the list.
		 */
		private WaitDialog waitDlg;
		private String groupname;
		private String partIds;
		
		LaunchLocalGroupTask(String groupname,String partIds) {
			this.groupname = groupname;
			this.partIds = partIds;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SelectGroupActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据，请稍等");
			}
			waitDlg.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null if the request or the parsing throws; onPostExecute then only closes the
			// dialog.
			JSONObject object = null;
			// 加密信息
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "createGroup");
				// Uses the same date-based sign and timestamp as the list request, plus the group
				// name and member ids built in onActivityResult.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("groupname", groupname);
				paramJson.put("partIds", partIds);

				object = new JSONObject(ReqServer._postJson("http://www.taskserver.example:12544", paramJson));

			} catch (Exception e) {
				e.printStackTrace();

				if (waitDlg.isShowing()) {
					waitDlg.close();
				}
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						String groupId = result.getString("groupId");	//处理添加群成功情况
						if (waitDlg.isShowing()) {
							waitDlg.close();
						}
						ContactPeople cp_group = new ContactPeople();
						// Only groupId is read from the answer, so the new row has an empty IM
						// group id and no head images or member count.
						cp_group.setImGroupId("");
						cp_group.setGroupId(groupId);
						cp_group.setGroupname(groupname);
						if (grouplist == null)
							grouplist = new ArrayList<ContactPeople>();
						// Inserted at index 0 so the new group shows first; it is not ticked
						// automatically.
						grouplist.add(0, cp_group);
						adapter.notifyDataSetChanged();
						Toast.makeText(SelectGroupActivity.this, "添加群组成功", Toast.LENGTH_SHORT).show();
						
					} else {
						Toast.makeText(SelectGroupActivity.this, "添加群组失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(SelectGroupActivity.this, "添加群组失败", Toast.LENGTH_SHORT).show();
					
				}
			} else {
				if (waitDlg.isShowing()) {
					waitDlg.close();
				}
			}
		}
	}
}
