/*
 * Runs the user's daily attendance screen. It loads today's check-in record from the server, lets
 * the user clock on and off at their current location, attaches one photo to each clock event, and
 * opens screens for late or early reasons, auto clock-in and admin settings. The location listener
 * keeps `ll` and, through reverse geocoding, `detailAddress` up to date, and the clock buttons
 * need both before they call SignSubmit. Each server call runs on a plain thread and posts its
 * result to one of three main-thread Handlers, which update the shared fields and views. A
 * successful clock event or photo link calls getSignInfo again, so the screen always shows the
 * server's current state. A photo travels from takePhoto to onActivityResult (compression), then
 * goloadImage, then UploadImgPostTask, then SignTakePhoto.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.SignImageAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DemonImage;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 签到
 * 
 */
public class SignmainActivity extends WrapActivity implements
		OnGetGeoCoderResultListener {
	/**
	 * These three values are request codes for startActivityForResult. onActivityResult matches
	 * them by the literals 1, 2 and 3, so changing a value here without changing that switch would
	 * stop the screen from refreshing. The camera uses its own code, 13.
	 */
	static int IS_AUTO_SIGN = 1;/* 是否启动自动签到 */
	static int IS_SET_SETTING = 2;/* 是否已经设置了工作时间 */
	static int UPDATE = 3;/* 签到理由上报或者新建考勤上报成功后需要更新签到主界面 */
	/************************** 考勤 ****************************************/
	private TextView sign_auto;// 开启关闭自动打卡
	/**
	 * The camera icons are hidden, and their grids shown, once a photo exists for that side,
	 * either just taken or reported by the server.
	 */
	private ImageView sign_on_camera;// 上班考勤拍照
	private ImageView sign_off_camera;// 下班考勤拍照
	private GridView image_signon_announcement_grid;// 上班考勤拍照列表
	private GridView image_signoff_announcement_grid;// 下班考勤拍照列表
	private TextView sign_weekday_tv;// 今天是星期
	private TextView sign_day_tv;// 今天是几月几号
	private TextView sign_workon_rule_tv;// 上班规定时间
	private TextView sign_workoff_rule_tv;// 下班规定时间
	private TextView sign_workon_action_tv;// 上班打卡
	private TextView sign_workon_time_tv;// 上班实际打卡时间
	private TextView sign_workoff_action_tv;// 下班打卡
	private TextView sign_workoff_time_tv;// 下班实际打卡时间
	/**
	 * Each adapter is filled only from server data in getSignInfoHandle: it is cleared there and
	 * then given at most one saved photo.
	 */
	private SignImageAdapter signon_phtotAdapter;
	private SignImageAdapter signoff_phtotAdapter;
	/**
	 * Photos taken in this session, one list per side. onActivityResult trims them before it adds:
	 * the clock-on list grows to at most two entries, and the clock-off list holds exactly one
	 * after each add. Neither list is passed to the adapters.
	 */
	private List<DemonImage> signon_selectphoto = null;
	private List<DemonImage> signoff_selectphoto = null;
	private TextView sign_on_camera_time;// 上班拍照时间
	private TextView sign_off_camera_time;// 下班拍照时间
	/**
	 * Copy of the cta.SIGNSETTING flag, refreshed by updateSignAuto. It decides which label and
	 * style the auto clock-in button shows.
	 */
	boolean openSignAuto = false;// 记录本地是否开启了签到打卡
	SharedPreferences sharePreferences;
	private LinearLayout sign_auto_ll;// 打开自动打卡按钮区
	private LinearLayout sign_main_show_ll;// 显示请假&&迟到区
	private LinearLayout sign_main_hide_ll;// 隐藏请假&&迟到区
	private TextView sign_main_hide_tv;// 签到请假说明
	private TextView sign_add_setting_tv;// 新建考勤按钮
	private ImageView sign_late_reason_iv;// 上班签到未打卡输入原因
	private ImageView sign_off_reason_iv;// 下班签到未打卡输入原因
	private LinearLayout sign_hint_ll;// 签到引导确认按钮界面

	/************************** 地图定位 ********************************************/
	private LocationClient mLocClient;
	/**
	 * Reverse geocoder. initLocation recreates it, and each location fix asks it for an address;
	 * its answers arrive in onGetReverseGeoCodeResult.
	 */
	private GeoCoder mSearch = null;
	/**
	 * The last raw fix from the location SDK, replaced on each callback.
	 */
	BDLocation location_destination = null;
	/**
	 * A single listener instance, so initLocation can unregister exactly the object it registered
	 * earlier.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;// 是否首次定位
	/******************** 内容 ********************************************/
	UserLog userLog = null;
	UserLogDao userLogDao;
	String weekday;// 今天是星期几
	String curTime;// 今天时间
	String lateReason;// 迟到上报理由
	String leaveReason;// 早退上报理由
	/**
	 * Rule times from the server. The clock handlers expect "HH:mm" and read the hour from
	 * characters 0–1 and the minute from characters 3–4.
	 */
	String startDate;// 规定上班时间
	String endDate;// 规定下班时间
	String signStartDate;// 上班实际打卡时间
	String signEndDate;// 下班实际打卡时间
	/**
	 * An empty value means the user has not clocked on today. The photo buttons, the on-grid, the
	 * off-grid and the reason icons all refuse to act until the server fills it, either through
	 * getSignInfoHandle or SignHandle.
	 */
	String signInId;// 正常认为返回的签到id，当用户上班打卡成功后，下班打卡可以传入这个id
	/**
	 * An empty value means no attendance rule has been assigned. The clock buttons then show a
	 * "contact the administrator" toast instead of submitting, and the layout shows the "not
	 * enabled" message.
	 */
	String signInManageId;// 签到管理Id
	private String signStatus;// 签到状态
	String startFileTime;// 上班签到拍照时间
	String endFileTime;// 下班签到拍照时间
	String isViewAuth;// 是否可以查看上传人信息
	/************************ 信息实体 **********************************************/
	LatLng ll;// 用户坐标,经度纬度
	/**
	 * Written on the upload task's background thread and read in its onPostExecute, which passes
	 * it on to SignTakePhoto.
	 */
	private String fileId;// 拍照上传后返回fileId
	String startFileId;// 上班签到人脸上传返回的fileId
	String startFileThumbId;// 上班签到人脸上传返回的缩略图 fileId
	String endFileId;// 下班签到人脸上传返回的fileId
	String endFileThumbId;// 下班签到人脸上传返回的缩略图 fileId
	private String detailAddress;// 详细城市信息
	/**
	 * Path of the file the camera writes into. A static copy is kept in Util.mCurrentPhotoPath so
	 * onActivityResult can still find the file when this field is null, for example in a newly
	 * created instance.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Set by goloadImage to the compressed photo. uploadAttach sends it only if it still exists on
	 * disk.
	 */
	private File uploadFile;
	ContactPeople contact;

	/**
	 * Comes from the launching intent's "isSetUp" extra. findView reads it to show or hide the
	 * hint panel, so it must be set before findView runs.
	 */
	private boolean isSetUp = false;// 是否要弹出教引导界面
	private WaitDialog waitDlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. isSetUp and the photo lists must exist before findView wires the
		// listeners, and the views must be bound before getSignInfo's handler writes into them.
		// Location starts early so `ll` may be ready by the first tap.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_main);
		isSetUp = getIntent().getBooleanExtra("isSetUp", false);
		userLogDao = cta.getUserLogDao(this);
		signon_selectphoto = new ArrayList<DemonImage>();
		signoff_selectphoto = new ArrayList<DemonImage>();
		findView();

		// 初始化定位
		initLocation();
		// 获取签到信息
		getSignInfo();

		// 更新自动打卡按钮状态
		updateSignAuto();

	}

	/********************************* 初始化定位 ************************************/
	private void initLocation() {
		// 定位初始化
		if (mLocClient != null) {
			// The clock buttons call this method on every tap. The old client is therefore
			// unregistered and stopped, and the old geocoder destroyed, before new ones are made;
			// otherwise several clients would deliver fixes to the same listener.
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		// The client returns fixes asynchronously. `ll` is not cleared here, so a check made right
		// after this call still sees the previous fix, or null if no fix has ever arrived.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// Fixes use GPS, bd09ll coordinates (the type the geocoder expects here) and full address
		// detail.
		option.setOpenGps(true);// 打开GPS
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 地址解析
		mSearch = GeoCoder.newInstance();
		// Reverse-geocode results come back to this activity's onGetReverseGeoCodeResult.
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	// 管理员右上角的设置和报表按钮
	private LinearLayout addRightUpdateButton() {
		// Adds the admin pair of header buttons, settings and report, to rightTitle. Settings is
		// opened with IS_SET_SETTING so that a RESULT_OK return reloads the check-in record;
		// report is opened without a result.
		tv_finish.setText("设置");
		tv_finish.setVisibility(View.VISIBLE);
		add_tv_finish.setVisibility(View.VISIBLE);
		rightTitle.addView(tv_finish);
		add_tv_finish.setText("报表");
		rightTitle.addView(add_tv_finish);
		tv_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_takepart = new Intent(SignmainActivity.this,
						SignsettingadminActivity.class);
				startActivityForResult(intent_takepart, IS_SET_SETTING);
				// Records the tap in the local user log with a fixed operation code and label, the
				// logged-in user's id and name from cta.sharedPreferences, and the current time as
				// both start and end. The same pattern repeats for every logged action on this
				// screen.
				userLog = new UserLog("300016",
						"设置", cta.sharedPreferences
								.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
								.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
						null, null, "4");
				userLogDao.saveUserLog(userLog);
			}
		});
		add_tv_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_report = new Intent(SignmainActivity.this, SignReportActivity.class);
				startActivity(intent_report);
				userLog = new UserLog("300017",
						"报表", cta.sharedPreferences
								.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
								.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
						null, null, "4");
				userLogDao.saveUserLog(userLog);
			}
		});
		return rightTitle;
	}

	@Override
	protected void onDestroy() {
		// Only stops location updates. A screen that is closing no longer receives fixes, so no
		// further geocode requests are started.
		super.onDestroy();
		if (mLocClient != null)
			mLocClient.stop();
	}

	@Override
	public TextView addRightButton() {

		// Adds a single report button and returns it, so the caller can attach the click action.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("报表");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both header areas are cleared first, so calling this again does not stack duplicate
		// buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("打卡");
		// top bar添加左边按钮事件(返回)
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		/**************************** 判断是否加载右边更新或者添加按钮 *****************************************************************/
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
		}

		// A cached contact whose category is not "2" gets only the report button. Category "2", or
		// no cached contact at all, gets the settings and report buttons.
		if (contact != null && !(contact.getCategory().equals("2"))) {
			// top bar添加右边按钮事件(报表)
			TextView tv_right = addRightButton();
			tv_right.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 打开报表
					Intent intent_report = new Intent(SignmainActivity.this,
							SignReportActivity.class);
					startActivity(intent_report);
				}
			});

		} else {// 管理员有设置和报表按钮
			addRightUpdateButton();
		}
	}

	private void findView() {
		sign_on_camera_time = (TextView) findViewById(R.id.sign_on_camera_time);
		sign_off_camera_time = (TextView) findViewById(R.id.sign_off_camera_time);
		/************************************************** 考勤自动 *****************************************************************/
		sign_auto_ll = (LinearLayout) findViewById(R.id.sign_auto_ll);
		sign_auto = (TextView) findViewById(R.id.sign_auto);
		sign_hint_ll = (LinearLayout) findViewById(R.id.sign_hint_ll);
		// The setup hint panel is shown only when the screen was opened with isSetUp true.
		if (isSetUp) {
			sign_hint_ll.setVisibility(View.VISIBLE);
		} else {
			sign_hint_ll.setVisibility(View.GONE);
		}
		sign_auto_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userLog = new UserLog("300025",
						"打开/关闭自动打卡", cta.sharedPreferences
								.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
								.getString(cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
						null, null, "4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(SignmainActivity.this,
						SignAutoSettingActivity.class);
				// Opened with IS_AUTO_SIGN, so a RESULT_OK return makes onActivityResult call
				// updateSignAuto and repaint the button.
				startActivityForResult(intent, IS_AUTO_SIGN);
			}
		});
		sign_on_camera = (ImageView) findViewById(R.id.sign_on_camera);
		sign_off_camera = (ImageView) findViewById(R.id.sign_off_camera);
		sign_on_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A clock-on photo is allowed only after the server has given a signInId.
				if (!TextUtils.isEmpty(signInId)) {// 请先上班打卡
					takePhoto();
					// The side flag is static and is read later, in onActivityResult and in the
					// upload task. Setting it after takePhoto still works because the camera
					// result is handled only after this click returns.
					Util.SIGN_TYPE_ATTACH = "1";// 上班
					userLog = new UserLog("300023",
							"上班打卡拍照", cta.sharedPreferences
									.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
									.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
				} else {
					Toast.makeText(SignmainActivity.this, "请先打卡，在拍照", 1000).show();
				}

			}
		});

		sign_off_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clock-off photo is gated on the displayed off time, which is the server's
				// signEndDate. An empty value means the user has not clocked off yet.
				if (!TextUtils.isEmpty(sign_workoff_time_tv.getText().toString())) {// 请用户先下班打卡
					Util.SIGN_TYPE_ATTACH = "2";// 下班
					takePhoto();
					userLog = new UserLog("300024",
							"下班打卡拍照", cta.sharedPreferences
									.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences
									.getString(cta.LOGIN_USER_USERNAME, ""),
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
				} else {
					Toast.makeText(SignmainActivity.this, "请先打卡，在拍照", 1000).show();
				}
			}
		});

		/*********************************************** Grid ********************************** */

		image_signon_announcement_grid = (GridView) findViewById(R.id.image_signon_announcement_grid);
		image_signoff_announcement_grid = (GridView) findViewById(R.id.image_signoff_announcement_grid);
		signon_phtotAdapter = new SignImageAdapter(SignmainActivity.this);
		signoff_phtotAdapter = new SignImageAdapter(SignmainActivity.this);
		image_signon_announcement_grid.setAdapter(signon_phtotAdapter);
		image_signoff_announcement_grid.setAdapter(signoff_phtotAdapter);
		// Tapping a grid takes a new photo for that side. Both grids check signInId, not the
		// clock-off time.
		image_signon_announcement_grid
				.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!TextUtils.isEmpty(signInId)) {// 请用户上班先打卡
							Util.SIGN_TYPE_ATTACH = "1";
							takePhoto();
						} else {
							Toast.makeText(SignmainActivity.this, "请先打卡，在拍照", 1000).show();
						}

					}
				});

		image_signoff_announcement_grid
				.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!TextUtils.isEmpty(signInId)) {// 请用户上班先打卡
							Util.SIGN_TYPE_ATTACH = "2";
							takePhoto();
						} else {
							Toast.makeText(SignmainActivity.this, "请先打卡，在拍照", 1000).show();
						}
					}
				});
		// Returning true consumes the long press, so no item click follows it.
		image_signon_announcement_grid
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View v, int position, long id) {
						return true;
					}
				});
		image_signoff_announcement_grid
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View v, int position, long id) {
						return true;
					}
				});

		/**************************************** 考勤签到信息 ********************************************/
		sign_weekday_tv = (TextView) findViewById(R.id.sign_weekday_tv);// 今天是星期
		sign_day_tv = (TextView) findViewById(R.id.sign_day_tv);// 今天是几月几号
		sign_workon_rule_tv = (TextView) findViewById(R.id.sign_workon_rule_tv);// 上班规定时间
		sign_workoff_rule_tv = (TextView) findViewById(R.id.sign_workoff_rule_tv);// 下班规定时间
		sign_workon_action_tv = (TextView) findViewById(R.id.sign_workon_action_tv);// 上班打卡
		sign_workon_time_tv = (TextView) findViewById(R.id.sign_workon_time_tv);// 上班实际打卡时间
		sign_workoff_action_tv = (TextView) findViewById(R.id.sign_workoff_action_tv);// 下班打卡
		sign_workoff_time_tv = (TextView) findViewById(R.id.sign_workoff_time_tv);// 下班实际打卡时间

		sign_workon_action_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clock-on flow, in order: require a network; restart location; require `ll`;
				// require a non-empty address, since otherwise the tap does nothing. Then compare
				// the current time with startDate: if late, open the reason screen instead of
				// submitting; if not late, submit type 1 when a rule id exists.
				if (NetUtils.hasNetwork(SignmainActivity.this)) {
					initLocation();
					if (ll == null) {
						Toast.makeText(SignmainActivity.this, "未找到您的位置信息", 2000).show();
					} else {
						if (!TextUtils.isEmpty(detailAddress)) {
							// 判断用户打卡时间，如果超过了用户打卡时间，需要上报理由
							Date date = new Date(System.currentTimeMillis());
							// "HH:mm" always yields five characters, so the substrings of the
							// current time cannot go out of range.
							SimpleDateFormat time = new SimpleDateFormat("HH:mm");
							String currentTime = time.format(date);
							int hout_current = Integer.parseInt(currentTime
									.substring(0, 2));
							int minute_current = Integer.parseInt(currentTime
									.substring(3, 5));
							if (!TextUtils.isEmpty(startDate)) {
								int hour_set;
								int minute_set;
								try {
									hour_set = Integer.parseInt(startDate
											.substring(0, 2));
									minute_set = Integer.parseInt(startDate
											.substring(3, 5));
								} catch (NumberFormatException e) {
									// If either part of startDate is not a number, the tap ends
									// silently.
									return;
								}
								// The user counts as late when the current hour is greater, or the
								// hour is equal and the minute is greater. With startDate "09:00":
								// at 09:01 the hours match and 1 > 0, so the reason screen opens;
								// at 09:00 or 08:59 the code falls through to submit.
								if (hout_current > hour_set) {
									// 请输入迟到打卡理由！
									Toast.makeText(SignmainActivity.this,
											"请输入迟到打卡理由！", Toast.LENGTH_SHORT).show();
									userLog = new UserLog("300020",
											"上班补充未打卡理由", cta.sharedPreferences
													.getString(cta.LOGIN_USER_ID, ""),
											cta.sharedPreferences.getString(
													cta.LOGIN_USER_USERNAME, ""),
											DateUtil.getCurrentDateTime(),
											DateUtil.getCurrentDateTime(), "1", null, null, "4");
									userLogDao.saveUserLog(userLog);
									Intent intent_reason = new Intent(SignmainActivity.this,
											SignnotreasonActivity.class);
									// Type "1" marks a clock-on reason. The reason screen gets the
									// ids, the coordinates as strings, the address and the
									// server's current lateReason. UPDATE makes a RESULT_OK return
									// reload the record.
									intent_reason.putExtra("type", String.valueOf(1));
									intent_reason.putExtra("signInId", signInId);
									intent_reason.putExtra("signInManageId",
											signInManageId);
									intent_reason.putExtra("latitude", String.valueOf(ll.latitude));
									intent_reason.putExtra("longitude",
											String.valueOf(ll.longitude));
									intent_reason.putExtra("address", detailAddress);
									intent_reason.putExtra("reason", lateReason);
									startActivityForResult(intent_reason, UPDATE);
									return;
								} else if (hout_current == hour_set) {
									if (minute_current > minute_set) {
										// 请输入迟到打卡理由！
										Toast.makeText(SignmainActivity.this,
												"请输入迟到打卡理由！", Toast.LENGTH_SHORT).show();
										userLog = new UserLog("300020",
												"上班补充未打卡理由", cta.sharedPreferences
														.getString(cta.LOGIN_USER_ID, ""),
												cta.sharedPreferences.getString(
														cta.LOGIN_USER_USERNAME, ""),
												DateUtil.getCurrentDateTime(),
												DateUtil.getCurrentDateTime(), "1", null, null,
												"4");
										userLogDao.saveUserLog(userLog);
										Intent intent_reason = new Intent(
												SignmainActivity.this,
												SignnotreasonActivity.class);
										intent_reason.putExtra("type", String.valueOf(1));
										intent_reason.putExtra("signInId", signInId);
										intent_reason.putExtra("signInManageId",
												signInManageId);
										intent_reason.putExtra("latitude",
												String.valueOf(ll.latitude));
										intent_reason.putExtra("longitude",
												String.valueOf(ll.longitude));
										intent_reason
												.putExtra("address", detailAddress);
										intent_reason.putExtra("reason", lateReason);
										startActivityForResult(intent_reason, UPDATE);
										return;
									}
								}

							}
							// Submitting needs an attendance rule id. Without one the user only
							// gets a toast.
							if (!TextUtils.isEmpty(signInManageId)) {
								userLog = new UserLog("300019",
										"上班打卡", cta.sharedPreferences
												.getString(cta.LOGIN_USER_ID, ""),
										cta.sharedPreferences.getString(
												cta.LOGIN_USER_USERNAME, ""),
										DateUtil.getCurrentDateTime(),
										DateUtil.getCurrentDateTime(), "1", null, null, "4");
								userLogDao.saveUserLog(userLog);
								SignSubmit(1);// 1上班打卡
							} else {
								Toast.makeText(SignmainActivity.this,
										"未获取到您的考勤信息，请联系管理员！", Toast.LENGTH_SHORT).show();
							}
						}

					}
				} else {
					Toast.makeText(SignmainActivity.this, "请检查您的网络连接状况！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		sign_workoff_action_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.hasNetwork(SignmainActivity.this)) {
					initLocation();
					if (ll == null) {
						Toast.makeText(SignmainActivity.this, "未找到您的位置信息", 2000).show();
					} else {
						// Unlike clock-on, this checks only for null, so an empty address still
						// passes.
						if (detailAddress != null) {
							// 判断用户打卡时间，如果早于下班时间，需要上报理由
							Date date = new Date(System.currentTimeMillis());
							SimpleDateFormat time = new SimpleDateFormat("HH:mm");
							String currentTime = time.format(date);
							int hout_current = Integer.parseInt(currentTime
									.substring(0, 2));
							int minute_current = Integer.parseInt(currentTime
									.substring(3, 5));
							if (!TextUtils.isEmpty(endDate)) {
								int hour_set;
								int minute_set;
								try {
									hour_set = Integer.parseInt(endDate.substring(0, 2));
									minute_set = Integer.parseInt(endDate.substring(3, 5));
								} catch (NumberFormatException e) {
									return;
								}
								// The user is early when the current hour is less, or the hour is
								// equal and the minute is less. With endDate "18:00": at 17:59 the
								// hour 17 < 18, so the reason screen opens; at 18:00 the code
								// submits type 2.
								if (hout_current < hour_set) {
									// 请输入早退打卡理由！
									Toast.makeText(SignmainActivity.this,
											"请输入早退打卡理由！", Toast.LENGTH_SHORT).show();
									userLog = new UserLog("300022",
											"下班补充未打卡理由", cta.sharedPreferences
													.getString(cta.LOGIN_USER_ID, ""),
											cta.sharedPreferences.getString(
													cta.LOGIN_USER_USERNAME, ""),
											DateUtil.getCurrentDateTime(),
											DateUtil.getCurrentDateTime(), "1", null, null,
											"4");
									userLogDao.saveUserLog(userLog);
									Intent intent_reason = new Intent(SignmainActivity.this,
											SignnotreasonActivity.class);
									// Type "2" marks a clock-off reason, and the server's current
									// leaveReason is sent with it.
									intent_reason.putExtra("type", String.valueOf(2));
									intent_reason.putExtra("signInId", signInId);
									intent_reason.putExtra("signInManageId",
											signInManageId);
									intent_reason.putExtra("latitude", String.valueOf(ll.latitude));
									intent_reason.putExtra("longitude",
											String.valueOf(ll.longitude));
									intent_reason.putExtra("address", detailAddress);
									intent_reason.putExtra("reason", leaveReason);
									startActivityForResult(intent_reason, UPDATE);
									return;
								} else if (hout_current == hour_set) {
									if (minute_current < minute_set) {
										// 请输入早退打卡理由！
										Toast.makeText(SignmainActivity.this,
												"请输入早退打卡理由！", Toast.LENGTH_SHORT).show();
										userLog = new UserLog("300022",
												"下班补充未打卡理由", cta.sharedPreferences
														.getString(cta.LOGIN_USER_ID, ""),
												cta.sharedPreferences.getString(
														cta.LOGIN_USER_USERNAME, ""),
												DateUtil.getCurrentDateTime(),
												DateUtil.getCurrentDateTime(), "1", null, null,
												"4");
										userLogDao.saveUserLog(userLog);
										Intent intent_reason = new Intent(
												SignmainActivity.this,
												SignnotreasonActivity.class);
										intent_reason.putExtra("type", String.valueOf(2));
										intent_reason.putExtra("signInId", signInId);
										intent_reason.putExtra("signInManageId",
												signInManageId);
										intent_reason.putExtra("latitude",
												String.valueOf(ll.latitude));
										intent_reason.putExtra("longitude",
												String.valueOf(ll.longitude));
										intent_reason
												.putExtra("address", detailAddress);
										intent_reason.putExtra("reason", leaveReason);
										startActivityForResult(intent_reason, UPDATE);
										return;
									}
								}

							}
							if (!TextUtils.isEmpty(signInManageId)) {
								userLog = new UserLog("300021",
										"下班打卡", cta.sharedPreferences
												.getString(cta.LOGIN_USER_ID, ""),
										cta.sharedPreferences.getString(
												cta.LOGIN_USER_USERNAME, ""),
										DateUtil.getCurrentDateTime(),
										DateUtil.getCurrentDateTime(), "1", null, null, "4");
								userLogDao.saveUserLog(userLog);
								SignSubmit(2);// 1上班打卡,2下班打卡
							} else {
								Toast.makeText(SignmainActivity.this,
										"未获取到您的考勤信息，请联系管理员！", Toast.LENGTH_SHORT).show();
							}

						}
					}
				} else {
					Toast.makeText(SignmainActivity.this, "请检查您的网络连接状况！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		/********************************** 考勤未打卡输入理由 ***************************************************/

		sign_late_reason_iv = (ImageView) findViewById(R.id.sign_late_reason_iv);
		sign_off_reason_iv = (ImageView) findViewById(R.id.sign_off_reason_iv);
		sign_late_reason_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reason icons open the reason screen directly, with no time comparison. They
				// need only signInId and `ll`, so the address passed may still be null.
				if (!TextUtils.isEmpty(signInId)) {
					if (ll == null) {
						Toast.makeText(SignmainActivity.this, "未找到您的位置信息", 2000).show();
					} else {
						Intent intent_reason = new Intent(SignmainActivity.this,
								SignnotreasonActivity.class);
						intent_reason.putExtra("type", String.valueOf(1));
						intent_reason.putExtra("signInId", signInId);
						intent_reason.putExtra("signInManageId", signInManageId);
						intent_reason.putExtra("latitude", String.valueOf(ll.latitude));
						intent_reason.putExtra("longitude", String.valueOf(ll.longitude));
						intent_reason.putExtra("address", detailAddress);
						intent_reason.putExtra("reason", lateReason);
						startActivityForResult(intent_reason, UPDATE);
					}
				} else {
					Toast.makeText(SignmainActivity.this, "您尚未打过卡，暂时不能输入未打卡理由！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		sign_off_reason_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(signInId)) {
					if (ll == null) {
						Toast.makeText(SignmainActivity.this, "未找到您的位置信息", 2000).show();
					} else {
						Intent intent_reason = new Intent(SignmainActivity.this,
								SignnotreasonActivity.class);
						intent_reason.putExtra("type", String.valueOf(2));
						intent_reason.putExtra("signInId", signInId);
						intent_reason.putExtra("signInManageId", signInManageId);
						intent_reason.putExtra("latitude", String.valueOf(ll.latitude));
						intent_reason.putExtra("longitude", String.valueOf(ll.longitude));
						intent_reason.putExtra("address", detailAddress);
						intent_reason.putExtra("reason", leaveReason);
						startActivityForResult(intent_reason, UPDATE);
					}
				} else {
					Toast.makeText(SignmainActivity.this, "您尚未打过卡，暂时不能输入未打卡理由！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		/**************************** 签到提示 *****************************************************************/
		sign_main_hide_tv = (TextView) findViewById(R.id.sign_main_hide_tv);
		sign_main_show_ll = (LinearLayout) findViewById(R.id.sign_main_show_ll);
		sign_main_hide_ll = (LinearLayout) findViewById(R.id.sign_main_hide_ll);
		sign_add_setting_tv = (TextView) findViewById(R.id.sign_add_setting_tv);
		// Available only to the admin branch of getSignInfoHandle, and only while no rule is
		// assigned. It is opened with UPDATE so a RESULT_OK return reloads the record.
		sign_add_setting_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userLog = new UserLog("300018",
						"新建考勤（管理员）", cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
						null, null, "4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(SignmainActivity.this, NewSignsetActivity.class);
				startActivityForResult(intent, UPDATE);
			}
		});
	}

	/**
	 * 转换签到状态
	 * 
	 * @param signType
	 * @return 签到状态文字
	 */
	public String switchSignStatus(int signType) {
		// Maps a status code to its label and also stores it in signStatus. Codes 1–4 have fixed
		// labels; for example, 3 gives the "late" label and 4 gives an empty string. Any other
		// value gives the "clock" label.
		switch (signType) {
		case 1:
			signStatus = "未打卡";
			break;
		case 2:
			signStatus = "准时";
			break;
		case 3:
			signStatus = "迟到";
			break;
		case 4:
			signStatus = "";
			break;
		default:
			signStatus = "打卡";
			break;
		}
		return signStatus;
	}

	/**
	 * Forward geocoding is not requested on this screen, so nothing is done here.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {// 百度坐标逆向解析成详细城市信息回调
		// On failure the user sees a toast, and detailAddress keeps whatever value it had before.
		// On success every "-" in the address becomes ",", so "A-B-C" is stored as "A,B,C".
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(SignmainActivity.this, "你的网络状况不好,定位失败！", Toast.LENGTH_LONG).show();
		} else {
			detailAddress = result.getAddress().replace("-", ",");
			Log.d("SignnotreasonActivity", "onGetReverseGeoCodeResult:"
					+ detailAddress);
		}
	}

	/**************************************** 附件执行语句 ****************************************************************/

	/**
	 * 上传签到相关附件
	 */
	public void uploadAttach() {
		// The URL carries a timestamp from Util.formatTimeString, Base64-encoded, and a sign made
		// by Base64-encoding the MD5 of "server" plus the raw timestamp. This MD5 is not
		// upper-cased, unlike the one in the JSON calls. The user id and fixed deviceType and
		// netType values follow.
		String uploadUrl = "http://www.app-server.example/FileUtils/fileupload!fileupload?";
		String formatTimestamp = Util.formatTimeString();
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		uploadUrl = uploadUrl + "timestamp=" + formatTimestamp_base64
				+ "&sign=" + signBase64 + "&userId="
				+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&deviceType=4"
				+ "&netType=1";

		// If the file is missing, nothing is uploaded, and no dialog or toast appears.
		if (uploadFile != null && uploadFile.exists()) {
			new UploadImgPostTask(uploadFile).execute(uploadUrl);
		}

	}

	/**
	 * 附件上传到服务器异步
	 * 
	 * 
	 */
	@SuppressLint("NewApi")
	class UploadImgPostTask extends AsyncTask<String, Integer, String> {
		/**
		 * The task keeps its own reference to the file, so a later change to the activity's
		 * uploadFile does not redirect an upload already running.
		 */
		private File uploadFile;

		public UploadImgPostTask(File file) {
			uploadFile = file;
		}

		@Override
		protected void onPreExecute() {
			// The activity reuses one shared dialog, created lazily. It stays open after a
			// successful upload until SignTakePhotoHandle closes it, so it covers the follow-up
			// link request too.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SignmainActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在上传图片..");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter("http.protocol.version",
					HttpVersion.HTTP_1_1);
			// Relaxes StrictMode for this worker thread before the blocking HTTP calls.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			HttpPost httpPost = new HttpPost(params[0]);
			String uploadResult = "";
			try {

				MyMultipartEntity mpEntity = new MyMultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null,
						Charset.forName("UTF-8"));
				mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Progress is the bytes sent as a whole percentage of the file size. For
						// example, 50,000 of 200,000 bytes gives 25. The values are published, but
						// onProgressUpdate ignores them.
						int progress = (int) (100L * num / uploadFile.length());
						publishProgress(progress, (int) num);
					}
				});
				mpEntity.addPart("uploadFile", new FileBody(uploadFile));
				httpPost.setEntity(mpEntity);
				HttpResponse response = httpclient.execute(httpPost);
				String httpResult = EntityUtils.toString(response.getEntity());

				// The body must be JSON with a "result" key. fileId is taken only when the HTTP
				// status is 200 and result is "0", which turns the outcome into "1" or "0". Any
				// exception leaves the outcome null, which onPostExecute treats as a failure.
				JSONObject resultJson = new JSONObject(httpResult);
				uploadResult = resultJson.getString("result");
				// Reset before the check, so a previous upload's id can never be reported as this
				// upload's result.
				fileId = null;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
						&& uploadResult.equals("0")) {
					fileId = resultJson.getString("fileId");

				}
				result = fileId != null ? "1" : "0";
			} catch (Exception e) {
				Log.i("signmainActivity e", e.toString());
				e.toString();
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			// On success the upload is linked to today's record, using the static side flag and
			// the new fileId. The wait dialog stays up for that request.
			if ("1".equals(result)) {
				// 附件上传成功
				SignTakePhoto(Util.SIGN_TYPE_ATTACH, fileId);
			} else {
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				Toast.makeText(SignmainActivity.this, "附件上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 调用摄像头拍照
	private void takePhoto() {
		// The camera app writes the full-size image into a file created by Util, passed as the
		// "output" extra. The result arrives in onActivityResult under code 13. If the file cannot
		// be created, the error is printed and the camera does not open.
		Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");// 调用拍照Activity
		try {
			File f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra("output", Uri.fromFile(f));// 设置拍照获取文件到SDCard
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-OK result, such as a cancelled camera or a back press in a child screen, is
		// ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		} else {
			switch (requestCode) {
			case 13: {// 摄像头拍照
				DemonImage di_camera = new DemonImage();
				// The path falls back to the static copy only when this instance's field is null.
				if (mCurrentPhotoPath != null
						|| (mCurrentPhotoPath = Util.mCurrentPhotoPath) != null) {
					File f = new File(mCurrentPhotoPath);
					if (f.exists()) {
						// The photo is compressed to screen size into a new file, and the original
						// is deleted afterwards, so the upload and the list use the compressed
						// path.
						NativeImage ni = PictureUtil.compressImage(screenWidth,
								screenHeight, f);
						if (ni != null) {
							di_camera.setmBitmap(ni.getBitmap());
							di_camera.setPath(ni.getFilepath());
							if (f.exists()) {
								f.delete();
							}// 压缩之后，把原始照片删除掉
							// The side comes from the static flag: "1" means clock-on, and any
							// other value is treated as clock-off.
							if (Util.SIGN_TYPE_ATTACH.equals("1")) {// 上班打卡
								if (signon_selectphoto != null
										&& !signon_selectphoto.isEmpty()
										&& signon_selectphoto.size() > 1) {
									signon_selectphoto.remove(0);
								}
								image_signon_announcement_grid.setVisibility(View.VISIBLE);
								sign_on_camera.setVisibility(View.GONE);
								signon_selectphoto.add(di_camera);
								goloadImage(ni.getFilepath(), ni.getBitmap());
							} else {
								if (signoff_selectphoto != null
										&& !signoff_selectphoto.isEmpty()) {
									if (signoff_selectphoto.size() > 1) {
										signoff_selectphoto.remove(0);
									}
									signoff_selectphoto.remove(0);
								}
								image_signoff_announcement_grid.setVisibility(View.VISIBLE);
								sign_off_camera.setVisibility(View.GONE);
								signoff_selectphoto.add(di_camera);
								goloadImage(ni.getFilepath(), ni.getBitmap());
							}

						}

					}
				}
			}
				break;
			// A reason or new-attendance return (3) and an admin settings return (2) both reload
			// the record. An auto-setting return (1) only repaints the auto button.
			case 3:
				getSignInfo();
				break;
			case 2:
				getSignInfo();
				break;
			case 1:
				updateSignAuto();
				break;
			}
		}
	}

	private void updateSignAuto() {
		// 读取签到开关
		sharePreferences = cta.mshaPreferences;
		openSignAuto = sharePreferences.getBoolean(cta.SIGNSETTING, false);// 是否开启自动打卡
		if (openSignAuto) {
			sign_auto.setText(getResources().getString(R.string.sign_auto_close));
			sign_auto.setTextColor(getResources().getColor(R.color.blue));
			sign_auto
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.sign_auto_bg_corners_selected));
		} else {
			sign_auto.setText(getResources().getString(R.string.sign_auto_open));
			sign_auto.setTextColor(getResources().getColor(R.color.lightgray));
			sign_auto.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sign_auto_bg_corners));
		}
	}

	/**
	 * 上传图片本地缓存
	 * 
	 * @param path
	 * @param bitmap
	 */
	private void goloadImage(String path, Bitmap bitmap) {
		// The path is remembered as uploadFile even when the file is missing, but only an existing
		// file starts an upload.
		if (path != null) {
			File file = new File(path);
			uploadFile = file;
			if (file.exists()) {
				LoadedImage image = new LoadedImage(file);
				image.setFileName(file.getName());
				image.setBitmap(bitmap);
				// 上传到服务器
				goUploadAttach();
			}

		}

	}

	/**
	 * 将附件上传
	 */
	private void goUploadAttach() {
		// Without a network the user gets a toast and the compressed photo is kept only locally.
		if (NetUtils.hasNetwork(SignmainActivity.this)) {
			uploadAttach();
		} else {
			Toast.makeText(this, "请检查网络连接状况！", 1000).show();
		}
	}

	/*************************************** 执行请求 ************************************************/

	/**
	 * 1.上下班打卡
	 */
	public void SignSubmit(final int type) {
		// Type 1 clocks on and type 2 clocks off. The request runs on a new thread; with no
		// network it does nothing and posts no message.
		new Thread(new Runnable() {
			JSONObject objReq = null;

			public void run() {
				if (NetUtils.hasNetwork(SignmainActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					// The request is signed with the upper-cased MD5 of "server" plus the
					// timestamp, then Base64-encoded. The timestamp is sent Base64-encoded as
					// well.
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "SignInService");
						paramJson.put("service_Method", "sign");
						paramJson.put("id",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						// `ll`, detailAddress and the ids are read on this thread at send time. A
						// null `ll` throws here, and the catch posts the failure message.
						paramJson.put("latitude", ll.latitude);
						paramJson.put("longitude", ll.longitude);
						String deviceToken = Util.getDeviceId(getApplicationContext());
						if (TextUtils.isEmpty(deviceToken)) {
							deviceToken = "";
						}
						paramJson.put("deviceToken", deviceToken);
						paramJson.put("address", detailAddress);
						paramJson.put("signInId", signInId);
						paramJson.put("signInManageId", signInManageId);
						paramJson.put("type", type);
						objReq = new JSONObject(ReqServer._postJson(
								"http://www.app-server.example:12544", paramJson));
						Log.d("SignmainActivity", "3. 签到提交,reqServer:" + objReq);
						// Result "0" sends message 2 with the reply to the main thread. Any other
						// result, or any exception, sends message 1.
						if (objReq.getString("result").equals("0")) {// 获取成功
							SignHandle.sendMessage(SignHandle.obtainMessage(2, objReq));
						} else {
							SignHandle.sendMessage(SignHandle.obtainMessage(1, null));
						}

					} catch (Exception e) {
						SignHandle.sendMessage(SignHandle.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 获取签到信息
	 */
	public void getSignInfo() {
		// Loads today's record, rule times, reasons and photo ids. It runs at start-up, after a
		// clock event or photo link succeeds, and after child screens return OK. With no network
		// it does nothing.
		new Thread(new Runnable() {
			JSONObject objReq = null;

			public void run() {
				if (NetUtils.hasNetwork(SignmainActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "SignInSearchService");
						paramJson.put("service_Method", "signInfo");
						paramJson.put("id",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						objReq = new JSONObject(ReqServer._postJson(
								"http://www.app-server.example:12544", paramJson));
						// Building this log message calls _postJson again, so each load sends the
						// same request a second time.
						Log.d("getSignInfo", objReq + ",ReqServer:"
								+ ReqServer._postJson("http://www.app-server.example:12544", paramJson));
						if (objReq.getString("result").equals("0")) {// 获取成功
							getSignInfoHandle.sendMessage(getSignInfoHandle
									.obtainMessage(2, objReq));
						} else {
							getSignInfoHandle.sendMessage(getSignInfoHandle
									.obtainMessage(1, null));
						}
					} catch (Exception e) {
						getSignInfoHandle.sendMessage(getSignInfoHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 考勤拍照
	 * 
	 * @param fileId
	 *            附件ＩＤ
	 * @param typeId
	 *            类型 1、上班签到图片，2、下班签到图片
	 */
	public void SignTakePhoto(final String typeId, final String fileId) {
		// Links an uploaded file to today's record. typeId is "1" for clock-on and "2" for
		// clock-off. signInId is read when the thread runs, not when this method is called.
		new Thread(new Runnable() {
			JSONObject objReq = null;

			public void run() {
				if (NetUtils.hasNetwork(SignmainActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "SignInService");
						paramJson.put("service_Method", "cfileAdd");
						paramJson.put("id",
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						paramJson.put("signInId", signInId);// 签到Id
						paramJson.put("type", typeId);
						paramJson.put("fileId", fileId);
						objReq = new JSONObject(ReqServer._postJson(
								"http://www.app-server.example:12544", paramJson));
						if (objReq.getString("result").equals("0")) {// 获取成功
							SignTakePhotoHandle.sendMessage(SignTakePhotoHandle
									.obtainMessage(2, objReq));
						} else {
							SignTakePhotoHandle.sendMessage(SignTakePhotoHandle
									.obtainMessage(1, null));
						}
					} catch (Exception e) {
						SignTakePhotoHandle.sendMessage(SignTakePhotoHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 1、签到
	 */
	Handler SignHandle = new Handler() {
		// Built as a field initializer while the activity is constructed, so handleMessage runs on
		// the main thread. In case 2, signInId is updated before the status is checked, even for
		// statuses 4 and 5. A non-numeric status throws, is printed, and shows no toast.
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				Toast.makeText(SignmainActivity.this, "打卡失败！", 1000).show();
				break;
			case 2:
				JSONObject objReq_signIn = (JSONObject) msg.obj;
				try {
					String status = objReq_signIn.getString("status");
					signInId = objReq_signIn.getString("signInId");
					int status_int = Integer.parseInt(status);
					// Status 5 means the user has already clocked in on another device, and status
					// 4 means the location was rejected. Any other status counts as success and
					// reloads the record.
					if (status_int == 5) {
						Toast.makeText(SignmainActivity.this, "您已在别的设备上打卡！", Toast.LENGTH_LONG)
								.show();
					} else if (status_int == 4) {
						Toast.makeText(SignmainActivity.this, "您当前打卡位置不正确！",
								Toast.LENGTH_LONG).show();
					} else {
						getSignInfo();// 上下班打卡成功后重新调用签到信息
						Toast.makeText(SignmainActivity.this, "打卡成功！", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 2、签到信息获取
	 */
	Handler getSignInfoHandle = new Handler() {
		// Every key is read with getString, so a missing key throws. The fields assigned before
		// that key keep their new values, while the layout and the views are left unchanged.
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				Toast.makeText(SignmainActivity.this, "获取签到信息失败!", 1000).show();
				break;
			case 2:
				JSONObject objReq_getSignInfo = (JSONObject) msg.obj;
				try {
					curTime = objReq_getSignInfo.getString("curTime");
					// curTime is parsed as "yyyy-MM-dd". That gives the weekday and, through
					// format, the date text. A value that does not parse aborts the update.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date parse = sdf.parse(curTime);
					weekday = DateUtil.getWeekOfDate(parse);
					signInId = objReq_getSignInfo.getString("signInId");
					signInManageId = objReq_getSignInfo.getString("signInManageId");
					String needSign = objReq_getSignInfo.getString("type");
					startDate = objReq_getSignInfo.getString("startDate");
					endDate = objReq_getSignInfo.getString("endDate");
					signStartDate = objReq_getSignInfo.getString("signStartDate");
					signEndDate = objReq_getSignInfo.getString("signEndDate");
					lateReason = objReq_getSignInfo.getString("lateReason");
					leaveReason = objReq_getSignInfo.getString("leaveReason");
					startFileId = objReq_getSignInfo.getString("startFileId");
					startFileThumbId = objReq_getSignInfo.getString("startFileThumbId");
					startFileTime = objReq_getSignInfo.getString("startFileTime");
					endFileId = objReq_getSignInfo.getString("endFileId");
					endFileThumbId = objReq_getSignInfo.getString("endFileThumbId");
					endFileTime = objReq_getSignInfo.getString("endFileTime");
					isViewAuth = objReq_getSignInfo.getString("isViewAuth");
					/************************** 非管理员不显示新建考勤按钮 ******************************************************/

					if (contact != null && !(contact.getCategory().equals("2"))) {
						if (!TextUtils.isEmpty(signInManageId)) {// 如果给用户新建过考勤了，需要更新请假或迟到布局
							sign_main_show_ll.setVisibility(View.VISIBLE);
							sign_auto_ll.setVisibility(View.VISIBLE);
							sign_main_hide_ll.setVisibility(View.GONE);
							if ((!TextUtils.isEmpty(needSign)) && needSign.equals("1")) {// 当天
								// 如果是管理员已经开启了当天的执行签到，那么就显示正常布局
							} else {
								sign_main_show_ll.setVisibility(View.GONE);
								sign_main_hide_ll.setVisibility(View.VISIBLE);
								sign_auto_ll.setVisibility(View.GONE);
								sign_add_setting_tv.setVisibility(View.GONE);
								sign_main_hide_tv.setText("今日休息,无需打卡");
							}
						} else {
							sign_main_show_ll.setVisibility(View.GONE);
							sign_main_hide_ll.setVisibility(View.VISIBLE);
							sign_main_hide_tv.setText("还未开启上下班考勤");
							sign_auto_ll.setVisibility(View.GONE);
							sign_add_setting_tv.setVisibility(View.GONE);
						}
					} else {
						if (!TextUtils.isEmpty(signInManageId)) {// 如果给用户新建过考勤了，需要更新请假或迟到布局
							sign_main_show_ll.setVisibility(View.VISIBLE);
							sign_auto_ll.setVisibility(View.VISIBLE);
							sign_main_hide_ll.setVisibility(View.GONE);
							if ((!TextUtils.isEmpty(needSign)) && needSign.equals("1")) {// 当天
								// 如果是管理员已经开启了当天的执行签到，那么就显示正常布局
							} else {
								sign_main_show_ll.setVisibility(View.GONE);
								sign_main_hide_ll.setVisibility(View.VISIBLE);
								sign_auto_ll.setVisibility(View.GONE);
								sign_add_setting_tv.setVisibility(View.GONE);
								sign_main_hide_tv.setText("今日休息,无需打卡");
							}
						} else {
							sign_main_show_ll.setVisibility(View.GONE);
							sign_main_hide_ll.setVisibility(View.VISIBLE);
							sign_main_hide_tv.setText("还未开启上下班考勤");
							sign_auto_ll.setVisibility(View.GONE);
							sign_add_setting_tv.setVisibility(View.VISIBLE);
						}
					}

					Log.d("signInManageId", "signInManageId:" + signInManageId);
					sign_weekday_tv.setText(weekday);
					sign_day_tv.setText(sdf.format(parse));
					sign_workon_rule_tv.setText(startDate);
					sign_workoff_rule_tv.setText(endDate);
					sign_workon_time_tv.setText(signStartDate);
					sign_workoff_time_tv.setText(signEndDate);
					// Both adapters are cleared and then refilled with at most one server photo
					// each, so photos from an earlier load do not pile up.
					signon_phtotAdapter.clearPhoto();
					signoff_phtotAdapter.clearPhoto();
					if (!TextUtils.isEmpty(startFileId)) {
						image_signon_announcement_grid.setVisibility(View.VISIBLE);
						sign_on_camera.setVisibility(View.GONE);
						// Only the first 16 characters of the file time are shown. A shorter value
						// throws and ends the update before the adapters are notified.
						sign_on_camera_time.setText(startFileTime
								.subSequence(0, 16));
						LoadedImage li_signon = new LoadedImage();
						li_signon.setFileid(startFileId);
						li_signon.setThumbFileId(startFileThumbId);
						signon_phtotAdapter.addPhoto(li_signon);
					}
					if (!TextUtils.isEmpty(endFileId)) {
						image_signoff_announcement_grid.setVisibility(View.VISIBLE);
						sign_off_camera.setVisibility(View.GONE);
						sign_off_camera_time.setText(endFileTime
								.subSequence(0, 16));
						LoadedImage li_signon = new LoadedImage();
						li_signon.setFileid(endFileId);
						li_signon.setThumbFileId(endFileThumbId);
						signoff_phtotAdapter.addPhoto(li_signon);
					}
					signon_phtotAdapter.notifyDataSetChanged();
					signoff_phtotAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 4、考勤拍照
	 */
	Handler SignTakePhotoHandle = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				Toast.makeText(SignmainActivity.this, "打卡拍照异常！", 1000).show();
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				break;
			case 2:
				try {
					// If the activity is finishing, the dialog, the toast and the reload are all
					// skipped.
					if (SignmainActivity.this == null || isFinishing()) {
						;
					} else {
						if (waitDlg != null && waitDlg.isShowing()) {
							waitDlg.close();
						}
						Toast.makeText(SignmainActivity.this, "打卡拍照成功！", 2000).show();

						/**************************************** 考勤拍照成功后，更新签到信息 ********************************************/
						getSignInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/********************************** 签到自动打卡工具 ********************************************/
	/**
	 * 清除所有签到配置
	 */
	public void clearSignAutoData() {
		// Delegates to cta to wipe the stored auto clock-in settings.
		cta.clearSignSharedPreferences();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored. Each real fix replaces `ll` at once and starts one reverse
			// geocode, so detailAddress catches up with `ll` only when that geocode answers.
			if (location == null)
				return;
			ll = new LatLng(location.getLatitude(), location.getLongitude());
			Log.d("SignnotreasonActivity", "lat:" + ll.latitude + "lng:"
					+ ll.longitude);
			LatLng ptCenter = new LatLng(location.getLatitude(),
					location.getLongitude());
			// 坐标逆向解析成详细地址
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			location_destination = location;

		}

		/**
		 * POI fixes are not used on this screen.
		 */
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

}
