/*
 * Shows the user's own position on a map, keeps it refreshed from the Baidu location SDK, and lets
 * the user upload it to the server for pending location requests. onCreate reads an optional
 * objectId extra and calls initUI, which starts the location client and the reverse geocoder. If
 * objectId is set, getNeedMyPositions fetches the list of requesters on a worker thread, and
 * needHandle fills puList and the count view on the main thread. The first location fix sets ll
 * and starts a reverse geocode that fills detailAddress. The upload button posts ll, objectId_push
 * and detailAddress through uploadPosition, and the result comes back through
 * uploadpositionHandle.
 */
package com.synerex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.PositionUser;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.TitlePopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置地图页面
 */
public class PositionActivity extends WrapActivity implements
		OnGetGeoCoderResultListener {

	/**
	 * Assigned only on the first fix, so an upload sends the first position received, not the
	 * latest one.
	 */
	LatLng ll;// 自己当前位置坐标
	MapView mMapView;
	BaiduMap mBaiduMap;
	/**
	 * Only reverse lookups are issued, and their results arrive in onGetReverseGeoCodeResult on
	 * this activity.
	 */
	private GeoCoder mSearch = null; // 搜索模块
	private TextView rightBtn;
	BitmapDescriptor mCurrentMarker;

	TitlePopup titlepop;

	private LinearLayout position_needcount_ll;

	private TextView people_count_tv;
	/**
	 * Set from the intent extra or by getNeedMyPositions; the upload button refuses to upload
	 * while it is empty.
	 */
	private String objectId_push;
	/**
	 * Null until needHandle parses a successful reply, then replaced by a new ArrayList each time,
	 * which is why the Serializable cast on it succeeds.
	 */
	private List<PositionUser> puList;

	/**
	 * Filled by the reverse geocode with '-' replaced by ','; it stays null if the lookup fails,
	 * and the upload then omits the address key.
	 */
	private String detailAddress;
	/**
	 * Created lazily on the first upload and reused afterwards; both result branches of
	 * uploadpositionHandle dismiss it.
	 */
	private ProgressDialog commitTaskpd;// 发表进度框
	/**
	 * 百度定位
	 */
	BDLocation location_destination = null;
	/**
	 * Updated on every fix, so it is the latest location, while ll keeps the first one; the upload
	 * button only checks that both are non-null.
	 */
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isRequest = false;// 是否手动触发请求定位
	/**
	 * 是否第一次定位
	 */
	boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.position);
		// Only a non-empty extra is stored, so an empty string leaves objectId_push null and no
		// requester list is fetched.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("objectId"))) {
			objectId_push = getIntent().getStringExtra("objectId");
		}
		// initUI must run first because needHandle writes to people_count_tv and
		// position_needcount_ll, which are assigned there.
		initUI();
		if (!TextUtils.isEmpty(objectId_push)) {
			getNeedMyPositions(objectId_push);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 地图状态改变
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		// Starts at zoom 15; the first fix then animates to zoom 17 on the user's position.
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		mMapView.showZoomControls(false);
		// 百度定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		/*
		 * bd09：百度墨卡托坐标 bd09ll：百度经纬度坐标 gcj02：国测局经纬度坐标（仅限中国）
		 */
		option.setScanSpan(30000);// 设置发起定位请求的间隔时间为30000ms
		option.setAddrType("all");// 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		// Fixes are then delivered to myListener every 30 s until onDestroy stops the client.
		mLocClient.start();// 定位

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		people_count_tv = (TextView) findViewById(R.id.people_count_tv);
		position_needcount_ll = (LinearLayout) findViewById(R.id.position_needcount_ll);
		position_needcount_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_go = new Intent(PositionActivity.this,
						NeedPositionpeopleActivity.class);
				// The extra is attached only when requesters exist; otherwise the target activity
				// starts without a puList extra.
				if (puList != null && !puList.isEmpty()) {
					intent_go.putExtra("puList", (Serializable) puList);
				}
				startActivity(intent_go);
			}
		});
		TextView upload_position_tv = (TextView) findViewById(R.id.upload_position_tv);
		upload_position_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploading needs a fix, an objectId and at least one requester; each missing
				// precondition shows its own toast instead.
				if (location_destination != null && ll != null) {
					if (!TextUtils.isEmpty(objectId_push) && puList != null
							&& !puList.isEmpty()) {
						if (commitTaskpd == null) {
							commitTaskpd = new ProgressDialog(
									PositionActivity.this);
							commitTaskpd.setMessage("正在提交数据中...");
						}
						commitTaskpd.show();
						uploadPosition();
					} else {
						Toast.makeText(PositionActivity.this, "暂时还没人请求您的位置，无需上传位置", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(PositionActivity.this, "暂时还未获取到您的位置，请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Measures with UNSPECIFIED specs so the view takes its preferred size, lays it out at the
	 * origin with that size, and returns its drawing cache bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * 上传位置
	 */
	private void uploadPosition() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. A missing login id or no network reports failure (what
				// 1) without sending any request.
				if (TextUtils.isEmpty(cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""))
						|| !NetUtils.hasNetwork(PositionActivity.this)) {
					uploadpositionHandle.sendMessage(uploadpositionHandle
							.obtainMessage(1, null));
					return;
				}
				// The signature is Base64 of the upper-case MD5 of "server" plus the formatted
				// time; the time itself is sent Base64-encoded as timestamp.
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "LocationService");
					paramJson.put("service_Method", "location");
					paramJson.put("id",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""));
					paramJson.put("objectId", objectId_push);
					if (!TextUtils.isEmpty(detailAddress)) {
						paramJson.put("address", detailAddress);
					}
					// Coordinates are sent as decimal strings taken from ll, the first fix.
					paramJson.put("latitude", String.valueOf(ll.latitude));
					paramJson.put("longitude", String.valueOf(ll.longitude));

					// A null or empty device id is sent as an empty string, so the key is always
					// present.
					String deviceToken = Util.getDeviceId(cta);
					if (TextUtils.isEmpty(deviceToken)) {
						deviceToken = "";
					}
					paramJson.put("deviceToken", deviceToken);
					JSONObject response = new JSONObject(
							ReqServer._postJson("http://www.server.example:12544", paramJson));
					// Only a result of "0" counts as success. Any other value, a missing key, or
					// any exception while building or parsing ends in what 1.
					if (response.getString("result").equals("0")) {
						uploadpositionHandle.sendMessage(uploadpositionHandle
								.obtainMessage(2, response));
					} else {
						uploadpositionHandle.sendMessage(uploadpositionHandle
								.obtainMessage(1, null));
					}
				} catch (Exception e) {
					uploadpositionHandle.sendMessage(uploadpositionHandle
							.obtainMessage(1, null));
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 上传位置处理函数
	 */
	Handler uploadpositionHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created on the main thread while the activity is constructed, so the dialog and
			// toasts here run on the UI thread.
			switch (msg.what) {
			case 1:
				if (commitTaskpd != null) {
					commitTaskpd.dismiss();
				}
				Toast.makeText(PositionActivity.this, "提交位置失败!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (commitTaskpd != null) {
					commitTaskpd.dismiss();
				}
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// On success the result was "0", which is non-empty, so the success toast is
					// shown.
					if (!TextUtils.isEmpty(obj.getString("result"))) {
						Toast.makeText(PositionActivity.this, "提交位置成功!", Toast.LENGTH_SHORT)
								.show();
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

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears whatever the base title bar added, so that only this page's back and create
		// buttons remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("位置");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 添加右侧按钮
		rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tag of 1 only plays the reverse rotation; any other tag, including none, opens
				// the menu. addCancleAni resets the tag to 0.
				if (rightBtn.getTag() != null
						&& (Integer) rightBtn.getTag() == 1) {
					addCancleAni();
				} else {
					openTitlePop(v);
				}
			}
		});

	}

	private void openTitlePop(View v) {
		// A new popup is built on every click; this local shadows the titlepop field, which stays
		// unused.
		TitlePopup titlepop = new TitlePopup(this);
		titlepop.addAction("我的设置");
		titlepop.addAction("查看位置");
		titlepop.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					Intent intent_set = new Intent(PositionActivity.this,
							PositionsetActivity.class);
					startActivity(intent_set);
					break;

				case 1:
					Intent intent_look = new Intent(PositionActivity.this,
							LookpositionActivity.class);
					startActivity(intent_look);
					break;
				default:
					break;
				}
			}
		});
		// Closing the menu by any means rotates the button back.
		titlepop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				addCancleAni();
			}
		});
		titlepop.showRight(v);
	}

	/**
	 * 添加消失动画
	 */
	private void addCancleAni() {
		// Rotates from -45 to 0 degrees about the button's center over 500 ms; fillAfter keeps the
		// final angle after the animation ends.
		RotateAnimation animation = new RotateAnimation(-45, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(0);
	}

	@Override
	public TextView addRightButton() {
		// Also assigns the field, so the assignment in initTopMenu refers to this same view.
		rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
		// Left, top and bottom padding are raw pixels, while the right padding is converted from
		// 10 dip.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightBtn;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void onPause() {
		// The map view needs the activity's pause, resume and destroy calls forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();

	}

	/**
	 * No forward lookups are issued, so this callback has nothing to do.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure detailAddress keeps its previous value, which is null unless an earlier
		// lookup succeeded.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(PositionActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
		} else {
			// For example, "A-B-C" becomes "A,B,C".
			detailAddress = result.getAddress().replace("-", ",");
			if (!isFinishing()) {
				if (!new PhoneState(PositionActivity.this)
						.isConnectedToInternet()) {
					Toast.makeText(PositionActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * 获取对我的数据信息
	 */
	public void getNeedMyPositions(String objectId_var) {
		// The id is stored before the thread starts, so the upload button sees it at once, even
		// before puList arrives.
		objectId_push = objectId_var;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no network it returns without posting a message, so the count view keeps
				// its layout visibility and puList stays as it was.
				if (!NetUtils.hasNetwork(PositionActivity.this)) {
					return;
				}
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "LocationSearchService");
					paramJson.put("service_Method", "getUserLocationList");
					paramJson.put("id",
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""));
					JSONObject response = new JSONObject(
							ReqServer._postJson("http://www.server.example:12544", paramJson));
					// Same success rule as uploadPosition: result "0" sends the reply as what 2,
					// and anything else sends what 1.
					if (response.getString("result").equals("0")) {
						needHandle.sendMessage(needHandle.obtainMessage(2,
								response));
					} else {
						needHandle.sendMessage(needHandle
								.obtainMessage(1, null));
					}
				} catch (Exception e) {
					needHandle.sendMessage(needHandle.obtainMessage(1, null));
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Only what 2 is handled; failures (what 1) are dropped silently.
	 */
	Handler needHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					JSONArray needJsonArray = obj.getJSONArray("viewList");
					// The count is shown only for a non-empty list; an empty list leaves the view
					// as it was.
					if (needJsonArray != null && needJsonArray.length() > 0) {
						position_needcount_ll.setVisibility(View.VISIBLE);
						people_count_tv.setText(String
								.valueOf(needJsonArray.length()));
					}
					List<JSONObject> docJsonList = JsonRpcUtils
							.resolveJsonArray(needJsonArray);
					// The list is replaced before parsing. If an entry lacks one of the six keys,
					// getString throws, and puList keeps only the entries parsed before it.
					puList = new ArrayList<PositionUser>();
					for (JSONObject p : docJsonList) {
						PositionUser pu = new PositionUser();
						String objectId = p.getString("objectId");
						String userId = p.getString("userId");
						String username = p.getString("username");
						String headId = p.getString("headId");
						String pos = p.getString("pos");
						String createTime = p.getString("createTime");

						pu.setObjectId(objectId);
						pu.setHeadId(headId);
						pu.setUserId(userId);
						pu.setUsername(username);
						pu.setPos(pos);
						pu.setCreateTime(createTime);
						puList.add(pu);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			mMapView.showZoomControls(false);
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera, sets ll and triggers the single reverse
			// geocode; later fixes just move the location marker.
			if (isFirstLoc) {
				isFirstLoc = false;
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
						17.0f);
				mBaiduMap.animateMapStatus(u);
				LatLng ptCenter = new LatLng(location.getLatitude(),
						location.getLongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));
			}
			// Overwritten on every fix, roughly every 30 s given the scan span.
			location_destination = location;
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

}
