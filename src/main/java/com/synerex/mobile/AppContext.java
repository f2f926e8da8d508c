/*
 * Sets up process-wide state when the application starts: the map SDK, the chat helper, a push
 * callback, shared utility objects, a contact lookup map, preference files, sharing clients and
 * the image loader. onCreate first publishes this instance through static fields, then returns
 * early when the process name can't be resolved, so later globals are set only in processes that
 * pass that check. The class also keeps an ordered list of open activities that the login,
 * single-finish and exit paths act on, and gives lazy, cached access to the user name, a log DAO
 * and version details.
 */
package com.synerex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChatManager;
import com.synerex.mobile.db.HuanxinDbOpenHelper;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.util.WebUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application的全局变量
 */
public class AppContext extends Application {

    // 数据库工具类
    public static SQLiteDatabase db;

    /**
     * Set in onCreate and used as the context for preference and chat database lookups.
     */
    public static Context applicationContext;
    public static AppContext singleton;
    public static boolean isRefreshPositively = false;

    /**
     * Name of the private preference file opened into sharedPreferences.
     */
    public final String LOGIN_USER_INFORMATION = "USER_INFORMATION";
    public String LOGIN_USER_INTERNETID = "LOGIN_USER_INTERNETID";
    public String LOGIN_USER_INTERNETPASS = "LOGIN_USER_INTERNETPASS";
    public String LOGIN_USER_USERNAME = "LOGIN_USER_USERNAME";
    public String LOGIN_USER_ID = "LOGIN_USER_ID";
    public String LOGIN_USER_CATEGORY = "LOGIN_USER_CATEGORY";
    public String LOGIN_USER_REGIONNAME = "LOGIN_USER_REGIONNAME";
    public SharedPreferences sharedPreferences;
    /**
     * Opened on the AutoSign file; clearSignSharedPreferences empties it.
     */
    public SharedPreferences mshaPreferences;


    /** QQAuth对象 */
    public QQAuth mQQAuth;
    /** Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。 */
    public Tencent mTencent;

    // 微信
    public IWXAPI wxapi;

    public final String PREF_USERNAME = "username";
    private String userName = null;

    /**
     * 使用ImageLoader之前初始化
     */
    private void initImageLoader(Context context) {
        // Configures the shared loader with below-normal thread priority, MD5-named disk cache
        // files, one in-memory size per image, and newest requests served first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    public List<Activity> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<Activity> activityList) {
        this.activityList = activityList;
    }

    /**
     * True only when a running process has this pid and is named exactly after the package, so a
     * secondary process with a suffixed name returns false.
     */
    public boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am
                .getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the default preferences once and caches the result; while no name is stored it stays
     * null and is read again on the next call.
     */
    public String getUserName() {
        if (userName == null) {
            userName = PreferenceManager.getDefaultSharedPreferences(
                    applicationContext).getString(PREF_USERNAME, null);
        }
        return userName;
    }

    /**
     * 获取AppContext类对象
     */
    public static AppContext getInstance() {
        // onCreate normally sets singleton; if it is still null, one is built under a class lock
        // and checked again inside, so two threads can't both create it.
        if (singleton == null ) {
            synchronized (AppContext.class) {
                if (singleton == null){
                    singleton = new AppContext();
                }
            }
        }
        return singleton;
    }

    /**
     * A login activity goes to the front, and all other tracked activities are finished and
     * dropped; any other activity is appended.
     */
    public void addActivity(Activity activity) {
        activityList.iterator();
        if ("ui.LoginActivity".equals(activity.getLocalClassName())) {
            activityList.add(0, activity);
            finishSingleActivity();
        } else {
            activityList.add(activity);
        }
    }

    public void finishOneActivity(Activity activity) {
        activity.finish();
        removeActivity(activity);
    }

    /**
     * Rebuilds the chat lookup map from the cached contact list, keyed by the lower-case MD5 of a
     * fixed prefix plus the user id. The map is emptied first, so a missing or empty cache leaves
     * it empty.
     */
    public void initHuanxinUserMap(){
        if (Util.singleChatMap == null){
            Util.singleChatMap = new HashMap<String, ContactPeople>();
        }
        Util.singleChatMap.clear();
        if (!Util.webUtil.isExistDataCache(CommonData.SAVE_COMM_CONTACTS)) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<ContactPeople> cpList = (List<ContactPeople>) Util.webUtil
                .readObject(CommonData.SAVE_COMM_CONTACTS);
        if (cpList == null || cpList.isEmpty()) {
            return;
        }
        for (ContactPeople cp : cpList) {
            // Contacts with the same user id share one key, and the later one wins.
            String userid_md5 = Util.md5("cootask_user" + cp.getUserId()).toLowerCase();
            Util.singleChatMap.put(userid_md5, cp);

        }
    }

