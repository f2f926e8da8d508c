/*
 * Runs the app's four-tab home screen (chat, contacts, applications, "my") and drives sign-in to
 * the Easemob chat SDK once the contact list has loaded. A chain runs from onCreate:
 * LoadContactsListTask caches the sorted contacts, then registers or logs in to chat; a successful
 * login attaches listeners, loads groups and conversations, and posts to synHandler. That handler
 * fetches system notices, whose handler then starts the version check, whose handler may show the
 * update dialog. The isConflict and isCurrentAccountRemoved flags are saved across recreation and
 * route the user back to LoginActivity. Background threads reach back through runOnUiThread or the
 * Handler fields.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ApplicationEntity;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.DocumentUpload;
import com.synerex.mobile.entity.HelperMessage;
import com.synerex.mobile.entity.InviteMessage;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.service.UpdateService;
import com.synerex.mobile.ui.fragments.NewApplicationFragment;
import com.synerex.mobile.ui.fragments.NewChatAllHistoryFragment;
import com.synerex.mobile.ui.fragments.NewHomeContactFragment;
import com.synerex.mobile.ui.fragments.NewMyFragment;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.PinyinComparator;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.TabButton;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own tab click listener, ViewPager page listener and chat event listener; the
 * last is registered in onResume and removed in onStop.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, EMEventListener {

	private LinearLayout bottom;
	/**
	 * Page index equals list position: 0 chat, 1 contacts, 2 applications, 3 my. initData fills
	 * it, and both onClick and onPageSelected rely on this order.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
    /**
     * Filled in initView in the same order as mTabs, so the indicator at index i matches page i.
     */
    private List<TabButton> mTabIndicators = new ArrayList<TabButton>();
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    protected LinearLayout title;
    protected LinearLayout rightTitle;
    protected LinearLayout centerTitle;
    protected LinearLayout leftTitle;
    protected String groupName;
    protected String groupUserHeads;
    protected String groupid_local;
    /**
     * Set to this in onCreate before anything else, so worker threads and dialog callbacks can
     * reach the activity.
     */
    MainActivity activity;
    
    /**
     * 存放添加应用activity的请求码
     */
    private final int ADD_APP = 22;
    
    /**
     * 存放桌面应用程序的实体列表
     */
    List<ApplicationEntity> defaultApps = new ArrayList<ApplicationEntity>();
    
    /**
     * The application object, obtained in initView; every server request reads the login user id
     * from its sharedPreferences, so initView must run before any of them.
     */
    AppContext cta;
    /**
     * Rebuilt on each successful contacts load; also written to the local cache under
     * CommonData.SAVE_COMM_CONTACTS.
     */
    private List<ContactPeople> SourceDateList;
    private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	
	/**
	 * Bottom tab buttons, one per page, whose setState calls switch between selected and
	 * unselected icons.
	 */
	private TabButton chatTab,contactTab,applicationTab,myTab;
	private TextView mainpage_down_chatselect_msg_iv;
	/**
	 * The title bar's right button; its tag is 1 while rotated open by addClickAni and 0 after
	 * addCancleAni, which decides what the next tap does.
	 */
	private TextView rightBtn;
	/**
	 * Kept so onDestroy can clear it; reset to null when the user confirms the dialog.
	 */
	private Builder conflictBuilder;
	private Builder accountRemovedBuilder;
	protected TextView textView;
	private NewChatAllHistoryFragment newChatFragment;
	private NewHomeContactFragment newContactFragment;
	private NewApplicationFragment newApplicationFragment;
	private NewMyFragment newMyFragment;
	/**
	 * Read from the launching intent; false means the chat account must first be created with
	 * registerToHuanxin, true means loginToHuanxin is called directly.
	 */
	private boolean isHuanxinUser = false;
	/**
	 * 判断当前账户在在其他设备登陆
	 */
	public boolean isConflict = false;
	/**
	 * 判断当前账户被移除
	 */
	private boolean isCurrentAccountRemoved = false;
	
	UserLogDao userLogDao;
	String userid;
	UserLog userLog;
	/**
	 * 记录点击backbtn的时间
	 */
	private long exitTime = 0;
	
	/**
	 * Created on the UI thread by a field initializer, so it is bound to the main looper and its
	 * handleMessage runs there. Only what=2, carrying the server's JSON reply, triggers
	 * checkUpdate; the what=1 failure signals hit the default branch and are dropped.
	 */
	@SuppressLint("HandlerLeak")
	Handler versionHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//获取到服务器端版本号
			case 2:
				JSONObject obj = (JSONObject)msg.obj;
				try {
					// The "num" field holds the server version code as a string, which checkUpdate
					// parses to an int.
					String serviceVersion = obj.getString("num");
					checkUpdate(MainActivity.this.activity, serviceVersion);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Skips the request when PhoneState reports no connection. The POST runs on a plain thread and
	 * reports back through versionHandler, because both the network call and the dialog must stay
	 * off and on the UI thread respectively.
	 */
	private void inspectVersionUpdate(){
		//检测网络状态
		if(new PhoneState(this).isConnectedToInternet()){
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Builds the request signature: the timestamp is Base64-encoded, and the sign
					// is the Base64 of the MD5 of "server" plus the same timestamp, so the server
					// can recompute it. Only this request upper-cases the MD5 hex before encoding.
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server"+formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "SearchService");
						paramJson.put("service_Method", "getVersionNum");
						// _postJson's reply is parsed straight into a JSONObject; a non-JSON reply
						// throws and lands in the catch below.
						JSONObject result = new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", paramJson));
						if(result!=null){
							String returnResult = result.getString("result");
							//访问服务端数据成功，比较版本号
							if(returnResult.equals("0")){
								versionHandler.sendMessage(versionHandler.obtainMessage(2, result));
							}
						}else{
							versionHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						versionHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		}else{
			versionHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * 版本更新提示
	 * @param context
	 * @param version 服务器端版本号
	 * @return 是否有新版本
	 */
	private boolean checkUpdate(final Context context,String version) {
		// Shows the dialog only when the installed version code is strictly lower. For example,
		// client 12 and server 13 gives a dialog and true, while 13 and 13 returns false.
		boolean isUpdate = false;
		int clientVersion = AppContext.getInstance().getVersionCode(context);
		int serverVersion = Integer.parseInt(version);
		if (clientVersion < serverVersion) {
			Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("版本更新");
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// The update is downloaded by UpdateService, which receives a display title
					// and the APK address as extras; the dialog closes right after the service
					// starts.
					Intent updateIntent = new Intent();
					updateIntent.setClass(context, UpdateService.class);
					updateIntent.putExtra("titlename", "示例应用");
					updateIntent.putExtra("downloadurl", "http://www.appserver.example/downloadApk/App.apk");
					context.startService(updateIntent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			// The dialog needs an activity context to show, which is why versionHandler passes the
			// activity field and not the application.
			builder.create().show();
			isUpdate = true;
		}
		return isUpdate;
	}
	
	/**
	 * Creates the chat account on a worker thread, because createAccountOnServer blocks. On
	 * success it continues to login on the UI thread.
	 */
	public void registerToHuanxin(final String md5username,final String huanxin_password){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Throws when the account cannot be created; the catch below inspects the
					// exception message to decide what to do next.
					EMChatManager.getInstance().createAccountOnServer(md5username, huanxin_password);
					runOnUiThread(new Runnable() {
						public void run() {
							// The isFinishing check covers only setUserName; loginToHuanxin runs
							// either way.
							if (!MainActivity.this.isFinishing())
								AppContext.getInstance().setUserName(md5username);
							loginToHuanxin(md5username, huanxin_password);
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							// A message containing "conflict" is taken to mean the account already
							// exists, so the code logs in anyway; a network failure shows a toast;
							// any other error is dropped silently.
							if(e!=null&&e.getMessage()!=null){
								String errorMsg = e.getMessage();
								if (errorMsg.indexOf("EMNetworkUnconnectedException") != -1) {
									Toast.makeText(getApplicationContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
								} else if (errorMsg.indexOf("conflict") != -1) {
									loginToHuanxin(md5username, huanxin_password);		
								}
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Logs in asynchronously; all setup waits for onSuccess, and both onProgress and onError are
	 * left empty, so a failed login leaves the screen without chat listeners.
	 */
	private void loginToHuanxin(String username, String password) {
		EMChatManager.getInstance().login(username,password,new EMCallBack() {
			@Override
			public void onSuccess() {
				//初始化用户信息
				AppContext.getInstance().setUserName(username);
				// Registers the receiver that swallows offline-message broadcasts. This is the
				// only place it is registered, which is why onDestroy wraps the unregister call in
				// a try.
				IntentFilter offlineMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getOfflineMessageBroadcastAction());
	            registerReceiver(offlineMessageReceiver, offlineMessageIntentFilter);
				// A new connection listener and a new group listener are added on every successful
				// login.
				EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
				EMGroupManager.getInstance().addGroupChangeListener(new MyGroupChangeListener());
	            // Tells the SDK that the app's UI is ready.
	            EMChat.getInstance().setAppInited();
	            // Links the chat name to the server account; bindHxToUser does nothing when
	            // isHuanxinUser is true.
	            bindHxToUser(username);
				//加载本地群组和会话数据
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
	
	/**
	 * 把环信账户与服务器端账户作绑定
	 * @param username
	 */
	private void bindHxToUser(final String username){
		// Only the registration path needs this, since an account that already existed was bound
		// before.
		if(!isHuanxinUser){
			new Thread(new Runnable(){
				@Override
				public void run() {
					// The sign here uses a yyyyMMdd date with a lower-case MD5, in the same
					// Base64(MD5("server"+timestamp)) scheme as the other requests.
					SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
					String formatTimestamp = s.format(new Date());
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server"+formatTimestamp;
					String signMd5 = Util.md5(sign_start);
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					// Without a stored login user id there is no account to bind, so nothing is
					// sent; the server reply is ignored.
					if(!TextUtils.isEmpty(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))){
						JSONObject paramJson = new JSONObject();
						try {
							paramJson.put("timestamp", formatTimestamp_base64);
							paramJson.put("sign", signBase64);
							paramJson.put("service_Type", "UserService");
							paramJson.put("service_Method", "setUserImNum");
							paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
							paramJson.put("imNum", username);
							ReqServer._postJson("http://www.appserver.example:12544", paramJson);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	/**
	 * 加载所有群组和会话数据后刷新会话列表
	 */
	private void synLocalGroupToServer(){
		// Loading all groups and conversations is blocking SDK work, so it runs on a worker thread
		// and signals synHandler with what=2 when done.
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Groups are loaded before conversations, and only then is synHandler told to
				// refresh.
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				synHandler.sendEmptyMessage(2);
			}
		}).start();
	}
	
	/**
	 * Main-looper handler that ends the chat setup: it refreshes the conversation list and starts
	 * the system-notice fetch, which in turn leads to the version check.
	 */
	Handler synHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if(newChatFragment!=null)newChatFragment.refresh();
				getSystemNoticeList();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Calls abortBroadcast so the offline-message broadcast goes no further; this only has an
	 * effect on ordered broadcasts.
	 */
	private BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing else is done with the intent; offline messages reach the UI through the
            // onEvent path.
            abortBroadcast();  // 拦截离线消息广播
        }
    };
    
	/**
	 * Results are handled only when resultCode is RESULT_OK; cancelled or failed results are
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Intent intent = null;
			Bundle bundle = null;
			switch (requestCode) {
			//调用vote投票界面
			case 3:
				// Codes 3 and 4 forward the returned extras to the vote and activity screens.
				// These are started from the application context, which is why
				// FLAG_ACTIVITY_NEW_TASK is added.
				bundle = data.getExtras();
				if(bundle!=null){
					intent = new Intent(cta, VoteListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					cta.startActivity(intent);
				}
				break;
			//调用积分活动界面
			case 4:
				bundle = data.getExtras();
				if(bundle!=null){
					Intent event_intent = new Intent(cta, ActivityListActivity.class);
					event_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					event_intent.putExtras(bundle);
					cta.startActivity(event_intent);
				}
				break;
			/**
			 * 调用拍照功能
			 */
			case 13:
				// Code 13 reads a Bitmap from the "data" extra of the result.
				if (data != null) {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					NativeImage ni = null;
					try {
						// Names the file "imagedoc" plus a 14-digit yyyyMMddHHmmss stamp plus
						// ".jpg", creating the photo directory and an empty file first so
						// PictureUtil has a target.
						SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
						String timeStamp = s.format(new Date());
						String cropFileName = "imagedoc" + timeStamp+ ".jpg";
						File directory_save = new File(IHandlerParams.PHOTO_PATH);
						if(!directory_save.exists()){
							directory_save.mkdirs();
						}
						File pathFile = new File(directory_save, cropFileName);
						if(!pathFile.exists()){
							pathFile.createNewFile();
						}
						// PictureUtil receives 480 and 800 together with the target file; any
						// exception leaves ni null, and then nothing is uploaded.
						ni = PictureUtil.compressImageByBitmap(480, 800, pathFile, bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// DocumentUpload takes the login user id and the compressed file's path, and
					// is started as a task.
					if(ni!=null){
						//上传图片
						new DocumentUpload(this, cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),ni.getFilepath(),null).execute();
					}
				}
				break;
			// Code 101 uploads the file named by the "filename" extra.
			case 101:
				String filename = data.getExtras().getString("filename");
				new DocumentUpload(this, cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),filename,null).execute();
				break;
			// The app list screen returns the full new list under "NewApps", which replaces the
			// adapter's data; nothing changes if the fragment's adapter is not yet created.
			case ADD_APP://  设置返回函数
				if (data != null) {
					List<ApplicationEntity> newLists = (List<ApplicationEntity>)
							data.getSerializableExtra("NewApps");
					if(newApplicationFragment.adapter!=null){
						newApplicationFragment.adapter.setDataList(newLists);
					}
				}
				break;
			default:
				break;
			}
		}
	}
    
    
	/**
	 * Back must be pressed twice within 2000 ms to exit. For example, a press at t=10000 shows the
	 * toast and stores 10000; a press at 11500 (1500 ms later) exits; a press at 12500 instead
	 * would show the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Exits through AppContext and clears Util.clickPushSign before finishing this
				// activity.
				AppContext.getInstance().exit();
				Util.clickPushSign = false;
				MainActivity.this.finish();
			}
			// Returning true consumes back, so the default behaviour of finishing straight away
			// never runs.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		} 
		return flag;
	}
	
	@Override
	public void onStop() {
		// Mirrors onResume: the event listener and the SDK helper's activity stack entry are
		// removed when the screen leaves the foreground.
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
		super.onResume();
		// Clears pending notifications and updates the unread badge; after a conflict or removal
		// the SDK is no longer used, so both steps are skipped.
		HXSDKHelper.getInstance().getNotifier().reset();
		if (!isConflict && !isCurrentAccountRemoved) {
			updateUnreadLabel();
			EMChatManager.getInstance().activityResumed();
		}
    	// Pushes this activity onto the SDK helper's stack on every resume; onStop pops it.
    	DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
		sdkHelper.pushActivity(this);
		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(this,new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}
	
	/**
	 * unregisterReceiver throws if login never succeeded, because registration happens only in
	 * loginToHuanxin; the empty catch absorbs that.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			unregisterReceiver(offlineMessageReceiver);
		} catch (Exception e) {
		}
		// Drops the conflict dialog builder so it does not outlive the activity.
		if (conflictBuilder != null) {
			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}
	}
	
	/**
	 * 查找后台服务端系统通知消息
	 */
	private void getSystemNoticeList(){
		// Fetches system notices on a worker thread and only when a login user id is stored; the
		// reply goes to helperHandler as what=2.
		new Thread(new Runnable(){
			@Override
			public void run() {
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp = s.format(new Date());
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server"+formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				if(!TextUtils.isEmpty(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))){
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "SystemNoticeService");
						paramJson.put("service_Method", "objectList");
						paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						// Asks for the list from startNumber 1 with pageSize 25.
						paramJson.put("startNumber", "1");
						paramJson.put("pageSize", "25");
						JSONObject response = new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", paramJson));
						// The reply is posted whatever its result code. If the request throws,
						// nothing is posted, so the version check that helperHandler starts does
						// not run either.
						helperHandler.sendMessage(helperHandler.obtainMessage(2, response));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * Main-looper handler. Codes 0 and 1 start the version check; code 2 stores the notice list
	 * and then also starts the version check.
	 */
	Handler helperHandler = new Handler(){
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
				// A missing "result" or "objectList" throws JSONException, which the catch
				// absorbs; in that case inspectVersionUpdate is not reached.
				JSONObject msg_jsonObject = (JSONObject)msg.obj;
				try {
					String resultNum = msg_jsonObject.getString("result");
					if(resultNum.equals("0")){
						// Each notice object becomes a HelperMessage holding id, title, content,
						// status, creation time and type; any missing field throws and the whole
						// batch is dropped.
						JSONArray helperJsonArray = msg_jsonObject.getJSONArray("objectList");
						List<JSONObject> helperJsonList = JsonRpcUtils.resolveJsonArray(helperJsonArray);
						List<HelperMessage> hmList = new ArrayList<HelperMessage>();
						for(JSONObject helperJson:helperJsonList){
							HelperMessage hm = new HelperMessage();
							hm.setObjectId(helperJson.getString("objectId"));
							hm.setTitle(helperJson.getString("title"));
							hm.setContent(helperJson.getString("content"));
							hm.setStatus(helperJson.getString("status"));
							hm.setCreateTime(helperJson.getString("createTime"));
							hm.setType(helperJson.getString("type"));
							hmList.add(hm);
						}
						// The list is saved to the cache first and then read back from it for the
						// chat fragment's helper adapter, so the fragment sees exactly what was
						// stored.
						Util.webUtil.saveObject(hmList, CommonData.SAVE_HELP_MESSAGE);
						if(newChatFragment!=null){
							if(Util.webUtil.isExistDataCache(CommonData.SAVE_HELP_MESSAGE)){
								List<HelperMessage> SourceDateList = (List<HelperMessage>)Util.webUtil.readObject(CommonData.SAVE_HELP_MESSAGE);
								newChatFragment.setUpHelperAdapter(SourceDateList);
							}
						}
					}
					// Runs after any parsed reply, whether or not the result was "0".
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
	
	/**
	 * The order matters: initView sets cta and the views, initData builds the fragments and
	 * adapter, and only then can the pager get its adapter and listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		initView();
		/**
		 * 初始化默认应用程序
		 */
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			// The first time a cached login user is found without default apps, setDefaultApp
			// starts the server request and the flag is set at once, without waiting for the task.
			// The user object is then saved back.
			ContactPeople contact = (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			if(contact != null && !contact.getIsInitDefaultApp()){
				setDefaultApp();//初始化应用菜单
				contact.setIsInitDefaultApp(true);
			}
			if(contact != null)
				Util.webUtil.saveObject(contact, CommonData.SAVE_LOGIN_USER_DATA);
		}
		initData();
		mViewPager.setAdapter(mAdapter);
		initEvent();
		AppContext.getInstance().addActivity(this);
		// Must be read before LoadContactsListTask finishes, since onPostExecute uses it to choose
		// between registration and login.
		isHuanxinUser = getIntent().getBooleanExtra("isHuanxinUser", false);
		// 判断被T重新login
		if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
			// A saved "account_removed" flag means the activity was recreated after the account
			// was removed: log out, close and go to LoginActivity. A saved "isConflict" flag goes
			// to login without the explicit logout.
			AppContext.getInstance().logout();
			finish();
	        startActivity(new Intent(this, LoginActivity.class));
		}else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			finish();
            startActivity(new Intent(this, LoginActivity.class));
		}else{
			// A launching intent may ask for the conflict or removal dialog; the
			// isConflictDialogShow and isAccountRemovedDialogShow flags stop it from appearing
			// twice.
			if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow)
				showConflictDialog();
			else if (getIntent().getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow)
				showAccountRemovedDialog();
			//获取当前登陆用户的通迅录
			characterParser = CharacterParser.getInstance();
			pinyinComparator = new PinyinComparator();
			// characterParser and pinyinComparator are set just above because
			// LoadContactsListTask.onPostExecute uses both. Without a network the task, and so the
			// whole chat login chain, is not started.
			if (NetUtils.hasNetwork(activity)){
				new LoadContactsListTask().execute();
			}
			// 注册到信鸽推送
			if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
				ContactPeople cp_user = (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
				if(cp_user!=null){
					// Registers for XG push under the cached user's id; both callbacks are empty.
					XGPushManager.registerPush(activity, cp_user.getUserId(),new XGIOperateCallback() {
								@Override
								public void onSuccess(Object data, int flag) {
								}
								@Override
								public void onFail(Object data, int errCode,String msg) {
								}
							});
				}
			}else{
				// Without cached login data the user is sent to LoginActivity and this activity
				// finishes; the pager reset below still runs.
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
			mViewPager.setCurrentItem(0, false);
		}
	}
	
	/**
	 * Set once the removal dialog has been requested, so a repeat intent or disconnect does not
	 * stack another dialog.
	 */
	private boolean isAccountRemovedDialogShow;
	private void showAccountRemovedDialog() {
		// Logs out before building the dialog, so the session ends even when the activity is
		// finishing and no dialog is shown.
		isAccountRemovedDialogShow = true;
		AppContext.getInstance().logout();
		String st5 = getResources().getString(R.string.Remove_the_notification);
		if(!isFinishing()){
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new Builder(this);
				accountRemovedBuilder.setTitle(st5);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						accountRemovedBuilder = null;
						finish();
						startActivity(new Intent(activity, LoginActivity.class));
					}
				});
				// Not cancellable, so the OK button is the only way out, and it finishes this
				// screen and opens LoginActivity. isCurrentAccountRemoved is set after show() and
				// is saved in onSaveInstanceState.
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}
	
	
	/**
	 * 账户被移除或者被重新登录后，需要清除数据
	 * */
	private void dealAccountExit(){
		//注销信鸽推送,并清楚本地联系人缓存数据
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_COMM_CONTACTS)){
			// Deleting the cached contacts also empties Util.singleChatMap, but only when the
			// cache existed.
			Util.webUtil.deleteLocalObject(CommonData.SAVE_COMM_CONTACTS);
			if(Util.singleChatMap!=null)Util.singleChatMap.clear();
		}
		// Clears every stored preference, including the login user id that the server requests
		// read, and unregisters push.
		cta.sharedPreferences.edit().clear().commit();
		XGPushManager.unregisterPush(getApplicationContext());
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			Util.webUtil.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
		}
		// If logout throws, the user is taken to LoginActivity and this activity finishes; on
		// success nothing navigates here.
		try {
			AppContext.getInstance().logout();
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Handles the same conflict and removal extras as onCreate when the running activity receives
	 * a new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow)
			showConflictDialog();
		else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow)
			showAccountRemovedDialog();
		
	}

	private boolean isConflictDialogShow;
	/**
	 * Clears local account data through dealAccountExit before showing the dialog, then logs out
	 * again.
	 */
	private void showConflictDialog() {
		dealAccountExit();
		isConflictDialogShow = true;
		AppContext.getInstance().logout();
		if(!isFinishing()){
			try {
				if (conflictBuilder == null)
					conflictBuilder = new Builder(this);
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage(R.string.connect_conflict);
				// OK exits the app through AppContext and opens LoginActivity; the dialog cannot
				// be cancelled otherwise.
				conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						conflictBuilder = null;
						AppContext.getInstance().exit();
						startActivity(new Intent(activity, LoginActivity.class));
					}
				});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				// Set only after show() succeeds; onResume and onSaveInstanceState both read it.
				isConflict = true;
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}
	
	//提醒新的群申请消息并刷新会话列表
		private void notifyNewIviteMessage(InviteMessage msg){
			// Fires the SDK's new-message notifier and refreshes the conversation list, creating a
			// new fragment instance first if none is held.
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
			if(newChatFragment==null)newChatFragment = new NewChatAllHistoryFragment();
			newChatFragment.refresh();
		}
	
	public void setDefaultApp() {
		// Asks the server to add the default application ids in one comma-separated objectId
		// string.
		new AddAppTask("1,2,3,4,5,6,7,8").execute();
	}
	
	/**
	 * Called by the SDK for the events registered in onResume, off the UI thread, which is why
	 * refreshUI posts through runOnUiThread.
	 */
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: { 
			// 获取到message
			EMMessage message = (EMMessage) event.getData();
			// 提醒新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			refreshUI();
			break;
		}
		case EventOfflineMessage: {
			refreshUI();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Badge and list views must be touched on the UI thread.
	 */
	private void refreshUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				if (newChatFragment!=null) {
					// 刷新聊天历史页面
					newChatFragment.refresh();
				}

			}
		});
	}
	
	/**
	 * num is a 1-based tab number (page index plus 1). Tabs 1 and 3 show the right button and
	 * replace its click listener each time; tabs 2 and 4 hide it.
	 */
	public void initTopTitle(int num) {
		if (num == 1) {
			textView.setText("消息");
			rightTitle.setVisibility(View.VISIBLE);
			rightTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tag 1 means the button was rotated open, so this tap only rotates it back;
					// otherwise it rotates and opens the chat fragment's popup.
					if (rightBtn.getTag()!=null
							&&(Integer)rightBtn.getTag()==1) {
						addCancleAni();
					}else {
						addClickAni();
						newChatFragment.openTitlePop(v);
					}
				}
			});

		} else if (num == 2) {
			textView.setText("通讯录");
			rightTitle.setVisibility(View.GONE);
		} else if (num == 3) {
			textView.setText("应用");
			rightTitle.setVisibility(View.VISIBLE);
			rightTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaves delete mode before passing the current app list to
					// ApplicationListActivity; the reply comes back through onActivityResult with
					// ADD_APP.
					hideApplicationDeleteIcon();
					Intent intent = new Intent(activity, ApplicationListActivity.class);
					if(newApplicationFragment.adapter!=null)
						intent.putExtra("Apps", (Serializable)newApplicationFragment.adapter.apps);
					startActivityForResult(intent, ADD_APP);
				}
			});
		} else {// 我的
			textView.setText("我的");
			rightTitle.setVisibility(View.GONE);
		}
	}
	
	private LinearLayout addRightButton() {
		rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
		// The left padding is a raw 10 px, while the right padding of 10 is converted from dip by
		// DimenUtil.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}
	
	/**
	 * Shows the total unread count on the chat tab badge, and hides the badge at zero.
	 */
	public void updateUnreadLabel() {
		// 设置未读消息总数
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			mainpage_down_chatselect_msg_iv.setText(String.valueOf(count));
			mainpage_down_chatselect_msg_iv.setVisibility(View.VISIBLE);
		} else {
			mainpage_down_chatselect_msg_iv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The count comes straight from EMChatManager across all conversations.
	 */
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}
	
	/**
	 * 按钮动画
	 */
	public void addClickAni() {
		// 按钮旋转的动画
		RotateAnimation animation = new RotateAnimation(0, -45,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Rotates from 0 to -45 degrees about the button centre over 500 ms. fillAfter keeps the
		// rotated pose, and the earlier animation is cleared so the two cannot mix.
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(1);
	}

	/**
	 * 按钮动画
	 */
	public void addCancleAni() {
		// 按钮旋转的动画
		RotateAnimation animation = new RotateAnimation(-45, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Reverses addClickAni, going from -45 back to 0, and resets the tag to 0 so the next tap
		// opens again.
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(0);
	}
	
	/**
	 * 设置背景图片为图片原大小
	 *
	 * @param view        view
	 * @param draw_id     图片id
	 * @param LayoutClass 父布局，用于选择LayoutParams类型
	 */
	private void setImageByOriginalSize(View view, int draw_id, ViewGroup LayoutClass) {
		// Sizes the view from the drawable's intrinsic size divided by 1.2, minus 5. For example,
		// 60 by 48 px gives 45 by 35.
		Drawable drawable = getResources().getDrawable(draw_id);
		view.setBackgroundDrawable(drawable);
		int dipWidth = (int) (drawable.getIntrinsicWidth() / 1.2 - 5);
		int dipHeight = (int) (drawable.getIntrinsicHeight() / 1.2 - 5);
		// The LayoutParams subclass must match the parent's type, or the parent would reject or
		// misread the params.
		if (LayoutClass instanceof RelativeLayout)
			view.setLayoutParams(new RelativeLayout.LayoutParams(dipWidth, dipHeight));
		else if (LayoutClass instanceof LinearLayout)
			view.setLayoutParams(new LinearLayout.LayoutParams(dipWidth, dipHeight));
		else if (LayoutClass instanceof FrameLayout)
			view.setLayoutParams(new FrameLayout.LayoutParams(dipWidth, dipHeight));
		else {
			view.setLayoutParams(new ViewGroup.LayoutParams(dipWidth, dipHeight));
		}
	}
	
	private void initEvent() {
		// Page scroll and selection events drive the title and tab icons through onPageSelected.
		mViewPager.setOnPageChangeListener(this);
	}

    /**
     * Builds the four fragments once and keeps references; other methods reach into
     * newChatFragment and newApplicationFragment directly. The adapter serves them from mTabs by
     * index.
     */
    private void initData() {
    	newChatFragment = new NewChatAllHistoryFragment();
		newContactFragment = new NewHomeContactFragment();
		newApplicationFragment = new NewApplicationFragment();
		newMyFragment = new NewMyFragment();
        mTabs.add(newChatFragment);
        mTabs.add(newContactFragment);
        mTabs.add(newApplicationFragment);
        mTabs.add(newMyFragment);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
                return mTabs.size();
            }

			@Override
			public Fragment getItem(int arg0) {
				return mTabs.get(arg0);
			}
        };
    }
    
    /**
     * Saves the two account flags, which onCreate checks to route straight to LoginActivity after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
    }
	
	private void initView() {
		// cta and userid come from the application's preferences, so this must run before any
		// request is built.
		cta = (AppContext)activity.getApplicationContext();
		userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		userLogDao = cta.getUserLogDao(activity);
		
		bottom = (LinearLayout) findViewById(R.id.basebottom);
		title = (LinearLayout) findViewById(R.id.basetitle);
		// The title bar is one-thirteenth of the screen height, e.g. 147 px on a 1920 px display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int filterWidth = dm.widthPixels;
		int height = dm.heightPixels;
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height / 13, 0));
		bottom.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rightTitle = (LinearLayout) findViewById(R.id.baseright_title);
		centerTitle = (LinearLayout) findViewById(R.id.basecenter_title);
		leftTitle = (LinearLayout) findViewById(R.id.baseleft_title);
		textView = (TextView) findViewById(R.id.title_maintitle);
		// Title widths split 25/50/25 percent of the screen; on a 1080 px width that is 270, 540
		// and 270 px.
		leftTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (filterWidth * 2.5 / 10), LinearLayout.LayoutParams.MATCH_PARENT));
		centerTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (filterWidth * 5.0 / 10), LinearLayout.LayoutParams.MATCH_PARENT));
		rightTitle.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (filterWidth * 2.5 / 10), LinearLayout.LayoutParams.MATCH_PARENT));
		// Adds the rotating right button into rightTitle; rightBtn must exist before initTopTitle
		// or the animation methods run.
		rightTitle = addRightButton();
		mainpage_down_chatselect_msg_iv = (TextView) findViewById(R.id.mainpage_down_chatselect_msg_iv);
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		
		// The four tab buttons are added in page order, and each is given this activity as its
		// click listener.
		chatTab = (TabButton) findViewById(R.id.mainpage_down_chat_iv);
		mTabIndicators.add(chatTab);
		contactTab = (TabButton) findViewById(R.id.mainpage_down_policy_iv);
		mTabIndicators.add(contactTab);
		applicationTab = (TabButton) findViewById(R.id.mainpage_down_work_iv);
		mTabIndicators.add(applicationTab);
		myTab = (TabButton) findViewById(R.id.mainpage_down_selling_iv);
		mTabIndicators.add(myTab);

		chatTab.setOnClickListener(this);
		contactTab.setOnClickListener(this);
		applicationTab.setOnClickListener(this);
		myTab.setOnClickListener(this);
		textView.setText("消息");

		// Starts with the chat tab selected, matching page 0 and the "消息" title.
		chatTab.setState(true, R.drawable.charge_chat_select);
		contactTab.setState(false, R.drawable.charge_contact);
		applicationTab.setState(false, R.drawable.charge_application);
		myTab.setState(false, R.drawable.charge_my);
	}

	@Override
	public void onClick(View v) {
		// Each tab sets its title and jumps to its page without smooth scrolling; the page change
		// then also reaches onPageSelected.
		switch (v.getId()) {
		case R.id.mainpage_down_chat_iv:
			initTopTitle(1);
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.mainpage_down_policy_iv:
			initTopTitle(2);
			mViewPager.setCurrentItem(1, false);
			break;
		case R.id.mainpage_down_work_iv:
			initTopTitle(3);
			mViewPager.setCurrentItem(2, false);
			break;
		case R.id.mainpage_down_selling_iv:
			initTopTitle(4);
			mViewPager.setCurrentItem(3, false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any scroll state change or movement turns off the application page's delete mode.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		//viewpage状态改变时，删除图标隐藏
		hideApplicationDeleteIcon();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		//viewpage滑动时，删除图标隐藏
		hideApplicationDeleteIcon();
	}

	@Override
	public void onPageSelected(int arg0) {
		hideApplicationDeleteIcon();
		// Converts the 0-based page index to initTopTitle's 1-based number, then marks only the
		// selected tab. For example, page 2 gives title 3, "应用".
		initTopTitle(arg0 + 1);
		if (arg0 == 0) {
			chatTab.setState(true, R.drawable.charge_chat_select);
			contactTab.setState(false, R.drawable.charge_contact);
			applicationTab.setState(false, R.drawable.charge_application);
			myTab.setState(false, R.drawable.charge_my);
		} else if (arg0 == 1) {
			textView.setText("通讯录");
			contactTab.setState(R.drawable.charge_contact_select);
			chatTab.setState(false, R.drawable.charge_chat);
			applicationTab.setState(false, R.drawable.charge_application);
			myTab.setState(false, R.drawable.charge_my);
		} else if (arg0 == 2) {
			textView.setText("应用");
			applicationTab.setState(true, R.drawable.charge_application_select);
			contactTab.setState(false, R.drawable.charge_contact);
			chatTab.setState(false, R.drawable.charge_chat);
			myTab.setState(false, R.drawable.charge_my);
		} else {
			textView.setText("我的");
			myTab.setState(true, R.drawable.charge_my_select);
			applicationTab.setState(false,  R.drawable.charge_application);
			contactTab.setState(false, R.drawable.charge_contact);
			chatTab.setState(false, R.drawable.charge_chat);
		}
	}
	
	/**
	 * 获得得到联系人列表
	 */
	class LoadContactsListTask extends AsyncTask<Void, Void, JSONObject>{
		ProgressDialog getContactspd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(Void... params){
			// Builds the request with the yyyyMMdd date signature and the stored login user id.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server"+formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SearchService");
				paramJson.put("service_Method", "searchUserNewList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// A failed POST or unparsable reply leaves obj null, and onPostExecute then shows
				// the error toast.
				JSONObject obj = null;
				try {
					obj = new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return obj;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(JSONObject result){
			super.onPostExecute(result);
			// Only a "result" of "0" rebuilds the contact list; any other value does nothing, and
			// a JSON error is swallowed.
			if (result != null) {
				String returnResult = "";
				try {
					returnResult = result.getString("result");
					if (returnResult.equals("0")) {
						JSONArray jArray = result.getJSONArray("searchUserList");
						List<JSONObject> contactsList = JsonRpcUtils.resolveJsonArray(jArray);
						SourceDateList = new ArrayList<ContactPeople>();
						for (JSONObject jsonPr : contactsList) {
							ContactPeople pro = new ContactPeople();
							String userId = jsonPr.getString("userId");
							String headId = jsonPr.getString("headId");
							String gender = jsonPr.getString("gender");
							String userName = jsonPr.getString("username");
							// Entries with a blank username are skipped entirely and never reach
							// the list or the cache.
							if(userName==null||userName.trim().equals("")){
								continue;
							}
							String email = jsonPr.getString("email");
							String mobilephone = jsonPr.getString("mobilephone");
							String pos = jsonPr.getString("pos");
							String relationType = jsonPr.getString("relationType");
							String leaveType = jsonPr.getString("leaveType");
							String isOut = jsonPr.getString("isOut");
							String isNew = jsonPr.getString("isNew");
							String regionId = jsonPr.getString("regionId");
							String departmentName = jsonPr.getString("departmentName");
							// Department and region are set only when non-empty; the other fields
							// are copied as they arrive.
							if(!TextUtils.isEmpty(departmentName)){
								pro.setDepartmentName(departmentName);
							}
							if(!TextUtils.isEmpty(regionId)){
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
							// The sort letter is the first character of characterParser's output,
							// upper-cased. Output starting with "w" gives "W", and output starting
							// with "3" gives "#".
							String pinyin = characterParser.getSelling(userName);
							pro.setPinyin(pinyin);
							String sortString = pinyin.substring(0, 1).toUpperCase();
							if (sortString.matches("[A-Z]")) {
								pro.setSortLetters(sortString.toUpperCase());
							} else {
								pro.setSortLetters("#");
							}
							SourceDateList.add(pro);
						}
						// Sorted with pinyinComparator, then the old cache is deleted. The new
						// list is saved only when non-empty, so an empty reply leaves no contact
						// cache.
						Collections.sort(SourceDateList, pinyinComparator);
						if (Util.webUtil.isExistDataCache(CommonData.SAVE_COMM_CONTACTS)) {
							Util.webUtil.deleteLocalObject(CommonData.SAVE_COMM_CONTACTS);
						}
						if (!SourceDateList.isEmpty()) {
							Util.webUtil.saveObject(SourceDateList,CommonData.SAVE_COMM_CONTACTS);
						}
						// Rebuilds AppContext's user map from the new data and refreshes the chat
						// list so conversations pick up names and heads.
						AppContext.getInstance().initHuanxinUserMap();
						if(newChatFragment!=null)newChatFragment.refresh();
						// The chat user name is the lower-cased MD5 of a fixed prefix plus the
						// login user id, and the password is the MD5 of a fixed string. These
						// values are the same on every call, which lets the conflict branch of
						// registerToHuanxin fall back to login.
						String loginUserId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
						String md5username = Util.md5("cootask_user"+loginUserId).toLowerCase();
						String huanxin_password = Util.md5("HUANXIN_PASSWORD");
						if(!isHuanxinUser){
							registerToHuanxin(md5username,huanxin_password);
						}else{
							loginToHuanxin(md5username,huanxin_password);
						}
					}
				} catch (JSONException e) {
					
				}
			} else {
				// A null result means the request itself failed.
				Toast.makeText(cta, "请求参数出错", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 连接监听listener
	 *
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Hides the chat fragment's error bar once the connection is back.
					if (newChatFragment!=null&&newChatFragment.errorItem!=null) {
						newChatFragment.errorItem.setVisibility(View.GONE);
					}
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			// The strings are read here before posting to the UI thread.
			final String st1 = getResources().getString(R.string.Less_than_chat_server_connection);
			final String st2 = getResources().getString(R.string.the_current_network);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// -1023 opens the account-removed dialog and -1014 the conflict dialog; any
					// other code shows the error bar with a message chosen by whether the device
					// has a network.
					if (error == -1023) {
						// 账号被移除
						showAccountRemovedDialog();
					} else if (error == -1014) {
						// 账号在其他设备登录
						showConflictDialog();
					} else {
						if (newChatFragment.errorItem!=null) {
							newChatFragment.errorItem.setVisibility(View.VISIBLE);
							if (NetUtils.hasNetwork(activity)){
								if (newChatFragment.errorText!=null) {
									newChatFragment.errorText.setText(st1);
								}
							}
							else{
								if (newChatFragment.errorText!=null) {
									newChatFragment.errorText.setText(st2);
								}
							}
						}
					}
				}

			});
		}

	}

	/**
	 * Reacts to group events from the SDK; invitations and declines are ignored, and the other
	 * events refresh the conversation list on the UI thread.
	 */
	private class MyGroupChangeListener implements GroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName, String inviter,
				String reason) {}

		@Override
		public void onInvitationAccpted(String groupId, String inviter, String reason) { }

		@Override
		public void onInvitationDeclined(String groupId, String invitee, String reason) { }

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			// Falls back to fetching the group from the server and storing it locally when it is
			// not known locally; a failed fetch leaves group null.
			EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
			if (group == null) {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
			
			// Collects the head ids of members found in Util.singleChatMap, each followed by a
			// comma, e.g. members with heads h1 and h2 give "h1,h2,".
			StringBuilder sb = new StringBuilder();
			if (group != null) {
				List<String> huanxinUserIdList = group.getMembers();
				for(String userId:huanxinUserIdList){
					if(Util.singleChatMap!=null){
						if(Util.singleChatMap.containsKey(userId)){
							ContactPeople cp = Util.singleChatMap.get(userId);
							sb.append(cp.getHeadId()).append(",");
						}
					}
				}
			}
			// Refreshes on the UI thread, creating the chat fragment if none is held; exceptions
			// are only logged.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(newChatFragment==null)
							newChatFragment = new NewChatAllHistoryFragment();
						newChatFragment.refresh();
					} catch (Exception e) {
						Log.e("###", "refresh exception " + e.getMessage());
					}
				}
			});
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			runOnUiThread(new Runnable() {
				public void run() {
					if(newChatFragment==null)
						newChatFragment = new NewChatAllHistoryFragment();
					newChatFragment.refresh();
				}
			});
		}

		@Override
		public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
			// user赋值了applyer的值，用来显示申请加入群聊的用户信息
			InviteMessage msg = new InviteMessage();
			// Wraps the join request in an InviteMessage with status BEAPPLYED, then triggers the
			// notifier and the list refresh.
			msg.setFrom(applyer);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
			notifyNewIviteMessage(msg);
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {
			// Creates a received text message in the group chat from the accepter, with a random
			// UUID as id, and saves it so the acceptance shows in that group's conversation.
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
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
				@Override
				public void run() {
					if(newChatFragment==null)
						newChatFragment = new NewChatAllHistoryFragment();
					newChatFragment.refresh();
				}
			});
		}
		
		@Override
		public void onApplicationDeclined(String groupId, String groupName, String decliner,
				String reason) { }
	}

	/**
	 * Turns off delete mode in both the adapter and the fragment flag; nothing happens before the
	 * fragment's adapter exists.
	 */
	public void hideApplicationDeleteIcon(){
		if(newApplicationFragment!=null&&newApplicationFragment.adapter!=null){
			newApplicationFragment.adapter.setShowDelete(false);
			newApplicationFragment.isShowDelete = false;
		}
	}
	
	/**
	 * 添加应用
	 *
	 */
	private class AddAppTask extends AsyncTask<Void, Void, String>{
		
		/**
		 * Comma-separated application ids sent as the "objectId" parameter.
		 */
		private String objectId;
		
		public AddAppTask(String objectId){
			this.objectId = objectId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params){
			try {
				// Uses the same Util.formatTimeString timestamp as the version check, but with a
				// lower-case MD5.
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server"+formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = null;
				paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SystemAppService");
				paramJson.put("service_Method", "add");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
				paramJson.put("objectId", objectId);
				JSONObject result = new JSONObject(ReqServer._postJson("http://www.appserver.example:12544", paramJson));
				// Both branches return the server's result string.
				if("0".equals(result.getString("result"))){
					return result.getString("result");
				}else{
					return result.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after an exception, so null means the request failed.
			return null;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// The result is checked, but neither branch does anything, so success and failure look
			// the same to the user.
			if(result!=null){
				if("0".equals(result)){
					
				}else{
					
				}
			}
		}
	}
}
