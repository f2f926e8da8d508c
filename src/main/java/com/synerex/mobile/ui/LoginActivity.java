/*
 * Runs the sign-in screen: an account and password form, QQ and WeChat buttons, and a drop-down of
 * recently used accounts kept in shared preferences. Password and QQ sign-ins both build a signed
 * JSON request and pass it to loginJson. loginJson posts the request on a worker thread, stores
 * the returned profile as a ContactPeople in the local object cache, and reports the outcome to
 * loginHandler as a message code. The handler runs on the main thread, closes the wait dialog, and
 * then either re-enables the button or saves the credentials and opens the next screen. The fields
 * openId, cpUser, regionId and isHuanxinUser carry state between these steps; a non-null openId
 * marks a third-party sign-in and is cleared once that sign-in succeeds.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.HanziToPinyin;
import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.User;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.fragments.FragmentChangeActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.RandomGUID;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preference editors here are often created in one place and committed in another, such as the
 * editor field made in onCreate and committed in handleUserInformation, which is what this lint
 * suppression allows.
 */
@SuppressLint("CommitPrefEdits")
public class LoginActivity extends Activity {

	private EditText userNameTv;
	private EditText passwdTv;
	private WaitDialog loadLoginpd;  // 登录的对话框
	private TextView gotoregisterView;
	private TextView forgetpass_tv;
	private Button button_login;
	/**
	 * Holds the trimmed account typed in the form, or the QQ openid after QQ authorization;
	 * saveLoginUserInformation persists it.
	 */
	private String internetId;
	private String internetPass;
	/**
	 * These profile values are filled from the server reply in loginJson and later read by the
	 * save methods and the navigation logic.
	 */
	private String loginUsername;
	private String loginUserId;
	private String category;
	private String regionName;
	private String regionId;
	private ImageView qq_login;
	private ImageView wechat_login;
	/**
	 * Set to non-null only between a QQ authorization and a successful login; case 2 of
	 * loginHandler resets it to null.
	 */
	private String openId;
	private UserInfo mInfo;
	/**
	 * Only read here, as a fallback source of openId in updateNetUserInfo.
	 */
	private	ContactPeople cp_netUser;
	/**
	 * Built from the server reply on a successful login, before message 2 is sent, so the handler
	 * can read its validation status.
	 */
	private ContactPeople cpUser;
	private ScaleAnimation scaleAnimation;
	private ScaleAnimation disScaleAnimation;
	private Animation more_RotateAnimation;
	private Animation up_RotateAnimation;
	private LinearLayout phoneno_ll;
	private ImageView close_pushbanner;
	private ImageView cootask_login_up;
	/**
	 * Recent-accounts store: "count", keys "USER0" to "USER{count-1}" with USER0 the most recent,
	 * and each account name mapped to its password.
	 */
	private SharedPreferences sharedP;
	private ListView listView;
	private PopupWindow popupWindow;
	private Myadapter myadapter;  //存储多用户
	private final String LOGIN_USERS_INFO = "LOGIN_USERS_INFOMATION";
	private SharedPreferences.Editor editor;
	/**
	 * Cap on the recent-accounts list that handleUserInformation enforces when it rewrites the
	 * USER keys.
	 */
	private final int MAX_USER_COUNT = 5;		//最近使用用户的最大用户数
	/**
	 * In-memory mirror of the USER keys in stored order; fill_list loads it once, and
	 * handleUserInformation and the adapter edit it.
	 */
	private List<String> listnum = new ArrayList<String>();
	/**
	 * Becomes true when the server reply carries a non-empty imNum, and is passed on as an Intent
	 * extra to whichever screen opens next.
	 */
	private boolean isHuanxinUser = false;
	UserLogDao userLogDao;
	UserLog userLog=null;
	AppContext cta;
	
