/*
 * Turns the result of a WeChat authorization into a login against the app's own server. onCreate
 * and onNewIntent hand the incoming intent to the shared WeChat API object, which calls back
 * onResp; a successful SendAuth response passes its code to wxLogin, which on a worker thread
 * trades it for an access token, fetches the profile and hands it to netWeChatLogin. That method
 * builds a signed request that loginJson posts, then fills cpUser from the reply and reports the
 * outcome to loginHandler as a message code. On the main thread the handler shows feedback, saves
 * the session and a user log on success, starts the next screen and finishes the activity, except
 * after codes 0 and 22, whose dialogs finish it when dismissed. The profile and login fields are
 * written on worker threads and read later by the handler.
 */
package com.synerex.mobile.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.MainActivity;
import com.synerex.mobile.ui.NewLoginindexActivity;
import com.synerex.mobile.ui.fragments.FragmentChangeActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Application object holding the shared wxapi instance and the preferences the session is
	 * saved to.
	 */
	AppContext cta;
	/**
	 * Built only when the server answers result 0; the success branch of loginHandler reads it.
	 */
	private ContactPeople cpUser;

	private String category; // 类别

	private String loginUserId; // 用户ID
	private String internetId; // 登录名，
	private String internetPass; // 登录密码，
	private String loginUsername;
	/**
	 * Holds the WeChat unionid rather than the openid from the token reply, and is cleared after a
	 * successful login.
	 */
	private String openId;

	UserLogDao userLogDao; // 用户操作日志
	private String regionId; // 地区ID
	private String regionName; // 地区名称
	/**
	 * Set true when the login reply carries a non-empty imNum, then passed to the next screen as
	 * an extra.
	 */
	private boolean isHuanxinUser = false;// 是否注册过环信

	UserLog userLog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		userLogDao = cta.getUserLogDao(this);

		// The API object lives on the application, so it is created once and reused each time this
		// activity is launched.
		if (cta.wxapi == null) {
			cta.wxapi = WXAPIFactory.createWXAPI(this,
					"YOUR_WECHAT_APP_ID", false);
		}
		// Dispatches the WeChat intent to onReq or onResp on this activity.
		cta.wxapi.handleIntent(getIntent(), this);
	}

	/**
	 * Builds the OAuth exchange URL that trades the authorization code from onResp for an access
	 * token and openid.
	 */
	private String getwxtokenUrl(String token) {
		StringBuilder url = new StringBuilder();
		url.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
		url.append("appid=" + "YOUR_WECHAT_APP_ID");
		url.append("&secret=" + "YOUR_WECHAT_APP_SECRET");
		url.append("&code=" + token);
		url.append("&grant_type=authorization_code");
		return url.toString();
	}

	private String getwxuserUrl(String accesstoken, String openid) {
		StringBuilder url = new StringBuilder();
		url.append("https://api.weixin.qq.com/sns/userinfo?");
		url.append("access_token=" + accesstoken);
		url.append("&openid=" + openid);
		return url.toString();
	}

	private void wxLogin(final String token) {

		// Network calls run off the main thread; results come back only through loginHandler
		// messages.
		new Thread(new Runnable() {

			@Override
			public void run() {

				String url_token = getwxtokenUrl(token);
				try {
					JSONObject json_retSrc = new JSONObject(
							ReqServer._getJson(url_token.toString()));
					// getString throws when access_token is absent, so an error reply lands in the
					// catch and shows the connection dialog.
					if (!TextUtils
							.isEmpty(json_retSrc.getString("access_token"))) {
						String openid = json_retSrc.getString("openid");
						String access_token = json_retSrc
								.getString("access_token");
						String url_userinfo = getwxuserUrl(access_token, openid);

						String userinfo_rect = ReqServer._getJson(url_userinfo);

						// Starts yet another worker thread, so this thread ends right after the
						// profile request.
						netWeChatLogin(userinfo_rect);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					loginHandler.sendEmptyMessage(0);
				}

			}
		}).start();

	}

	private void netWeChatLogin(final String string_wx) {
		new Thread() {

			@Override
			public void run() {
				JSONObject json_weixin = null;

				try {
					// A profile body that is not JSON is reported as message 0 and stops the
					// login.
					json_weixin = new JSONObject(string_wx);
				} catch (Exception e1) {
					e1.printStackTrace();
					loginHandler.sendEmptyMessage(0);
					return;
				}

				String urlHeadQQ = null;
				// Gender is inverted from WeChat's value: sex "1" sends "0", any other value sends
				// "1".
				String genderQQ = "0";

				try {
					// The unionid serves as both the openId sent to the server and the internetId
					// stored in preferences.
					openId = json_weixin.getString("unionid");
					internetId = openId;
					urlHeadQQ = json_weixin.getString("headimgurl");
					loginUsername = json_weixin.getString("nickname");
					if (json_weixin.getString("sex").equals("1")) {
						genderQQ = "0";
					} else {
						genderQQ = "1";
					}

				} catch (JSONException e) {

					// A missing profile field stops the reads here but the request is still built
					// with whatever was set before it.
					e.printStackTrace();
				}

				// Without a network nothing is sent and no message reaches loginHandler.
				if (NetUtils.hasNetwork(WXEntryActivity.this)) {
					// 添加参数

					String formatTimestamp = Util.formatTimeString();
					// Timestamp and signature both come from the same timestamp string: the
					// timestamp is Base64-encoded, the signature is the uppercased MD5 of "server"
					// plus that timestamp, then Base64-encoded.
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());

					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "ThrloginService");
						paramJson.put("service_Method", "thrLogin");

						if (!TextUtils.isEmpty(openId)) {
							paramJson.put("openId", openId);
						}

						paramJson.put("type", "2");

						paramJson.put("username", loginUsername);
						paramJson.put("gender", genderQQ);

						if (urlHeadQQ != null) {
							urlHeadQQ = urlHeadQQ
									.replaceAll("\\\\", "");
						}
						paramJson.put("url", urlHeadQQ);

						loginJson(paramJson);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();

	}
	
	

	/**
	 * Removes the previous user's cached login object, dynamics and contacts, each only if
	 * present.
	 */
	private void deleteUserRelatedData() {

		// 删除上一个用户登录数据
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			Util.webUtil.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
		}

		if (Util.webUtil.isExistDataCache(CommonData.SAVE_NEW_DYNAMIC)) {
			Util.webUtil.deleteLocalObject(CommonData.SAVE_NEW_DYNAMIC);
		}

		if (Util.webUtil.isExistDataCache(CommonData.SAVE_COMM_CONTACTS)) {
			Util.webUtil.deleteLocalObject(CommonData.SAVE_COMM_CONTACTS);
		}

	}
	private void loginJson(final JSONObject paraJson) {

		new Thread(new Runnable() {
			public void run() {
				// Runs before the request, so the cached data is gone even when this login fails.
				deleteUserRelatedData();
				try {

					String urlAddress = "http://www.login-server.example:12544";
					String result = ReqServer._postJson(urlAddress, paraJson);

					JSONObject json = new JSONObject(result);
					// Result "0" becomes message 2, "2" becomes 3, "9" becomes 28, "22" becomes
					// 22, any other value becomes 1, and any exception becomes 0.
					if (json.getString("result").equals("0")) {

						cta = (AppContext) getApplicationContext();
						cta.getSharedPreferences("USER_INFORMATION",
								cta.MODE_PRIVATE).edit().clear();

						cpUser = new ContactPeople();
						loginUsername = json.getString("username");
						loginUserId = json.getString("id");
						category = json.getString("category");
						regionName = json.getString("regionName");
						regionId = json.getString("regionId");
						// Every field read directly with getString here is required: a missing one
						// throws and the whole login is reported as message 0.
						String imNum = json.getString("imNum");

						cpUser.setHeadId(json.getString("headId"));
						cpUser.setUserName(loginUsername);
						cpUser.setUserId(loginUserId);

						cpUser.setCompanyId(json.getString("companyId"));
						cpUser.setCompanyName(json.getString("companyName"));
						cpUser.setDepartId(json.getString("departmentId"));
						cpUser.setDepartmentName(json.getString("departmentName"));

						cpUser.setRegionId(regionId);
						cpUser.setRegionName(regionName);
						cpUser.setCategory(category);

						// 审批人
						try {
							// Audit fields sit in their own try, so a missing one is ignored,
							// though setters already run before it keep their values.
							String auditId = json.getString("auditId");

							if (!TextUtils.isEmpty(auditId)) {
								cpUser.setAuditId(json.getString("auditId"));
								cpUser.setAuditName(json.getString("auditName"));
								cpUser.setAuditHeadId(json
										.getString("auditHeadId"));
								cpUser.setAuditMobile(json
										.getString("auditMobile"));
								cpUser.setAuditEmail(json
										.getString("auditEmail"));
								cpUser.setAuditDept(json.getString("auditDept"));
								cpUser.setAuditPos(json.getString("auditPos"));
							}
						} catch (JSONException e) {
						}

						// 用户验证状态
						try {
							// Status, endTime and num are optional together; a missing one skips
							// the rest without failing the login.
							String status = json.getString("status");
							if (!TextUtils.isEmpty(status)) {
								cpUser.setValidationStatus(status);
								String endTime = json.getString("endTime");
								String num = json.getString("num");
								cpUser.setEndTime(endTime);
								cpUser.setLimitNum(num);
							}
						} catch (JSONException e) {
						}

						if (!TextUtils.isEmpty(imNum)) {
							cpUser.setImGroupId(imNum);
							isHuanxinUser = true;
						}

						if (openId != null) {
							cpUser.setOpenId(openId);
						}

						// The user object is cached before the success message is sent, so screens
						// started by the handler can load it.
						Util.webUtil.saveObject(cpUser,
								CommonData.SAVE_LOGIN_USER_DATA);

						loginHandler.sendMessage(loginHandler.obtainMessage(2,
								json));
					} else if (json.getString("result").equals("2")) {
						loginHandler.sendMessage(loginHandler.obtainMessage(3,
								json));
					} else if (json.getString("result").equals("9")) {
						loginHandler.sendMessage(loginHandler.obtainMessage(28,
								json));
					} else if (json.getString("result").equals("22")) {
						loginHandler.sendMessage(loginHandler.obtainMessage(22,
								json));
					} else {
						loginHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// Parse failures and network errors alike end here and show the connection
					// dialog.
					Log.i("wx_demo",
							"login_wx result exception:" + e.toString());
					loginHandler.sendEmptyMessage(0);
				}

			}
		}).start();

	}

	// 保存登陆用户的信息
	private void saveLoginUserCommonInformation() {
		// Writes through whatever preferences object cta.sharedPreferences holds at call time; the
		// handler calls this before saveLoginUserInformation reassigns that field.
		SharedPreferences.Editor editor = cta.sharedPreferences.edit();
		editor.putString(cta.LOGIN_USER_USERNAME, loginUsername);
		editor.putString(cta.LOGIN_USER_ID, loginUserId);
		if (!TextUtils.isEmpty(category)) {
			editor.putString(cta.LOGIN_USER_CATEGORY, category);
		}
		editor.commit();
	}

	private void saveLoginUserInformation() {
		// Points the shared preferences field at the USER_INFORMATION file, which later code using
		// cta.sharedPreferences then reads.
		cta.sharedPreferences = getSharedPreferences("USER_INFORMATION",
				cta.MODE_PRIVATE);
		SharedPreferences.Editor editor = cta.sharedPreferences.edit();
		editor.putString(cta.LOGIN_USER_INTERNETID, internetId);

		// The password is stored only when non-empty.
		if (!TextUtils.isEmpty(internetPass)) {
			editor.putString(cta.LOGIN_USER_INTERNETPASS, internetPass);

		}
		editor.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent when WeChat delivers a response to an
		// activity that is already running.
		setIntent(intent);
		cta.wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are ignored.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK with a SendAuth.Resp keeps the activity open; a cancelled or denied login
		// has another errCode and goes straight to finish().
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			SendAuth.Resp authResp = null;
			if (resp instanceof SendAuth.Resp) {
				authResp = (SendAuth.Resp) resp;
				String token = authResp.token;
				wxLogin(token);
				// Returning here keeps the activity alive until loginHandler decides whether to
				// finish it.
				return;
			}
			break;
		}
		finish();

	}

	// handler接收登录返回的数据
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The isFinishing checks skip UI on an activity that is already closing.
				if (!isFinishing()) {
					new AlertDialog.Builder(WXEntryActivity.this)
							.setMessage("暂时连接不到服务器，请稍后登录!")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											finish();
										}
									}).show();
				}
				break;
			case 1:
				if (!isFinishing()) {
					Toast.makeText(WXEntryActivity.this, "用户名或密码错误!登陆失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Toast toast = Toast.makeText(WXEntryActivity.this, "登录成功",
						Toast.LENGTH_SHORT);
				toast.show();

				// Saves the common fields first, before saveLoginUserInformation switches the
				// shared preferences object.
				saveLoginUserCommonInformation(); // 保存用户信息
				saveLoginUserInformation();

				openId = null;

				// 加入操作日志--微信账号登录
				userLog = new UserLog("100006", "微信账号登录按钮",
						cpUser.getUserId(), cpUser.getUserName(),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				// 跳到主界面
				if (Util.isAppFirstLogin(WXEntryActivity.this)
						&& TextUtils.isEmpty(regionId)) {
					Intent intent = new Intent(
							WXEntryActivity.this,
							NewLoginindexActivity.class);
					intent.putExtra("isHuanxinUser", isHuanxinUser);
					startActivity(intent);
				} else {

					Intent intent = new Intent();

					if(cpUser.getValidationStatus() != null){
						if (cpUser.getValidationStatus().equals("2")) {
							intent.setClass(WXEntryActivity.this,
									MainActivity.class);
						} else {
							intent.setClass(WXEntryActivity.this,
									FragmentChangeActivity.class);
						}
					}else{
						intent.setClass(WXEntryActivity.this,
								FragmentChangeActivity.class);
					}

					// Only this branch adds FLAG_ACTIVITY_NEW_TASK; the first-login intent is
					// started without it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.putExtra("isHuanxinUser", isHuanxinUser);
					startActivity(intent);
				}

				break;
			case 3:
				if (!isFinishing()) {
					Toast.makeText(WXEntryActivity.this, "该用户未注册!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 22:
				if (!isFinishing()) {
					new AlertDialog.Builder(WXEntryActivity.this)
							.setMessage("企业服务有效期已到期!")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											finish();
										}
									}).show();
				}
				break;
			case 28:
				if (!isFinishing()) {
					Toast.makeText(WXEntryActivity.this, "该用户未激活!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Codes 0 and 22 leave the activity open so their dialogs can finish it when OK is
			// pressed; every other code finishes at once.
			if (msg.what != 0 && msg.what != 22) {
				finish();
			}
		}
	};

}
