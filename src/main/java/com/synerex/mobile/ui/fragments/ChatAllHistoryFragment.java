/*
 * Drives the chat tab of a sliding-menu host: it lists recent chat conversations newest first,
 * shows a cached list of helper notices, and builds the shared title bar and bottom tab bar that
 * the host activity owns. Group chats start from the title bar's plus button in two ways. Picked
 * contacts come back through onActivityResult and go to registerChatGroup. A picked task is
 * fetched on a worker thread by requestTaskDetail; taskDetailHandler then passes it on the main
 * thread to launchTaskChat, which either opens an existing group or creates one through
 * launchChat. The isLaunchChat flag blocks overlapping launches and is cleared on each exit path
 * and in onPause.
 */
package com.synerex.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ChatAllHistoryAdapter;
import com.synerex.mobile.adapter.HelperChatAdapter;
import com.synerex.mobile.db.InviteMessgeDao;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.HelperMessage;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.slidermenu.lib.SlidingMenu;
import com.synerex.mobile.task.AddGroupTask;
import com.synerex.mobile.task.LaunchTaskChat;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.ui.CootaskHelperActivity;
import com.synerex.mobile.ui.LoginActivity;
import com.synerex.mobile.ui.NewSelectContactActivity;
import com.synerex.mobile.ui.ReceiveJoinActivity;
import com.synerex.mobile.ui.TasklistActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.TabButton;
import com.synerex.mobile.view.TitlePopup;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because of the constructor that takes a SlidingMenu. The
 * no-argument constructor lets the framework recreate the fragment; in that case sm stays null
 * until the left title button fetches the menu from the host.
 */
@SuppressLint("ValidFragment")
public class ChatAllHistoryFragment extends Fragment {
	private InputMethodManager inputMethodManager;
	private ListView listView;
	private ListView listView_helper;
	private ChatAllHistoryAdapter adapter;
	private HelperChatAdapter helpAdapter;
	private EditText query;
	private ImageButton clearSearch;
	/**
	 * Mirrors the last onHiddenChanged value so that onResume refreshes only while the fragment is
	 * visible.
	 */
	private boolean hidden;
	/**
	 * This same list object is handed to ChatAllHistoryAdapter. refresh clears and refills it in
	 * place so that the adapter sees the new contents without being rebuilt.
	 */
	private List<EMConversation> conversationList;
	private List<EMGroup> groups;
	public RelativeLayout errorItem;
	public TextView errorText;

	// 顶部按钮
	protected LinearLayout rightTitle;
	protected LinearLayout centerTitle;
	protected LinearLayout leftTitle;
	protected LinearLayout title;

	// 选择的任务
	private Task taskDynamic;
	/**
	 * Application object, read for the logged-in user id and name and for the log DAO. It is set
	 * in onActivityCreated, so the click handlers depend on that having run.
	 */
	private AppContext cta;
	private String userid;
	/**
	 * Chat-server group id taken from the task detail reply. Empty means no group exists yet, and
	 * launchTaskChat then creates one. launchChat also overwrites it with the id of a newly
	 * created group.
	 */
	private String imGroupId;
	/**
	 * Group id on the app's own server, passed to ChatActivity as groupId_local.
	 */
	private String groupId;
	/**
	 * Progress dialog for task-chat launches. It is created lazily once and reused, and each
	 * handler path closes it.
	 */
	private WaitDialog launchChatDialog;

	/**
	 * Re-entry guard for starting a group chat. It is set when a launch begins and cleared on
	 * failure, on opening an existing group, in onPause, and at the start of SELECT_TASK_CHAT.
	 */
	private boolean isLaunchChat = false;

	// 用户行为分析
	UserLog userLog;
	UserLogDao userLogDao;
	private TextView title_left;
	private TextView title_right;

	private LinearLayout body;
	private LinearLayout bottom;
	private RelativeLayout mainpage_down_work_rl;
	private RelativeLayout mainpage_down_policy_rl;
	private RelativeLayout mainpage_down_selling_rl;
	private TabButton mainpage_down_chat_iv;
	TextView mainpage_down_chatselect_msg_iv;
	/**
	 * Host activity, cast in onAttach. It owns the shared fragment instances, the sliding menu and
	 * switchContent.
	 */
	private FragmentChangeActivity fca;
	private SlidingMenu sm;
	/**
	 * Plus button in the right title area. A tag of 1 means it is rotated and the popup is open; a
	 * tag of 0 or null means it is closed.
	 */
	private TextView rightBtn;

	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult.
	 */
	private final int SELECT_TASK_CHAT = 3;
	private final int ENTER_CHAT_ACTIVITY = 1;
	private final int SELECT_TASK_TAKEPART = 2;

	/**
	 * Retaining the instance keeps fields such as sm and the adapters across configuration changes
	 * instead of rebuilding the fragment.
	 */
	public ChatAllHistoryFragment(SlidingMenu slidingMenu) {
		super();
		this.setRetainInstance(true);
		sm = slidingMenu;

	}

	public ChatAllHistoryFragment() {
		super();
	}

