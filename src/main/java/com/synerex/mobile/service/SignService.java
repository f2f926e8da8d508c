/*
 * Looks up the logged-in user's sign-in record once the device's position is known. The
 * constructor registers a listener on a location client, and startService runs a background task
 * that starts the client and waits for a GPS or network fix. Each such fix stores the coordinates
 * and address and starts a thread that sends a signed query. When the result is "0", the thread
 * posts a SignEntity to the handler as message 2. It holds the two ids from the response plus the
 * stored coordinates and address. Any other outcome posts nothing. Nothing limits the queries, so
 * every accepted fix before the client stops sends one.
 */
package com.synerex.mobile.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.entity.SignEntity;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import org.json.JSONObject;

public class SignService {

	// 定位
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public Handler handler;
	public static String TAG = "LocTestDemo";
	/**
	 * volatile because the listener callback writes it while the background loop reads it.
	 */
	public volatile boolean isGetCity = false;
	public String detailAddress = "";
	private String longitude;// 经度
	private String latitude;// 纬度
	private Context context;
	private AppContext cta;

	public SignService(Context context, Handler handler) {
		this.context = context;
		cta = ((AppContext) context.getApplicationContext());
		// 初始化定位
		mLocationClient = new LocationClient(context.getApplicationContext());
		// The field initializer has already created a listener, and the same object is then
		// registered here.
		if (myListener == null) {
			myListener = new MyLocationListenner();
		}
		mLocationClient.registerLocationListener(myListener);
		this.handler = handler;
	}

	public boolean startService() {
		try {
			FetchCurrentCity fetchCordinates = new FetchCurrentCity(context);
			fetchCordinates.execute();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public class FetchCurrentCity extends AsyncTask<String, Integer, String> {
		public FetchCurrentCity(Context act) {
		};

		@Override
		protected void onPreExecute() {
			setLocationOption();
			// 定位位置
			mLocationClient.start();
			if (mLocationClient != null && mLocationClient.isStarted())
				mLocationClient.requestLocation();
		}

		@Override
		protected void onCancelled() {
			System.out.println("Cancelled by user!");
		};

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread once a GPS or network fix has ended the wait loop, so the
			// client stops delivering fixes.
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}

		@Override
		protected String doInBackground(String... params) {
			// Ends only when the listener accepts a GPS or network fix.
			while (!isGetCity)
				;
			return null;
		}
	}

	/**
	 * 接收定位信息监听器
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 如果没有获得到位置，则请求再获取位置坐标
			if (location == null) {
				mLocationClient.requestLocation();
				return;
			}
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				detailAddress = location.getAddrStr();
				isGetCity = true;
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				detailAddress = location.getAddrStr();
				isGetCity = true;
			} else {
				// Any other fix type returns before the coordinates are stored or a query is sent,
				// so only GPS and network fixes count.
				return;
			}
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			// 向服务器获取签到信息
			getSignInfo();
		}

		public void getSignInfo() {
			new Thread(new Runnable() { // 2您的应用创建一个新的线程
				// 请求网络必须放在分线程
				@Override
				public void run() {

					// Without a network, the method returns and the handler is never told.
					if (!NetUtils.hasNetwork(context)) {
						return;
					}
					// 3准备参数
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());
					// Same signing scheme as the position upload: the MD5 of "server" plus the
					// timestamp, upper-cased and then Base64-encoded.
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());

					JSONObject paramJson = new JSONObject();
					// 获取签到信息
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "SignInSearchService");
						paramJson.put("service_Method", "signInfo");
						// If no user is logged in, the id is sent as "" and the query still goes
						// out.
						paramJson.put("id", cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""));// 发起呼叫方id

						// 4发送请求
						JSONObject response = new JSONObject(ReqServer
								._postJson("http://www.service.example:12544", paramJson));
						// 5处理返回结果
						String result = response.getString("result");
						// Non-"0" results and exceptions post no message, so the caller must not
						// rely on a reply.
						if (result.equals("0")) {
							SignEntity se = new SignEntity();
							se.setSignInId(response.getString("signInId"));
							se.setSignInManageId(response
									.getString("signInManageId"));
							// The coordinates are read when the thread runs, so a newer fix stored
							// in the meantime replaces the one that started this query.
							se.setLatitude(latitude);
							se.setLongitude(longitude);
							// Hyphens in the address become commas, e.g. "A-B-C" becomes "A,B,C".
							se.setDetailAddress(detailAddress.replace("-", ","));
							// 6获得返回结果后的处理，用handler通知ui线程
							handler.sendMessage(handler.obtainMessage(2, se));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();// 1启动线程)
		}

		public void onReceivePoi(BDLocation loc) {
		}

	}

	/**
	 * 设置百度地图定位参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		// 打开Gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置请求地址类型
		option.setAddrType("all");
		// 设置扫描间隔，单位毫秒，高于1000,低于1000为手动定位一次，单位毫秒
		option.setScanSpan(3000);
		option.SetIgnoreCacheException(true);
		mLocationClient.setLocOption(option);

	}

}
