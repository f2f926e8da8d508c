/*
 * Shows the signed-in user's groups in a pull-to-refresh list, loaded ten at a time from a JSON
 * server, and lets the user create a group or open a group's chat. getDatas builds a signed
 * request on a worker thread, and groupHandler parses the reply into groupList, which GroupAdapter
 * renders. Tapping a row stores it in cp_var and asks OrganGroupMember for the group's members.
 * handler_groupdetail then registers an IM group through the EaseMob SDK, adds members, or
 * launches ChatActivity once the IM member count matches the server's. Because worker threads and
 * callbacks read cp_var after the tap, it must be set before any detail or registration call.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.GroupUserHead;
import com.synerex.mobile.entity.OrganGroupMember;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.SetGroupLocalHeadTask;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.NewEditDialog;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganGroupActivity extends WrapActivity {
	private Activity activity;
	/**
	 * The row last tapped. clickItem sets it before getGroupDetailData, and threads and callbacks
	 * started afterwards read it later, so a newer tap replaces it for any work still running.
	 */
	private ContactPeople cp_var;
	
	String groupId_shortcut;
	String groupName_shortcut;

	/**
	 * Read once in onCreate from shared preferences, with an empty string when nothing is stored.
	 * handler_groupdetail compares it with the group's admin id to choose the admin branch.
	 */
	private String loginUserId = "";
	private String adminId;
	private WaitDialog waitDlg;
	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tip, blank_prom_icon_tv;
	private PullToRefreshListView group_listview;
	private List<ContactPeople> groupList;
	private GroupAdapter adapter;
	/**
	 * One-based page number sent as startNumber. getDatas(0) resets it to 1 and any other argument
	 * increments it. groupHandler clears the adapter only while it is 1.
	 */
	private int currentpage = 1;
	/**
	 * Request code for every ChatActivity launch; onActivityResult reloads page one when that
	 * screen returns RESULT_OK.
	 */
	private final int JUMP_GROUP_DETAIL = 0;
	public final static int JUMP_FROM_GROUP_DELETE = 1;
	private TextView textView;
	
	/**
	 * handler_groupdetail acts only on messages with what 2 and arg1 5, and 5 is the type that
	 * clickItem passes through getGroupDetailData.
	 */
	private OrganGroupMember memberGroup;
	
	UserLog userLog = null;
	UserLogDao userLogDao;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for JUMP_GROUP_DETAIL triggers a reload; every other code or result is
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case JUMP_GROUP_DETAIL:
				getDatas(0);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cta = (AppContext) this.getApplicationContext();
		// The application context supplies the shared preferences holding the login id and the DAO
		// that stores user action logs.
		userLogDao = cta.getUserLogDao(this);

		loginUserId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			groupId_shortcut = bundle.getString("groupId");
			groupName_shortcut = bundle.getString("groupName");
		}

		setContentView(R.layout.organ_group);
		
		// handler_groupdetail is a field initializer, so it already exists when onCreate builds
		// the member loader with it.
		memberGroup = new OrganGroupMember(handler_groupdetail);
		
		activity = this;

		// findViews must run before getDatas, because getDatas and groupHandler touch
		// group_listview, adapter and the empty-state views.
		findViews();
		getDatas(0);
	}

	/**
	 * Runs on a new thread. When the current IM user owns the group, the users are added directly;
	 * otherwise they are invited. After either call returns without throwing, ChatActivity opens
	 * on the UI thread for cp_var. Any exception is only printed, and no chat opens.
	 */
	private void addMembersToChatGroup(final EMGroup group,
			final String[] newmembers) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (EMChatManager.getInstance().getCurrentUser()
							.equals(group.getOwner())) {
						EMGroupManager.getInstance().addUsersToGroup(
								group.getGroupId(), newmembers);
					} else {
						EMGroupManager.getInstance().inviteUser(
								group.getGroupId(), newmembers, null);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							Intent intent = new Intent(OrganGroupActivity.this,
									ChatActivity.class);
							// The chat gets chatType 2, the IM group id, the local group id and
							// the comma-joined head ids from getGroupsHeadId.
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId",
									cp_var.getImGroupId());
							intent.putExtra("groupId_local",
									cp_var.getGroupId());
							intent.putExtra("groupHeads",
									getGroupsHeadId(cp_var));
							startActivityForResult(intent, JUMP_GROUP_DETAIL);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Creates a private IM group named groupName with the given members on a worker thread. A
	 * second thread then reports the new IM id to the server with setGroupStatus, keyed by the
	 * local groupid. If the SDK returns null, nothing further happens. If creation throws and
	 * cp_var still has no IM id, OrganGroupMemberActivity opens instead.
	 */
	private void registerGroupToHuanxin(final String groupid,
			final String groupName, final String[] members) {
		new Thread(new Runnable() {
			@Override
			public void run() {
		try {
			final EMGroup eg = EMGroupManager.getInstance().createPrivateGroup(
					groupName, "", members, true);
			if (eg != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Signing used by these requests: with the eight-digit date string D,
						// timestamp is Base64(D) and sign is Base64(MD5("server" + D)). getDatas
						// derives D from Util.formatTimeString instead.
						SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
						String formatTimestamp = s.format(new Date());
						String formatTimestamp_base64 = Base64Utils
								.encode(formatTimestamp.getBytes());

						String sign_start = "server" + formatTimestamp;
						String signMd5 = Util.md5(sign_start);
						String signBase64 = Base64Utils.encode(signMd5
								.getBytes());

						JSONObject paramJson = new JSONObject();
						try {
							paramJson.put("timestamp", formatTimestamp_base64);
							paramJson.put("sign", signBase64);
							paramJson.put("service_Type", "UserService");
							paramJson.put("service_Method", "setGroupStatus");
							paramJson.put("id", loginUserId);
							paramJson.put("groupId", groupid);
							paramJson.put("imGroupId", eg.getGroupId());
							JSONObject json;
							try {
								json = new JSONObject(ReqServer._postJson(
										"http://api.server.example:12544", paramJson));
								// A parsed reply always posts what 2, whatever its content, so the
								// list reloads and rows pick up the new imGroupId. A failed
								// request or parse is only printed.
								commitImGroupHandler
										.sendMessage(commitImGroupHandler
												.obtainMessage(2, json));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
			// The fallback needs a tapped row that is still unregistered; with cp_var null or
			// already holding an IM id, a failed creation shows nothing.
			if (cp_var != null && TextUtils.isEmpty(cp_var.getImGroupId())) {
				Intent intent = new Intent();
				Bundle bundleContact = new Bundle();
				bundleContact.putSerializable("group_member", cp_var);
				intent.putExtras(bundleContact);
				intent.setClass(activity, OrganGroupMemberActivity.class);
				startActivity(intent);
			}
				}
			});
		}
			}
		}).start();
	}

	/**
	 * Created on the main thread as a field, so handleMessage runs on the UI thread; only what 2
	 * does anything.
	 */
	Handler commitImGroupHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				getDatas(0);// 刷新数据
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();// 防止重复添加
		rightTitle.removeAllViews();// 防止重复添加
		textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("群组");
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Records the back action with code 210060 and status "1" before the screen
				// closes.
				userLog = new UserLog("210060", "返回通讯录界面按钮", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
						.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
						"1", null, null, "4");
				userLogDao.saveUserLog(userLog);

				finish();
			}
		});
		// addRight adds the create button into rightTitle and returns that same container, so the
		// click listener covers the whole right area.
		rightTitle = addRight();
		rightTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				userLog = new UserLog("210062", "创建群组", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
						.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
						"1", null, null, "4");
				userLogDao.saveUserLog(userLog);

				// Input is capped at 15 characters. The task starts only for non-empty text, which
				// is read from getEditContent rather than from the callback argument.
				final NewEditDialog editDialog = new NewEditDialog(activity);
				editDialog.setMaxInputLenth(15);
				editDialog.setTitle("群组创建:");
				editDialog.setToastText("群组名称不能为空");
				editDialog.setHint("输入群组名称");
				editDialog
				
				.setRightListener(new NewEditDialog.RightListener() {
					@Override
					public void OnRightClickListener(String content) {
						String groupname = editDialog.getEditContent();
						if (!TextUtils.isEmpty(groupname)) {
							new AddGroupTask(groupname).execute();
						}
					}
				});
				editDialog.show();
			}
		});
	}

	private LinearLayout addRight() {
		TextView rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
		// Left and top padding are raw pixels; the right padding is 10dp converted through
		// DimenUtil.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	/**
	 * 进行控件的查找以及相关初始化
	 */
	private void findViews() {
		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);
		group_listview = (PullToRefreshListView) findViewById(R.id.organ_group_list);
		// BOTH enables pull-down, which reloads page one, and pull-up, which requests the next
		// page.
		group_listview.setMode(PullToRefreshBase.Mode.BOTH);
		group_listview
				.setOnRefreshListener(new MyOnRefreshListener2(group_listview));
		group_listview.setOnItemClickListener(clickItem);
		adapter = new GroupAdapter(this);
		group_listview.setAdapter(adapter);

		// The adapter keeps this same list object, so adapter.clear() empties groupList itself,
		// and groupHandler's addAll refills the list being shown.
		groupList = new ArrayList<ContactPeople>();
		adapter.setList(groupList);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * pageIndex 0 reloads from page 1, and any other value advances one page. For example, after
	 * page 1 a pull-up sends startNumber "2", and a pull-down sends "1" again. When offline, only
	 * the refresh animation stops; no dialog shows and currentpage stays unchanged.
	 */
	public void getDatas(final int pageIndex) {
		PhoneState ps = new PhoneState(this);
		if (ps.isConnectedToInternet()) {
			// The wait dialog is created on first use and reused for later loads.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
			// currentpage changes on the UI thread before the worker starts, and the worker reads
			// the field when it builds the request.
			if (pageIndex == 0) {
				currentpage = 1;
			} else {
				currentpage++;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());

					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start);
					String signBase64 = Base64Utils.encode(signMd5.getBytes());

					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "SearchService");
						paramJson.put("service_Method", "searchGroupNewList");
						paramJson
								.put("id",
										cta.sharedPreferences.getString(
												cta.LOGIN_USER_ID, ""));
						paramJson.put("startNumber",
								String.valueOf(currentpage));
						paramJson.put("pageSize", "10");// 每页10条
						JSONObject result = new JSONObject(ReqServer._postJson(
								"http://api.server.example:12544", paramJson));
						// A parsed reply posts what 2. Any failure, whether network or JSON, posts
						// what 1, which only closes the dialog, stops the refresh and rechecks the
						// empty state.
						groupHandler.sendMessage(groupHandler
								.obtainMessage(2, result));
					} catch (Exception e) {
						e.printStackTrace();
						groupHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		} else {
			group_listview.onRefreshComplete();
		}
	}

	/**
	 * 给上下拉刷新的ListView 设置一个监听器
	 */
	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		/**
		 * The argument is ignored; the listener relies on the activity's fields.
		 */
		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 在onRefresh方法中实现下拉刷新相关的代码逻辑
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 显示最后更新的时间
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getDatas(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 在onPullUpToRefresh方法中实现上拉加载的代码逻辑
			getDatas(1);
		}
	}

	// 群组列表数据处理
	Handler groupHandler = new Handler() {
		// The dialog and refresh indicator are stopped first, so the spinner ends whatever message
		// arrives. Each entry of searchGroupList becomes a ContactPeople with head ids from
		// fileList. A JSONException stops parsing, but entries already parsed are still shown. A
		// null reply returns before the empty-state check.
		@SuppressWarnings({ "unchecked" })
		public void handleMessage(Message msg) {
			if (!OrganGroupActivity.this.isFinishing() && waitDlg != null
					&& waitDlg.isShowing()) {
				waitDlg.close();
			}
			group_listview.onRefreshComplete();
			// 处理返回成功与否的json
			switch (msg.what) {
			case 2:
				JSONObject resultJson = (JSONObject) msg.obj;
				if (resultJson != null) {
					List<ContactPeople> newLists = new ArrayList<ContactPeople>();
					try {
						JSONArray groupJsonArray = resultJson
								.getJSONArray("searchGroupList");
						List<JSONObject> groupJsonList = JsonRpcUtils
								.resolveJsonArray(groupJsonArray);
						for (JSONObject jsono : groupJsonList) {
							ContactPeople parent = new ContactPeople();
							String groupId = jsono.getString("groupId");
							String groupname = jsono.getString("groupname");
							String groupnum = jsono.getString("num");// 人员数
							String imGroupId = jsono.getString("imGroupId");
							String userId = jsono.getString("userId");

							JSONArray headIconJsonArray = jsono
									.getJSONArray("fileList");
							List<JSONObject> headList = JsonRpcUtils
									.resolveJsonArray(headIconJsonArray);
							List<GroupUserHead> groupHeads = new ArrayList<GroupUserHead>();
							for (JSONObject head : headList) {
								GroupUserHead userHead = new GroupUserHead();
								userHead.setFileId(head.getString("fileId"));
								userHead.setFileThumbId(head
										.getString("fileThumbId"));
								groupHeads.add(userHead);
							}
							parent.setGroupHeads(groupHeads);
							parent.setUserId(userId);
							parent.setImGroupId(imGroupId);
							parent.setGroupId(groupId);
							parent.setGroupname(groupname);
							parent.setNum(groupnum);
							newLists.add(parent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Page 1 replaces the list and later pages append. Clearing the adapter also
					// clears groupList, since both hold the same object.
					if (currentpage == 1) {// 第一页
						adapter.clear();
					}
					if (groupList == null) {
						groupList = new ArrayList<ContactPeople>();
					}
					groupList.addAll(newLists);
					adapter.setList(groupList);
					adapter.notifyDataSetChanged();
				} else {
					return;
				}
				break;
			default:
				break;
			}

			// Runs after every message except a null what-2 reply, so a failed first load with no
			// rows shows the blank prompt.
			if (adapter.isEmpty()) {
				blank_prom_icon_rl.setVisibility(View.VISIBLE);
				blank_prom_icon_tip.setText(getResources().getString(
						R.string.blank_resource_text));
			} else
				blank_prom_icon_rl.setVisibility(View.GONE);
		}
	};

	// 创建群组Task
	class AddGroupTask extends AsyncTask<Void, Void, JSONObject> {
		private String groupname_var;

		public AddGroupTask(String groupname) {
			groupname_var = groupname;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			JSONObject object = null;
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "createGroup");
				paramJson.put(
						"id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("groupname", groupname_var);
				paramJson.put("partIds", "");
				object = new JSONObject(ReqServer._postJson("http://api.server.example:12544",
						paramJson));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						String groupId = result.getString("groupId");
						// An empty member array makes the IM group start with only its creator.
						String[] newmembers = new String[0];

						registerGroupToHuanxin(groupId, groupname_var,
								newmembers);
						Toast.makeText(OrganGroupActivity.this, "添加群组成功",
								Toast.LENGTH_SHORT).show();
						// This reload runs at once. commitImGroupHandler reloads again once the IM
						// id has been reported.
						getDatas(0);// 刷新数据
					}
				} catch (JSONException e) {
					Toast.makeText(OrganGroupActivity.this, "添加群组失败",
							Toast.LENGTH_SHORT).show();

					userLog = new UserLog(
							"210062",
							"创建群组",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
									""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(),
							DateUtil.getCurrentDateTime(),
							"0",
							"添加群组失败",
							"error",
							"4");
					userLogDao.saveUserLog(userLog);
				}
			} else {
				return;
			}
		}

	}

	/**
	 * 提供查询结果列表Item点击事件
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			 // The adapter index is taken as position minus one, so list position 1 maps to the
			 // first group.
			 if (adapter.list != null && !adapter.list.isEmpty()) {
				 cp_var = adapter.list.get(position - 1);
				 getGroupDetailData(1,5);// 获取群组人员详情
			 }
		}
	};
	
	/**
	 * Builds a signed searchGroupUserList request for cp_var's group and hands it to memberGroup.
	 * An exception while filling the JSON stops the filling, and the parameters gathered so far
	 * are still passed on.
	 */
	private void getGroupDetailData(int pageIndex,int type){
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = s.format(new Date());
		String formatTimestamp_base64 = Base64Utils
				.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64);
			paramJson.put("sign", signBase64);
			paramJson.put("service_Type", "SearchService");
			paramJson.put("service_Method", "searchGroupUserList");
			paramJson
					.put("id", cta.sharedPreferences.getString(
							cta.LOGIN_USER_ID, ""));
			paramJson.put("groupId", cp_var.getGroupId());
		} catch (Exception e) {
		}
		
		memberGroup.getData(paramJson, pageIndex, type);
	}
	
	/**
	 * Member ids for the IM service are the lowercase MD5 of "cootask_user" plus the user id, with
	 * the logged-in user left out. For example, four server records including yourself give three
	 * ids. With no IM id, the admin registers the group and a plain member opens
	 * OrganGroupMemberActivity. Otherwise the IM group is fetched and stored locally, and the flow
	 * continues from the counts. If the fetch fails, mGroup is null and nothing happens.
	 */
	Handler handler_groupdetail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理返回成功与否的json
			switch (msg.what) {
			case 2:
				switch (msg.arg1) {
				case 5:
					if (msg.obj instanceof OrganGroupMember) {
						OrganGroupMember ogm = (OrganGroupMember) msg.obj;

						// An empty or missing record list stops here with no navigation.
						if (ogm == null || ogm.getRecords() == null
								|| ogm.getRecords().isEmpty()) {
							return;
						}

						final List<ContactPeople> memberList = ogm.getRecords();

						adminId = ogm.getId();
						List<String> members = new ArrayList<String>();
						for (ContactPeople cp : memberList) {
							String userid_md5 = Util.md5(
									"cootask_user" + cp.getUserId())
									.toLowerCase();
							// The login user's hash is the same on every iteration; it is what
							// excludes yourself from the member array.
							String adminId_md5 = Util.md5(
									"cootask_user" + loginUserId).toLowerCase();
							if (adminId_md5.equals(userid_md5))
								continue;
							members.add(userid_md5);
						}

						final String[] newmembers = members.toArray(new String[0]);

						// Admin status comes from the id returned with the member list, not from
						// anything stored on the row.
						if (loginUserId.equals(adminId)) {// 群管理员
							if (TextUtils.isEmpty(cp_var.getImGroupId())) {// 没有注册到环信
								registerGroupToHuanxin(cp_var.getGroupId(),
										cp_var.getGroupname(), newmembers);
							} else {
								new Thread(new Runnable() {
									public void run() {
								EMGroup fetchedGroup = null;
								try {
									fetchedGroup = EMGroupManager.getInstance()
											.getGroupFromServer(
													cp_var.getImGroupId());
									EMGroupManager.getInstance()
											.createOrUpdateLocalGroup(fetchedGroup);
								} catch (EaseMobException e) {
									e.printStackTrace();
								}
								final EMGroup mGroup = fetchedGroup;
								runOnUiThread(new Runnable() {
									public void run() {
								if (mGroup != null) {
									// Equal sizes count as in sync. For example, 4 server records
									// and 4 IM members open the chat directly. With 4 records and
									// 1 IM member, all 3 non-self ids are sent first, and
									// addMembersToChatGroup then opens the chat.
									if (memberList != null
											&& mGroup.getMembers() != null
											&& mGroup.getMembers().size() == memberList
													.size()) {
										Intent intent = new Intent(
												OrganGroupActivity.this,
												ChatActivity.class);
										intent.putExtra(
												"chatType",
												2);
										intent.putExtra("groupId",
												cp_var.getImGroupId());
										intent.putExtra("groupId_local",
												cp_var.getGroupId());
										intent.putExtra("groupHeads",
												getGroupsHeadId(cp_var));

										startActivityForResult(intent, JUMP_GROUP_DETAIL);
									} else {
										// 环信群人员没有成员时剔除
										if (newmembers.length > 0)
											addMembersToChatGroup(mGroup,
													newmembers);
									}
								}
									}
								});
									}
								}).start();
							}
						} else {// 群成员
							// A plain member of a group that is not yet registered for IM sees the
							// member screen instead of a chat.
							if (TextUtils.isEmpty(cp_var.getImGroupId())) {
								Intent intent = new Intent();
								Bundle bundleContact = new Bundle();
								bundleContact.putSerializable("group_member",
										cp_var);
								intent.putExtras(bundleContact);
								intent.setClass(activity,
										OrganGroupMemberActivity.class);
								startActivity(intent);
							} else {
								new Thread(new Runnable() {
									public void run() {
								EMGroup fetchedGroup = null;
								try {
									fetchedGroup = EMGroupManager.getInstance()
											.getGroupFromServer(
													cp_var.getImGroupId());
									EMGroupManager.getInstance()
											.createOrUpdateLocalGroup(fetchedGroup);
								} catch (EaseMobException e) {
									e.printStackTrace();
								}
								final EMGroup mGroup = fetchedGroup;
								runOnUiThread(new Runnable() {
									public void run() {
								if (mGroup != null) {
									if (memberList != null
											&& mGroup.getMembers() != null
											&& mGroup.getMembers().size() == memberList
													.size()) {
										Intent intent = new Intent(
												OrganGroupActivity.this,
												ChatActivity.class);
										intent.putExtra(
												"chatType",
												2);
										intent.putExtra("groupId",
												cp_var.getImGroupId());
										intent.putExtra("groupId_local",
												cp_var.getGroupId());
										intent.putExtra("groupHeads",
												getGroupsHeadId(cp_var));

										startActivityForResult(intent, JUMP_GROUP_DETAIL);
									} else {
										// When the only member is yourself, newmembers is empty
										// and a count mismatch leads nowhere.
										if (newmembers.length > 0)
											addMembersToChatGroup(mGroup,
													newmembers);
									}
								}
									}
								});
									}
								}).start();
							}
						}
					}
					break;
				default:
					break;
				}
				break;
			}
		};
	};

	/**
	 * 群组Adapter
	 */
	class GroupAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		private List<ContactPeople> list;

		/**
		 * 构造函数
		 */
		public GroupAdapter(Context context) {
			this.context = context;
			this.list = new ArrayList<ContactPeople>();
		}

		/**
		 * 赋值
		 */
		public void setList(List<ContactPeople> list) {
			// Stores the caller's list without copying, so later changes to it appear on the next
			// notify.
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Does not notify; groupHandler notifies after appending.
		 */
		public void clear() {
			list.clear();
		}

		public void addGroups(List<ContactPeople> list) {
			for (ContactPeople l : list) {
				this.list.add(l);
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs once per
			// inflated row.
			if (view == null) {
				inflater = LayoutInflater.from(context);
				view = inflater
						.inflate(R.layout.organ_group_item, parent, false);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.organ_group_name = (TextView) view
						.findViewById(R.id.organ_group_name);
				holder.organ_group_select_number = (TextView) view
						.findViewById(R.id.organ_group_select_number);
				holder.organ_group_icon = (ImageView) view
						.findViewById(R.id.organ_group_icon);
				view.setTag(holder);
			}

			ContactPeople cp = list.get(position);
			String groupName = cp.getGroupname();
			// Names longer than 12 characters are cut to 12 plus "...". For example, a
			// 15-character name shows its first 12.
			if (groupName.length() > 12) {
				groupName = groupName.substring(0, 12) + "...";
			}
			holder.organ_group_name.setText(groupName);
			holder.organ_group_select_number.setText(cp.getNum());

			// 群头像处理
			if (Util.groupNativeImageMap == null)
				Util.groupNativeImageMap = new ConcurrentHashMap<String, Bitmap>();
			// On a cache miss, each head contributes its thumbnail id, or its file id when the
			// thumbnail is empty, followed by a comma. For example, thumb A plus a head with only
			// file B gives "A,B". The cache is a static map keyed by local group id, created on
			// first use.
			if (!Util.groupNativeImageMap.containsKey(cp.getGroupId())) {
				List<GroupUserHead> userHeadList = cp.getGroupHeads();
				StringBuilder sb = new StringBuilder();
				for (GroupUserHead guh : userHeadList) {
					if (!TextUtils.isEmpty(guh.getFileThumbId()))
						sb.append(guh.getFileThumbId());
					else
						sb.append(guh.getFileId());
					sb.append(",");
				}
				// Length above 1 means at least one id character before the trailing comma, which
				// substring removes. A group with no heads falls back to the default icon.
				if (sb.length() > 1) {
					String groupHeads = sb.substring(0, sb.length() - 1);
					// SetGroupLocalHeadTask is only started when the network is available.
					if (NetUtils.hasNetwork(activity))
						new SetGroupLocalHeadTask(cp, groupHeads,
								holder.organ_group_icon).execute();
				} else {
					holder.organ_group_icon
							.setImageResource(R.drawable.contact_group);
				}
			} else {
				Bitmap b = Util.groupNativeImageMap.get(cp.getGroupId());
				// A null lookup after containsKey means the entry disappeared meanwhile. Removing
				// the key makes the next bind rebuild the icon, while this bind shows the default.
				if (b == null) {
					Util.groupNativeImageMap.remove(cp.getGroupId());
					holder.organ_group_icon
							.setImageResource(R.drawable.contact_group);
				} else
					holder.organ_group_icon.setImageBitmap(b);
			}

			return view;
		}

		class ViewHolder {
			private TextView organ_group_name, organ_group_select_number;
			private ImageView organ_group_icon;
		}
	}
	

	/**
	 * Joins head ids the same way getView does, preferring thumbnails. For example, it returns
	 * "A,B", and it returns "" for a null row or no heads. ChatActivity receives the result as
	 * groupHeads.
	 */
	private String getGroupsHeadId(ContactPeople cp) {
		if (cp != null) {
			StringBuilder sb = new StringBuilder();
			for (GroupUserHead head : cp.getGroupHeads()) {
				if (!TextUtils.isEmpty(head.getFileThumbId())) {
					sb.append(head.getFileThumbId());
					sb.append(",");
				} else {
					sb.append(head.getFileId());
					sb.append(",");
				}
			}
			// Drops the trailing comma; an empty builder yields an empty string.
			return sb.toString().length() > 0 ? sb.substring(0,
					sb.toString().length() - 1) : "";
		} else
			return "";
	}
}