	/**
	 * save the login user's informaion,the account and password (当前登录账号信息在本地保存)
	 */
	private void saveLoginUserInformation(){
		//save login user's information for auto filling
		//保存文件，键值成对使用
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
		// cta.sharedPreferences is rebound to USER_INFORMATION just above, so this write always
		// lands in that file; the password is written only when non-empty, so a blank value never
		// replaces a stored one.
		SharedPreferences.Editor editor = cta.sharedPreferences.edit();
		editor.putString(cta.LOGIN_USER_INTERNETID, internetId);
		if(!TextUtils.isEmpty(internetPass)){
			editor.putString(cta.LOGIN_USER_INTERNETPASS, internetPass);
		}
		editor.commit();
	}
	
	/**
	 * save user public information.
	 */
	private void saveLoginUserCommonInformation(){
		// Writes through whatever file cta.sharedPreferences points at; findUserInformation binds
		// it to USER_INFORMATION in onCreate, so it must have run first. An empty category leaves
		// any stored category in place.
		SharedPreferences.Editor editor = cta.sharedPreferences.edit();
		editor.putString(cta.LOGIN_USER_USERNAME, loginUsername);
		editor.putString(cta.LOGIN_USER_ID, loginUserId);
		if(!TextUtils.isEmpty(category)){
			editor.putString(cta.LOGIN_USER_CATEGORY, category);
		}
		editor.commit();
	}
	
	/*
	 * find the login user's inforrmation(当前登录的情况（账号和密码）在登录界面显示)
	 */
	private void findUserInformation(){
		// Prefills the form from the last saved sign-in; a blank or whitespace-only stored value
		// leaves its field empty, and setSelection puts the cursor after the restored text.
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
		internetId = cta.sharedPreferences.getString(cta.LOGIN_USER_INTERNETID, "");
		internetPass = cta.sharedPreferences.getString(cta.LOGIN_USER_INTERNETPASS, "");
		if(!"".equals(internetId.trim())){
			userNameTv.setText(internetId);
			userNameTv.setSelection(internetId.length());
		}
		if(!"".equals(internetPass.trim())){
			passwdTv.setText(internetPass);
			passwdTv.setSelection(internetPass.length());
		}
	}
	
	 @Override  
	    public void onStop() {  
	        super.onStop(); 
	    }
	 
	 @Override  
	    public void onStart() {  
	        super.onStart(); 
	    }
	 