	/**
	 * Clearing the guard here means a launch that left the screen, for example by starting
	 * ChatActivity, cannot block the next one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isLaunchChat = false;
	}

	/**
	 * Created while the fragment is constructed, so it runs on that thread's looper, normally the
	 * main thread. This lets the worker thread in requestTaskDetail hand back results for UI work.
	 * The codes are 1 for failure, 2 for success with the reply JSONObject in obj, and 23 for a
	 * server result of "8".
	 */
	Handler taskDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				isLaunchChat = false;
				if (launchChatDialog != null) {
					launchChatDialog.close();
				}
				Toast.makeText(getActivity(), "获取任务信息失败，请检查网络!", Toast.LENGTH_SHORT).show();

				break;
			case 2:
				JSONObject result = (JSONObject) msg.obj;
				try {

					// taskDynamic is normally set from the task picker before the request starts.
					// A fresh Task is created only if it is null, and such a task has no id or
					// name for the later steps.
					if (taskDynamic == null) {
						taskDynamic = new Task();
					}
					String status = result.getString("status");
					taskDynamic.setStatus(status);

					// Stored in fields rather than on the Task, because launchTaskChat reads
					// imGroupId and groupId directly.
					imGroupId = result.getString("imGroupId");
					groupId = result.getString("groupId");

					String headerId = result.getString("headerId");
					String headerImgId = result.getString("headerHeadId");
					String headerName = result.getString("headerName");

					String createId = result.getString("createId");
					String createrHeadId = result.getString("createHeadId");

					taskDynamic.setHeaderId(headerId);
					taskDynamic.setHeaderimgId(headerImgId);
					taskDynamic.setHeaderName(headerName);

					taskDynamic.setCreateId(createId);
					taskDynamic.setCreaterHeadId(createrHeadId);

					// Each entry of partList must carry partName, partId and partHeadId. A missing
					// key throws JSONException, which skips the launch and only closes the dialog.
					JSONArray takePartJsonArray = result
							.getJSONArray("partList");
					List<JSONObject> taskpartJsonList = JsonRpcUtils
							.resolveJsonArray(takePartJsonArray);
					List<ContactPeople> takepartList = new ArrayList<ContactPeople>();
					for (JSONObject part : taskpartJsonList) {
						String partName = part.getString("partName");
						String partId = part.getString("partId");
						String partHeadId = part.getString("partHeadId");
						ContactPeople cp = new ContactPeople();
						cp.setUserId(partId);
						cp.setHeadId(partHeadId);
						cp.setUserName(partName);
						takepartList.add(cp);

					}
					taskDynamic.setTakePartList(takepartList);
					// The dialog is closed before launchTaskChat, because that call may show a
					// toast or start ChatActivity.
					if (launchChatDialog != null) {
						launchChatDialog.close();
					}
					launchTaskChat(taskDynamic);
				} catch (JSONException e) {
					e.printStackTrace();
					if (launchChatDialog != null) {
						launchChatDialog.close();
					}
				}
				// Cleared after launchTaskChat returns, so the flag ends up false whichever path
				// that method took.
				isLaunchChat = false;

