/*
 * Shows the people a calendar item is shared with, or the people involved in a schedule or
 * meeting, as a grid of avatars that ends with an add button and a remove button. The "from" extra
 * picks the mode: "1" loads and edits the share list on the server, and any other value starts
 * from the people passed in the intent. In that second mode, changes go to the server when a
 * Meeting was passed and stay local otherwise. Adding goes through a contact picker whose result
 * returns in onActivityResult. Leaving with the back key or the left title button returns the
 * adapter's current list under "listContacts".
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Meeting;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarShareActivity extends WrapActivity {

	/**
	 * "1" 表示当前GridView是共享
	 */
	private String from = "1";
	/**
	 * Request code for the contact picker started from the add button; onActivityResult matches on
	 * it.
	 */
	private static final int SELECT_TASK_TAKEPART = 1;
	private GridView sharedPerson_gridview;
	private LinearLayout share_to_ll;
	/**
	 * The adapter keeps two collections: the ArrayAdapter's own backing list, which drives the
	 * grid, and its `lists` field, which is sent back to the caller and to the picker; every add
	 * or remove below updates both.
	 */
	private SharePersonAdapter adapter;
	/**
	 * Shared by all three tasks and created lazily by whichever task runs first, so its text is
	 * reset on each use.
	 */
	private WaitDialog waitDlg;
	boolean edit = true; // false——只显示人员头像，true——可进行增减人员
	List<ContactPeople> userList; // 保存传递过来的人员信息
	Meeting meeting;
	TextView textView; // 标题

	/**
	 * Reads the mode and data from the intent, builds the empty grid, then fills it from the
	 * server or from the passed people.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_shareperson);
		Intent intent = this.getIntent();
		if (intent != null) {
			from = intent.getStringExtra("from");
			userList = (List<ContactPeople>) intent
					.getSerializableExtra("CONTACT");
			meeting = (Meeting) intent.getSerializableExtra("Meeting");
			// Defaults to true, so the add and remove buttons show unless the caller turns them
			// off.
			edit = getIntent().getBooleanExtra("edit", true);
		}
		initComponent();

		// 从网络获取共享人之前，先判断是否存在网络连接；传来的人员无需网络
		if (!from.equals("1") || new PhoneState(cta).isConnectedToInternet()) {
			if (from.equals("1")) {
				new GetSharePeopleTask().execute();
			} else {
				// 从日程安排页面进入此页面，就直接把数据放到gridview

				if (userList == null) {
					userList = new ArrayList<ContactPeople>();
				}
				// addAll fills the grid, while lists then refers to the caller's own userList
				// object rather than a copy, so later adds and removes change that object.
				adapter.addAll(userList);
				adapter.lists = userList;
			}
		} else {
			// Shown only in mode "1" when offline; the grid stays empty and no retry is scheduled.
			final ConfirmDialog confirmDialog = new ConfirmDialog(this, "提示",
					"请检查网络状态是否正常", "确认", "取消");
			confirmDialog.show();
			confirmDialog
					.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							confirmDialog.dismiss();
						}

						@Override
						public void doCancel() {
							confirmDialog.cancel();
						}
					});

		}
	}

	/**
	 * Writes the title through textView, so initTopMenu must already have assigned it. Mode "1"
	 * shows the "share to" row and the share title; other modes hide the row. The adapter always
	 * starts empty and is filled later by onCreate or a task.
	 */
	private void initComponent() {
		sharedPerson_gridview = (GridView) findViewById(R.id.sharedPerson_gridview);
		share_to_ll = (LinearLayout) findViewById(R.id.share_to_ll);
		if (from.equals("1")) {
			textView.setText("共享");
		} else {
			share_to_ll.setVisibility(View.GONE);
			textView.setText("相关人员");
		}
		List<ContactPeople> localMemberList = new ArrayList<ContactPeople>();
		adapter = new SharePersonAdapter(this, R.layout.grid, localMemberList);
		sharedPerson_gridview.setAdapter(adapter);
	}

	/**
	 * Clears the inherited title buttons, keeps a handle to the title text for initComponent, and
	 * adds a left button that acts like the back key.
	 */
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		textView = (TextView) findViewById(R.id.title_maintitle);

		Button button = this.addLeftButton();
		// Returns the current people with RESULT_OK and closes, matching onKeyDown.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("listContacts",
						(Serializable) adapter.lists);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * Takes the people chosen in the picker, drops anyone already in the grid, and sends the rest
	 * to the server or adds them locally depending on mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && null != data) {
			switch (requestCode) {
			case SELECT_TASK_TAKEPART:
				if (data.getSerializableExtra("listContacts") != null) {
					List<ContactPeople> contacts = (ArrayList<ContactPeople>) data
							.getSerializableExtra("listContacts");
					List<ContactPeople> cpList = new ArrayList<ContactPeople>();
					// When the grid is empty, the returned list is used as is, with no duplicate
					// check.
					if (adapter.lists.isEmpty()) { // 如果本地集合为空，用选择返回的集合来赋值
						cpList = contacts;
					} else { // 本地集合有数据
						// 过滤返回数据中本地已有数据
						if (contacts != null && !contacts.isEmpty()) {
							// Matching is by userId: with local [A, B] and returned [B, C], only C
							// ends up in cpList.
							for (ContactPeople cp : contacts) {
								boolean exists = false;
								for (ContactPeople cplocal : adapter.lists) {
									if (cplocal.getUserId().equals(
											cp.getUserId())) {
										exists = true;
										break;
									}
								}
								if (!exists) {
									cpList.add(cp);
								}
							}
						}
					}

					// Mode "1" needs a network check before adding; a meeting adds on the server
					// without that check; otherwise the people are added only in memory.
					if (from.equals("1")) {
						// 判断是否存在网络连接
						if (new PhoneState(cta).isConnectedToInternet()) {
							new AddSharePeopleTask(cpList).execute();
						} else {
							final ConfirmDialog confirmDialog = new ConfirmDialog(
									this, "提示", "请检查网络状态是否正常", "确认", "");
							confirmDialog.show();
							confirmDialog
									.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

										@Override
										public void doConfirm() {
											confirmDialog.dismiss();
										}

										@Override
										public void doCancel() {
											confirmDialog.cancel();
										}
									});
						}

					} else if (meeting != null) {
						new AddSharePeopleTask(cpList).execute();
					} else {
						// 从日程安排页面进入此页面，本地增加人员并更新数据
						adapter.addAll(cpList);
						// Both collections get the same people so the grid and the returned list
						// stay in step.
						adapter.lists.addAll(cpList);
						adapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	// 捕获物理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the current people with RESULT_OK before finishing; super is still
		// called afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			intent.putExtra("listContacts",
					(Serializable) adapter.lists);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Grid adapter whose last two cells are control buttons. Tapping the minus cell enters delete
	 * mode; tapping an avatar in delete mode removes that person and leaves the mode.
	 */
	class SharePersonAdapter extends ArrayAdapter<ContactPeople> {
		/**
		 * 是否处于删除模式
		 */
		public boolean isInDeleteMode;
		private List<ContactPeople> lists;
		private int res;

		public SharePersonAdapter(Context context, int textViewResourceId,
				List<ContactPeople> objects) {
			super(context, textViewResourceId, objects);
			// Copy of the starting items; onCreate and GetSharePeopleTask later replace it with
			// other list objects.
			lists = new ArrayList<ContactPeople>(objects);
			res = textViewResourceId;

			isInDeleteMode = false;
		}

		@Override
		public int getCount() {
			// Two extra cells after the people: with 3 people the count is 5, positions 0–2 are
			// avatars, 3 is the add button and 4 is the remove button.
			return super.getCount() + 2;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(res,
						null);
			}

			final RoundImage headImage = (RoundImage) convertView
					.findViewById(R.id.button_avatar);
			TextView username_tv = (TextView) convertView
					.findViewById(R.id.group_username_tv);

			// The remove button is set up only when there is at least one person; with none, the
			// count is 2 and this cell is left as inflated or recycled.
			if (position == getCount() - 1) {
				// 减号按钮
				if (getCount() > 2) {
					// In delete mode this cell is hidden; otherwise the delete badge shared by the
					// cell layout is hidden.
					headImage.setImageResource(R.drawable.smiley_minus_btn);
					username_tv.setText("");
					if (isInDeleteMode) {// 处于删除模式：是的话，隐藏减号按钮
						convertView.setVisibility(View.INVISIBLE);
					} else {// 处于删除模式：否的话，显示减号按钮
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete)
								.setVisibility(View.INVISIBLE);
					}

					// Entering delete mode redraws the grid: avatars show their delete badge, and
					// the add and remove cells hide.
					headImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							isInDeleteMode = true;
							notifyDataSetChanged();
						}
					});
					headImage.setImageResource(R.drawable.smiley_minus_btn);
					// With edit off, only the image is removed; the cell itself stays in the grid.
					if (edit == false) {
						headImage.setVisibility(View.GONE);
					} else {
						headImage.setVisibility(View.VISIBLE);
					}
				}
			} else if (position == getCount() - 2) { // 加头像
				// Add button cell, configured the same way as the remove cell but present even
				// when the list is empty.
				headImage.setImageResource(R.drawable.smiley_add_btn);
				username_tv.setText("");
				if (isInDeleteMode) {// 处于删除模式：是的话，隐藏加号按钮
					convertView.setVisibility(View.INVISIBLE);
				} else {// 处于删除模式：否的话，显示加号按钮
					convertView.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.badge_delete).setVisibility(
							View.INVISIBLE);
				}
				headImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 选择任务参与人员
						Intent intent_takepart = new Intent(
								CalendarShareActivity.this,
								NewSelectContactActivity.class);
						Bundle bundle_takepart = new Bundle();
						bundle_takepart.putString("whichSelect", "takepart");
						// The current people go to the picker under "CONTACT" only when there is
						// at least one.
						if (!(adapter.lists == null || adapter.lists.isEmpty())) {
							bundle_takepart.putSerializable("CONTACT",
									(Serializable) adapter.lists);
						}
						intent_takepart.putExtras(bundle_takepart);
						startActivityForResult(intent_takepart,
								SELECT_TASK_TAKEPART);
					}
				});
				headImage.setImageResource(R.drawable.smiley_add_btn);

				if (edit == false) {
					headImage.setVisibility(View.GONE);
				} else {
					headImage.setVisibility(View.VISIBLE);
				}
			} else { // 显示头像

				headImage.setVisibility(View.VISIBLE);
				// A real person's cell: name, avatar with a blank fallback, and a delete badge
				// shown only in delete mode.
				final ContactPeople cp = getItem(position);
				if (cp != null) {
					username_tv.setText(cp.getUserName());

					Util.updateImageView(headImage,
							getItem(position).getHeadId(),
							R.drawable.blank);
					convertView.setVisibility(View.VISIBLE);
					if (isInDeleteMode) {// 处于删除模式：是的话，显示删除标记
						convertView.findViewById(R.id.badge_delete)
								.setVisibility(View.VISIBLE);
					} else {// 处于删除模式：否的话，隐藏删除标记
						convertView.findViewById(R.id.badge_delete)
								.setVisibility(View.INVISIBLE);
					}

					notifyDataSetChanged();

					headImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A tap in delete mode clears the mode first, so one tap removes at
							// most one person.
							if (isInDeleteMode) {// 处于删除模式——进行删除操作
								isInDeleteMode = false;
								// 提示是否删除该人员
								if (from.equals("1")) {
									// Mode "1" asks for confirmation before removing the person on
									// the server; the meeting case removes on the server at once;
									// otherwise removal is local only.
									final ConfirmDialog confirmDialog = new ConfirmDialog(
											CalendarShareActivity.this, "提示",
											"是否刪除 " + cp.getUserName() + " 该共享人？",
											"确认", "取消");
									confirmDialog.show();
									confirmDialog
											.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

												@Override
												public void doConfirm() {
													new DeleteSharePeopleTask(
															cp).execute();
													confirmDialog.dismiss();
												}

												@Override
												public void doCancel() {

													confirmDialog.cancel();
												}
											});
								} else if (meeting != null) {
									new DeleteSharePeopleTask(cp).execute();
								} else {
									// 从日程安排页面进入此页面，本地删除人员并更新数据
									adapter.remove(cp);
									adapter.lists.remove(cp);
									adapter.notifyDataSetChanged();
								}
							} else {

								// Outside delete mode, a tap opens the person's details with edit
								// set to false.
								Intent intent = new Intent();
								Bundle bundleContact = new Bundle();
								bundleContact.putSerializable("contact", cp);
								bundleContact.putBoolean("edit", false);
								intent.putExtras(bundleContact);
								intent.setClass(cta,
										ContactDetailActivity.class);
								startActivity(intent);
							}
						}
					});
				}
			}
			return convertView;
		}
	}

	/**
	 * Loads the current share list from the server in mode "1" and fills the grid on success.
	 */
	class GetSharePeopleTask extends AsyncTask<Void, Void, String> {
		// 用来保存人员集合
		private List<ContactPeople> list;

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CalendarShareActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在获取共享人");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Each request carries the Base64 of the formatted time string and a sign made by
				// Base64-encoding the MD5 of "server" followed by that same time string.
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				final String signBase64 = Base64Utils.encode(signMd5.getBytes());
				final JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CalendarSearchService");
				paramJson.put("service_Method", "shareUserList");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// Requests only the first page of up to 100 people.
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.service.example:12544", paramJson));
				// A result of "0" means success; only then is userList parsed into ContactPeople
				// with id, name and head id.
				if ("0".equals(result.getString("result"))) {
					JSONArray typesJsonArray;
					typesJsonArray = result.getJSONArray("userList");
					List<JSONObject> sharePeopleList = JsonRpcUtils
							.resolveJsonArray(typesJsonArray);
					if (list == null) {
						list = new ArrayList<ContactPeople>();
					}
					for (JSONObject jsnews : sharePeopleList) {
						ContactPeople cp = new ContactPeople();
						cp.setUserId(jsnews.getString("userId"));
						cp.setUserName(jsnews.getString("username"));
						cp.setHeadId(jsnews.getString("headId"));
						list.add(cp);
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
			// Any parse or request error ends up here, and onPostExecute treats null as a failure.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the shared dialog before reporting, whether the request worked or not.
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Toast.makeText(CalendarShareActivity.this, "获取人员失败",
						Toast.LENGTH_SHORT).show();
			} else {
				if ("0".equals(result)) {

					// An empty list on success leaves the grid as it was, with no message.
					if (list != null && !list.isEmpty()) {
						for (ContactPeople cp : list) {
							adapter.add(cp);
						}
						adapter.lists = list;
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(CalendarShareActivity.this, "获取人员失败",
							Toast.LENGTH_SHORT).show();
					Log.e("TAG", "__UPLOADNOTICE_____==" + result);
				}
			}
		}

	}

	/**
	 * 添加人员异步
	 */
	class AddSharePeopleTask extends AsyncTask<Void, Void, String> {

		/**
		 * The people to add, already filtered against the grid by onActivityResult.
		 */
		private List<ContactPeople> cpList_loacl;

		public AddSharePeopleTask(List<ContactPeople> cpList) {
			this.cpList_loacl = cpList;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CalendarShareActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在添加人员");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// Joins the user ids with commas and drops the last comma: A and B give "A,B".
				StringBuilder sb_partIds = new StringBuilder();
				String ids = null;
				for (ContactPeople cp : cpList_loacl) {
					sb_partIds.append(cp.getUserId());
					sb_partIds.append(",");
				}

				if (sb_partIds.toString().length() > 1) {
					ids = sb_partIds
							.substring(0, sb_partIds.length() - 1);
				}
				// Mode "1" calls the calendar share service; otherwise the meeting service with
				// the meeting's object id.
				if (from.equals("1")) {
					paramJson.put("service_Type", "CalendarService");
					paramJson.put("service_Method", "addUser");
					paramJson.put("userId", ids.toString());
				} else {
					paramJson.put("service_Type", "MettingRoomService");
					paramJson.put("service_Method", "addPart");
					paramJson.put("objectId", meeting.getObjectId());
					paramJson.put("userIds", ids.toString());
				}

				// Written after the branch, so the meeting request carries the ids under both
				// "userIds" and "userId".
				paramJson.put("userId", ids.toString());
				final JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.service.example:12544", paramJson));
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
				Toast.makeText(CalendarShareActivity.this, "添加人员失败",
						Toast.LENGTH_SHORT).show();
			} else {
				// The people are added to the grid only after the server returns "0".
				if ("0".equals(result)) {

					for (ContactPeople cp : cpList_loacl) {
						adapter.add(cp);
						adapter.lists.add(cp);
					}
					adapter.notifyDataSetChanged();

				} else {

					Toast.makeText(CalendarShareActivity.this, "添加人员失败",
							Toast.LENGTH_SHORT).show();
					Log.e("TAG", "__UPLOADNOTICE_____==" + result);
				}
			}
		}

	}

	/**
	 * 删除人员异步
	 */
	class DeleteSharePeopleTask extends AsyncTask<Void, Void, String> {

		/**
		 * The person to remove; onPostExecute removes this same object from both collections.
		 */
		private ContactPeople cp;

		public DeleteSharePeopleTask(ContactPeople cp) {
			this.cp = cp;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(CalendarShareActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在删除人员");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				// Mode "1" calls the calendar share service with "userId"; otherwise the meeting
				// service with "userIds" and the meeting's object id.
				if (from.equals("1")) {
					paramJson.put("service_Type", "CalendarService");
					paramJson.put("service_Method", "deleteUser");
					paramJson.put("userId", cp.getUserId());
				} else {
					paramJson.put("service_Type", "MettingRoomService");
					paramJson.put("service_Method", "deletePart");
					paramJson.put("userIds", cp.getUserId());
					paramJson.put("objectId", meeting.getObjectId());
				}
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));

				final JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.service.example:12544", paramJson));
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
				Toast.makeText(CalendarShareActivity.this, "删除人员失败",
						Toast.LENGTH_SHORT).show();
			} else {
				// The person leaves the grid only when the server returns "0"; any other result
				// shows a failure message and keeps them.
				if ("0".equals(result)) {

					adapter.remove(cp);
					adapter.lists.remove(cp);
					adapter.notifyDataSetChanged();

				} else {

					Toast.makeText(CalendarShareActivity.this, "删除人员失败",
							Toast.LENGTH_SHORT).show();

				}
			}
		}

	}
}
