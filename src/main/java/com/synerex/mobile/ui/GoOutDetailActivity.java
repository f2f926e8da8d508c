/*
 * Shows the details of one out-of-office registration and drives the location actions tied to it.
 * onCreate takes the registration and a mode flag from the Intent, and GetDetailTask posts a
 * signed JSON request that refills the registration, the views and the copied-contact list. In
 * mode 1 the two buttons toggle sharing of the user's position with the copied contacts
 * (detailPositionSet, then commitPositionSet) and start a location fix that is reverse-geocoded
 * and passed to DotgoActivity. In any other mode they request or view the registrant's position
 * and open the legwork lists. Worker threads report to Handlers with what 1 for failure and 2 for
 * success, and the Handlers update the UI.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.GoOut_Register;
import com.synerex.mobile.entity.PositionUser;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外勤登记详情显示
 */
public class GoOutDetailActivity extends WrapActivity implements OnGetGeoCoderResultListener {
	private TextView userName_tv, addr_tv, cause_tv, partName_tv, startTime_tv, endTime_tv, hrName_tv;
	private ImageView headIcon_iv;
	private TextView relative_legwork, relative_position;
	/**
	 * onCreate overwrites this from the "flag" string extra; 1 selects the sharing mode, and any
	 * other value selects the viewing mode in both click listeners and in GetDetailTask.
	 */
	int flag = 1;// 判断是考勤详情还是外勤记录人员联系列表进详情页面的
	/**
	 * Comes in through the Intent, is refilled by GetDetailTask and is handed back in finish;
	 * while it is null, getOutDetail sends no request.
	 */
	private GoOut_Register goOutRegister;
	private WaitDialog waitDlg;
	private String detailAddress;// 详细地址
	private static final int SHARE_POSITION = 1;
	public static final int LEGWORK = 2;
	private List<PositionUser> positonUsers;
	/**
	 * "1" means sharing is on. It is set from the detailHandle response and flipped in the confirm
	 * dialogs just before commitPositionSet, which reads this field from its worker thread.
	 */
	private String isopen;// 是否打开共享位置给抄送人
	/**
	 * Set from the sharing detail response; commitPositionSet sends it only when it is non-empty.
	 */
	private String objectId;
	LatLng ll;
	private List<ContactPeople> copyContactPeople;
	/**
	 * Comma-joined ids of the copied contacts, built in GetDetailTask, for example "u1,u2". It
	 * stays unset when the list is empty and is sent as-is by commitPositionSet.
	 */
	private String userIds;
	private LocationClient mLocClient;

	// 地理编码器
	private GeoCoder mSearch = null;
	/**
	 * Last fix stored by MyLocationListenner; onGetReverseGeoCodeResult reads its latitude and
	 * longitude.
	 */
	BDLocation location_destination = null;

	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;
	UserLogDao userLogDao;
	UserLog userLog=null;

