/*
 * Runs a check-in screen. A location client reports fixes every 30 seconds, and the first fix is
 * reverse-geocoded into an address. That address and the latest fix are posted to a server when
 * the user taps the sign-in view. Shared fields carry state between callbacks: isFirstLoc gates
 * the one-time centering and geocode, detailAddress and location_destination must both be set
 * before a sign-in is sent, and firstTime/lastTime are written by a background task and read on
 * the UI thread. Server replies return through commitDetailHandler, and a successful sign-in
 * reloads today's times before a summary popup is shown.
 */
package com.synerex.mobile.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.synerex.mobile.R;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CootastWindow;
import com.synerex.mobile.view.WaitDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends WrapActivity implements OnGetGeoCoderResultListener {
	private TextView no_signin_tv,more_tv;
	private RelativeLayout gotowork_rl,gooffwork_rl;
	private TextView gotowork_time_tv,gooffwork_time_tv;
	/**
	 * Today's first and last sign-in times from the server; written in
	 * GetSignTimeTask.doInBackground and read in onPostExecute and openPop.
	 */
	private String lastTime,firstTime;
	/**
	 * Results come back to this activity's onGetReverseGeoCodeResult because initUI registers the
	 * activity as the listener.
	 */
	private GeoCoder mSearch = null; // 反地理编码搜索
	MapView mMapView;
	BaiduMap mBaiduMap;
	
	BitmapDescriptor mCurrentMarker;
	private LocationClient mLocClient;
	/**
	 * Most recent fix, replaced on every callback; its coordinates, not ll, are what signIn sends.
	 */
	BDLocation location_destination = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared on the first fix and set back to true when reverse geocoding fails, so the next fix,
	 * up to 30 s later, retries the centering and geocode.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Position of the first fix only; used to re-center the map when the sign-in view is tapped.
	 */
	LatLng ll;
	/**
	 * Created once by the first GetSignTimeTask; later tasks skip creating it because it is no
	 * longer null.
	 */
	private WaitDialog waitDlg;
	/**
	 * Stays null until the first successful reverse geocode, and signIn refuses to send until it
	 * is set.
	 */
	private String detailAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		// initComponent must run before any task touches the TextViews, and initUI creates
		// mMapView, which onResume and onPause use.
		initComponent();
		initUI();
	}

	private void initComponent(){
		gotowork_rl = (RelativeLayout) findViewById(R.id.gotowork_rl);
		gooffwork_rl = (RelativeLayout) findViewById(R.id.gooffwork_rl);
		gotowork_time_tv = (TextView) findViewById(R.id.gotowork_time_tv);
		gooffwork_time_tv = (TextView) findViewById(R.id.gooffwork_time_tv);
		no_signin_tv = (TextView) findViewById(R.id.no_signin_tv);
		more_tv = (TextView) findViewById(R.id.more_tv);
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	private void initUI() {
		// 地图初始化
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setMyLocationEnabled(true);

		mMapView.showZoomControls(false);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 30000 ms; each fix calls MyLocationListenner.onReceiveLocation.
		option.setScanSpan(30000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the title bar's default views before adding a back button on the left and a
		// calendar button on the right.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("打卡");
		Button button=addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView update_tv=addRightButton();
		update_tv.setText("日历");
		update_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//直接显示的当前那一天
				Intent intent=new Intent(SignInActivity.this, SignInCalendarActivity.class);
				// The date travels as the SignInOfDay extra, formatted with
				// CalendarUtil.defaultDateFormat; OnClick repeats the same block for more_tv.
				String SignInOfDay=CalendarUtil.getInstance().dateFormat(new Date(), CalendarUtil.defaultDateFormat);
				intent.putExtra("SignInOfDay", SignInOfDay);
				startActivity(intent);
			}
		});
	}
	
	public void OnClick(View view){
		// Dispatches on the clicked view's id; ids other than more_tv and sign_in_tv are ignored.
		switch (view.getId()) {
		case R.id.more_tv:
			//直接显示的当前那一天
			Intent intent=new Intent(SignInActivity.this, SignInCalendarActivity.class);
			String SignInOfDay=CalendarUtil.getInstance().dateFormat(new Date(), CalendarUtil.defaultDateFormat);
			intent.putExtra("SignInOfDay", SignInOfDay);
			startActivity(intent);	
			break;
		case R.id.sign_in_tv:
			// ll is null until the first fix, so the zoom is skipped then, but signIn still runs
			// and shows the wait message.
			if(ll!=null){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 17.0f);
				mBaiduMap.animateMapStatus(u);// 放大地图
			}
			signIn();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends only when the device is online, an address has been geocoded and a fix exists; the fix
	 * check has no else branch, so a missing fix produces no message.
	 */
	private void signIn() {
		PhoneState phoneState = new PhoneState(SignInActivity.this);
		if (phoneState.isConnectedToInternet()) {
			if(detailAddress!=null){
				if(location_destination != null){
					runQiandaoDetailTask(String.valueOf(location_destination.getLatitude()),String.valueOf(location_destination.getLongitude()),detailAddress);
				}
			}else{
				Toast.makeText(SignInActivity.this, "请等待系统获取到位置信息，再签到!", Toast.LENGTH_SHORT).show();
			}
		} else {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SignInActivity.this);
			builder.setMessage("请检查网络状态是否正常");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						// The OK button only dismisses the dialog.
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.show();
		}

	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	
	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size, layout sets its bounds to
	 * that size, and the drawing cache built from it is returned as the bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view) {
	    view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	    view.buildDrawingCache();
	    return view.getDrawingCache();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the map view is torn down.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// The listener checks for this null to ignore fixes that arrive after destruction.
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * Builds the success popup: the date line shows lastTime converted from
	 * CalendarUtil.defaultDateFormat to the year-month-day-hour:minute pattern, and the address
	 * line appends detailAddress to the label text already in the layout.
	 */
	private void openPop(String lastTime) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.signin_suc_detail, null);
		LinearLayout content_ll = (LinearLayout) view.findViewById(R.id.content_ll);
		TextView date_tv = (TextView)view.findViewById(R.id.date_tv);
		TextView address_tv = (TextView)view.findViewById(R.id.address_tv);
		if(!TextUtils.isEmpty(lastTime)){
			try {
				date_tv.setText(CalendarUtil.getInstance().transFormat(lastTime, CalendarUtil.defaultDateFormat, "yyyy年MM月dd日HH:mm"));
			} catch (ParseException e) {
				// An unparseable lastTime leaves the date line at its layout default.
				e.printStackTrace();
			}
		}
		address_tv.setText(address_tv.getText() + detailAddress);
		CootastWindow cop = new CootastWindow(SignInActivity.this, view);
		cop.setBackgroundDrawable(0);
		cop.SetClickingView(content_ll);
		// The popup is 30 narrower than screenWidth.
		cop.setWidth(screenWidth - 30);
		// 居中显示
		cop.showAtLocation(body, Gravity.CENTER, 0, 0);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Each fix updates the location dot; only the first fix, or the next one after a failed
		 * geocode, centers the map at zoom 17 and requests the reverse geocode.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			
			mMapView.showZoomControls(false);
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 17.0f);
				mBaiduMap.animateMapStatus(u);
				 // 反Geo搜索
	            LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
	            // The result arrives asynchronously in onGetReverseGeoCodeResult.
	            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
	                    .location(ptCenter));
			}
			// Updated on every fix, so signIn sends the newest coordinates even though the map was
			// centered only once.
			location_destination = location;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Posts the sign-in on a plain thread and reports through commitDetailHandler: what 0 is an
	 * error, 1 means already signed today with the signer's name in obj, and 2 is success.
	 */
	private void runQiandaoDetailTask(final String latitude,final String longitude,final String qiandaoDetailAddress) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Requests are signed by date: timestamp is today as eight digits, year month day;
				// sign is the MD5 of a fixed prefix plus that date; both are Base64-encoded.
				// GetSignTimeTask repeats the same scheme.
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				String timestamp = s.format(new Date());
				String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());

				String sign_start = "server" + timestamp;
				String sign = Util.md5(sign_start);
				String sign_base64 = Base64Utils.encode(sign.getBytes());

				JSONObject paramObject = new JSONObject();
				try {
					paramObject.put("timestamp", timestamp_base64);
					paramObject.put("sign", sign_base64);
					paramObject.put("service_Type", "PersonalSignService");
					paramObject.put("service_Method", "sign");
					paramObject.put("latitude", latitude);
					paramObject.put("longitude", longitude);
					// User id from cta's shared preferences; an empty string is sent when none is
					// stored.
					paramObject.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
					String deviceToken=Util.getDeviceId(getApplicationContext());
					// Turns a null or empty device id into an empty string so the deviceToken
					// field is always present in the JSON.
					if (TextUtils.isEmpty(deviceToken)) {
						deviceToken = "";
					}
					paramObject.put("deviceToken", deviceToken);
					paramObject.put("address", qiandaoDetailAddress);

					JSONObject resultJson = new JSONObject(ReqServer._postJson("http://www.signin-server.example:12544",paramObject));
					// A result of "0" means success; any other value is handled as the phone
					// having already been used today, with the signer's name read from username.
					if(resultJson.getString("result").equals("0")){
						commitDetailHandler.sendEmptyMessage(2);
					}else{
						String signUserName=resultJson.getString("username");
						commitDetailHandler.sendMessage(commitDetailHandler.obtainMessage(1,signUserName));
					}
				} catch (Exception e) {
					commitDetailHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread, where Toasts can be
	 * shown and the AsyncTask started.
	 */
	Handler commitDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(SignInActivity.this, "打卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String  signUsername=(String) msg.obj;
				Toast.makeText(SignInActivity.this, "您的手机今天已经被"+signUsername+"打过卡了!", Toast.LENGTH_SHORT).show();
				break;
			// 提交明细成功，刷新当前打卡记录列表
			case 2:
				//刷新今天考勤数据,重新获取网络数据,再打开弹出框
				new GetSignTimeTask(false).execute();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // 没找到地址
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            // Resetting this makes the next fix repeat the centering and the geocode.
            isFirstLoc = true;
        } else {
			// The geocode reply can arrive after the activity starts finishing; in that case the
			// work is skipped.
			if (mBaiduMap == null || isFinishing())
				return;
			// Clearing first keeps at most one marker on the map.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_marka)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			// Hyphens become commas before the address is stored for the sign-in request and the
			// popup.
			detailAddress=result.getAddress().replace("-", ",");
			//获取今日的打卡时间信息
			if(!isFinishing())
				new GetSignTimeTask(true).execute();
        }
	}
	
	//今日打卡时间信息异步请求
		private class GetSignTimeTask extends AsyncTask<Void, Void, String> {
			/**
			 * True for the load after geocoding, false for the reload after a successful sign-in;
			 * only false opens the popup.
			 */
			private boolean isFirst = false;
			public GetSignTimeTask(boolean isFirst) {
				this.isFirst = isFirst;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is created and shown only while waitDlg is still null.
				if (waitDlg == null) {
					waitDlg = new WaitDialog(SignInActivity.this);
					waitDlg.setStyle(1);
					waitDlg.setText("正在加载数据,请稍候");
					waitDlg.show();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				String timestamp = s.format(new Date());
				String timestamp_base64 = Base64Utils.encode(timestamp.getBytes());
				String sign_start="server"+timestamp;
				String sign=Util.md5(sign_start);
				String sign_base64=Base64Utils.encode(sign.getBytes());
				JSONObject paramObject = new JSONObject();
				try {
					paramObject.put("timestamp", timestamp_base64);
					paramObject.put("sign", sign_base64);
					paramObject.put("service_Type", "PersonalSignSearchService");
					paramObject.put("service_Method", "signTodayRecord");
					//登录用户的id
					paramObject.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
					JSONObject resultJson = new JSONObject(ReqServer._postJson("http://www.signin-server.example:12544", paramObject));
					// Both branches return the result code; only "0" also stores startDate and
					// endDate in the shared fields before onPostExecute reads them.
					if (!"0".equals(resultJson.getString("result"))) {
						return resultJson.getString("result");
					} else {
						firstTime=resultJson.getString("startDate");
						lastTime=resultJson.getString("endDate");
						return resultJson.getString("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// null, reached after any exception, makes onPostExecute close the dialog and show
				// nothing else.
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (waitDlg != null && waitDlg.isShowing()) {
					waitDlg.close();
				}
				if(result!=null){
					if ("0".equals(result)) {
						//显示第一次打卡的时间,显示多次签到的情况
						if(firstTime!=null&&!"".equals(firstTime.trim())){
							gotowork_rl.setVisibility(View.VISIBLE);
							// Shows the first 16 characters of the server value, so the value is
							// expected to be at least that long.
							gotowork_time_tv.setText(firstTime.substring(0, 16));
							more_tv.setVisibility(View.VISIBLE);
							no_signin_tv.setVisibility(View.GONE);
						}
						//显示最后一次打卡的时间,显示多次签到的情况
						if(lastTime!=null&&!"".equals(lastTime.trim())){
							gooffwork_rl.setVisibility(View.VISIBLE);
							gooffwork_time_tv.setText(lastTime.substring(0, 16));
							more_tv.setVisibility(View.VISIBLE);
							no_signin_tv.setVisibility(View.GONE);
						}
						// Only when both times are empty does the no-sign-in label replace the two
						// rows.
						if(TextUtils.isEmpty(firstTime)&&TextUtils.isEmpty(lastTime)){
							gotowork_rl.setVisibility(View.GONE);
							gooffwork_rl.setVisibility(View.GONE);
							more_tv.setVisibility(View.GONE);
							no_signin_tv.setVisibility(View.VISIBLE);
						}
						if(!isFirst){
							// lastTime has just been refreshed, so the popup shows the latest
							// sign-in.
							openPop(lastTime);
						}
					} else {
						// Any code other than "0" shows a load failure and logs the code.
						Toast.makeText(SignInActivity.this, "加载数据失败",
								Toast.LENGTH_SHORT).show();
						Log.v("TAG", "==______result is " + result);
					}
				}
			}
		}
	
}
