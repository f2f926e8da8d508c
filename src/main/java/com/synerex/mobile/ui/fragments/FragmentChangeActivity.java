/*
 * Hosts the main screen: a sliding-menu activity whose content frame shows one fragment at a time,
 * starting with the chat history list, while NewMenuFragment sits behind it. On create, if a
 * network is present, it fetches the contact list from the app server, sorts and caches it, then
 * registers or logs in a chat account through EMChatManager. A successful login chains group and
 * conversation loading, a system-notice fetch and a version check, each moving between worker
 * threads and Handlers on the UI thread. SDK events and the connection and group listeners all
 * lead to refreshing the chat history fragment and the unread badge. Account conflict or removal,
 * signalled by intent extras, disconnect codes or saved state, ends the session and leads to
 * LoginActivity.
 */
package com.synerex.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.DemoHXSDKHelper;
import com.synerex.mobile.R;
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.controller.HXSDKHelper;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.DocumentUpload;
import com.synerex.mobile.entity.HelperMessage;
import com.synerex.mobile.entity.InviteMessage;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.service.UpdateService;
import com.synerex.mobile.ui.ActivityListActivity;
import com.synerex.mobile.ui.BaseActivity;
import com.synerex.mobile.ui.LoginActivity;
import com.synerex.mobile.ui.VoteListActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.PinyinComparator;
import com.synerex.mobile.util.Util;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(9)
public class FragmentChangeActivity extends BaseActivity implements EMEventListener {

	/**
	 * Fragment currently placed in R.id.content_frame. onCreate and switchContent set it, and
	 * updateUnreadLabel tests its type to choose which fragment's badge to touch.
	 */
	public Fragment mContent;
	private NewMenuFragment new_MenuFragment;
	/**
	 * Application object, assigned in onCreate after the saved-state checks. The contact task,
	 * uploads and server requests read the login user id from its sharedPreferences, so it must be
	 * set before any of them run.
	 */
	AppContext cta;
	/** 根据此变量判断是需要注册环信账号还是直接登录 **/
	private boolean isHuanxinUser = false;
	/** 上次按下返回键的系统毫秒数 **/
	private long exitTime = 0;

	/**
	 * Turns a user name into pinyin in the contact task; the first letter of that pinyin becomes
	 * the contact's index letter.
	 */
	private CharacterParser characterParser;
	/**
	 * Rebuilt from scratch on each successful contact response and written to the
	 * SAVE_COMM_CONTACTS cache when not empty.
	 */
	private List<ContactPeople> SourceDateList;
	/**
	 * Typed fragment references used by updateUnreadLabel. Within this class only
	 * chatHistoryFragment is assigned, in onCreate and lazily by listeners that need a fragment to
	 * refresh.
	 */
	protected ChatAllHistoryFragment chatHistoryFragment;
	protected PolicyFragment policyFragment;
	protected WorkFragment workFragment;
	protected SaleFragment saleFragment;
	protected HomeContactFragment homeContactFragment;
	/**
	 * 拼音比较器（comparator）
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * Passes a title string resource to BaseActivity.
	 */
	public FragmentChangeActivity() {
		super(R.string.changing_fragments);
	}

	protected int chatFragmentStatus = 0;
	protected String groupid_local;
	protected String groupName;
	protected String groupUserHeads;
	// 账号在别处登录
	protected boolean isConflict = false;
	// 账号被移除
	private boolean isCurrentAccountRemoved = false;

