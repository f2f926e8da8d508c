/*
 * Shows one group chat's details and lets the user change them: the member grid, the group name,
 * the switches for muting the group, blocking its messages and do-not-disturb, clearing history,
 * and leaving or dissolving the group. onCreate reads the chat-side group id, the local group id
 * and the canSpeak flag from the Intent, then, if a network is present, fetches the group from the
 * chat server on a worker thread. groupHandler receives that group on the UI thread, sets
 * visibility by ownership and asks the app server for members; handler_groupdetail then fills
 * GridAdapter and pushes missing members into the chat group. Membership changes touch both the
 * app server (AsyncTask posts) and the chat SDK (worker threads), mapping each user id to a chat
 * username by the lowercased md5 of a fixed prefix plus the id. Most user actions also save a
 * UserLog record, and leaving returns canSpeak and the members' head ids to the caller.
 */
package com.synerex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.DemoHXSDKHelper;
import com.synerex.mobile.DemoHXSDKModel;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.OrganGroupMember;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.NewEditDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组详情页面
 */
public class GroupDetailsActivity extends HuanxinBaseActivity implements OnClickListener {
	/**
	 * Tag for the EMLog line written when the minus cell in the grid is tapped.
	 */
	private static final String TAG = "GroupDetailsActivity";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them and acts
	 * only when the result is RESULT_OK.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;
	private static final int REQUEST_CODE_EXIT = 1;
	private static final int REQUEST_CODE_EXIT_DELETE = 2;
	private static final int REQUEST_CODE_CLEAR_ALL_HISTORY = 3;
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy, so it is null
	 * whenever no instance exists.
	 */
	public static GroupDetailsActivity instance;

	/**
	 * Member grid backed by GridAdapter, which always reports two extra trailing cells for the add
	 * and remove controls.
	 */
	private OCJGridView userGridview;
	/**
	 * The chat id is used for every SDK call and for the conversation; the local id is used for
	 * app-server requests, message attributes and the groupNativeImageMap cache.
	 */
	private String groupId;// 环信聊天用的groupid
	private String groupId_local;// 本地用的groupid
	private Button exitBtn;
	private Button deleteBtn;
	/**
	 * Assigned by the worker thread in getHuanxinGroup. It stays null until the fetch succeeds,
	 * and stays null without a network, yet many handlers below dereference it.
	 */
	private EMGroup group;
	/**
	 * Replaced wholesale by handler_groupdetail and addMembersToChatGroup; its cpList is the
	 * shared member list that the AsyncTasks below add to and remove from.
	 */
	private GridAdapter adapter;
	private RelativeLayout clearAllHistory;
	/**
	 * Title view bound in updateTitle; several callbacks write it as the group name followed by
	 * the member count, e.g. "Team(5人)".
	 */
	private TextView textView;
	/**
	 * Shared by the add, exit, dissolve, clear-history and do-not-disturb flows; each flow builds
	 * it only when it is still null and then reuses it.
	 */
	private ProgressDialog progressDialog;
	private RelativeLayout rl_switch_nospeak_groupmsg;// 是否禁言群管理员
	private RelativeLayout activity_groupname_rl;// 修改群名称
	private RelativeLayout look_chatrecord_rl;// 查看聊天记录
	private ImageView iv_switch_notspeak_groupmsg;// 是否禁言true
	private ImageView iv_switch_speak_groupmsg;// 是否禁言false
	private TextView activity_groupname_tv;// 群名称
	/**
	 * "1" means the group is muted; "0" or empty means members may talk. onCreate overwrites it
	 * from the Intent, which can leave it null, and the mute switch toggles it.
	 */
	private String canSpeak = "0";// 是否禁言 默认：0 可以说话

	private RelativeLayout rl_switch_block_groupmsg; // 屏蔽群消息（群管理员）
	private ImageView iv_switch_block_groupmsg; // 屏蔽群消息的imageview（群管理员）
	private ImageView iv_switch_unblock_groupmsg; // 不屏蔽群消息的imageview（群管理员）
	private RelativeLayout rl_switch_notinterrupt_groupmsg;// 消息免打扰
	private ImageView iv_switch_notinterrupt_groupmsg; // 消息免打扰--打开
	private ImageView iv_switch_interrupt_groupmsg; // 消息免打扰--关闭
	/**
	 * Login user id from shared preferences, or an empty string when none is stored.
	 */
	private String loginUserId;
	private AppContext cta;
	/**
	 * Member loader bound to handler_groupdetail in onCreate; its getData results come back there
	 * as a message whose arg1 is the action passed in.
	 */
	private OrganGroupMember memberGroup;

	/**
	 * 判断本地环信群组在线群组中是否存在
	 * 
	 * @param group2
	 * @param userid_md5
	 * @return
	 */
	private boolean isInhuanxin(EMGroup group2, String userid_md5) {
		// Linear scan of the group's member names for an exact match. An empty member list yields
		// false; e.g. members [a,b] and name b gives true.
		boolean ishuanxin = false;
		List<String> memList = group2.getMembers();
		for (String str : memList) {
			if (str.equals(userid_md5)) {
				ishuanxin = true;
				break;
			}
		}
		return ishuanxin;
	}

	/**
	 * 同步本地群组到环信群组列表(如果环信群组缺少本地群组成员，就添加环信群组成员)
	 * 
	 * @param loginUserId
	 * @param memberList
	 */
	private void synLocalGroupToServer(String loginUserId, List<ContactPeople> memberList) {
		// Only the counts are compared. With equal counts nothing is sent even if the names
		// differ; with unequal counts the whole local list, minus the login user, is handed to the
		// SDK.
		if (memberList.size() != group.getMembers().size()) {
			List<String> members = new ArrayList<String>();
			for (ContactPeople cp : memberList) {
				// Same mapping used throughout the file: the chat username is the md5 of a fixed
				// prefix plus the user id, lowercased, so it matches the names that getMembers
				// returns.
				String userid_md5 = Util.md5("cootask_user" + cp.getUserId()).toLowerCase();
				// Depends only on loginUserId, so it gives the same value on each pass; matching
				// it removes the login user from the names sent.
				String adminId_md5 = Util.md5("cootask_user" + loginUserId).toLowerCase();
				if (adminId_md5.equals(userid_md5)) {
					continue;
				} else {
					members.add(userid_md5);
				}
			}
			String newmembers[] = members.toArray(new String[0]);
			// Returns at once; the SDK call and the grid refresh happen on a worker thread and
			// then the UI thread.
			addMembersToChatGroup(group, newmembers, memberList);
		}
	}