	/*
	 * 
	 * 在登录的时候，QQ登录后获取QQ用户信息
	 * 
	 */
	private void updateNetUserInfo() {
		// Does nothing without a valid QQ session. Otherwise it requests the QQ profile, and the
		// reply is handled on a new thread that calls loginJson, which starts its own thread for
		// the post.
		if (cta.mQQAuth != null && cta.mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					new Thread() {
						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							// A reply without figureurl is treated as having no profile, and no
							// login request is sent.
							if (json.has("figureurl")) {
								String urlHeadQQ = null;
								String gender = "0";  //男
								try {
									urlHeadQQ = json.getString("figureurl_qq_2");   //获取QQ用户大头像
									loginUsername = json.getString("nickname");
									// Maps the profile gender to the server code: "男" gives "0",
									// and any other value gives "1".
									if(json.getString("gender").equals("男")){
										gender = "0";
									}else{
										gender = "1";
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								//检查网络
								if (NetUtils.hasNetwork(LoginActivity.this)) {
									String formatTimestamp = Util.formatTimeString();
									String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
									// The sign is Base64 of the upper-cased Util.md5 of "server"
									// plus the timestamp string, and that same string is sent
									// Base64-encoded as timestamp, so both fields must come from
									// one formatTimestamp value.
									String sign_start = "server" + formatTimestamp;
									String signMd5 = Util.md5(sign_start).toUpperCase();
									String signBase64 = Base64Utils.encode(signMd5.getBytes());
									//封装json
									JSONObject paramJson = new JSONObject();
									try{
										paramJson.put("timestamp", formatTimestamp_base64);
										paramJson.put("sign", signBase64);
										paramJson.put("service_Type", "ThrloginService");
										paramJson.put("service_Method", "thrLogin");
										// When the authorization callback left openId unset, the
										// openId of cp_netUser is used if that object exists.
										if(openId == null &&
												cp_netUser !=null){
											openId = cp_netUser.getOpenId();
										}
										paramJson.put("openId", openId);
										paramJson.put("type", "1");
										paramJson.put("username", loginUsername);
										paramJson.put("gender", gender);
										// Removes every backslash from the avatar URL before it is
										// sent.
										urlHeadQQ = urlHeadQQ.replaceAll("\\\\", "");
										paramJson.put("url", urlHeadQQ);
										loginJson(paramJson);
									}catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}

					}.start();
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, cta.mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);  //获取QQ用户信息
		}
	}
	
	/*
	 * QQ登录
	 */
	private void onQQLogin() {
		//统计用户登录按钮
		userLog = new UserLog("100007","QQ账号登录按钮","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
		// Every press is logged first. Without a session it starts QQ authorization with scope
		// "all"; BaseUiListener then stores the openid, and the overridden doComplete fetches the
		// profile and logs in.
		userLogDao.saveUserLog(userLog);	
		if(!cta.mQQAuth.isSessionValid()){	
			IUiListener listener = new BaseUiListener() {  //没有登录过,就去登录
				@Override
				protected void doComplete(JSONObject values) {
						updateNetUserInfo(); 
				}
			};
			cta.mTencent.login(this, "all", listener);
		}else{
			 // With a session already valid, no request is sent. On first app launch with no
			 // regionId known yet, NewLoginindexActivity opens and this screen stays open.
			 if(Util.isAppFirstLogin(this)&&TextUtils.isEmpty(regionId)){
				 Intent intent = new Intent(this, NewLoginindexActivity.class);
				 intent.putExtra("isHuanxinUser", isHuanxinUser);
				 startActivity(intent);
             }else{
         		Intent intent = new Intent();
         		// Validation status "2" leads to MainActivity; a null cpUser or any other status
         		// leads to FragmentChangeActivity.
         		if(cpUser != null && cpUser.getValidationStatus() != null && cpUser.getValidationStatus().equals("2")){
         			intent.setClass(LoginActivity.this, MainActivity.class);
         		}else{
         			intent.setClass(LoginActivity.this, FragmentChangeActivity.class);
         		}
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		intent.putExtra("isHuanxinUser", isHuanxinUser);
        		startActivity(intent);
        		finish();
             }
		}
	}
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		cta = (AppContext)this.getApplicationContext();
		userLogDao = cta.getUserLogDao(this);
		button_login = (Button) findViewById(R.id.login);
		qq_login = (ImageView)findViewById(R.id.qqlogin); 
		wechat_login = (ImageView) findViewById(R.id.wechatlogin);
		userNameTv = (EditText) findViewById(R.id.phoneno);
		passwdTv = (EditText) findViewById(R.id.password);
		gotoregisterView = (TextView) findViewById(R.id.gotoregister);
		forgetpass_tv = (TextView)findViewById(R.id.forgetpass);
		//点击忘记密码
		forgetpass_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//统计用户登录按钮
				userLog = new UserLog("100008","忘记密码","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				// Input that passes Util.isEmail opens the email reset screen; anything else,
				// including an empty field, opens the mobile reset screen.
				internetId = userNameTv.getText().toString().trim();
				if (internetId != null && !internetId.equals("")){
					if(Util.isEmail(internetId)){
						Intent intent = new Intent(LoginActivity.this,EmailforgetPassActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else {
						Intent intent = new Intent(LoginActivity.this,MobileforgetPassActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else {
					Intent intent = new Intent(LoginActivity.this,MobileforgetPassActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		//点击还没有账号
		gotoregisterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//统计用户登录按钮
				userLog = new UserLog("100009","还没有账号","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(LoginActivity.this,MobileUserRegister.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// Runs after the form views are looked up, since it writes into them.
		findUserInformation();
		//QQ登录按钮
		qq_login.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				onQQLogin();
			}
		});
		//微信登录按钮
		wechat_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//统计用户登录按钮
				userLog = new UserLog("100006","微信账号登录按钮","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				 // Sends a WeChat authorization request with this scope and state, then closes the
				 // sign-in screen at once.
				 SendAuth.Req req = new SendAuth.Req();
		         req.scope = "snsapi_userinfo";
		         req.state = "wechat_cootask";
		         cta.wxapi.sendReq(req);
		         finish();
			}
		});
		//点击登录按钮
		button_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// The account type sent is "1" when the input passes Util.isMobileNO, and "2" for
				// any other account.
				String type = "2";
				internetId = userNameTv.getText().toString().trim();
				if(Util.isMobileNO(internetId)){
					type = "1";
				}
				internetPass = passwdTv.getText().toString().trim();
				// Both values are checked after trimming, so whitespace-only input counts as
				// empty.
				if (internetId.equals("") || internetPass.equals("")) {
					new AlertDialog.Builder(LoginActivity.this)
							.setMessage("用户名或密码不能为空")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
					return;
				} else {
					if (NetUtils.hasNetwork(LoginActivity.this)) {
						// The button stays disabled while the request is in flight; each
						// loginHandler outcome re-enables it.
						button_login.setEnabled(false);
						//显示登录对话框
						if(loadLoginpd == null){
							loadLoginpd = new WaitDialog(LoginActivity.this);
							loadLoginpd.setText("正在登录...");
						}
						loadLoginpd.show();
						// 检查账号密码
						
						TelephonyManager tm=( TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						// When the telephony device id is null or blank, a random GUID is sent as
						// the device token instead.
						String deviceToken=tm.getDeviceId();//获取设备ID号
						if(deviceToken==null||deviceToken.trim().equals("")){
							deviceToken = RandomGUID.GUID();
						}
						String formatTimestamp = Util.formatTimeString();
						String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
						String sign_start = "server" + formatTimestamp;
						String signMd5 = Util.md5(sign_start).toUpperCase();
						String signBase64 = Base64Utils.encode(signMd5.getBytes());
						JSONObject paramJson = new JSONObject();
						try{
							paramJson.put("timestamp", formatTimestamp_base64);
							paramJson.put("sign", signBase64);
							paramJson.put("service_Type", "UserService");
							paramJson.put("service_Method", "login");
							paramJson.put("account", internetId);
							paramJson.put("password", passwdTv.getText().toString().trim());
							paramJson.put("deviceToken", deviceToken);
							paramJson.put("deviceType", "4");
							paramJson.put("type", type);
							paramJson.put("channel","1");
							// loginJson returns immediately; the result arrives later as a
							// loginHandler message.
							loginJson(paramJson);
						}catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						new AlertDialog.Builder(LoginActivity.this)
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
						button_login.setEnabled(true);
					}

				}

			}

		});
		 // The recent-accounts store and its editor must exist before findView, which fills the
		 // list and builds the adapter that uses them.
		 sharedP = getSharedPreferences(LOGIN_USERS_INFO, LoginActivity.this.MODE_PRIVATE);
		 editor = sharedP.edit();
		 findView();
		 initAnimation();
		
		 AppContext. getInstance().exit();
	}

	private void initAnimation(){
		//点击删除文本框内容动画
		scaleAnimation= new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// The clear button pops in by scaling from nothing to full size around its centre over 50
		// ms; disScaleAnimation does the reverse.
		scaleAnimation.setDuration(50);
		
		disScaleAnimation = new ScaleAnimation(1f, 0.0f,1f,  0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		disScaleAnimation.setDuration(50);
		
		//点击向上三角按钮
		more_RotateAnimation = new RotateAnimation(0f, 180f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		more_RotateAnimation.setDuration(100);
		more_RotateAnimation.setFillAfter(true);
		
		//点击向下三角按钮
		up_RotateAnimation = new RotateAnimation(180f, 0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		up_RotateAnimation.setDuration(100);
		more_RotateAnimation.setFillAfter(true);
	}
	
	private void findView(){
		 phoneno_ll = (LinearLayout) findViewById(R.id.phoneno_ll);
		 close_pushbanner = (ImageView) findViewById(R.id.close_pushbanner);
		 cootask_login_up = (ImageView) findViewById(R.id.cootask_login_up);
		 //点击删除钮清空账号和密码
		 close_pushbanner.setOnClickListener(new View.OnClickListener(){  
			@Override
			public void onClick(View paramView) {  
				userNameTv.setText("");
				passwdTv.setText("");
			}  		 
		 });
		 //点击向上三角钮并设置动画
		 cootask_login_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Toggles the recent-accounts list, and turns the arrow to match its state.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
					cootask_login_up.clearAnimation();       //清除动画，，否则图片位置不更新
					cootask_login_up.startAnimation(up_RotateAnimation);
				}else{
					cootask_login_up.clearAnimation(); 
					cootask_login_up.startAnimation(more_RotateAnimation);
					// The width given at construction in onCreate is read before layout, so the
					// popup takes the current width of the account row each time it opens.
					popupWindow.setWidth(phoneno_ll.getWidth());
					popupWindow.showAsDropDown(userNameTv);
				}
			}
		});
		 //点击登录号码框并设置删除钮的动画
		 userNameTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//统计用户点击登录账号输入框
				userLog = new UserLog("100001","登录账号输入","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				if(hasFocus){
					if(close_pushbanner.getVisibility() == View.GONE){
						close_pushbanner.setVisibility(View.VISIBLE);
						 close_pushbanner.startAnimation(scaleAnimation);
					}
				}else{
					if(close_pushbanner.getVisibility() == View.VISIBLE){
						close_pushbanner.startAnimation(disScaleAnimation);
						close_pushbanner.setVisibility(View.GONE);
					}
				}
			}
		});
		//点击登录密码框
		passwdTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//统计用户点击登录密码输入框
				userLog = new UserLog("100002","登录密码输入","0","0",DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				
			}
		});
		//给用户Tv设置监听,当输入框中的字符改变
		userNameTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear button while the account field has text and hides it when empty,
				// without animation.
				if (userNameTv.getText().toString().length() > 0) {
					if (close_pushbanner.getVisibility() == View.GONE) {
						close_pushbanner.setVisibility(View.VISIBLE);
					}
				} else {
					if (close_pushbanner.getVisibility() == View.VISIBLE) {
						close_pushbanner.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});  
		//设置登录框的PopWindow
		View view = LoginActivity.this.getLayoutInflater().inflate(R.layout.login_pop_listview, null);
		listView = (ListView) view.findViewById(R.id.popupwindow_list);
		// The list must be filled before the adapter is attached, because the adapter reads
		// listnum directly.
		fill_list();//填充ListView
		myadapter = new Myadapter();
		listView.setAdapter(myadapter);
		popupWindow = new PopupWindow(view, phoneno_ll.getWidth()+1, ViewGroup.LayoutParams.WRAP_CONTENT);  
		popupWindow.setBackgroundDrawable(new ColorDrawable(R.color.transparent));  //设置背景,否则无法关闭PopupWindow
	}
	
	private void fill_list() {
		sharedP = getSharedPreferences(LOGIN_USERS_INFO, LoginActivity.this.MODE_PRIVATE);
		// A missing count gives 0, so a fresh install shows an empty list; null entries are
		// skipped, so listnum can hold fewer than count items.
		int c = sharedP.getInt("count", 0);
		for (int i = 0; i < c; i++) {
			String str = sharedP.getString("USER" + i, null);
			if (str != null) {
				listnum.add(str);
			}
		}

	}
	
	private void deleteUserRelatedData() {
		// Removes the cached profile, dynamic and contacts objects before each login, so a new
		// sign-in starts without the previous account's data; loginJson then saves the new profile
		// under SAVE_LOGIN_USER_DATA.
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
			Util.webUtil.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
		}
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_NEW_DYNAMIC)){
			Util.webUtil.deleteLocalObject(CommonData.SAVE_NEW_DYNAMIC);
		}
		if(Util.webUtil.isExistDataCache(CommonData.SAVE_COMM_CONTACTS)){
			Util.webUtil.deleteLocalObject(CommonData.SAVE_COMM_CONTACTS);
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views.
	 */
	Handler loginHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The wait dialog is closed first, for every outcome.
			if(loadLoginpd != null){
				loadLoginpd.close();
			}
			// Message codes from loginJson: 0 no reply or a bad reply, 1 wrong credentials, 2
			// success, 3 unregistered, 22 expired company service, 28 inactive account.
			switch (msg.what) {
			case 0:
				// Skips UI work when the activity is already finishing.
				if (!isFinishing()) {
					button_login.setEnabled(true);
					new AlertDialog.Builder(LoginActivity.this)
						.setMessage("暂时连接不到服务器，请稍后登录!")
						.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
				}
				break;
			case 1:
				if (!isFinishing()) {
					button_login.setEnabled(true);
					Toast.makeText(LoginActivity.this, "用户名或密码错误!", Toast.LENGTH_SHORT).show();
				}
				break;
			//企业服务过期  
			case 22:
				if (!isFinishing()) {
					button_login.setEnabled(true);
					new AlertDialog.Builder(LoginActivity.this)
						.setMessage("企业服务有效期已到期!")
						.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
				}
				break;
			case 2: {
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					// handleUserInformation must run before saveLoginUserInformation, because it
					// compares the typed name with the previously stored account, which the save
					// then overwrites.
					if(openId == null){
						handleUserInformation();      //如果是微信或者QQ登录，就不存账号和密码
					}
					saveLoginUserCommonInformation();	//存储common信息
					saveLoginUserInformation();     //存储账号和密码
					openId = null;
					 if(Util.isAppFirstLogin(LoginActivity.this)&&TextUtils.isEmpty(regionId)){
						 Intent intent = new Intent(LoginActivity.this, NewLoginindexActivity.class);
						 intent.putExtra("isHuanxinUser", isHuanxinUser);
						 startActivity(intent);
						 button_login.setEnabled(true);
						 finish();
                     }else{
                 		Intent intent = new Intent();  
                 		// cpUser was built in loginJson before message 2 was sent, so it is set on
                 		// this path.
                 		if(cpUser.getValidationStatus() != null && cpUser.getValidationStatus().equals("2")){
                 			intent.setClass(LoginActivity.this, MainActivity.class);
                 		}else{
                 			intent.setClass(LoginActivity.this, FragmentChangeActivity.class);
                 		}
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		intent.putExtra("isHuanxinUser", isHuanxinUser);
                		startActivity(intent);
                		button_login.setEnabled(true);
                		finish();
                     }
					 }
				break;
			case 3:
				if (!isFinishing()) {
					Toast.makeText(LoginActivity.this, "该用户未注册!", Toast.LENGTH_SHORT).show();
					button_login.setEnabled(true);
					// An unregistered account clears both fields.
					userNameTv.setText("");
					passwdTv.setText("");
				}
				break;
			case 28:
				if (!isFinishing()) {
					button_login.setEnabled(true);
					Toast.makeText(LoginActivity.this, "该用户未激活!", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	private void loginJson(final JSONObject paraJson){
		new Thread(new Runnable(){
			@Override
			public void run() { 
				//在登录的时候，删除数据
				deleteUserRelatedData();
				try {
					JSONObject reJson = new JSONObject(ReqServer._postJson("http://www.login-server.example:12544", paraJson));
					// Result codes map to handler messages: "0" gives 2, "2" gives 3, "9" gives
					// 28, "22" gives 22, and any other code gives 1. For example, a reply with
					// result "9" shows the not-activated toast.
					if(reJson.getString("result").equals("0")){  //登录成功
						cta = (AppContext)getApplicationContext();
						cta.getSharedPreferences("USER_INFORMATION", MODE_PRIVATE).edit().clear();
						cpUser = new ContactPeople();
						// These getString calls throw when a key is missing, which sends the whole
						// login to message 0.
						loginUsername = reJson.getString("username");
						loginUserId = reJson.getString("id");
						category = reJson.getString("category");
						regionName = reJson.getString("regionName");
						regionId = reJson.getString("regionId");
						String imNum = reJson.getString("imNum");
						cpUser.setHeadId(reJson.getString("headId"));
						cpUser.setUserName(loginUsername);
						cpUser.setUserId(loginUserId);
						cpUser.setCompanyId(reJson.getString("companyId"));
						cpUser.setCompanyName(reJson.getString("companyName"));
						cpUser.setDepartId(reJson.getString("departmentId"));
						cpUser.setDepartmentName(reJson.getString("departmentName"));
						cpUser.setRegionId(regionId);
						cpUser.setRegionName(regionName);
						cpUser.setCategory(category);
						// The audit fields are optional; a missing key only skips the rest of this
						// block and the login continues.
						try{
							String auditId = reJson.getString("auditId");
							if(!TextUtils.isEmpty(auditId)){
								cpUser.setAuditId(reJson.getString("auditId"));
								cpUser.setAuditName(reJson.getString("auditName"));
								cpUser.setAuditHeadId(reJson.getString("auditHeadId"));
								cpUser.setAuditMobile(reJson.getString("auditMobile"));
								cpUser.setAuditEmail(reJson.getString("auditEmail"));
								cpUser.setAuditDept(reJson.getString("auditDept"));
								cpUser.setAuditPos(reJson.getString("auditPos"));
							}
						}catch(JSONException e){
						}
						// Status, end time and limit number are optional in the same way; the
						// status stored here decides the screen chosen after login.
						try{
							String status = reJson.getString("status");
							if(!TextUtils.isEmpty(status)){
								cpUser.setValidationStatus(status);
								String end_time = reJson.getString("endTime");
								String num = reJson.getString("num");
								cpUser.setEndTime(end_time);
								cpUser.setLimitNum(num);
							}
						}catch(JSONException e){
						}
						if(!TextUtils.isEmpty(imNum)){
							cpUser.setImGroupId(imNum);
							isHuanxinUser = true;
						}
						if(openId!=null){
							cpUser.setOpenId(openId);
						}
						// The profile is cached before message 2 is sent, so the next screen can
						// load it.
						Util.webUtil.saveObject(cpUser, CommonData.SAVE_LOGIN_USER_DATA);
						//统计用户登录按钮
						userLog = new UserLog("100005","登录按钮",cpUser.getUserId(),cpUser.getUserName(),DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(),"1",null,null,"4");
						userLogDao.saveUserLog(userLog);
						loginHandler.sendMessage(loginHandler.obtainMessage(2, reJson));
					} else if(reJson.getString("result").equals("2")){
						loginHandler.sendMessage(loginHandler.obtainMessage(3, reJson));
					} else if(reJson.getString("result").equals("9")){
						loginHandler.sendMessage(loginHandler.obtainMessage(28, reJson));
					} else if(reJson.getString("result").equals("22")){
						loginHandler.sendMessage(loginHandler.obtainMessage(22, reJson));
					}else{
						loginHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					loginHandler.sendEmptyMessage(0);
				}	
			}
	    }).start();
	}

	
	private void handleUserInformation() {
		String username;
		// Only used for password logins. It compares the typed account with the last stored
		// account id; if they match, the recent list is left as it is.
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
		username = cta.sharedPreferences.getString(cta.LOGIN_USER_INTERNETID,"");
		if (username == null) {
			editor.putString("USER0", userNameTv.getText().toString().trim());//将用户名存入
			editor.putString(userNameTv.getText().toString().trim(), passwdTv.getText().toString().trim());  //将密码存入,与用户名对应
			editor.putInt("count", 1);
			editor.commit();
		} else if(!userNameTv.getText().toString().equals(username)){
			// Drops the account from listnum if it is already there, so it is not listed twice
			// when re-added as USER0.
			for (String str : listnum) {
				if (str.equals(userNameTv.getText().toString())) {
					listnum.remove(str);
					break;
				}
			}
			// 做只保留最近登录用户的最大数
			if (sharedP != null) {
				// When the list is full, USER1 to USER{size-1} are rewritten from the first size-1
				// entries and the last entry's password key is removed. For example, with
				// [a,b,c,d,e] and new account f: USER1=a to USER4=d, e is dropped, and count stays
				// 5.
				if (sharedP.getInt("count", 0) == MAX_USER_COUNT) {
					for (int i = 1; i <= listnum.size() - 1; i++) {
						editor.putString("USER" + i, listnum.get(i - 1));
					}
					editor.remove(listnum.get(listnum.size() - 1));
					editor.putInt("count", MAX_USER_COUNT);
				} else {
					// Otherwise every entry shifts down one slot. For example, with count 3, list
					// [a,b,c] and login b: the list becomes [a,c], so USER1=a, USER2=c, count=3,
					// and USER0=b below.
					for (int i = 1; i <= listnum.size() && listnum.size() != 0; i++) {
						editor.putString("USER" + i, listnum.get(i - 1));
					}
					editor.putInt("count", listnum.size() + 1);
				}
				// The account just used always becomes USER0, stored with its password under its
				// own name.
				editor.putString("USER0",userNameTv.getText().toString().trim());
				editor.putString(userNameTv.getText().toString().trim(), passwdTv.getText().toString().trim());
				editor.commit();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn;
		// Back closes this screen and consumes the key; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			rtn = true;
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}
  	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
        super.onPause();
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops running animations and drops references to them as the activity is destroyed.
        close_pushbanner.clearAnimation();
        scaleAnimation = null;
        disScaleAnimation = null;
        cootask_login_up.clearAnimation();
        more_RotateAnimation = null;
        up_RotateAnimation = null;        
    }
	
    protected void setUserHearder(String username, User user) {
        // Uses the nickname, or the username when the nickname is empty; the chosen name must be
        // non-empty, since charAt(0) is read.
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        // The "item_new_friends" entry gets an empty header; a name starting with a digit, such as
        // "9lives", gets "#".
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            // Otherwise the header is the upper-cased first letter of HanziToPinyin's conversion
            // of the first character; any result outside a to z is replaced by "#".
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
                    .toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }
    
	/*
	 * 
	 * QQ登录后调用的方法
	 * 
	 */
 	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// Stores the QQ openid as both openId and internetId, then passes the response to
			// doComplete, which subclasses override.
			JSONObject obj = (JSONObject) response;
			try {
				openId = obj.getString("openid");
				internetId = openId;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Toast.makeText(LoginActivity.this, "QQ登录成功 ", Toast.LENGTH_LONG )
							.show();
			doComplete((JSONObject) response);
		}
		protected void doComplete(JSONObject values) {
		}
		@Override
		public void onError(UiError e) {
		}
		@Override
		public void onCancel() {
		
		}
	}
	/**
	 * 用Popwindow的listView显示的各个视图
	 */
	class Myadapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Backed directly by listnum, so any change to listnum needs notifyDataSetChanged.
			return listnum.size();
		}
		@Override
		public Object getItem(int position) {
			return listnum.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {           
			View view = LoginActivity.this.getLayoutInflater().inflate(R.layout.login_list_item, null);		
			// The row position is stored as a tag on the row and on its clear button, and the
			// click handlers read it back.
			view.setTag(position);//将ID传递给点击按钮
			TextView text;
			text = (TextView) view.findViewById(R.id.text);
			text.setText(listnum.get(position));
			final ImageView clear = (ImageView)view.findViewById(R.id.item_image_clear);
			clear.setTag(position);
			clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the USER key at this position and the account's password, and
					// decrements count (default 1); the other USER keys keep their numbers.
					int positions = Integer.parseInt(v.getTag().toString());
					if(listnum.size()<=0){
						userNameTv.setText("");
						userNameTv.setText("");	
					}else{
						editor.remove("USER"+positions);//找到指定删除用户
						editor.remove(listnum.get(positions));
						int c = sharedP.getInt("count", 1)-1;  //获取用户数
						editor.putInt("count", c);      //将用户数保存起来	
						editor.commit();
					}
					// Removes the account from the in-memory list and refreshes the popup.
					String s = listnum.remove(positions);   //先把点中的值移除列表中
					myadapter.notifyDataSetChanged();     //Listview有增加更新

				}
				
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting a row fills the account and its saved password (empty if none),
					// turns the arrow back, and closes the popup.
					int positons = Integer.parseInt(v.getTag().toString());
					userNameTv.setText(listnum.get(positons));
					passwdTv.setText(sharedP.getString(listnum.get(positons), ""));
					cootask_login_up.clearAnimation();
					cootask_login_up.startAnimation(up_RotateAnimation);
					popupWindow.dismiss();
				}
			});
			return view;
		}

	}
}