	/**
	 * Reports whether the removed-account dialog has been shown; the same flag is saved in
	 * onSaveInstanceState.
	 */
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/**
	 * 获取未读消息数
	 */
	public int getUnreadMsgCountTotal() {
		// Total unread count across all conversations, read from the chat SDK on each call rather
		// than cached.
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// With a count of 3, the badge on the fragment whose type matches mContent reads "3" and
		// becomes visible; with 0 it is hidden. The badge is reached through the typed field for
		// that fragment, not through mContent, so both must refer to the same instance for the
		// visible screen to change.
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			if (mContent instanceof ChatAllHistoryFragment) {
				chatHistoryFragment.mainpage_down_chatselect_msg_iv.setText(String.valueOf(count));
				chatHistoryFragment.mainpage_down_chatselect_msg_iv.setVisibility(View.VISIBLE);
			}
			
			if (mContent instanceof PolicyFragment) {
				policyFragment.mainpage_down_chatselect_msg_iv.setText(String.valueOf(count));
				policyFragment.mainpage_down_chatselect_msg_iv.setVisibility(View.VISIBLE);
			}
			
			if (mContent instanceof WorkFragment) {
				workFragment.mainpage_down_chatselect_msg_iv.setText(String.valueOf(count));
				workFragment.mainpage_down_chatselect_msg_iv.setVisibility(View.VISIBLE);
			}
			
			if (mContent instanceof SaleFragment) {
				saleFragment.mainpage_down_chatselect_msg_iv.setText(String.valueOf(count));
				saleFragment.mainpage_down_chatselect_msg_iv.setVisibility(View.VISIBLE);
			}
			
			if (mContent instanceof HomeContactFragment) {
				homeContactFragment.mainpage_down_chatselect_msg_iv.setText(String.valueOf(count));
				homeContactFragment.mainpage_down_chatselect_msg_iv.setVisibility(View.VISIBLE);
			}
		} else {
			if (mContent instanceof ChatAllHistoryFragment) {
				chatHistoryFragment.mainpage_down_chatselect_msg_iv.setVisibility(View.GONE);
			} 
			if (mContent instanceof PolicyFragment) {
				policyFragment.mainpage_down_chatselect_msg_iv.setVisibility(View.GONE);
			}
			if (mContent instanceof WorkFragment) {
				workFragment.mainpage_down_chatselect_msg_iv.setVisibility(View.GONE);
			}
			if (mContent instanceof SaleFragment) {
				saleFragment.mainpage_down_chatselect_msg_iv.setVisibility(View.GONE);
			}
			if (mContent instanceof HomeContactFragment) {
				homeContactFragment.mainpage_down_chatselect_msg_iv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only RESULT_OK results are handled. The inner switch dispatches on request code, and unknown
	 * codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// Camera result: the bitmap in the "data" extra is compressed into a new file under
			// IHandlerParams.PHOTO_PATH and then uploaded.
			case 13:
				if (data != null) {
					NativeImage ni = null;
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					try {
						// The file name uses a timestamp with one-second resolution, "imagedoc"
						// plus 14 digits plus ".jpg", so two captures within the same second share
						// a file name.
						String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						String cropFileName = "imagedoc" + timeStamp + ".jpg";
						File directory_save = new File(IHandlerParams.PHOTO_PATH);
						if (!directory_save.exists()) {
							directory_save.mkdirs();
						}
						File pathFile = new File(directory_save, cropFileName);
						if (!pathFile.exists()) {
							pathFile.createNewFile();
						}
						// Compression targets 480 by 800. If any step throws, ni stays null and no
						// upload starts.
						ni = PictureUtil.compressImageByBitmap(480, 800, pathFile, bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ni != null) {
						// DocumentUpload runs asynchronously with the stored login user id, or an
						// empty string if none is stored.
						new DocumentUpload(FragmentChangeActivity.this, cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), ni.getFilepath(), null).execute();
					}
				}
				break;
			// Picked-file result: the path arrives in the "filename" extra and is uploaded the
			// same way as a photo.
			case 101:
				String filename = data.getExtras().getString("filename");
				new DocumentUpload(FragmentChangeActivity.this, cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), filename, null).execute();
				break;
			// Results 3 and 4 forward their extras unchanged to the vote list or activity list
			// screen. FLAG_ACTIVITY_NEW_TASK is required because the start goes through the
			// application context, not this activity.
			case 3:
				Bundle vote_bundle = data.getExtras();
				if (vote_bundle != null) {
					Intent intent = new Intent(cta, VoteListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(vote_bundle);
					cta.startActivity(intent);
				}
				break;
			case 4:
				Bundle event_bundle = data.getExtras();
				if (event_bundle != null) {
					Intent event_intent = new Intent(cta, ActivityListActivity.class);
					event_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					event_intent.putExtras(event_bundle);
					cta.startActivity(event_intent);
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The menu key opens the sliding menu if it is closed and still falls through to the
	 * superclass. The back key is consumed here and implements press-twice-to-exit.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!getSlidingMenu().isMenuShowing()) {
				getSlidingMenu().showMenu();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first press always shows the toast. For example, a
			// press at time t records t. A second press at t+1500 ms falls within 2000 ms and
			// exits. A press at t+2500 ms shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Exiting also clears the push-click marker in Util before finishing.
				AppContext.getInstance().exit();
				Util.clickPushSign = false;
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Undoes what onResume set up: the event listener is removed and this activity is popped from
	 * the helper's stack. As a result, SDK events reach onEvent only between onResume and onStop.
	 */
	@Override
	public void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
		sdkHelper.popActivity(this);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Resets the chat notifier. Unless the session has ended through conflict or removal, it
		// refreshes the badge and tells the SDK the activity is in front. The registration at the
		// end subscribes only to EventNewMessage.
		super.onResume();
		// 去掉通知栏中当前聊天人的消息
		HXSDKHelper.getInstance().getNotifier().reset();

		if (!isConflict && !isCurrentAccountRemoved) {
			updateUnreadLabel();
			EMChatManager.getInstance().activityResumed();
		}

		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
		sdkHelper.pushActivity(this);

		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	/**
	 * The offline-message receiver is registered only after a successful chat login. Unregistering
	 * a receiver that was never registered throws IllegalArgumentException, which the empty catch
	 * absorbs.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			unregisterReceiver(offlineMessageReceiver);
		} catch (Exception e) {
		}
		if (conflictBuilder != null) {
			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}
	}

	// 环信-START
	// 离线消息
	private BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {

		// Receiver for the SDK's offline-message broadcast action. All it does is abort the
		// broadcast so it goes no further down the ordered chain.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 取消广播传递
			abortBroadcast();
		}
	};

	/**
	 * 账号在别处登录dialog
	 */
	private boolean isConflictDialogShow;
	/**
	 * The builders are kept in fields so a repeated call reuses one instance. Each OK handler
	 * nulls its builder so the next dialog starts fresh.
	 */
	private android.app.AlertDialog.Builder accountRemovedBuilder;
	private boolean isAccountRemovedDialogShow;
	private android.app.AlertDialog.Builder conflictBuilder;

	/**
	 * 显示帐号被移除dialog
	 */
	private void showAccountRemovedDialog() {
		// Marks the dialog as shown first, so onCreate and onNewIntent do not open it twice. It
		// logs out even when the activity is finishing and no dialog appears.
		// isCurrentAccountRemoved is set only after show succeeds; onResume then skips unread
		// updates and onSaveInstanceState persists the flag.
		isAccountRemovedDialogShow = true;
		AppContext.getInstance().logout();
		String removedTitle = getResources().getString(R.string.Remove_the_notification);
		if (!FragmentChangeActivity.this.isFinishing()) {
			try {
				if (accountRemovedBuilder == null) {
					accountRemovedBuilder = new android.app.AlertDialog.Builder(FragmentChangeActivity.this);
				}
				accountRemovedBuilder.setTitle(removedTitle);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						accountRemovedBuilder = null;
						// 跳转到登录页面
						FragmentChangeActivity.this.finish();
						startActivity(new Intent(FragmentChangeActivity.this, LoginActivity.class));
					}
				});
				// Not cancelable, so OK is the only way out. OK finishes this activity and opens
				// LoginActivity.
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. Restored state flagged as removed or conflicted sends the user
		// straight to login before any fragment, network or SDK work. Otherwise cta is set,
		// pending conflict or removal extras open their dialogs, the contact task starts if there
		// is a network, and the content and menu fragments are installed.
		super.onCreate(savedInstanceState);
		AppContext.getInstance().addActivity(this);

		// 记录新登录用户的登录方式
		isHuanxinUser = getIntent().getBooleanExtra("isHuanxinUser", false);

		// These flags come from onSaveInstanceState. The removed case logs out here; the conflict
		// path already logged out when its dialog was shown.
		if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
			// 账号被移除后恢复时直接回到登录页
			AppContext.getInstance().logout();
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		} else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			// 被挤掉线后恢复时直接回到登录页
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}

		// Must come before the contact task and the dialogs, since both read cta.
		cta = (AppContext) getApplicationContext();
		// 会话冲突Dialog-START
		if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		} else if (getIntent().getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
		// 会话冲突Dialog-END

		/**
		 * 汉字转换成拼音的类
		 */
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// Without a network at create time the contact task is skipped, and with it the whole chat
		// login chain that follows its success.
		if(NetUtils.hasNetwork(FragmentChangeActivity.this)){
			new LoadContactsListTask().execute();
		}

		// mContent is null on a fresh instance, so the chat history list is the first screen
		// shown.
		if (mContent == null) {
			chatHistoryFragment = new ChatAllHistoryFragment(getSlidingMenu());
			mContent = chatHistoryFragment;
		}

		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		// NewMenuFragment fills the view behind the sliding content.
		new_MenuFragment = new NewMenuFragment();
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new_MenuFragment).commit();