	/**
	 * 向环信服务器添加群用户
	 * 
	 * @param group
	 * @param newmembers
	 * @param realGroupList
	 */
	private void addMembersToChatGroup(final EMGroup group, final String[] newmembers, final List<ContactPeople> realGroupList) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The owner adds users directly; any other member can only send invitations,
					// with no reason text.
					if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
						// 如果是群主，调用此方法
						EMGroupManager.getInstance().addUsersToGroup(group.getGroupId(), newmembers);
					} else {
						// 如果是群成员，调用此方法
						EMGroupManager.getInstance().inviteUser(group.getGroupId(), newmembers, null);
					}
					// Runs only on success, and rebuilds the grid from the full app-server list,
					// so the grid then also lists the members just pushed. On failure the stack
					// trace is printed and the filtered grid stays.
					runOnUiThread(new Runnable() {
						public void run() {
							adapter = new GridAdapter(GroupDetailsActivity.this, R.layout.grid, realGroupList);
							userGridview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							textView.setText(group.getGroupName() + "(" + adapter.cpList.size() + "人)");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	UserLogDao userLogDao;
	UserLog userLog = null;

	/**
	 * 群详情查询结果handler
	 */
	private Handler handler_groupdetail = new Handler() {
		// Only what=2 with arg1=5 is handled; 5 is the action passed by getGroupDetailData(1, 5).
		// Any other message is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				switch (msg.arg1) {
				case 5:
					if (msg.obj instanceof OrganGroupMember) {
						OrganGroupMember ogm = (OrganGroupMember) msg.obj;
						// A null or empty result leaves the grid without an adapter, so no add or
						// remove cells appear.
						if (ogm != null && ogm.getRecords() != null && !ogm.getRecords().isEmpty()) {
							List<ContactPeople> localMemberList = new ArrayList<ContactPeople>();
							List<ContactPeople> memberList = ogm.getRecords();
							for (ContactPeople cp : memberList) {
								String md5username = Util.md5("cootask_user" + cp.getUserId()).toLowerCase();
								// Keeps only people already in the chat group. E.g. server returns
								// A, B, C and the chat group holds A and C: the grid shows A and C
								// (2人) before the sync.
								boolean isInLocalVersion = isInhuanxin(group, md5username);
								if (isInLocalVersion) {
									localMemberList.add(cp);
								}
							}
							adapter = new GridAdapter(GroupDetailsActivity.this, R.layout.grid, localMemberList);
							userGridview.setAdapter(adapter);
							textView.setText(group.getGroupName() + "(" + adapter.cpList.size() + "人)");
							// Sync receives the unfiltered server list, so chat-side members
							// missing from the grid are added and the grid is rebuilt afterwards.
							synLocalGroupToServer(loginUserId, memberList); // 同步本地群组到环信群组列表
						}
					}
					break;
				}
				break;
			}
		}
	};
	/**
	 * what=1 shows a failure toast; what=2 carries the EMGroup fetched in getHuanxinGroup. The
	 * group-dependent listeners below are installed only on the what=2 path.
	 */
	Handler groupHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(GroupDetailsActivity.this, "获取用户信息失败，请重新获取!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Local variable shadowing the field; both refer to the object that
				// getHuanxinGroup stored before posting.
				EMGroup group = (EMGroup) msg.obj;
				if (group != null) {
					// With no owner recorded, neither leaving nor dissolving is offered.
					if (group.getOwner() == null || "".equals(group.getOwner())) {
						exitBtn.setVisibility(View.GONE);
						deleteBtn.setVisibility(View.GONE);
					}
					// 如果当前用户是群主，禁言，显示解散按钮
					if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
						if (rl_switch_block_groupmsg != null) {
							rl_switch_block_groupmsg.setVisibility(View.GONE);
						}
						exitBtn.setVisibility(View.GONE);
						deleteBtn.setVisibility(View.VISIBLE);
						// 禁言
						if (rl_switch_nospeak_groupmsg != null) {
							rl_switch_nospeak_groupmsg.setVisibility(View.VISIBLE);
							if (canSpeak != null && canSpeak.equals("1")) {
								iv_switch_notspeak_groupmsg.setVisibility(View.VISIBLE);
								iv_switch_speak_groupmsg.setVisibility(View.GONE);
							} else {
								iv_switch_notspeak_groupmsg.setVisibility(View.GONE);
								iv_switch_speak_groupmsg.setVisibility(View.VISIBLE);
							}
						}
					}

					String gourpName = group.getGroupName();
					// Names over 12 characters are cut for display, e.g. a 15-character name shows
					// its first 12 characters plus "...".
					if (gourpName.length() > 12) {
						gourpName = group.getGroupName().substring(0, 12) + "...";
					}
					activity_groupname_tv.setText(gourpName);
					// Block icons mirror the SDK's blocked flag; onClick later reads their
					// visibility to decide which way to toggle.
					if (group.getMsgBlocked()) {
						iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
						iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
					} else {
						iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
						iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
					}
					DemoHXSDKModel dhModel = DemoHXSDKHelper.getInstance().getModel();
					// Do-not-disturb shows as on only when the model's disabled-group list
					// contains this chat group id.
					if (dhModel.getDisabledGroups() != null && !dhModel.getDisabledGroups().isEmpty() && dhModel.getDisabledGroups().contains(groupId)) {
						iv_switch_notinterrupt_groupmsg.setVisibility(View.VISIBLE);
						iv_switch_interrupt_groupmsg.setVisibility(View.INVISIBLE);
					} else {
						iv_switch_notinterrupt_groupmsg.setVisibility(View.INVISIBLE);
						iv_switch_interrupt_groupmsg.setVisibility(View.VISIBLE);
					}

					// The member query runs only after the chat group has arrived, because
					// handler_groupdetail filters against group.
					getGroupDetailData(1, 5);

					// A finger-down anywhere on the grid while in delete mode leaves delete mode
					// and consumes the touch; otherwise false is returned so cell clicks still
					// work.
					userGridview.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								if (adapter.isInDeleteMode) {
									adapter.isInDeleteMode = false;
									adapter.notifyDataSetChanged();
									return true;
								}
								break;
							default:
								break;
							}
							return false;
						}
					});
					// Installed only after the group has loaded, so clearGroupHistory, which reads
					// group, is reached only once group is set.
					clearAllHistory.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Logs the action, then opens a confirm screen; the clearing itself
							// runs in onActivityResult under REQUEST_CODE_CLEAR_ALL_HISTORY when
							// that screen returns RESULT_OK.
							userLog = new UserLog("210033", "清空聊天记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
									DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
							userLogDao.saveUserLog(userLog);
							Intent intent = new Intent(GroupDetailsActivity.this, AlertDialog.class);
							intent.putExtra("cancel", true);
							intent.putExtra("titleIsCancel", true);
							intent.putExtra("msg", "确定删除群的聊天记录吗？");
							startActivityForResult(intent, REQUEST_CODE_CLEAR_ALL_HISTORY);
						}
					});
				}
				break;

			default:
				break;
			}
		};
	};

	// ----------------------------------------修改标题start-----------------------------------

	protected LinearLayout title, centerTitle, leftTitle, rightTitle;

	/**
	 * Splits the title bar 25/50/25 across the screen width; e.g. 1080 px wide gives 270, 540 and
	 * 270 px.
	 */
	private void initTopMenu() {
		rightTitle = (LinearLayout) findViewById(R.id.baseright_title);
		centerTitle = (LinearLayout) findViewById(R.id.basecenter_title);
		leftTitle = (LinearLayout) findViewById(R.id.baseleft_title);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int filterWidth = displayMetrics.widthPixels;
		leftTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (filterWidth * 2.5 / 10), LinearLayout.LayoutParams.MATCH_PARENT));
		centerTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (filterWidth * 5.0 / 10), LinearLayout.LayoutParams.MATCH_PARENT));
		rightTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (filterWidth * 2.5 / 10), LinearLayout.LayoutParams.MATCH_PARENT));
		updateTitle();
	}

	/**
	 * Adds a back button to the left title area sized to its drawable; the left padding is 10 dp
	 * converted to pixels, while the other paddings are raw pixels.
	 */
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	/**
	 * Both side areas are emptied first so repeated calls do not stack duplicate buttons; the back
	 * button routes through returnChatActivity so the caller gets the result extras.
	 */
	public void updateTitle() {
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) findViewById(R.id.title_maintitle);
		Button leftButton = addLeftButton();
		leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				returnChatActivity();
			}
		});
	}

	/**
	 * 获取群用户头像列表icon
	 * 
	 * @param cplist
	 * @return
	 */
	private String getGroupMemberHeads(List<ContactPeople> cplist) {
		// Joins head ids with commas and drops the last comma: ["7","9"] gives "7,9" and ["7"]
		// gives "7". A single empty id gives "," of length 1, which returns "".
		if (cplist == null || cplist.isEmpty()) {
			return "";
		} else {
			StringBuilder sb_head = new StringBuilder();
			for (ContactPeople cp : cplist) {
				sb_head.append(cp.getHeadId());
				sb_head.append(",");
			}
			if (sb_head.length() > 1) {
				return sb_head.substring(0, sb_head.length() - 1);
			} else {
				return "";
			}
		}
	}

	/**
	 * 返回聊天页面
	 */
	private void returnChatActivity() {
		// finish() does not stop this method; the result Intent below is still built and set.
		if (group == null) {
			finish();
		}
		Intent intent = new Intent();
		// getCount adds two, so isEmpty is false whenever an adapter exists; the head list is
		// attached whenever the grid has been filled.
		if (adapter != null && !adapter.isEmpty()) {
			List<ContactPeople> cpList = adapter.cpList;
			intent.putExtra("groupUserHeads", getGroupMemberHeads(cpList));
		}
		intent.putExtra("canSpeak", canSpeak);
		// Drops the cached image entry keyed by the local group id, when present.
		if (groupId_local != null && Util.groupNativeImageMap != null && Util.groupNativeImageMap.containsKey(groupId_local)) {
			Util.groupNativeImageMap.remove(groupId_local);
		}
		// The caller receives canSpeak and, when available, the head list; back(View) and
		// onBackPressed return RESULT_OK without these extras.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 按下Back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/** 如果是返回键,返回聊天页面 */
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back key-down is consumed here so the result extras are always set before finishing.
			returnChatActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every branch gives the title bar the same height, one thirteenth of the screen height, e.g.
	 * 1920 px gives 147 px.
	 */
	public void init() {
		title = (LinearLayout) findViewById(R.id.basetitle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (width == 640) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13, 0));
		} else if (width == 540) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13, 0));
		} else if (width == 480) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13, 0));
		} else if (width == 320) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13, 0));
		} else if (width == 240) {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13, 0));
		} else {
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 13, 0));
		}
	}

	// ----------------------------------------修改标题end-------------------------------------

	private void getHuanxinGroup(final String groupId) {
		// The field group is written from this worker thread before posting. On EaseMobException
		// only the stack trace is printed, no message is sent, and the screen stays without
		// members or group-dependent listeners.
		new Thread(new Runnable() {
			public void run() {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					groupHandler.sendMessage(groupHandler.obtainMessage(2, group));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		instance = this;

		// The app context supplies the log DAO, shared preferences and login data used throughout.
		cta = (AppContext) getApplicationContext();
		userLogDao = cta.getUserLogDao(this);
		loginUserId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		// Binds the member loader to handler_groupdetail before any query is issued.
		memberGroup = new OrganGroupMember(handler_groupdetail);
		rl_switch_nospeak_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_nospeak_groupmsg);
		rl_switch_nospeak_groupmsg.setOnClickListener(this);
		iv_switch_notspeak_groupmsg = (ImageView) findViewById(R.id.iv_switch_notspeak_groupmsg);
		iv_switch_speak_groupmsg = (ImageView) findViewById(R.id.iv_switch_speak_groupmsg);
		look_chatrecord_rl = (RelativeLayout) findViewById(R.id.look_chatrecord_rl);
		activity_groupname_rl = (RelativeLayout) findViewById(R.id.activity_groupname_rl);
		activity_groupname_tv = (TextView) findViewById(R.id.activity_groupname_tv);

		look_chatrecord_rl.setOnClickListener(this);
		activity_groupname_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (group != null) {
					userLog = new UserLog("210028", "群聊名称修改", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);

					if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
						final NewEditDialog editDialog = new NewEditDialog(GroupDetailsActivity.this);
						editDialog.setMaxInputLenth(15);
						editDialog.setTitle("群聊名称");
						editDialog.setToastText("群聊名称不能为空");

						editDialog.setHint(activity_groupname_tv.getText().toString());
						editDialog.setRightListener(new NewEditDialog.RightListener() {
							@Override
							public void OnRightClickListener(String content) {
								String groupname = editDialog.getEditContent();
								if (TextUtils.isEmpty(groupname)) {
									return;
								} else {
									new UpdateGroupName(groupId_local, groupId, groupname).execute();
								}
							}
						});
						editDialog.show();
					} else {
						Toast.makeText(GroupDetailsActivity.this, "仅有管理员能修改群聊名称!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		clearAllHistory = (RelativeLayout) this.findViewById(R.id.clear_all_history);
		userGridview = (OCJGridView) findViewById(R.id.gridview);
		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
		deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);
		rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
		iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
		iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
		rl_switch_block_groupmsg.setOnClickListener(this);

		// Missing extras yield null: a null groupId breaks the chat calls, and a null canSpeak
		// counts as not muted below.
		groupId = getIntent().getStringExtra("groupId");
		groupId_local = getIntent().getStringExtra("groupId_local");
		canSpeak = getIntent().getStringExtra("canSpeak");
		// Null, empty or "0" shows the speaking icon; any other value shows the muted icon.
		if (TextUtils.isEmpty(canSpeak)) {
			iv_switch_notspeak_groupmsg.setVisibility(View.GONE);
			iv_switch_speak_groupmsg.setVisibility(View.VISIBLE);
		} else if (canSpeak.equals("0")) {
			iv_switch_notspeak_groupmsg.setVisibility(View.GONE);
			iv_switch_speak_groupmsg.setVisibility(View.VISIBLE);
		} else {
			iv_switch_notspeak_groupmsg.setVisibility(View.VISIBLE);
			iv_switch_speak_groupmsg.setVisibility(View.GONE);
		}
		init();
		initTopMenu();

		// Offline, the fetch never starts, so group stays null and no members load for this visit.
		if (NetUtils.hasNetwork(this)) {
			// for online group，get details from server
			getHuanxinGroup(groupId);
		}
		// Bound after the fetch starts, but groupHandler runs on the main looper only after
		// onCreate returns, so these views are set before it reads them.
		rl_switch_notinterrupt_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_notinterrupt_groupmsg);
		iv_switch_notinterrupt_groupmsg = (ImageView) findViewById(R.id.iv_switch_notinterrupt_groupmsg);
		iv_switch_interrupt_groupmsg = (ImageView) findViewById(R.id.iv_switch_interrupt_groupmsg);
		rl_switch_notinterrupt_groupmsg.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_USER:// 添加群成员
				// ----------------选人列表返回结果start------------------------------
				if (data.getSerializableExtra("listContacts") != null) {
					final List<ContactPeople> addPartList = new ArrayList<ContactPeople>(); // 剔除已参与人员
					List<ContactPeople> contacts = (ArrayList<ContactPeople>) data.getSerializableExtra("listContacts");
					// adapter.isEmpty is never true once an adapter exists; with no adapter every
					// pick is kept.
					if (adapter == null || adapter.isEmpty()) {
						for (ContactPeople cp : contacts) {
							addPartList.add(cp);
						}
					} else {
						for (ContactPeople cp_new : contacts) {
							boolean isChongfuAdd = false;
							for (ContactPeople cp_old : adapter.cpList) {
								if (cp_new.getUserId().equals(cp_old.getUserId())) {
									isChongfuAdd = true;
									Toast.makeText(this, "该参与人已经添加，请重新选择！", Toast.LENGTH_SHORT).show();
									break;
								}
							}
							if (!isChongfuAdd) {
								addPartList.add(cp_new);
							}
						}
					}
					// ----------------------start--------------
					List<String> members = new ArrayList<String>();
					StringBuilder sb = new StringBuilder();
					for (ContactPeople cp : addPartList) {
						String userid_md5 = Util.md5("cootask_user" + cp.getUserId()).toLowerCase();
						// Compares with the owner's chat username, so the owner is never re-added.
						// Raw ids and chat names are appended in the same order, e.g. ids 12 and
						// 34 give "12,34," and two md5 names.
						String adminId_md5 = group.getOwner();
						if (adminId_md5.equals(userid_md5)) {
							continue;
						} else {
							sb.append(cp.getUserId());
							sb.append(",");
							members.add(userid_md5);
						}
					}
					final String newmembers[] = members.toArray(new String[0]); // 环信服务器注册的用户名为：md5编码的用户id
					// If every pick was a duplicate or the owner, nothing remains and no
					// confirmation is shown.
					if (sb.length() > 0) {
						// Drops the trailing comma: "12,34," becomes "12,34" for the app server.
						final String partsId = sb.substring(0, sb.length() - 1);
						new android.app.AlertDialog.Builder(this).setTitle("提示").setMessage("确定添加成员到群组？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (progressDialog == null) {
											progressDialog = new ProgressDialog(GroupDetailsActivity.this);
											progressDialog.setMessage("正在添加...");
											progressDialog.setCanceledOnTouchOutside(false);
											progressDialog.show();
										}
										// The app server is asked first; only on its success does
										// AddGroupMember add the chat-side members and extend the
										// grid.
										new AddGroupMember(groupId_local, partsId, newmembers, addPartList).execute();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					}
				}
				break;
			// Each of the three cases below creates and shows the progress dialog only if none
			// exists yet, then starts its work.
			case REQUEST_CODE_EXIT: // 退出群
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("正在退出群聊...");
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}
				exitGrop();
				break;
			case REQUEST_CODE_EXIT_DELETE: // 解散群
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("正在解散群聊...");
					progressDialog.show();
				}
				deleteGrop();
				break;
			case REQUEST_CODE_CLEAR_ALL_HISTORY:
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("正在删除群消息...");
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}
				clearGroupHistory();
				break;
			}
		}
	}

	/**
	 * 退出群
	 * 
	 * @param view
	 */
	public void exitGroup(View view) {
		// Logs the action, then opens the exit confirmation; a RESULT_OK answer comes back as
		// REQUEST_CODE_EXIT and runs exitGrop.
		userLog = new UserLog("210034", "解散群组（管理员）", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
				DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
		userLogDao.saveUserLog(userLog);
		startActivityForResult(new Intent(this, ExitGroupDialog.class), REQUEST_CODE_EXIT);
	}

	/**
	 * 解散群，群主权限功能
	 * 
	 * @param view
	 */
	public void exitDeleteGroup(View view) {
		// Same confirmation screen, given the dissolve hint; a RESULT_OK answer runs deleteGrop.
		userLog = new UserLog("210035", "退出群组", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
				DateUtil.getCurrentDateTime(), "1", null, null, "4");
		userLogDao.saveUserLog(userLog);
		startActivityForResult(new Intent(this, ExitGroupDialog.class).putExtra("deleteToast", getString(R.string.dissolution_group_hint)), REQUEST_CODE_EXIT_DELETE);

	}

	/**
	 * 清空群聊天记录
	 */
	public void clearGroupHistory() {
		// Runs on the UI thread and deletes the local conversation for the chat group id; the
		// progress dialog was created in onActivityResult just before this call.
		EMChatManager.getInstance().clearConversation(group.getGroupId());
		progressDialog.dismiss();
	}

	/**
	 * 退出群组
	 * 
	 */
	private void exitGrop() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The chat group is left first; if that throws, the app server is never told
					// and a failure toast appears.
					EMGroupManager.getInstance().exitFromGroup(groupId);
					// 通知服务端退出群
					if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						ContactPeople cp = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						new QuitGroupMember(groupId_local, cp).execute();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							setResult(RESULT_OK);
							finish();
							// Also finishes the chat screen through its static instance, so the
							// user returns past it.
							ChatActivity.activityInstance.finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "退出群聊失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 解散群
	 */
	private void deleteGrop() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The chat group is dissolved, then the app-server delete is started; this
					// screen and the chat screen finish without waiting for that reply.
					EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
					new DeleteGroup(groupId_local).execute();
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							setResult(RESULT_OK);
							finish();
							ChatActivity.activityInstance.finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "解散群聊失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 群组成员gridadapter
	 * 
	 */
	private class GridAdapter extends ArrayAdapter<ContactPeople> {

		/**
		 * Holds the very list given to the constructor, the same list ArrayAdapter reads, so
		 * adding to or removing from it changes the grid after notifyDataSetChanged.
		 */
		public List<ContactPeople> cpList;
		private int res;
		/**
		 * Set by tapping the minus cell; cleared by a touch on the grid or after a chat-side
		 * removal succeeds.
		 */
		public boolean isInDeleteMode;

		public GridAdapter(Context context, int textViewResourceId, List<ContactPeople> objects) {
			super(context, textViewResourceId, objects);
			this.cpList = objects;
			res = textViewResourceId;
			isInDeleteMode = false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so each branch below sets the cell's visibility and badge
			// again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(res, null);
			}
			RoundImage button = (RoundImage) convertView.findViewById(R.id.button_avatar);
			TextView group_username_tv = (TextView) convertView.findViewById(R.id.group_username_tv);
			// 最后一个item，减人图标
			if (position == getCount() - 1) {
				button.setImageResource(R.drawable.smiley_minus_btn);
				group_username_tv.setText("");
				// The remove control appears only when the owner equals the AppContext user name;
				// for anyone else the cell is invisible and gets no listener.
				if (!group.getOwner().equals(AppContext.getInstance().getUserName())) {
					// 如果不是创建者或者没有相应权限，不提供加减人按钮
					convertView.setVisibility(View.INVISIBLE);
				} else {
					// 正处于删除模式下，隐藏删除按钮
					if (isInDeleteMode) {
						convertView.setVisibility(View.INVISIBLE);
					} else {
						// 正常模式
						convertView.setVisibility(View.VISIBLE);
						// 隐藏删除按钮
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							EMLog.d(TAG, "删除按钮被点击");
							isInDeleteMode = true;
							notifyDataSetChanged();
						}
					});
				}
			} else if (position == getCount() - 2) { // 添加群组成员图标
				button.setImageResource(R.drawable.smiley_add_btn);
				group_username_tv.setText("");
				// The add control is shown when the group allows invites or the user is the owner,
				// and is hidden while delete mode is on.
				if (!group.isAllowInvites() && !group.getOwner().equals(AppContext.getInstance().getUserName())) {
					// no invitation permission
					convertView.setVisibility(View.INVISIBLE);
				} else {
					// 正处于删除模式下,隐藏添加按钮
					if (isInDeleteMode) {
						convertView.setVisibility(View.INVISIBLE);
					} else {
						// 正常模式
						convertView.setVisibility(View.VISIBLE);
						// 隐藏删除按钮
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							userLog = new UserLog("210025", "添加群聊人员", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
									DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
							userLogDao.saveUserLog(userLog);
							// Opens contact selection for participants; the chosen list returns as
							// "listContacts" under REQUEST_CODE_ADD_USER.
							Intent intent_takepart = new Intent(GroupDetailsActivity.this, NewSelectContactActivity.class);
							Bundle bundle_takepart = new Bundle();
							bundle_takepart.putString("whichSelect", "takepart"); // 选择参与人
							bundle_takepart.putString("dojob", "chat");
							intent_takepart.putExtras(bundle_takepart);
							startActivityForResult(intent_takepart, REQUEST_CODE_ADD_USER);
						}
					});
				}
			} else {
				// Positions below count-2 index the underlying list directly.
				final ContactPeople cp = this.getItem(position);
				if (cp != null) {
					group_username_tv.setText(cp.getUserName());
					inflateUserImg(button, cp);
					convertView.setVisibility(View.VISIBLE);
					if (isInDeleteMode) {
						// 如果是删除模式，显示删除按钮
						convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
					} else {
						// 正常等用中，隐藏删除按钮
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isInDeleteMode) {
								userLog = new UserLog("210026", "删除群聊人员", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
										DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
								userLogDao.saveUserLog(userLog);

								// 如果是删除自己，return
								String md5username = Util.md5("cootask_user" + cp.getUserId()).toLowerCase(); // 环信用的md5编码用户id
								// Removing oneself is refused, and removal is refused offline,
								// before any network work starts.
								if (EMChatManager.getInstance().getCurrentUser().equals(md5username)) {
									startActivity(new Intent(GroupDetailsActivity.this, AlertDialog.class).putExtra("msg", "不能删除自己"));
									return;
								} else if (!NetUtils.hasNetwork(getApplicationContext())) {
									Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
									return;
								}
								// 删除群成员
								deleteMembersFromGroup(cp);
							} else {
								// 正常情况下点击user，进入用户详情
								Intent intent = new Intent();
								Bundle bundleContact = new Bundle();
								bundleContact.putSerializable("contact", cp);
								bundleContact.putBoolean("edit", false);
								intent.putExtras(bundleContact);
								intent.setClass(cta, ContactDetailActivity.class);
								startActivity(intent);
							}
						}

						/**
						 * 删除群成员
						 * 
						 * @param cp
						 */
						protected void deleteMembersFromGroup(final ContactPeople cp) {
							// Chat-side removal runs first on a worker thread; the grid entry is
							// removed only later, when DeleteGroupMember gets a success reply from
							// the app server.
							final ProgressDialog deleteDialog = new ProgressDialog(GroupDetailsActivity.this);
							deleteDialog.setMessage("正在移除...");
							deleteDialog.setCanceledOnTouchOutside(false);
							deleteDialog.show();

							new Thread(new Runnable() {
								public void run() {
									try {
										// 删除被选中的成员
										String md5username = Util.md5("cootask_user" + cp.getUserId()).toLowerCase(); // 环信用的md5编码用户id
										EMGroupManager.getInstance().removeUserFromGroup(groupId, md5username);
										// Delete mode is cleared on success; on failure it stays
										// on and an error toast shows.
										isInDeleteMode = false;
										runOnUiThread(new Runnable() {
											public void run() {
												deleteDialog.dismiss();
												notifyDataSetChanged();
												new DeleteGroupMember(groupId_local, cp).execute();
											}
										});
									} catch (final Exception e) {
										deleteDialog.dismiss();
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getApplicationContext(), "删除失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							}).start();
						}
					});
				}
			}

			return convertView;
		}

		@Override
		public int getCount() {
			// Two extra cells for the add and remove controls, so an empty member list still
			// yields a count of 2.
			return super.getCount() + 2;
		}
	}

	/**
	 * 添加群成员
	 */
	private void addMembersToGroup(final String newmembers[]) {
		// Called from AddGroupMember.onPostExecute, which adds the new people to cpList right
		// after this call; the posted UI runnable runs after that, so the title count already
		// includes them.
		new Thread(new Runnable() {
			public void run() {
				try {
					// The owner adds users directly; other members only invite.
					if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
						// 如果是群主，调用此方法
						EMGroupManager.getInstance().addUsersToGroup(groupId, newmembers);
					} else {
						// 如果是群成员，调用此方法
						EMGroupManager.getInstance().inviteUser(groupId, newmembers, null);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
							textView.setText(group.getGroupName() + "(" + adapter.cpList.size() + "人)");
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "添加群成员失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 加载头像图片
	 * 
	 * @param menu_user_head
	 */
	private void inflateUserImg(ImageView menu_user_head, ContactPeople contact) {
		// A head id of "1" uses a built-in icon chosen by gender; any other id is loaded through
		// ImageLoader with gender-specific display options. A gender other than "0" or "1" falls
		// back to the male icon or the generic options.
		if (contact.getHeadId().equals("1")) {
			if (contact.getGender() != null && contact.getGender().equals("0")) {
				menu_user_head.setImageResource(R.drawable.male_icon);
			} else if (contact.getGender() != null && contact.getGender().equals("1")) {
				menu_user_head.setImageResource(R.drawable.female_icon);
			} else {
				menu_user_head.setImageResource(R.drawable.male_icon);
			}
		} else {
			if (contact.getGender() != null && contact.getGender().equals("0")) {
				ImageLoader.getInstance().displayImage("http://www.appserver.example/rest/download/" + contact.getHeadId(), menu_user_head, Util.getMaleContactsViewPagerOption());
			} else if (contact.getGender() != null && contact.getGender().equals("1")) {
				ImageLoader.getInstance().displayImage("http://www.appserver.example/rest/download/" + contact.getHeadId(), menu_user_head, Util.getFemaleContactsViewPagerOption());
			} else {
				ImageLoader.getInstance().displayImage("http://www.appserver.example/rest/download/" + contact.getHeadId(), menu_user_head, Util.getContactsViewPagerOption());
			}
		}
	}

	/**
	 * Returns RESULT_OK without the canSpeak or head extras.
	 */
	public void back(View view) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle so it never outlives the screen.
		instance = null;
	};

	private void enterRecordChat() {
		// chatType 2 opens group history for the chat group id.
		Intent intent = new Intent(GroupDetailsActivity.this, RecordchatActivity.class);
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", groupId);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Read on every click but used only when turning do-not-disturb off.
		String st6 = getResources().getString(R.string.Is_unblock);
		switch (v.getId()) {
		case R.id.look_chatrecord_rl:
			userLog = new UserLog("210032", "查看聊天记录", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			enterRecordChat();
			break;
		case R.id.rl_switch_block_groupmsg:
			userLog = new UserLog("210031", "屏蔽群消息", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			// 设置是否屏蔽群消息
			if (iv_switch_block_groupmsg.getVisibility() == View.VISIBLE) {
				try {
					EMGroupManager.getInstance().unblockGroupMessage(groupId);
					iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
					iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					EMGroupManager.getInstance().blockGroupMessage(groupId);
					iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
					iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.rl_switch_notinterrupt_groupmsg:// 关闭或开启消息免打扰
			userLog = new UserLog("210029", "\t消息免打扰", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			// Turning off edits the list cached under SAVE_HUANXIN_INTERRUPT_DATA; icons switch
			// and the progress dialog closes only when that cache exists and contains groupId.
			if (iv_switch_notinterrupt_groupmsg.getVisibility() == View.VISIBLE) {
				// 关闭消息免打扰
				System.out.println("change to unblock group msg");
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.setMessage(st6);
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						if (Util.webUtil.isExistDataCache(CommonData.SAVE_HUANXIN_INTERRUPT_DATA)) {
							@SuppressWarnings("unchecked")
							List<String> interruptList = (List<String>) Util.webUtil.readObject(CommonData.SAVE_HUANXIN_INTERRUPT_DATA);
							if (interruptList.contains(groupId)) {
								interruptList.remove(groupId);
								Util.webUtil.saveObject(interruptList, CommonData.SAVE_HUANXIN_INTERRUPT_DATA);
								runOnUiThread(new Runnable() {
									public void run() {
										iv_switch_interrupt_groupmsg.setVisibility(View.VISIBLE);
										iv_switch_notinterrupt_groupmsg.setVisibility(View.INVISIBLE);
										progressDialog.dismiss();
									}
								});
							}
						}
					}
				}).start();
			} else {
				String st8 = getResources().getString(R.string.group_is_notinterrupt);
				// 开启消息免打扰
				System.out.println("change to  notinterrupt group msg");
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.setMessage(st8);
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						List<String> notNotifyIds = DemoHXSDKHelper.getInstance().getModel().getDisabledGroups();
						// Turning on appends to the model's disabled-group list, the list
						// groupHandler reads; groupId is appended even if already present.
						if (notNotifyIds == null || notNotifyIds.isEmpty()) {
							notNotifyIds = new ArrayList<String>();
							notNotifyIds.add(groupId);
						} else {
							notNotifyIds.add(groupId);
						}
						DemoHXSDKHelper.getInstance().getModel().setDisabledGroups(notNotifyIds);
						runOnUiThread(new Runnable() {
							public void run() {
								iv_switch_notinterrupt_groupmsg.setVisibility(View.VISIBLE);
								iv_switch_interrupt_groupmsg.setVisibility(View.INVISIBLE);
								progressDialog.dismiss();
							}
						});
					}
				}).start();
			}
			break;
		case R.id.rl_switch_nospeak_groupmsg:
			userLog = new UserLog("210030", "群组禁言（管理员）", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
					DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			// Flips canSpeak between "1" and "0", updates the icons, then posts a notice message
			// into the local conversation.
			if (canSpeak != null && canSpeak.equals("1")) {
				// 关闭禁言
				canSpeak = "0";
				iv_switch_notspeak_groupmsg.setVisibility(View.GONE);
				iv_switch_speak_groupmsg.setVisibility(View.VISIBLE);
			} else {
				// 开启禁言(群成员不可以在聊天页面输入信息）
				canSpeak = "1";
				iv_switch_notspeak_groupmsg.setVisibility(View.VISIBLE);
				iv_switch_speak_groupmsg.setVisibility(View.GONE);
			}
			sendCanSpeak();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a group text message naming the new mute state, adds it to the local conversation and
	 * refreshes the chat screen if one is open; this method makes no send call.
	 */
	private void sendCanSpeak() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(groupId);
		String content;
		// 把canSpeak的文本消息加入群会话
		if (canSpeak != null && canSpeak.equals("1")) {
			content = "群组已开启禁言，只能管理员发布消息";
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.setChatType(ChatType.GroupChat);
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			message.setReceipt(groupId);
			conversation.addMessage(getSendMessage(message));
			if (ChatActivity.activityInstance != null) { // 刷新聊天
				ChatActivity.activityInstance.refreshUIWithNewMessage();
			}
			// Sets a bare RESULT_OK; returnChatActivity later replaces it with one carrying
			// canSpeak.
			setResult(RESULT_OK);
		} else {
			content = "群组禁言已关闭，大家可以畅所欲言了";
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.setChatType(ChatType.GroupChat);
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			message.setReceipt(groupId);
			conversation.addMessage(getSendMessage(message));
			if (ChatActivity.activityInstance != null) { // 刷新聊天
				ChatActivity.activityInstance.refreshUIWithNewMessage();
			}
			setResult(RESULT_OK);
		}
	}

	/**
	 * 获取完整的环信消息内容
	 * 
	 * @return
	 */
	private EMMessage getSendMessage(EMMessage msg) {
		// Attaches the group name, member heads, sender name and head id, local group id and
		// canSpeak as message attributes; group must already be loaded.
		msg.setAttribute("groupName", group.getGroupName());
		if (adapter != null && !adapter.isEmpty()) {
			List<ContactPeople> cplist = adapter.cpList;
			String groupUserHeads = getGroupMemberHeads(cplist);
			msg.setAttribute("allUserHeadId", groupUserHeads);
		}
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			msg.setAttribute("name", contact.getUserName());
			msg.setAttribute("headId", contact.getHeadId());
		}
		if (groupId_local != null) {
			msg.setAttribute("groupId", groupId_local);
		}
		msg.setAttribute("canSpeak", canSpeak);
		return msg;
	}

	// ================================================获取群详情会员===========================================================================
	/**
	 * 获取会员信息
	 * 
	 * @param pageIndex
	 *            页码
	 * @param action
	 *            请求类型
	 */
	private void getGroupDetailData(int pageIndex, int action) {
		// Timestamp is today's date as yyyyMMdd, sent base64-encoded; the sign is base64 of the
		// md5 of "server" plus that plain date string. Each request class below rebuilds both the
		// same way.
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String formatTimestamp = s.format(new Date());
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());

		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", formatTimestamp_base64); // TIMESTAMP
																// 时间戳
			paramJson.put("sign", signBase64); // ==SIGN value需要如下处理：1.“server”
												// + “TIMESTAMP 时间戳明文” 2.用MD5 处理
												// 第一步的结果 3.用base64 处理第二步的结果
			paramJson.put("service_Type", "SearchService");
			paramJson.put("service_Method", "searchGroupUserList");
			paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			paramJson.put("groupId", groupId_local);
		} catch (Exception e) {
		}

		// The loader posts its result to handler_groupdetail with arg1 equal to action.
		memberGroup.getData(paramJson, pageIndex, action);
	}

	// ================================================添加群成员===========================================================================
	/**
	 * 添加群成员调用服务端api
	 * 
	 */
	class AddGroupMember extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Carries the people, their raw-id list and chat names from onActivityResult so the chat
		 * side can be updated after the app server agrees.
		 */
		List<ContactPeople> cpList_var;
		private String groupId;
		private String partIds_var;
		private String[] newmembers;

		public AddGroupMember(String groupId_var, String partsid, String[] members, List<ContactPeople> addCplist) {
			this.groupId = groupId_var;
			this.partIds_var = partsid;
			this.newmembers = members;
			this.cpList_var = addCplist;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64); // TIMESTAMP
																	// 时间戳
				paramJson.put("sign", signBase64); // ==SIGN value需要如下处理：1.“server”
													// + “TIMESTAMP 时间戳明文”
													// 2.用MD5 处理 第一步的结果
													// 3.用base64 处理第二步的结果
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "addGroupUser");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("groupId", groupId);
				paramJson.put("partIds", partIds_var);
				try {
					// Any post or parse failure returns null, which onPostExecute treats as
					// failure.
					return new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// Success means "result" equals "0". A missing key throws JSONException, which is
				// swallowed, leaving the progress dialog open.
				if (result == null || !result.getString("result").equals("0")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "添加群成员失败", Toast.LENGTH_LONG).show();
				} else {
					// On success the chat-side add starts and the grid list is extended.
					addMembersToGroup(newmembers);
					for (ContactPeople cp : cpList_var) {
						adapter.cpList.add(cp);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
			}
		}
	}

	// ================================================删除群===========================================================================
	/**
	 * 删除群
	 * 
	 */
	class DeleteGroup extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Local group id for the app-server delete request.
		 */
		private String groupId;

		public DeleteGroup(String groupId_var) {
			this.groupId = groupId_var;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64); // TIMESTAMP
																	// 时间戳
				paramJson.put("sign", signBase64); // ==SIGN value需要如下处理：1.“server”
													// + “TIMESTAMP 时间戳明文”
													// 2.用MD5 处理 第一步的结果
													// 3.用base64 处理第二步的结果
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "deleteGroup");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("groupId", groupId);
				try {
					return new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// On success sets RESULT_OK and finishes, though deleteGrop has usually
					// finished the screen already.
					if (result.getString("result").equals("0")) {
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	// ================================================删除群成员===========================================================================
	/**
	 * 删除群成员调用服务端api
	 * 
	 */
	class DeleteGroupMember extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * The same object that getItem returned for the tapped cell, so removing it from cpList
		 * matches by identity.
		 */
		ContactPeople cp_delete;
		private String groupId;

		public DeleteGroupMember(String groupId_var, ContactPeople cp_delete) {
			this.groupId = groupId_var;
			this.cp_delete = cp_delete;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64); // TIMESTAMP
																	// 时间戳
				paramJson.put("sign", signBase64); // ==SIGN value需要如下处理：1.“server”
													// + “TIMESTAMP 时间戳明文”
													// 2.用MD5 处理 第一步的结果
													// 3.用base64 处理第二步的结果
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "deleteGroupUser");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("groupId", groupId);
				paramJson.put("partIds", cp_delete.getUserId());
				try {
					return new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						// The member leaves the grid only after the app server confirms; a null or
						// failing reply leaves the grid unchanged.
						adapter.cpList.remove(cp_delete);
						adapter.notifyDataSetChanged();
						textView.setText(group.getGroupName() + "(" + adapter.cpList.size() + "人)");
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	// ================================================退出群===========================================================================
	/**
	 * 退出群，删除群成员调用服务端api
	 * 
	 */
	class QuitGroupMember extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Comes from the cached login user, not from cpList, so removing it from the grid depends
		 * on ContactPeople.equals.
		 */
		private ContactPeople cp_quit;
		private String groupId;

		public QuitGroupMember(String groupId_var, ContactPeople cpquit) {
			this.groupId = groupId_var;
			this.cp_quit = cpquit;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64); // TIMESTAMP
																	// 时间戳
				paramJson.put("sign", signBase64); // ==SIGN value需要如下处理：1.“server”
													// + “TIMESTAMP 时间戳明文”
													// 2.用MD5 处理 第一步的结果
													// 3.用base64 处理第二步的结果
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "quitGroup");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("groupId", groupId);
				try {
					return new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Success logs the exit and shows a toast, then removes the user from the grid
					// list.
					if (result.getString("result").equals("0")) {
						userLog = new UserLog("210035", "退出群组", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						Toast.makeText(GroupDetailsActivity.this, "退出群组成功", Toast.LENGTH_SHORT).show();
						if (result.getString("result").equals("0")) { // 删除成功后，删除本地adapter集合。
							adapter.cpList.remove(cp_quit);
							adapter.notifyDataSetChanged();
							textView.setText(group.getGroupName() + "(" + adapter.cpList.size() + "人)");
						}
					}
				} catch (JSONException e) {
					// A reply without a "result" key is logged as a failed exit with status "0"
					// and the raw reply text.
					userLog = new UserLog("210035", "退出群组", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "退出群组失败", result.toString(), "4");
					userLogDao.saveUserLog(userLog);
				}
			}
		}
	}

	/**
	 * 群名称修改
	 * 
	 */
	class UpdateGroupName extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Chat-side id and new name; the name is cut for display after a successful rename.
		 */
		private String goupId_huanxin, gourpName;
		private String groupId;

		public UpdateGroupName(String groupId_var, String groupId_huanxin, String groupName_var) {
			this.groupId = groupId_var;
			this.goupId_huanxin = groupId_huanxin;
			this.gourpName = groupName_var;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64); // TIMESTAMP
																	// 时间戳
				paramJson.put("sign", signBase64); // ==SIGN value需要如下处理：1.“server”
													// + “TIMESTAMP 时间戳明文”
													// 2.用MD5 处理 第一步的结果
													// 3.用base64 处理第二步的结果
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "groupEdit");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("groupId", groupId);
				paramJson.put("groupname", gourpName);
				try {
					return new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						Toast toast = Toast.makeText(getApplicationContext(), "修改群聊名称成功", Toast.LENGTH_LONG);
						toast.show();
						try {
							// The chat-side rename runs on the UI thread and only after the app
							// server succeeds; if it throws, only the stack trace is printed and
							// the labels keep the old name.
							EMGroupManager.getInstance().changeGroupName(goupId_huanxin, gourpName);// 修改群名称
							// 修改title群名称显示
							if (gourpName.length() > 12) {
								gourpName = gourpName.substring(0, 12) + "...";
							}
							activity_groupname_tv.setText(gourpName);
							textView.setText(gourpName + "(" + adapter.cpList.size() + "人)");
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					// A reply without a "result" key is logged as a failed rename with status "0"
					// and the raw reply text.
					userLog = new UserLog("210028", "群聊名称修改", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "JSONException", result.toString(), "4");
					userLogDao.saveUserLog(userLog);
				}
			}
		}
	}
}