    private List<Activity> activityList = new LinkedList<Activity>();

    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

    public final String SharedPreferences_Content_Name = "AutoSign";
    public String SIGNSETTING = "SIGNSETTING";
    SharedPreferences.Editor editor;

    UserLogDao userLogDao = null;
    /**
     * Created lazily from the first context passed in; later contexts are ignored.
     */
    public UserLogDao getUserLogDao(Context context) {
        if (userLogDao==null) {
            userLogDao = new UserLogDao(context);
        }
        return userLogDao;
    }

    public void logout(){
        // 环信相关退出代码
        EMChatManager.getInstance().logout();
        // The chat database is closed after the chat logout.
        HuanxinDbOpenHelper.getInstance(applicationContext).closeDB();
    }

    /**
     * 退出系统
     */
    public void exit() {
        // Finishes each tracked activity without taking it out of the list.
        if (activityList == null || activityList.isEmpty()) {
            return;
        }
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    private void finishSingleActivity() {

        // Finishing and removing are done in two loops so that the list is not changed while it is
        // being finished. Removing by descending index keeps the remaining indexes valid, so every
        // entry after index 0 is removed.
        for (int i = 1; i < activityList.size(); i++) {
            Activity a = activityList.get(i);
            a.finish();
        }
        for (int i = activityList.size() - 1; i >= 1; i--) {
            Activity a = activityList.get(i);
            removeActivity(a);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    private boolean login = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // Published first, so getInstance and code that uses applicationContext see this instance
        // during the rest of setup.
        applicationContext = this;
        singleton = this;

        // 在使用SDK各组件之前初始化context信息
        SDKInitializer.initialize(this);

        // The lookup maps are created before the process-name check, so they exist in every
        // process.
        if (Util.singleChatMap == null) {
            Util.singleChatMap  = new HashMap<String ,ContactPeople>();
        }
        if (Util.groupNativeImageMap == null) {
            Util.groupNativeImageMap = new ConcurrentHashMap<>();
        }

        int pid = android.os.Process.myPid();
        // getAppName yields null for a process whose name isn't an installed package, because that
        // lookup throws and the exception is swallowed; such processes skip all later setup.
        String processAppName = getAppName(pid);
        // 取不到当前进程名时不做后续初始化
        if (processAppName == null ||processAppName.equals("")) {
            return;
        }
        hxSDKHelper.onInit(applicationContext);

        // The push notification callback is installed only in the main process and shows each
        // notification as it arrives.
        if (isMainProcess()) {
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {

                @Override
                public void handleNotify(XGNotifaction xGNotifaction) {
                    xGNotifaction.doNotify();
                }
            });

        }

        /**
         * 全局变量
         */
        Util.webUtil = new WebUtil(this);
        // Date formats shared through Util: compact day stamps and full timestamps.
        Util.sdf = new SimpleDateFormat("yyyyMMdd");
        Util.sdf_full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The contact map built below reads its cache through Util.webUtil, so it has to stay
        // after that assignment.
        Util.monitorMsgThreadRunning = false;
        /**
         * 初始化环信用户与联系人的映射
         */
        initHuanxinUserMap();
        sharedPreferences = getSharedPreferences(LOGIN_USER_INFORMATION,
                Activity.MODE_PRIVATE);
        mshaPreferences = getSharedPreferences(SharedPreferences_Content_Name,
                Activity.MODE_PRIVATE);
        /**
         * 分享
         */
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// 将应用的appId注册到微信
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

        // 初始化ImageLoader
        initImageLoader(getApplicationContext());

    }

    /**
     * 清除签到SharedPreferences的值
     */
    public void clearSignSharedPreferences() {
        // Removes every key in the AutoSign file; commit writes synchronously and its result is
        // ignored.
        editor = mshaPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 退出提示框
     *
     * @param activity
     */
    public void showExitDialog(final Activity activity) {
        // Confirming calls exit; cancelling only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定退出云桥？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppContext.this.exit();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * Looks up the hard-coded package name rather than getPackageName, and returns null when that
     * package isn't found.
     */
    public String getVer() {
        PackageManager pm = null;
        String pName = "com.synerex.mobile";
        String ver = null;
        pm = this.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(pName,
                    PackageManager.GET_CONFIGURATIONS);
            ver = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    "com.synerex.mobile", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Null is ignored, and the cached name changes only when the commit succeeds, so the cache
     * always matches what was written.
     */
    public void setUserName(String username) {
        if (username != null) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(applicationContext);
            if (prefs.edit().putString(PREF_USERNAME, username).commit()) {
                userName = username;
            }

        }
    }
    /**
     * Returns the name of the running process with the given pid, but only once that name resolves
     * as an application package; any exception there is swallowed and the search goes on, ending
     * in null.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));

                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }
}