	/**
	 * Receives the result of detailPositionSet on the UI thread. What 2 carries the server
	 * response, whose objectId and isopen set both the state for the next commit and the label and
	 * colour of the sharing button.
	 */
	Handler detailHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				Toast.makeText(GoOutDetailActivity.this, "获取位置设置信息失败!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				JSONObject response = (JSONObject) msg.obj;
				try {
					// objectId is assigned before isopen is read, so a response without "isopen"
					// keeps the new objectId while isopen and the button stay as they were.
					objectId = response.getString("objectId");
					isopen = response.getString("isopen");
					if (!TextUtils.isEmpty(isopen) && isopen.equals("1")) {
						relative_position.setText("关闭共享位置给抄送人");
						relative_position.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_red_bg));

					} else {
						relative_position.setText("共享位置给抄送人");
						relative_position.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_green_bg));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	/**
	 * Receives the result of getRecordPeopleList. Only whether viewList is empty counts: it sets
	 * isLook, which the position button checks in viewing mode.
	 */
	Handler footRecordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(GoOutDetailActivity.this, "获取列表数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				// 2.解析对象

				try {
					JSONArray objArray = obj.getJSONArray("viewList");

					List<JSONObject> docJsonList = JsonRpcUtils.resolveJsonArray(objArray);
					for (JSONObject signJson : docJsonList) {
						PositionUser pu = new PositionUser();
						pu.setHeadId(signJson.getString("headId"));
						pu.setUserId(signJson.getString("userId"));
						pu.setUsername(signJson.getString("username"));
						pu.setPos(signJson.getString("pos"));
						pu.setAddress(signJson.getString("address"));
						pu.setCreateTime(signJson.getString("createTime"));
						pu.setLatitude(signJson.getString("latitude"));
						pu.setLongitude(signJson.getString("longitude"));
					}
					// For example, an empty viewList gives isLook "0", so a later click on the
					// position button requests a fresh position instead of offering the stored
					// records.
					if (docJsonList.isEmpty()) {
						goOutRegister.setIsLook("0");// 不能查看
					} else {
						goOutRegister.setIsLook("1");// 能够查看
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}

	};
	// 请求人员位置
	Handler positionHandler = new Handler() {
		// Shows a toast for the outcome of requestPositionUser.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(GoOutDetailActivity.this, "请求位置信息发送失败", Toast.LENGTH_SHORT).show();

				break;
			case 2:
				Toast.makeText(GoOutDetailActivity.this, "请求位置信息已发送", Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}
		};
	};

	// 共享位置
	Handler setHandle = new Handler() {
		// Receives the outcome of commitPositionSet. On success getOutDetail reloads everything,
		// and in mode 1 that calls detailPositionSet again, so the button shows the isopen value
		// the server now holds.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				Toast.makeText(GoOutDetailActivity.this, "共享位置失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				JSONObject obj = (JSONObject) msg.obj;
				try {
					getOutDetail();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goout_detail);
		// The DAO is needed before any click, because both buttons write a UserLog in viewing
		// mode.
		userLogDao = cta.getUserLogDao(this);
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getSerializableExtra("GoOutRegister") != null) {
				goOutRegister = (GoOut_Register) getIntent().getSerializableExtra("GoOutRegister");

			}
			// The flag extra is a string such as "1", parsed with Integer.valueOf; a non-numeric
			// value throws here.
			if (intent.getExtras().getString("flag") != null) {
				flag = Integer.valueOf(getIntent().getExtras().getString("flag"));
			}
		}
		// Views must be bound before getOutDetail, because GetDetailTask writes to them in
		// onPostExecute.
		initComponents();
		getOutDetail();

	}

	/**
	 * 获取外出登记详细信息
	 */
	public void getOutDetail() {
		// Needs both a registration and a connection; without a connection only a dialog is shown
		// and no request is made.
		if (goOutRegister != null) {
			if (new PhoneState(cta).isConnectedToInternet()) {
				new GetDetailTask().execute();
			} else {
				showDialog("请检查网络状态是否正常", GoOutDetailActivity.this);
			}
		}
	}

	private void initComponents() {
		userName_tv = (TextView) findViewById(R.id.userName_tv);
		addr_tv = (TextView) findViewById(R.id.addr_tv);
		cause_tv = (TextView) findViewById(R.id.cause_tv);
		partName_tv = (TextView) findViewById(R.id.partName_tv);
		startTime_tv = (TextView) findViewById(R.id.startTime_tv);
		endTime_tv = (TextView) findViewById(R.id.endTime_tv);
		hrName_tv = (TextView) findViewById(R.id.hrName_tv);
		headIcon_iv = (ImageView) findViewById(R.id.headIcon_iv);

		relative_legwork = (TextView) findViewById(R.id.relative_legwork);
		relative_position = (TextView) findViewById(R.id.relative_position);
		// 查看位置或是共享位置给抄送人
		relative_position.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mode 1: this button switches sharing off when isopen is "1", and otherwise
				// switches it on after confirmation.
				if (flag == 1) {
					if (!TextUtils.isEmpty(isopen) && isopen.equals("1")) {
						final ConfirmDialog confirmDialog = new ConfirmDialog(GoOutDetailActivity.this, "提示", "确定要关闭共享位置给抄送人吗", "确认",
								"取消");
						confirmDialog.show();
						confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

							@Override
							public void doConfirm() {

								// The field is changed before commitPositionSet because the worker
								// thread sends the current isopen value.
								isopen = "0";
								commitPositionSet();
								confirmDialog.dismiss();
							}

							@Override
							public void doCancel() {
								confirmDialog.cancel();

							}
						});
					} else {
						// 判断结束日期必须大于当前日期
						if (checkEndDate()) {
							final ConfirmDialog confirmDialog = new ConfirmDialog(GoOutDetailActivity.this, "提示", "确定要打开共享位置给抄送人吗", "确认",
									"取消");
							confirmDialog.show();
							confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

								@Override
								public void doConfirm() {

									isopen = "1";
									commitPositionSet();
									confirmDialog.dismiss();
								}

								@Override
								public void doCancel() {
									confirmDialog.cancel();

								}
							});
						} else {
							Toast.makeText(GoOutDetailActivity.this, "回来时间小于当前时间", Toast.LENGTH_SHORT).show();
						}

					}
				} else {
					// isLook comes from footRecordHandler: "0" means no stored positions today, so
					// the only action is a new position request.
					if (goOutRegister.getIsLook().equals("0")) {
						// Each viewing action is logged locally through UserLogDao before the
						// request or the dialog; the codes and labels are passed as they stand.
						userLog=new UserLog("510019","查看人员位置", 
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,null,"4");
						userLogDao.saveUserLog(userLog);
						// 没有位置记录，请求该人员的位置
						requestPositionUser(goOutRegister.getUserId());
					} else {
						userLog=new UserLog("511013","查看人员位置记录", 
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,null,"4");
						userLogDao.saveUserLog(userLog);
						// 查看人员位置记录
						final ConfirmDialog confirmDialog = new ConfirmDialog(GoOutDetailActivity.this, "提示",
								goOutRegister.getUserName() + "的位置已上传,是否查看当日位置记录", "查看位置", "获取新位置");
						confirmDialog.show();
						confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

							@Override
							public void doConfirm() {
								Intent intent = new Intent();
								intent.setClass(GoOutDetailActivity.this, LookpositionActivity.class);
								intent.putExtra("GoOutRegister", goOutRegister);
								// A RESULT_OK return under SHARE_POSITION makes onActivityResult
								// reload the details.
								startActivityForResult(intent, SHARE_POSITION);
								confirmDialog.dismiss();
							}

							@Override
							public void doCancel() {
								requestPositionUser(goOutRegister.getUserId());
								confirmDialog.cancel();
							}
						});
					}
				}

			}
		});

		// 打开外勤记录
		relative_legwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mode 1: start a location fix whose address goes to DotgoActivity; other modes
				// open a legwork list after logging.
				if (flag == 1) {
					initUI();
				} else {
					userLog=new UserLog("510020","打开人员外勤记录", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null,null,"4");
					userLogDao.saveUserLog(userLog);
					Intent intent = new Intent();
					// Another person's registration opens their legwork list with the registration
					// attached; the user's own opens their own list with no extras.
					if (!goOutRegister.getUserId().equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {
						intent.setClass(GoOutDetailActivity.this, LegworkPersonListActivity.class);
						intent.putExtra("GoOutRegister", goOutRegister);

					} else {
						intent.setClass(GoOutDetailActivity.this, LegworkListActivity.class);

					}
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Parses the registration's end time and the current time with the same pattern. It returns
	 * true when the end is not earlier than now, so an end equal to now passes, and false when the
	 * end is earlier or either string fails to parse.
	 */
	public boolean checkEndDate() {
		boolean result = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Date endDate;
		Date currDate;
		try {
			endDate = df.parse(goOutRegister.getEndDate());
			currDate = df.parse(DateUtil.getCurrentDateTime());
			if (endDate != null && currDate != null) {
				if (endDate.getTime() < currDate.getTime()) {
					result = false;
				} else {
					result = true;
				}
			} else {
				result = true;
			}
		} catch (ParseException e) {
			return result;
		}

		return result;
	}

	/**
	 * Starts a location client with GPS, bd09ll coordinates and full address data, and routes each
	 * fix to MyLocationListenner. That listener reverse-geocodes through mSearch, whose callback
	 * is this activity. Each click creates a new client and geocoder.
	 */
	private void initUI() {
		// 启动定位
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 地址搜索
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

	}

	/**
	 * Replaces the title bar contents with a fixed title and a back button; the button goes
	 * through finish, so the registration is still returned as the result.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		TextView tv;

		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		tv = (TextView) findViewById(R.id.title_maintitle);
		tv.setText("外出登记详情");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Uses the cached profile of the logged-in user, not the server data, and does nothing when
	 * that cache is absent. A headId of "1" selects a built-in icon by gender ("0" or unknown
	 * gives the male icon, "1" the female one); any other headId is downloaded with a
	 * gender-specific display option.
	 */
	private void updateUserHead() {
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople contact = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			if (contact.getHeadId().equals("1")) {
				if (contact.getGender() != null && contact.getGender().equals("0")) {
					headIcon_iv.setImageResource(R.drawable.male_icon);
				} else if (contact.getGender() != null && contact.getGender().equals("1")) {
					headIcon_iv.setImageResource(R.drawable.female_icon);
				} else {
					headIcon_iv.setImageResource(R.drawable.male_icon);
				}

			} else {
				if (contact.getGender() != null && contact.getGender().equals("0")) {
					ImageLoader.getInstance().displayImage("http://server.example/rest/download/" + contact.getHeadId(), headIcon_iv,
							Util.getMaleContactsViewPagerOption());
				} else if (contact.getGender() != null && contact.getGender().equals("1")) {
					ImageLoader.getInstance().displayImage("http://server.example/rest/download/" + contact.getHeadId(), headIcon_iv,
							Util.getFemaleContactsViewPagerOption());
				} else {
					ImageLoader.getInstance().displayImage("http://server.example/rest/download/" + contact.getHeadId(), headIcon_iv,
							Util.getContactsViewPagerOption());
				}

			}

			userName_tv.setText(contact.getUserName() + "(" + contact.getDepartmentName() + ")");
		}
	}

	@Override
	public void finish() {
		Intent date = new Intent();
		date.putExtra("GoOutRegister", goOutRegister);
		setResult(Activity.RESULT_OK, date);
		super.finish();
	}

	// 获取共享位置设置详情
	private void detailPositionSet() {
		// The wait dialog is shared by all requests, so it is created once and only relabelled
		// here.
		if (waitDlg == null) {
			waitDlg = new WaitDialog(GoOutDetailActivity.this);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在获取数据");
		if (waitDlg != null && !waitDlg.isShowing()) {
			waitDlg.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no logged-in id or no network the thread ends without posting any message
				// to detailHandle.
				if (!TextUtils.isEmpty(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))

						&& NetUtils.hasNetwork(GoOutDetailActivity.this)) {
					// Request signing: the timestamp is sent Base64-encoded, and sign is the
					// Base64 of the upper-cased MD5 hex of a fixed prefix plus the same timestamp.
					// commitPositionSet upper-cases the digest in the same way, while the other
					// requests here do not.
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					// 请求数据组装
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "LocationSearchService");
						paramJson.put("service_Method", "detail");
						paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						JSONObject response = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));// 发送数据至服务器

						// A "result" of "0" counts as success; any other value or any exception
						// posts what 1, which closes the dialog and shows a toast.
						if (response.getString("result").equals("0")) {
							detailHandle.sendMessage(detailHandle.obtainMessage(2, response));
						} else {

							detailHandle.sendMessage(detailHandle.obtainMessage(1, null));

						}
					} catch (Exception e) {
						detailHandle.sendMessage(detailHandle.obtainMessage(1, null));
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	/**
	 * 通过员工id获取今日足迹列表
	 */
	private void getRecordPeopleList(final String userId) {
		// 开启线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 1.组装数据
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				// This request uses only the current day in yyyyMMdd as its timestamp, and the
				// digest is not upper-cased.
				String formatTimestamp = s.format(new Date());
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				// 请求数据组装
				JSONObject paramJson = new JSONObject();

				try {

					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "LocationSearchService");
					paramJson.put("service_Method", "viewShareUserTodayList");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("userId", userId);
					JSONObject resultJson = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
					// What 2 is posted whenever the response parses, whatever its result field.
					// Exceptions are only printed, so isLook then keeps its earlier value.
					footRecordHandler.sendMessage(footRecordHandler.obtainMessage(2, resultJson));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 请求改人员的位置
	 * 
	 * @param userId
	 */
	private void requestPositionUser(final String userId) {
		// 开启线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 1.组装数据
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				// Signs with the day-only yyyyMMdd timestamp, the same way as getRecordPeopleList.
				String formatTimestamp = s.format(new Date());
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				// 请求数据组装
				JSONObject paramJson = new JSONObject();

				try {

					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "LocationService");
					paramJson.put("service_Method", "locationUser");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("userId", userId);
					JSONObject resultJson = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
					// Only a "result" of "0" gives feedback; other results and exceptions post
					// nothing, so no toast appears.
					if (resultJson.getString("result").equals("0")) {
						positionHandler.sendMessage(positionHandler.obtainMessage(2, resultJson));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(GoOutDetailActivity.this, "获取位置成功", Toast.LENGTH_LONG).show();
			detailAddress = result.getAddress().replace("-", ",");
			Log.d("GoOutDetailActivity", "onGetReverseGeoCodeResult:" + detailAddress);
			detailAddress = result.getAddress().replace("-", ",");
			if (new PhoneState(cta).isConnectedToInternet()) {
				Intent intent_dot = new Intent(GoOutDetailActivity.this, DotgoActivity.class);
				intent_dot.putExtra("detailAddress", detailAddress);
				intent_dot.putExtra("latitude", String.valueOf(location_destination.getLatitude()));
				intent_dot.putExtra("longitude", String.valueOf(location_destination.getLongitude()));
				startActivityForResult(intent_dot, LEGWORK);

			} else {
				showDialog("请检查网络状态是否正常", GoOutDetailActivity.this);
			}

		} else {
			Toast.makeText(GoOutDetailActivity.this, "你的网络状况不好,定位失败！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				Log.d("SignnotreasonActivity",
						"lat:" + String.valueOf(ll.latitude) + "lng:" + String.valueOf(ll.longitude));
				LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
				// 反Geo搜索
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
				location_destination = location;
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		// mLocClient exists only after initUI has run in mode 1, which is why it is checked for
		// null.
		super.onDestroy();
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();

	}

	/**
	 * 提交共享位置
	 */
	private void commitPositionSet() {
		// Saves the sharing setting: isopen, the registration's end date, the copied contact ids
		// and, when known, objectId. The dialog is shown first, and every failure path (no
		// network, a non-"0" result or an exception) posts what 1 so the dialog closes.
		if (waitDlg == null) {
			waitDlg = new WaitDialog(GoOutDetailActivity.this);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在提交设置数据");
		if (waitDlg != null && !waitDlg.isShowing()) {
			waitDlg.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (NetUtils.hasNetwork(GoOutDetailActivity.this)) {
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					// 请求数据组装
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "LocationService");
						paramJson.put("service_Method", "edit");
						paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						if (!TextUtils.isEmpty(objectId)) {
							paramJson.put("objectId", objectId);
						}
						paramJson.put("isopen", isopen);
						paramJson.put("endDate", goOutRegister.getEndDate());
						paramJson.put("userIds", userIds);
						JSONObject response = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));// 发送数据至服务器

						if (response.getString("result").equals("0")) {
							setHandle.sendMessage(setHandle.obtainMessage(2, response));
						} else {

							setHandle.sendMessage(setHandle.obtainMessage(1, null));

						}
					} catch (Exception e) {
						setHandle.sendMessage(setHandle.obtainMessage(1, null));
						e.printStackTrace();
					}

				} else {
					setHandle.sendMessage(setHandle.obtainMessage(1, null));
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SHARE_POSITION:
				getOutDetail();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 获取外出登记详情
	 */
	class GetDetailTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog text is set only when the dialog is first created here; if an earlier
			// request created it, it keeps that request's text.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(GoOutDetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Returns the parsed response, or null on any failure, which onPostExecute treats as
			// nothing to show.
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				// 请求数据组装
				JSONObject paramJson = new JSONObject();

				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "OutSearchService");
				paramJson.put("service_Method", "outDetail");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("outId", goOutRegister.getId());
				return new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			try {
				// Only a "0" result updates anything. A missing key throws JSONException, which
				// stops filling partway and leaves the later fields and views unchanged.
				if (result != null && "0".equals(result.getString("result"))) {
					goOutRegister.setUserId(result.getString("userId"));
					goOutRegister.setHeadId(result.getString("headId"));
					goOutRegister.setUserName(result.getString("username"));
					goOutRegister.setGoOur_addr(result.getString("address"));
					goOutRegister.setContent(result.getString("content"));
					goOutRegister.setStartDate(result.getString("startDate"));
					goOutRegister.setEndDate(result.getString("endDate"));
					JSONArray typesJsonArray = result.getJSONArray("userList");
					List<JSONObject> auditList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
					copyContactPeople = new ArrayList<ContactPeople>();
					for (JSONObject jsnews : auditList) {
						ContactPeople cp = new ContactPeople();
						cp.setUserId(jsnews.getString("userId"));
						cp.setUserName(jsnews.getString("username"));
						cp.setHeadId(jsnews.getString("headId"));
						copyContactPeople.add(cp);
					}
					goOutRegister.setCopyContactPeople(copyContactPeople);
					goOutRegister.setDepartmentName(result.getString("departmentName"));
					String partName = result.getString("partName");
					// A null or empty partName is stored as "" so the view shows blank text.
					if (StringUtils.isNullOrEmpty(partName)) {
						goOutRegister.setPartName("");
					} else {
						goOutRegister.setPartName(partName);
					}
					addr_tv.setText(goOutRegister.getGoOur_addr());
					cause_tv.setText(goOutRegister.getContent());
					partName_tv.setText(goOutRegister.getPartName());
					startTime_tv.setText(goOutRegister.getStartDate());
					endTime_tv.setText(goOutRegister.getEndDate());

					StringBuffer buffer = new StringBuffer();
					StringBuffer ids = new StringBuffer();
					// Builds both lists with a trailing comma and trims it afterwards; for
					// example, contacts u1/Ann and u2/Bo give userIds "u1,u2" and the text
					// "Ann,Bo". When the list is empty the trim is skipped, so userIds keeps its
					// previous value.
					for (int i = 0; i < copyContactPeople.size(); i++) {
						ContactPeople cp = copyContactPeople.get(i);
						ids.append(cp.getUserId() + ",");
						buffer.append(cp.getUserName() + ",");
					}
					if (!copyContactPeople.isEmpty()) {
						userIds = ids.substring(0, ids.length() - 1);
						hrName_tv.setText(buffer.substring(0, buffer.length() - 1));
					} else {
						hrName_tv.setText("");
					}
					// The user's own registration shows the cached profile through updateUserHead;
					// anyone else's shows the head image and name from the server.
					if (goOutRegister.getUserId().equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {
						updateUserHead();
					} else {
						ImageLoader.getInstance().displayImage("http://server.example/rest/download/" + goOutRegister.getHeadId(), headIcon_iv,
								Util.getLeaveContactsViewPagerOption());
						userName_tv.setText(goOutRegister.getUserName() + "(" + goOutRegister.getDepartmentName() + ")");
					}
					// Status "0" marks the registration unread, so it is reported as read;
					// ReadRegisterTask then sets the status to "1", which finish returns to the
					// caller.
					if ("0".equals(goOutRegister.getStatus())) {
						new ReadRegisterTask().execute();
					}
					// Mode 1 loads the sharing setting for the sharing button. Other modes load
					// today's track to set isLook and label both buttons with the registrant's
					// name when the registration is not the user's own.
					if (flag == 1) {
						// 获取共享位置设置
						detailPositionSet();
						relative_legwork.setText("打点并上报外勤记录");
					} else {
						getRecordPeopleList(goOutRegister.getUserId());
						if (!goOutRegister.getUserId().equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {

							relative_position.setText("查看" + goOutRegister.getUserName() + "的位置");
						} else {

							relative_position.setText("查看位置");
						}
						if (!goOutRegister.getUserId().equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""))) {
							relative_legwork.setText("打开" + goOutRegister.getUserName() + "外勤记录");

						} else {
							relative_legwork.setText("打开外勤记录");
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class ReadRegisterTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			// Reports the registration as read and returns the server's result string, or null on
			// failure.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);

			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "OutAttendanceService");
				paramJson.put("service_Method", "readMsg");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("outId", goOutRegister.getId());

				JSONObject responseJson = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
				return responseJson.getString("result");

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
			// Only "0" sets the local status to "1"; any other result is only logged, and null is
			// ignored.
			if (result != null) {
				if ("0".equals(result)) {
					// 已读消息
					goOutRegister.setStatus("1");
				} else {
					Log.v("TAG", "READREGISTER______==" + result);
				}
			}
		}
	}
}