				break;
			// Server result "8" is mapped to 23 by requestTaskDetail and reported with the
			// deleted-task toast.
			case 23:
				if (launchChatDialog != null) {
					launchChatDialog.close();
				}
				isLaunchChat = false;
				Toast.makeText(getActivity(), "该任务以删除!", Toast.LENGTH_SHORT)
						.show();

			}
		}
	};

	/**
	 * Runs the blocking HTTP call on a new thread and reports back only through taskDetailHandler.
	 * The sign is the MD5 of "server" plus the current yyyyMMdd date, Base64-encoded; the
	 * timestamp is that date string Base64-encoded. Both therefore change once per day.
	 */
	private void requestTaskDetail(final Task task) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp = s.format(new Date());
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				 // An empty user id posts a failure message, but execution continues and the
				 // request below is still sent.
				 if (TextUtils.isEmpty(userid)) {
					 taskDetailHandler.sendEmptyMessage(1);
				 }

				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "TaskSearchService");
					paramJson.put("service_Method", "taskDetail");
					paramJson.put("taskId", task.getTaskId());
					paramJson.put("id", userid);
					// The reply must be a JSON object with a string "result". "0" carries the
					// detail onward, "8" maps to 23, and anything else, including a network or
					// parse exception, becomes message 1.
					JSONObject result = new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
					if (result.getString("result").equals("0")) {
						taskDetailHandler.sendMessage(taskDetailHandler.obtainMessage(2, result));
					} else if (result.getString("result").equals("8")) {
						taskDetailHandler.sendEmptyMessage(23);

					} else {
						taskDetailHandler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					taskDetailHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Builds the chat member set from the creator, the header and the participants through Util
	 * helpers. Fewer than three users aborts. When imGroupId is empty, or the group cannot be
	 * found locally or on the server, it creates a group through launchChat. Otherwise it opens
	 * the existing group in ChatActivity.
	 */
	private void launchTaskChat(Task taskDynamic) {
		if (!isLaunchChat) {
			isLaunchChat = true;
			
			List<ContactPeople> partList = new ArrayList<ContactPeople>();
			String headerId = taskDynamic.getHeaderId();
			String createrId = taskDynamic.getCreateId();
			String createrHeadId = taskDynamic.getCreaterHeadId();
			String headerHeadId = taskDynamic.getHeaderimgId();
			partList = taskDynamic.getTakePartList();

			ContactPeople cp_header = new ContactPeople();
			cp_header.setUserId(headerId);
			cp_header.setHeadId(headerHeadId);
			// The header is appended to the list returned by getTakePartList. That list, together
			// with the creator, goes to Util.getChatUserIds.
			partList.add(cp_header);
			String groupName = taskDynamic.getTaskName();
			List<ContactPeople> chatUserList = Util.getChatUserIds(createrId,
					createrHeadId, partList);
			// Both a null result and a list of fewer than three users clear the guard before
			// returning, so the user can try again.
			if (chatUserList == null || chatUserList.size() < 3) {

				Toast.makeText(getActivity(), "群聊人员少于3人，不能发起群聊", Toast.LENGTH_SHORT).show();
				isLaunchChat = false;
				return;
			}
			String partIds = Util.getLocalMembers(chatUserList, userid);
			String groupHeadsId = Util.getChatGroupHeadsId(chatUserList);

			// Converted to an array because createPrivateGroup takes a String[] of members.
			List<String> membersList = Util.getRegisterHuanxinUserIds(
					chatUserList, userid);
			String[] newmembers = membersList
					.toArray(new String[0]);
			// 判断该任务组是否存在
			if (TextUtils.isEmpty(imGroupId)) {
				// 其它人没有，创建聊天组并加入群聊
				launchChat(groupName, newmembers, partIds, groupHeadsId);

			} else {
				// 其它人已经有群，判断该群是否自己已经加入
				EMGroup group = EMGroupManager.getInstance().getGroup(
						imGroupId);
				// Not in the local cache, so the group is fetched from the chat server and stored
				// locally. If the fetch throws, group stays null and the code falls through to
				// creating a new group.
				if (group == null) {
					try {
						group = EMGroupManager.getInstance()
								.getGroupFromServer(imGroupId);
						EMGroupManager.getInstance()
								.createOrUpdateLocalGroup(group);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (group == null) {
					launchChat(groupName, newmembers, partIds, groupHeadsId);
				} else {
					// chatType 2 makes ChatActivity open a group conversation. groupHeads carries
					// the member head ids computed above.
					Intent intent = new Intent(getActivity(),
							ChatActivity.class);
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", imGroupId);
					intent.putExtra("groupId_local", groupId);
					intent.putExtra("groupHeads", groupHeadsId);
					startActivity(intent);
					// startActivity returns at once, so the guard is cleared here rather than when
					// the chat screen closes.
					isLaunchChat = false;
				}

			}
		}
	}

	/**
	 * Creates a private group on the chat server with the given members, then runs LaunchTaskChat
	 * to register it with the app server. The task id comes from the taskDynamic field, not from a
	 * parameter. Any exception shows a toast and clears the guard.
	 */
	private void launchChat(String groupName, String[] members, String partIds,
			String groupHeadsIds) {
		try {
			EMGroup eg = EMGroupManager.getInstance().createPrivateGroup(
					groupName, "", members, true);
			// Kept so that a later launch for the same task in this fragment takes the
			// existing-group path.
			imGroupId = eg.getGroupId();
			isLaunchChat = false;
			new LaunchTaskChat(getActivity(), groupName, partIds,
					eg.getGroupId(), groupHeadsIds, taskDynamic.getTaskId())
					.execute();

		} catch (final Exception e) {

			isLaunchChat = false;
			e.printStackTrace();
			Toast.makeText(getActivity(), "注册群组失败，无法发起群聊", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Only RESULT_OK results are handled; a cancelled picker or chat screen does nothing here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 按下确定选择执行人
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ENTER_CHAT_ACTIVITY:
				// Returning from a chat may have marked messages read, so the unread badge is
				// recomputed.
				updateUnreadLabel();
				break;
			case SELECT_TASK_TAKEPART:

				if (data.getSerializableExtra("listContacts") != null) {
					@SuppressWarnings("unchecked")
					List<ContactPeople> contacts = (ArrayList<ContactPeople>) data
							.getSerializableExtra("listContacts");

					// The user must pick at least two contacts. Together with the logged-in user,
					// that makes the three people named in the toast.
					if (contacts.isEmpty() || contacts.size() < 2) {
						Toast.makeText(getActivity(), "参与人少于3人,不能发起群聊",
								Toast.LENGTH_SHORT).show();
					} else {

						// The network is checked before anything is created. break leaves the
						// switch without setting the guard.
						if (!NetUtils.hasNetwork(getActivity())) {
							new AlertDialog.Builder(getActivity())
									.setMessage("网络未连接，请检查网络是否连接！")
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).show();
							break;
						}

						if (!isLaunchChat) {
							isLaunchChat = true;

							// The cached logged-in user, when present, goes first in the group
							// name and head ids and is skipped among the picked contacts.
							ContactPeople contact_login = null;
							if (Util.webUtil
									.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
								contact_login = (ContactPeople) Util.webUtil
										.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							}

							List<String> members = new ArrayList<String>();
							StringBuilder groupName = new StringBuilder();
							StringBuilder groupHeadsIds = new StringBuilder();
							StringBuilder partIds = new StringBuilder();
							if (contact_login != null) {
								groupName.append(contact_login
										.getUserName());
								groupName.append(",");
								groupHeadsIds.append(contact_login
										.getHeadId());
								groupHeadsIds.append(",");

							}
							// Each other contact adds its lower-cased MD5 chat account id (made
							// from a fixed prefix plus the user id), its head id and its user id.
							// Each piece is followed by a comma.
							for (int i = 0; i < contacts.size(); i++) {
								ContactPeople cp = contacts.get(i);
								if (contact_login != null
										&& contact_login.getUserId()
												.equals(cp.getUserId())) {
									continue;
								}

								String userid_md5 = Util
										.md5("cootask_user"
												+ cp.getUserId())
										.toLowerCase();
								members.add(userid_md5);
								groupHeadsIds.append(cp.getHeadId());
								groupHeadsIds.append(",");
								partIds.append(cp.getUserId());
								partIds.append(",");
								// i counts positions in contacts, including a skipped self entry,
								// so at most the first two positions add names. Example: self A,
								// contacts [B, C, D] gives "A,B,C," and then "A,B,C" after
								// trimming.
								if (i < 2) {
									groupName.append(cp.getUserName());
									groupName.append(",");
								}
							}
							// Each builder ends with a trailing comma, and substring drops that
							// last character. Example: partIds "12,34," becomes "12,34".
							String groupNameValue = groupName.substring(
									0, groupName.length() - 1);
							String[] newmembers = members
									.toArray(new String[0]);

							String partIdsValue = partIds.substring(0,
									partIds.length() - 1);
							String groupHeadsIdsValue = groupHeadsIds
									.substring(0,
											groupHeadsIds.length() - 1);
							registerChatGroup(partIdsValue,
									groupNameValue, newmembers,
									groupHeadsIdsValue);

						}
					}
				}

				break;
			// The guard is cleared first because this path does not use it until taskDetailHandler
			// calls launchTaskChat.
			case SELECT_TASK_CHAT:
				isLaunchChat = false;
				if (data.getSerializableExtra(("task")) != null) {

					taskDynamic = (Task) data
							.getSerializableExtra(("task"));

					if (NetUtils.hasNetwork(getActivity())) {

						// Created once with its text and reused for later task launches.
						if (launchChatDialog == null) {
							launchChatDialog = new WaitDialog(getActivity());
							launchChatDialog.setText("正在发起群聊...");
						}
						launchChatDialog.show();

						// The result arrives asynchronously on taskDetailHandler, which closes the
						// dialog.
						requestTaskDetail(taskDynamic);
					} else {
						new AlertDialog.Builder(getActivity())
								.setMessage("网络未连接，请检查网络是否连接！")
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).show();
					}
				}
				break;
			}

		}
	}

	/**
	 * Creates the private group on the chat server, then runs AddGroupTask to record it on the app
	 * server. On failure the toast cites a fifty-group limit and the guard is cleared. On success
	 * the guard stays set until onPause or another reset.
	 */
	private void registerChatGroup(String partIds, String groupName,
			String[] members, String groupHeadsIds) {
		try {
			EMGroup eg = EMGroupManager.getInstance().createPrivateGroup(
					groupName, "", members, true);
			new AddGroupTask(getActivity(), groupName, partIds,
					eg.getGroupId(), groupHeadsIds).execute();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "注册群聊失败，每个人最多创建50个群组!",
					Toast.LENGTH_SHORT).show();
			isLaunchChat = false;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Keeps the host so that title, tab and fragment-switch handlers can reach its shared
		// fragments and sliding menu.
		fca = (FragmentChangeActivity) activity;

		if (activity != null && (activity instanceof FragmentChangeActivity)) {
			fca = (FragmentChangeActivity) activity;
		}
	}

	/**
	 * Rebuilds the title bar. It clears both side areas, styles the two center labels as a
	 * Messages/Contacts toggle, and then refills the left area (avatar) and the right area (plus
	 * button). It depends on init and initTopMenu having already set the title and center layout
	 * params.
	 */
	public void updateTitle(String titlename, final String dealType) {
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		title_left = (TextView) getActivity().findViewById(
				R.id.title_maintitle);
		title_right = (TextView) getActivity().findViewById(
				R.id.title_maintitle_1);
		title_right.setVisibility(View.VISIBLE);
		title_left.setBackgroundResource(R.drawable.title_left_shape_selected);
		title_right.setBackgroundResource(R.drawable.title_right_shape);
		title_left.setText("消息");
		title_right.setText("通讯录");
		title_left.setTextColor(getActivity().getResources().getColor(
				R.color.bg_up));
		title_right.setTextColor(getActivity().getResources().getColor(
				R.color.white));

		// Each label gets half the center width and three quarters of the title height. Example: a
		// 1080x1920 screen gives center 540 and title 147, so each label is 270 by 110.
		title_left.setLayoutParams(new LinearLayout.LayoutParams(
				centerTitle.getLayoutParams().width / 2, title
						.getLayoutParams().height * 3 / 4));
		title_right.setLayoutParams(new LinearLayout.LayoutParams(
				centerTitle.getLayoutParams().width / 2, title
						.getLayoutParams().height * 3 / 4));

		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCenterTitleState(true);

			}
		});

		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the tap, marks Contacts as selected, lazily creates the host's contact
				// fragment, sets chatFragmentStatus to 1 and switches to it.
				userLog = new UserLog("200010", "通讯录", userid, cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
						.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
						null, null, "4");

				userLogDao.saveUserLog(userLog);

				setCenterTitleState(false);
				if (fca.homeContactFragment == null) {
					fca.homeContactFragment = new HomeContactFragment(
							fca.getSlidingMenu());
				}
				fca.mContent = fca.homeContactFragment;
				fca.chatFragmentStatus = 1;
				switchFragment(fca.mContent);

			}
		});

		// addLeftButton may instead redirect to login and finish the host when no cached user
		// exists.
		leftTitle = addLeftButton();
		leftTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("100010", "侧边栏打开按钮", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(
						cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");

				userLogDao.saveUserLog(userLog);
				// sm is null when the fragment was built with the no-argument constructor, so the
				// host's menu is fetched and kept.
				if (sm != null) {
					sm.showMenu();
				} else {
					if (fca != null) {
						sm = fca.getSlidingMenu();
						sm.showMenu();
					}
				}

			}
		});

		rightTitle = addRightButton();
		rightTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap while the popup is marked open only plays the closing rotation. The
				// popup's dismiss listener also plays it.
				if (rightBtn.getTag() != null
						&& (Integer) rightBtn.getTag() == 1) {
					addCancleAni();
				} else {
					// 动画
					addClickAni();
					openTitlePop(v);

				}

			}
		});

	}

	/**
	 * Shows a popup with three actions handled by position: contact-picked group chat, task group
	 * chat and friend invite. The first two return through onActivityResult.
	 */
	private void openTitlePop(View v) {
		TitlePopup titlepop = new TitlePopup(fca);
		titlepop.addAction("发起群聊");
		titlepop.addAction("任务群聊");
		titlepop.addAction("邀请好友");

		titlepop.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					// 发起群聊
					userLog = new UserLog("200007", "点加号发起群聊", cta.sharedPreferences
							.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
							.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
							.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1", null, null, "4");

					userLogDao.saveUserLog(userLog);

					// The extras tell NewSelectContactActivity what to pick for. The result comes
					// back under SELECT_TASK_TAKEPART with a "listContacts" list.
					Intent intent_takepart = new Intent(getActivity(),
							NewSelectContactActivity.class);
					Bundle bundle_takepart = new Bundle();
					bundle_takepart.putString("whichSelect", "takepart");
					bundle_takepart.putString("dojob", "chat");
					bundle_takepart.putString("needTwo", "needTwo");

					intent_takepart.putExtras(bundle_takepart);
					startActivityForResult(intent_takepart,
							SELECT_TASK_TAKEPART);

					break;
				case 1:
					// 选择任务发起群聊

					userLog = new UserLog("210039", "选择任务名称发起群聊", cta.sharedPreferences
							.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
							.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
							.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1", null, null, "4");

					userLogDao.saveUserLog(userLog);

					// The task list returns the chosen Task as the "task" extra under
					// SELECT_TASK_CHAT.
					Intent intent_chat = new Intent(getActivity(),
							TasklistActivity.class);
					intent_chat.putExtra("whichTask", "task");
					startActivityForResult(intent_chat, SELECT_TASK_CHAT);

					break;
				case 2:
					// 邀请好友

					userLog = new UserLog("200009", "邀请好友", cta.sharedPreferences
							.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
							.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
							.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1", null, null, "4");

					userLogDao.saveUserLog(userLog);

					Intent intent = new Intent(getActivity(),
							ReceiveJoinActivity.class);
					startActivity(intent);

					break;
				default:
					break;
				}
			}
		});
		// Any dismissal, whether by picking an item or tapping outside, rotates the plus button
		// back.
		titlepop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				addCancleAni();
			}
		});
		titlepop.showRight(v);

	}

	/**
	 * Adds a new plus TextView to rightTitle on each call. updateTitle clears rightTitle first, so
	 * only one button exists at a time.
	 */
	private LinearLayout addRightButton() {

		rightBtn = new TextView(getActivity());
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
		// Left and vertical padding are raw pixels, while the right padding converts 10 dp.
		rightTitle.setPadding(10, 4, DimenUtil.dip(getActivity(), 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	/**
	 * Shows the chat manager's total unread count on the chat tab badge and hides the badge when
	 * the count is zero or less.
	 */
	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			mainpage_down_chatselect_msg_iv.setText(String.valueOf(count));
			mainpage_down_chatselect_msg_iv.setVisibility(View.VISIBLE);
		} else {
			mainpage_down_chatselect_msg_iv.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取未读消息数
	 */
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * true highlights the Messages label and false highlights Contacts by swapping backgrounds and
	 * text colors.
	 */
	private void setCenterTitleState(boolean state) {
		if (state) {
			title_left.setBackgroundResource(R.drawable.title_left_shape_selected);
			title_right.setBackgroundResource(R.drawable.title_right_shape);
			title_left.setTextColor(getActivity().getResources().getColor(
					R.color.bg_up));
			title_right.setTextColor(getActivity().getResources().getColor(
					R.color.white));
		} else {
			title_left.setBackgroundResource(R.drawable.title_left_shape);
			title_right.setBackgroundResource(R.drawable.title_right_shape_selected);
			title_left.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			title_right.setTextColor(getActivity().getResources().getColor(
					R.color.bg_up));
		}
	}

	/**
	 * 点击右角时加号左转
	 */
	private void addClickAni() {
		// Rotates 45 degrees counter-clockwise about the view's center over half a second.
		// fillAfter holds the final angle, and tag 1 records the open state.
		RotateAnimation animation = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(1);
	}

	/**
	 * 气泡消失时候加号右转
	 */
	private void addCancleAni() {
		// Reverse of addClickAni: it rotates from -45 back to 0 and sets the tag to 0.
		RotateAnimation animation = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(0);
	}

	
	/**
     * 按父布局类型设置缩小后的原图尺寸
     */
    private void setImageByOriginalSize(View view, int resId, ViewGroup layout) {   
        //getResources()本Activity所在包的资源(就是res)
        Drawable drawable = getResources().getDrawable(resId);
        // Sizes the view from the drawable's intrinsic pixel size divided by 1.2, minus 5.
        // Example: 60 px gives 50 - 5 = 45. The params class is matched to the parent layout type
        // so the parent accepts them.
        view.setBackgroundDrawable(drawable);
        int dipWidth = (int)( ((double)drawable.getIntrinsicWidth() /1.2) - 5);
        int dipHeight = (int) (((double)drawable.getIntrinsicHeight() /1.2) - 5);
        
        if(layout instanceof RelativeLayout){
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(dipWidth, dipHeight);
            view.setLayoutParams(rl);
        }else if(layout instanceof LinearLayout){
            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(dipWidth, dipHeight);
            view.setLayoutParams(rl);
        }else if(layout instanceof FrameLayout){
            FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(dipWidth, dipHeight);
            view.setLayoutParams(rl);
        }else{
            LayoutParams rl = new LayoutParams(dipWidth, dipHeight);
            view.setLayoutParams(rl);
        }
    }

	
	
	/**
	 * The avatar and dot are square or tall at screen height divided by 17.082. Example: 1920 px
	 * gives 112. The avatar loads from the cached login user's head id.
	 */
	private LinearLayout addLeftButton() {
		RoundImage headView = new RoundImage(getActivity());
		// 获取手机高度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int imageWidthHeight = (int) (height / 17.082);

		ImageView iv_dot = new ImageView(getActivity());
		iv_dot.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, imageWidthHeight));
		iv_dot.setImageResource(R.drawable.left_dot);
		leftTitle.addView(iv_dot);

		headView.setLayoutParams(new LinearLayout.LayoutParams(imageWidthHeight,
				imageWidthHeight));
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople contact = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);

			if (contact != null) {
				ImageLoader.getInstance().displayImage(
						"http://www.server.example/rest/download/" + contact.getHeadId(),
						headView, Util.getContactsViewPagerOption());
			} else {

				// With no usable cached user, it starts LoginActivity in a new task, finishes the
				// host, and returns leftTitle holding only the dot.
				if (getActivity() != null && !getActivity().isFinishing()) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					getActivity().finish();
					return leftTitle;
				}

			}
		} else {

			if (getActivity() != null && !getActivity().isFinishing()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				getActivity().finish();
				return leftTitle;
			}
		}
		leftTitle.addView(headView);

		return leftTitle;

	}

	/**
	 * Splits the title bar 25/50/25 percent of screen width. Example: 1080 px gives 270, 540 and
	 * 270. updateTitle reads the center width set here.
	 */
	private void initTopMenu() {

		rightTitle = (LinearLayout) getActivity().findViewById(
				R.id.baseright_title);
		centerTitle = (LinearLayout) getActivity().findViewById(
				R.id.basecenter_title);
		leftTitle = (LinearLayout) getActivity().findViewById(
				R.id.baseleft_title);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int filterWidth = displayMetrics.widthPixels;

		leftTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (filterWidth * 2.5 / 10), LayoutParams.MATCH_PARENT));
		centerTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (filterWidth * 5.0 / 10), LayoutParams.MATCH_PARENT));
		rightTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (filterWidth * 2.5 / 10), LayoutParams.MATCH_PARENT));

		updateTitle("消息", "msg");

	}

	/**
	 * Sizes the host's title to one thirteenth of screen height, marks the chat tab selected, and
	 * wires the other three bottom tabs to switch fragments.
	 */
	public void init() {

		bottom = (LinearLayout) getActivity().findViewById(R.id.basebottom);
		body = (LinearLayout) getActivity().findViewById(R.id.basebody);
		title = (LinearLayout) getActivity().findViewById(R.id.basetitle);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;

		title.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height / 13, 0));
		bottom.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Weight 1 with MATCH_PARENT lets the body take the space left between the fixed title and
		// the wrap-content bottom bar.
		body.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

		mainpage_down_chatselect_msg_iv = (TextView) getActivity().findViewById(
				R.id.mainpage_down_chatselect_msg_iv);

		mainpage_down_chat_iv = (TabButton) getActivity().findViewById(
				R.id.mainpage_down_chat_iv);

		mainpage_down_chat_iv
				.setState(R.drawable.mainpage_down_dynamic_select);

		mainpage_down_policy_rl = (RelativeLayout) getActivity().findViewById(
				R.id.mainpage_down_policy_rl);
		mainpage_down_work_rl = (RelativeLayout) getActivity().findViewById(
				R.id.mainpage_down_work_rl);
		mainpage_down_selling_rl = (RelativeLayout) getActivity().findViewById(
				R.id.mainpage_down_selling_ll);

		// Each tab lazily creates its fragment on the host and reuses that instance on later taps.
		// The tabs act only when the host is a FragmentChangeActivity.
		mainpage_down_policy_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof FragmentChangeActivity) {
					if (fca.policyFragment == null) {
						fca.policyFragment = new PolicyFragment(
								fca.getSlidingMenu());
					}
					switchFragment(fca.policyFragment);
				}
			}
		});

		mainpage_down_work_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof FragmentChangeActivity) {
					if (fca.workFragment == null) {
						fca.workFragment = new WorkFragment(fca.getSlidingMenu());
					}
					switchFragment(fca.workFragment);
				}
			}
		});

		mainpage_down_selling_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getActivity() instanceof FragmentChangeActivity) {
					if (fca.saleFragment == null) {
						fca.saleFragment = new SaleFragment(fca.getSlidingMenu());
					}
					switchFragment(fca.saleFragment);
				}

			}
		});
	}

	/**
	 * Delegates to the host's switchContent. It is a no-op while detached or under another host
	 * type.
	 */
	private void switchFragment(Fragment fragment) {

		if (getActivity() != null) {
			if (getActivity() instanceof FragmentChangeActivity) {
				FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
				fca.switchContent(fragment);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_fragment_conversation_history,
				container, false);
	}

	@SuppressLint("NewApi")
	public void setUpHelperAdapter(List<HelperMessage> helperMessageList) {
		// A null list leaves the helper list without an adapter.
		if (helperMessageList != null) {
			helpAdapter = new HelperChatAdapter(getActivity(),
					R.layout.row_chat_history, helperMessageList);
			listView_helper.setAdapter(helpAdapter);
			helpAdapter.notifyDataSetChanged();
			listView_helper
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							userLog = new UserLog("200003", "新人",
									userid, cta.sharedPreferences
											.getString(
													cta.LOGIN_USER_USERNAME,
													""),
									DateUtil.getCurrentDateTime(),
									DateUtil.getCurrentDateTime(), "1", null,
									null, "4");

							userLogDao.saveUserLog(userLog);
							HelperMessage hm = helpAdapter.getItem(position);
							Intent intent_go = new Intent(getActivity(),
									CootaskHelperActivity.class);
							intent_go.putExtra("objectId", hm.getObjectId());
							startActivity(intent_go);

						}
					});

			listView_helper
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, final int arg2, long arg3) {
							// Long-press asks for confirmation before deleting; returning true
							// stops the tap from also firing the item click.
							new AlertDialog.Builder(getActivity())
									.setTitle("提示")
									.setMessage("确定删除该消息？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// arg2 is the position captured at long-press, so
													// the item is looked up again at confirm time.
													HelperMessage hm = helpAdapter
															.getItem(arg2);
													helpAdapter.remove(hm);
													helpAdapter
															.notifyDataSetChanged();
													// The row is removed from the adapter before the
													// server call. The server result only decides how
													// helpdeleteHandler updates the cached copy.
													requestdeleteDetail(hm);
												}

											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();

							return true;
						}

					});

		}
	}

	/**
	 * Order matters here. cta and userid are read before any logging. init sizes the title before
	 * initTopMenu reads those sizes, and the conversation list is loaded before the adapter wraps
	 * it.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		cta = (AppContext) getActivity().getApplicationContext();

		userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");

		userLogDao = cta.getUserLogDao(getActivity());
		userLog = new UserLog("100017", "选择沟通云模块", userid, cta.sharedPreferences
				.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
				.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,
				null, "4");

		userLogDao.saveUserLog(userLog);

		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		conversationList = loadConversationsWithRecentChat();

		listView_helper = (ListView) getView().findViewById(R.id.list_helper);

		// The helper list comes only from the local cache. No cache entry means no helper adapter.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_HELP_MESSAGE)) {
			@SuppressWarnings("unchecked")
			List<HelperMessage> helperMessageList = (List<HelperMessage>) Util.webUtil
					.readObject(CommonData.SAVE_HELP_MESSAGE);
			setUpHelperAdapter(helperMessageList);
		}

		listView = (ListView) getView().findViewById(R.id.list);
		adapter = new ChatAllHistoryAdapter(getActivity(),
				R.layout.row_chat_history, conversationList);
		init();
		initTopMenu();
		// 设置adapter
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A conversation's user name is either a group id or a peer's user name. It counts
				// as a group only if some known group has that id.
				EMConversation conversation = adapter.getItem(position);
				String username = conversation.getUserName();
				EMMessage emmessage = conversation.getLastMessage();
				// Tapping a conversation with the logged-in user only shows a toast.
				if (username.equals(AppContext.getInstance().getUserName()))
					Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT)
							.show();
				else {
					// 进入聊天页面
					Intent intent = new Intent(getActivity(),
							ChatActivity.class);
					EMContact emContact = null;
					groups = EMGroupManager.getInstance().getAllGroups();
					for (EMGroup group : groups) {
						if (group.getGroupId().equals(username)) {
							emContact = group;
							break;
						}
					}
					// 群聊
					if (emContact != null && emContact instanceof EMGroup) {

						userLog = new UserLog("200005", "暂存最近的群聊消息对话",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_USERNAME, ""), DateUtil
										.getCurrentDateTime(), DateUtil
										.getCurrentDateTime(), "1", null, null,
								"4");

						userLogDao.saveUserLog(userLog);

						intent.putExtra("chatType", 2);
						intent.putExtra("groupId",
								((EMGroup) emContact).getGroupId());
						// Group extras come from the last message's attributes. A missing
						// attribute throws, and the extras after it are not added.
						try {
							intent.putExtra("groupId_local",
									emmessage.getStringAttribute("groupId"));
							String lastMessage_groupHeads = emmessage
									.getStringAttribute("allUserHeadId");
							intent.putExtra("groupHeads", lastMessage_groupHeads);

							intent.putExtra("canSpeak",
									emmessage.getStringAttribute("canSpeak"));

						} catch (EaseMobException e) {
							e.printStackTrace();
						}

					} else {
						userLog = new UserLog("200004", "暂存最近的单聊消息对话",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_USERNAME, ""), DateUtil
										.getCurrentDateTime(), DateUtil
										.getCurrentDateTime(), "1", null, null,
								"4");

						userLogDao.saveUserLog(userLog);

						intent.putExtra("userId", username);

						// The display name is passed only when the shared single-chat map knows
						// the user.
						if (Util.singleChatMap != null
								&& Util.singleChatMap.containsKey(username)) {
							intent.putExtra("name", Util.singleChatMap
									.get(username).getUserName());
						}

					}
					// Started for a result so that a RESULT_OK return refreshes the unread badge.
					startActivityForResult(intent, ENTER_CHAT_ACTIVITY);
				}
			}
		});
		// Long-press on a conversation opens the delete menu handled in onContextItemSelected.
		registerForContextMenu(listView);

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on any touch unless the window's soft input mode is already
				// hidden. Returning false lets the list still scroll and handle clicks.
				if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getActivity().getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		// 搜索框
		query = (EditText) getView().findViewById(R.id.query);
		// 搜索框中清除button
		clearSearch = (ImageButton) getView().findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters the adapter on each keystroke and shows the clear button only while
				// there is text.
				adapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		query.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Logs on every focus change, both gaining and losing focus.
				userLog = new UserLog("200002", "搜索",
						userid, cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil
								.getCurrentDateTime(), "1", null, null,
						"4");

				userLogDao.saveUserLog(userLog);

			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires onTextChanged with empty text, which resets the filter and hides
				// the button.
				query.getText().clear();
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Deletes the conversation from the chat manager and the invite messages stored under the
		// same name, then removes the row and recomputes the badge.
		if (item.getItemId() == R.id.delete_message) {
			EMConversation tobeDeleteCons = adapter
					.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			// 删除此会话
			EMChatManager.getInstance().deleteConversation(
					tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
			adapter.remove(tobeDeleteCons);
			adapter.notifyDataSetChanged();
			updateUnreadLabel();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		// Refills the shared list in place so the adapter's reference stays valid.
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		adapter.notifyDataSetChanged();

		// 更新消息未读数
		updateUnreadLabel();

	}

	/**
	 * 获取所有会话
	 * 
	 * @return
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		// Conversations with no messages are skipped, so every sorted entry has a last message for
		// the comparator.
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0)
				list.add(conversation);
		}
		// 排序
		sortConversationByLastChatTime(list);
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<EMConversation> conversationList) {

		// Sorts newest first by last message time. Example: times 2000 for con2 and 1000 for con1
		// give 1, which places con2 first.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1,
					final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage
						.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage
						.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Becoming visible again reloads conversations and the badge.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Assumes the host is a FragmentChangeActivity. Its isConflict flag is saved so it can be
		// restored with the state.
		if (((FragmentChangeActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		}
	}

	/**
	 * Asks the server to delete the helper notice with the same daily signature scheme as
	 * requestTaskDetail. Result "0" posts message 2 with the notice; anything else, or an
	 * exception, posts 1.
	 */
	private void requestdeleteDetail(final HelperMessage hm) {
		new Thread(new Runnable() {

			@Override
			public void run() {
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
					paramJson.put("service_Type", "SystemNoticeService");
					paramJson.put("service_Method", "delete");
					paramJson.put("objectId", hm.getObjectId());
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					JSONObject result = new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
					if (result.getString("result").equals("0")) {
						helpdeleteHandler.sendMessage(helpdeleteHandler.obtainMessage(2, hm));
					} else {
						helpdeleteHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					helpdeleteHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Only message 2 is handled, so a failed delete leaves the row removed on screen and the
	 * cached copy unchanged. On success, a non-empty adapter rewrites the cache without that
	 * notice, while an empty adapter deletes the cached list.
	 */
	Handler helpdeleteHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2:
				HelperMessage hm = (HelperMessage) msg.obj;
				if (helpAdapter != null && !helpAdapter.isEmpty()) {

					if (Util.webUtil
							.isExistDataCache(CommonData.SAVE_HELP_MESSAGE)) {
						List<HelperMessage> hmList = (List<HelperMessage>) Util.webUtil
								.readObject(CommonData.SAVE_HELP_MESSAGE);
						// Iterates backwards so that removing an entry does not shift the indices
						// still to be checked. Every entry with the same objectId is removed.
						for (int i = hmList.size() - 1; i >= 0; i--)
							if (hm.getObjectId().equals(hmList.get(i).getObjectId()))
								hmList.remove(i);
						Util.webUtil
								.saveObject(hmList, CommonData.SAVE_HELP_MESSAGE);
					}
				} else {
					if (Util.webUtil
							.isExistDataCache(CommonData.SAVE_HELP_MESSAGE)) {
						Util.webUtil
								.deleteLocalObject(CommonData.SAVE_HELP_MESSAGE);
					}

				}

			}

		}
	};

}