		// 全屏触摸模式
		getSlidingMenu().setTouchModeAbove(1);
		
		// Registers for push under the cached login user's id. Both callbacks are empty, so
		// success and failure go unreported.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople cp_user = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			if (cp_user != null) {
				XGPushManager.registerPush(this.getApplicationContext(), cp_user.getUserId(), new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
					}
					@Override
					public void onFail(Object data, int errCode, String msg) {
					}
				});
			}
		}
	}

	/**
	 * Fetches the user list for the logged-in id from the app server in the background. On the UI
	 * thread it then builds ContactPeople, sorts and caches them, and starts the chat account
	 * step.
	 */
	class LoadContactsListTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// This signing scheme is shared by several requests in this class. timestamp is the
			// current day as yyyyMMdd, sent Base64-encoded. sign is the Base64 of the MD5 hex of
			// "server" plus that same day string, so timestamp and sign change once per day.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SearchService");
				paramJson.put("service_Method", "searchUserNewList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				JSONObject result = null;
				try {
					// Any network or parse failure returns null, which onPostExecute reports with
					// a toast.
					result = new JSONObject(ReqServer._postJson("http://www.app-server.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				return result;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					// Only result "0" counts as success; other codes leave the caches and chat
					// login untouched with no message. A missing field in any record throws
					// JSONException. The empty catch swallows it, abandoning the rest of the list
					// and the chat login.
					String resultcode = result.getString("result");
					if (resultcode.equals("0")) {
						JSONArray jArray = result.getJSONArray("searchUserList");
						List<JSONObject> contactsList = JsonRpcUtils.resolveJsonArray(jArray);
						SourceDateList = new ArrayList<ContactPeople>();
						for (JSONObject jsonPr : contactsList) {
							ContactPeople pro = new ContactPeople();
							String userId = jsonPr.getString("userId");
							String headId = jsonPr.getString("headId");
							String gender = jsonPr.getString("gender");// 性别
							String userName = jsonPr.getString("username");
							// Records whose username is blank after trimming are left out of the
							// list.
							if (userName != null && !userName.trim().equals("")) {
								String email = jsonPr.getString("email");
								String mobilephone = jsonPr.getString("mobilephone");
								String pos = jsonPr.getString("pos");
								String relationType = jsonPr.getString("relationType");
								String leaveType = jsonPr.getString("leaveType");
								String isOut = jsonPr.getString("isOut");
								String isNew = jsonPr.getString("isNew");

								String regionId = jsonPr.getString("regionId");
								String departmentName = jsonPr.getString("departmentName");

								// Department and region are set only when non-empty; otherwise the
								// entity keeps its own values.
								if (!TextUtils.isEmpty(departmentName)) {
									pro.setDepartmentName(departmentName);
								}
								if (!TextUtils.isEmpty(regionId)) {
									pro.setRegionId(regionId);
								}

								pro.setGender(gender);

								pro.setUserId(userId);
								pro.setUserName(userName);
								pro.setHeadId(headId);
								pro.setMobilephone(mobilephone);
								pro.setPos(pos);
								pro.setRelationType(relationType);
								pro.setLeaveType(leaveType);
								pro.setIsOut(isOut);
								pro.setIsNew(isNew);
								pro.setUserEmail(email);

								// 汉字转换成拼音
								String pinyin = characterParser.getSelling(userName);
								pro.setPinyin(pinyin);

								// Index letter example: pinyin "zhang" gives "Z", while pinyin
								// starting with a digit or symbol, such as "3d", gives "#".
								String sortString = pinyin.substring(0, 1).toUpperCase();

								// 正则表达式，判断首字母是否是英文字母
								if (sortString.matches("[A-Z]")) {
									pro.setSortLetters(sortString.toUpperCase());
								} else {
									pro.setSortLetters("#");
								}
								SourceDateList.add(pro);
							}
						}
						// Sorted with PinyinComparator, so the cached list is already in index
						// order.
						Collections.sort(SourceDateList, pinyinComparator);

						// An empty list does not overwrite the cache, so previously saved contacts
						// remain.
						if (!SourceDateList.isEmpty()) {
							Util.webUtil.saveObject(SourceDateList, CommonData.SAVE_COMM_CONTACTS);
						}
						// initHuanxinUserMap runs after the cache write and before the history
						// list refresh.
						AppContext.getInstance().initHuanxinUserMap();
						
						if (chatHistoryFragment != null) {
							chatHistoryFragment.refresh();
						}
						// 环信账号-START
						String loginUserId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
						String md5username = Util.md5("cootask_user" + loginUserId).toLowerCase();
						String huanxin_password = Util.md5("HUANXIN_PASSWORD");
						if (!isHuanxinUser) {
							registerToHuanxin(md5username, huanxin_password);
						} else {
							loginToHuanxin(md5username, huanxin_password);
						}
						// 环信账号-END
					}
				} catch (JSONException e) {
				}
			} else {
				Toast.makeText(cta, "请求参数出错", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	// 检查新版本
	Handler versionHandler = new Handler() {
		// Only what 2 carries a result, from which the server version number is read from "num".
		// what 1, sent on failure or when there is no connection, falls to default and does
		// nothing.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// result = 0
				JSONObject obj = (JSONObject) msg.obj;
				String serviceVersion;
				try {
					serviceVersion = obj.getString("num");
					checkUpdate(FragmentChangeActivity.this, serviceVersion);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	// 刷新session列表等
	Handler synHandler = new Handler() {
		// Runs on the UI thread after groups and conversations are loaded. It refreshes the list
		// and then starts the system-notice request, whose response in turn triggers the version
		// check.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (chatHistoryFragment != null) {
					chatHistoryFragment.refresh();
				}
				// 获取系统消息列表
				getSystemNoticeList();
				break;
			default:
				break;
			}
		}
	};

	// 环信账号-START
	/** 检查版本更新 **/
	private void inspectVersionUpdate() {
		// Unlike the other requests, the timestamp here comes from Util.formatTimeString, and the
		// MD5 hex is uppercased before Base64. A "0" result posts to versionHandler with what 2;
		// any other result code posts nothing.
		PhoneState ps = new PhoneState(FragmentChangeActivity.this);
		if (ps.isConnectedToInternet()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());

					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "SearchService");
						paramJson.put("service_Method", "getVersionNum");

						JSONObject result = null;
						try {
							result = new JSONObject(ReqServer._postJson("http://www.app-server.example:12544", paramJson));
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (result != null) {
							String resultcode = result.getString("result");
							if (resultcode.equals("0")) {
								versionHandler.sendMessage(versionHandler.obtainMessage(2, result));
							}
						} else {
							versionHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						versionHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		} else {
			versionHandler.sendEmptyMessage(1);
		}
	}

	// 版本更新-START
	private boolean checkUpdate(final Context context, String version) {
		// Compares integer version codes. A client at 11 against a server "12" opens the update
		// dialog and returns true; an equal or higher client returns false with no UI.
		int clientVersion = AppContext.getInstance().getVersionCode(context);
		int serverVersion = Integer.parseInt(version);
		if (clientVersion < serverVersion) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("版本更新");
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Download and installation are handed to UpdateService, with a title and a
					// download address passed as extras.
					Intent updateIntent = new Intent();
					updateIntent.setClass(context, UpdateService.class);
					updateIntent.putExtra("titlename", "移动办公");
					updateIntent.putExtra("downloadurl", "http://www.app-server.example/downloadApk/App.apk");
					context.startService(updateIntent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			return true;
		}
		return false;
	}

	// 版本更新-END

	/*************** 环信注册/登录-START **********************************************************/
	/**
	 * 注册账号到环信
	 * @param md5username
	 *        用户ID的MD5加密串(环信用户账号)
	 * @param huanxin_password
	 *        密码(环信用户密码)
	 */
	public void registerToHuanxin(String md5username, String huanxin_password) {
		// Account creation is a blocking SDK call, so it runs on a new thread, and the outcome is
		// posted back with runOnUiThread. Success leads to login. An error whose message contains
		// "conflict" also falls through to login, and a network error shows a toast. Any other
		// error is dropped.
		final String username = md5username;
		final String password = huanxin_password;

		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(username, password);
					FragmentChangeActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!FragmentChangeActivity.this.isFinishing()) {
								// The name is stored only if the activity is still alive, but
								// login proceeds either way.
								AppContext.getInstance().setUserName(username);
							}
							loginToHuanxin(username, password);
						}
					});
				} catch (final Exception e) {
					FragmentChangeActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if (e != null && e.getMessage() != null) {
								String errorMsg = e.getMessage();
								if (errorMsg.indexOf("EMNetworkUnconnectedException") != -1) {
									Toast.makeText(getApplicationContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
								} else if (errorMsg.indexOf("conflict") != -1) {
									loginToHuanxin(username, password);
								}
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Everything that needs a live chat session hangs off onSuccess: the offline-message receiver,
	 * the connection and group listeners, setAppInited, account binding and loading of local
	 * groups. onError and onProgress are empty, so a failed login leaves none of these in place
	 * and shows nothing.
	 */
	private void loginToHuanxin(String md5username, String huanxin_password) {
		final String username = md5username;
		final String password = huanxin_password;

		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				AppContext.getInstance().setUserName(username);
				// 注册一个接收消息的BroadcastReceiver
				IntentFilter offlineMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getOfflineMessageBroadcastAction());
				// 注册离线消息接收广播
				registerReceiver(offlineMessageReceiver, offlineMessageIntentFilter);

				// 环信注册监听器
				EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
				// 环信注册群组变动监听，这里写了个内部类实现GroupChangeListener接口，主要是用来监听群组解散、被T、接收邀请等回调。
				EMGroupManager.getInstance().addGroupChangeListener(new MyGroupChangeListener());

				// 通知SDK界面已初始化
				EMChat.getInstance().setAppInited();

				// 绑定环信账号
				bindHxToUser(username);
				// 加载本地群组和会话
				synLocalGroupToServer();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	// 绑定用户环信账号-START
	/** 绑定当前账号到环信账号 **/
	private void bindHxToUser(final String username) {
		// Only a newly registered user (isHuanxinUser false) has its chat name sent to the server
		// through setUserImNum. The response is ignored, and the request is skipped when no login
		// user id is stored.
		if (!isHuanxinUser) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
					String formatTimestamp = dateFormat.format(new Date());
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start);
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					if (!TextUtils.isEmpty(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {
						JSONObject paramJson = new JSONObject();
						try {
							paramJson.put("timestamp", formatTimestamp_base64);
							paramJson.put("sign", signBase64);
							paramJson.put("service_Type", "UserService");
							paramJson.put("service_Method", "setUserImNum");
							paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
							paramJson.put("imNum", username);

							ReqServer._postJson("http://www.app-server.example:12544", paramJson);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	/**加载本地群组和会话，然后刷新会话列表*/
	private void synLocalGroupToServer(){
		// Groups and conversations load off the UI thread. what 2 is sent to synHandler only after
		// both loads return.
		new Thread(new Runnable(){
			public void run() {
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				synHandler.sendEmptyMessage(2);
			}
		}).start();
		
	}

	// 绑定用户环信账号-END

	private void getSystemNoticeList() {
		// Requests the first page of system notices, 25 items from startNumber 1, and hands the
		// parsed response to helperHandler with what 2. A network or parse failure returns without
		// posting, so the version check that follows a notice response does not run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp = dateFormat.format(new Date());
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				if (!TextUtils.isEmpty(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "SystemNoticeService");
						paramJson.put("service_Method", "objectList");
						paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						paramJson.put("startNumber", "1");
						paramJson.put("pageSize", "25");

						JSONObject result = null;
						try {
							result = new JSONObject(ReqServer._postJson("http://www.app-server.example:12544", paramJson));
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						helperHandler.sendMessage(helperHandler.obtainMessage(2, result));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * what 0 and 1 go straight to the version check. what 2 parses notices into HelperMessage
	 * objects, caches them under SAVE_HELP_MESSAGE and rebinds the history list's helper adapter
	 * from that cache. It then checks the version whether or not the result was "0", unless
	 * parsing threw first.
	 */
	Handler helperHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				inspectVersionUpdate();
				break;
			case 1:
				inspectVersionUpdate();
				break;
			case 2:
				JSONObject response = (JSONObject) msg.obj;
				try {

					String resultcode = response.getString("result");
					if (resultcode.equals("0")) {

						JSONArray helperJsonArray = response.getJSONArray("objectList");
						List<JSONObject> helperJsonList = JsonRpcUtils.resolveJsonArray(helperJsonArray);
						List<HelperMessage> hmList = new ArrayList<HelperMessage>();
						for (JSONObject helperJson : helperJsonList) {
							HelperMessage hm = new HelperMessage();
							hm.setObjectId(helperJson.getString("objectId"));
							hm.setTitle(helperJson.getString("title"));
							hm.setContent(helperJson.getString("content"));
							hm.setStatus(helperJson.getString("status"));
							hm.setCreateTime(helperJson.getString("createTime"));
							hm.setType(helperJson.getString("type"));
							hmList.add(hm);
						}
						Util.webUtil.saveObject(hmList, CommonData.SAVE_HELP_MESSAGE);
						if (chatHistoryFragment != null && Util.webUtil.isExistDataCache(CommonData.SAVE_HELP_MESSAGE)) {
							List<HelperMessage> SourceDateList = (List<HelperMessage>) Util.webUtil.readObject(CommonData.SAVE_HELP_MESSAGE);
							chatHistoryFragment.setUpHelperAdapter(SourceDateList);
						}
					}
					inspectVersionUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	// 环信账号-END
	// 环信-START
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The two flags saved here are what onCreate checks to skip straight to login after a
		// restore.
		super.onSaveInstanceState(outState);
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Updates mContent so badge updates follow the new screen, replaces the content frame, and
	 * slides the menu closed.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	/**
	 * Wipes local session data. The cached contact list, and the single-chat map along with it,
	 * are cleared only when that cache exists. It also clears every shared preference including
	 * the stored login id, unregisters push and deletes the cached login user. If logout throws,
	 * it opens LoginActivity directly and finishes.
	 */
	private void dealAccountExit() {
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_COMM_CONTACTS)) {
			Util.webUtil.deleteLocalObject(CommonData.SAVE_COMM_CONTACTS);
			if (Util.singleChatMap != null) {
				Util.singleChatMap.clear();
			}
		}
		cta.sharedPreferences.edit().clear().commit();
		XGPushManager.unregisterPush(this.getApplicationContext());
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			Util.webUtil.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
		}
		try {
			AppContext.getInstance().logout();
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.setClass(FragmentChangeActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 监听环信异地登录
	 * 
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Lets a running instance receive the same conflict or removal extras that onCreate
		// checks. The dialog-shown flags stop a second dialog if one was already raised.
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			// 显示帐号在别处登录dialog
			showConflictDialog();
		} else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			// 显示帐号已经被移除
			showAccountRemovedDialog();
		}
	}

	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		// Local data is wiped by dealAccountExit before the dialog, so the session is gone even
		// when the activity is finishing and no dialog appears. isConflict is set only after the
		// dialog shows; onResume and onSaveInstanceState read it.
		dealAccountExit();
		isConflictDialogShow = true;
		AppContext.getInstance().logout();
		// 显示帐号在其他设备登陆dialog
		if (!FragmentChangeActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null) {
					conflictBuilder = new android.app.AlertDialog.Builder(FragmentChangeActivity.this);
				}
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						conflictBuilder = null;
						// OK exits through AppContext and opens LoginActivity; unlike the
						// removed-account dialog, it does not call finish here.
						AppContext.getInstance().exit();
						// 跳转到登录页面
						startActivity(new Intent(FragmentChangeActivity.this, LoginActivity.class));
					}
				});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Plays the SDK's new-message notification and refreshes the history list, first creating a
	 * ChatAllHistoryFragment if none exists. The invite passed in is not stored here.
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {
		EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
		if (chatHistoryFragment == null) {
			chatHistoryFragment = new ChatAllHistoryFragment(getSlidingMenu());
		}
		chatHistoryFragment.refresh();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Both handled cases end in refreshUI; only a new message also goes through the notifier.
		switch (event.getEvent()) {
		case EventNewMessage: // 普通消息
			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			refreshUI();
			break;
		// 离线消息-START
		case EventOfflineMessage:
			refreshUI();
			break;
		// 离线消息-END
		default:
			break;
		}
	}

	// UI刷新线程-START
	private void refreshUI() {
		// onEvent is called by the SDK, and view updates must run on the UI thread, so the badge
		// and history refresh are posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				if (chatHistoryFragment != null) {
					// 刷新聊天历史页面
					chatHistoryFragment.refresh();
				}
			}
		});
	}

	// UI刷新线程-END

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		/**
		 * Hides the history list's connection-error row on the UI thread.
		 */
		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (chatHistoryFragment != null) {
						chatHistoryFragment.errorItem.setVisibility(View.GONE);
					}
				}

			});
		}

		@Override
		public void onDisconnected(final int error) {
			// The strings are read before posting. Code -1023 opens the removed-account dialog and
			// -1014 the conflict dialog. Any other code shows the error row, with text chosen by
			// whether a network is present.
			final String st1 = getResources().getString(R.string.Less_than_chat_server_connection);
			final String st2 = getResources().getString(R.string.the_current_network);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (error == -1023) {
						// 显示帐号已经被移除
						showAccountRemovedDialog();
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					} else {
						chatHistoryFragment.errorItem.setVisibility(View.VISIBLE);
						if (NetUtils.hasNetwork(FragmentChangeActivity.this))
							chatHistoryFragment.errorText.setText(st1);
						else
							chatHistoryFragment.errorText.setText(st2);
					}
				}
			});
		}
	}

	/**
	 * MyGroupChangeListener
	 */
	private class MyGroupChangeListener implements GroupChangeListener {

		/**
		 * The three invitation callbacks do nothing.
		 */
		@Override
		public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter, String reason) {
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee, String reason) {
		}

		// 用户被踢
		@Override
		public void onUserRemoved(String groupId, String groupName) {
			// If the group is not cached locally, it is fetched from the server and stored. A
			// fetch failure leaves group null and skips member collection. Head ids are collected
			// only for members present in Util.singleChatMap, each followed by a comma: members a
			// and b with only a mapped give a's head id plus ",".
			EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
			if (group == null) {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
			StringBuilder sb = new StringBuilder();
			if (group != null) {
				List<String> huanxinUserIdList = group.getMembers();
				for (String userId : huanxinUserIdList) {
					if (Util.singleChatMap != null && Util.singleChatMap.containsKey(userId)) {
						ContactPeople cp = Util.singleChatMap.get(userId);
						sb.append(cp.getHeadId());
						sb.append(",");
					}
				}
			}

			// 更新界面刷新session列表
			runOnUiThread(new Runnable() {
				// The refresh runs on the UI thread, and any exception is logged rather than
				// propagated.
				public void run() {
					try {
						if (chatHistoryFragment == null) {
							chatHistoryFragment = new ChatAllHistoryFragment(getSlidingMenu());
						}
						chatHistoryFragment.refresh();
					} catch (Exception e) {
						Log.e("###", "refresh exception " + e.getMessage());
					}
				}
			});

		}

		// 群组被解散
		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// 更新界面刷新session列表
			runOnUiThread(new Runnable() {
				public void run() {
					// As in onUserRemoved, a fragment is created if none exists so the refresh has
					// a target.
					if (chatHistoryFragment == null) {
						chatHistoryFragment = new ChatAllHistoryFragment(getSlidingMenu());
					}
					chatHistoryFragment.refresh();
				}
			});
		}

		// 接收到joingroup 申请 推送
		@Override
		public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
			// Builds an InviteMessage in BEAPPLYED status, stamped with the current time, and
			// passes it to notifyNewIviteMessage.
			InviteMessage msg = new InviteMessage();
			msg.setFrom(applyer);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);

			msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
			notifyNewIviteMessage(msg);
		}

		// 群申请被接收
		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {
			// 加群申请被直接同意时使用
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			// Creates a local received text message in the group from the accepter, with a random
			// UUID as its id. It is saved to the SDK store and a notification fires, then the list
			// is refreshed on the UI thread.
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(accepter);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(accepter + "同意了你的群聊申请"));
			// 保存同意消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();

			runOnUiThread(new Runnable() {
				public void run() {
					if (chatHistoryFragment == null) {
						chatHistoryFragment = new ChatAllHistoryFragment(getSlidingMenu());
					}
					chatHistoryFragment.refresh();
				}
			});
		}

		// 群申请被拒绝
		@Override
		public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
		}
	}

}
