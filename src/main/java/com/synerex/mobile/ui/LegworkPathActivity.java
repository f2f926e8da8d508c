/*
 * Shows the user's live position on a Baidu map, turns it into a street address, and draws today's
 * field-work points as markers. Each location fix moves the map, sets ll and starts a reverse
 * geocode. The geocode's answer fills detailAddress and the address label. The dot button needs
 * that address, so it only works after a fix has been geocoded; it then sends the address and
 * coordinates, as strings, to DotgoActivity. Every onResume reruns PathTask, which fetches the
 * user's records from the server and redraws the markers.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 外勤：地图上显示当前位置和今天的外勤足迹，打点上报外勤
 */
public class LegworkPathActivity extends WrapActivity implements OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView legwork_path_address_tv;
	private LocationClient mLocClient;
	private GeoCoder mSearch;
	/**
	 * Latest fix; it is set before each reverse geocode starts, so it is non-null whenever
	 * detailAddress is non-empty and the dot button can read it.
	 */
	private LatLng ll;
	/**
	 * Stays empty until the first successful reverse geocode, which is why the dot button refuses
	 * to continue while it is empty.
	 */
	private String detailAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legwork_path);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Initial zoom, used only until the first fix animates the map to zoom 17 around the user.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
		mBaiduMap.setMyLocationEnabled(true);
		legwork_path_address_tv = (TextView) findViewById(R.id.legwork_path_address_tv);
		findViewById(R.id.legwork_path_dot_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(detailAddress)) {
					Toast.makeText(LegworkPathActivity.this, "暂时还未获取到您的位置", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent_dot = new Intent(LegworkPathActivity.this, DotgoActivity.class);
				intent_dot.putExtra("detailAddress", detailAddress);
				intent_dot.putExtra("latitude", String.valueOf(ll.latitude));
				intent_dot.putExtra("longitude", String.valueOf(ll.longitude));
				startActivity(intent_dot);
			}
		});
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				// onDestroy nulls mMapView, so a fix that arrives after teardown is dropped here
				// instead of touching the destroyed map.
				if (location == null || mMapView == null) return;
				mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build());
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 17.0f));
				// The answer arrives later in onGetReverseGeoCodeResult; each fix starts a new
				// lookup, so the address follows the latest position.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}

			public void onReceivePoi(BDLocation location) {
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests bd09ll coordinates, the form the Baidu map draws in, so the fix goes to the map
		// and markers without conversion.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		// Fixes keep coming until onDestroy stops the client.
		mLocClient.start();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("外勤");
		addLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView btn = addRightButton();
		btn.setText("记录");
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LegworkPathActivity.this, LegworkListActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the markers are refetched when the user comes back from
		// DotgoActivity or the record list.
		new PathTask().execute();
	}

	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure the previous detailAddress is kept, so an earlier address can still be sent
		// with a check-in.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "你的网络状况不好,定位失败！", Toast.LENGTH_LONG).show();
			return;
		}
		// Dashes in the returned address become commas, e.g. "A-B" turns into "A,B".
		detailAddress = result.getAddress().replace("-", ",");
		legwork_path_address_tv.setText(detailAddress);
	}

	/**
	 * 今天我的外勤足迹
	 */
	class PathTask extends AsyncTask<Void, Void, List<LatLng>> {
		@Override
		protected List<LatLng> doInBackground(Void... arg0) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String signMd5 = Util.md5("server" + formatTimestamp);
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", Base64Utils.encode(formatTimestamp.getBytes()));
				paramJson.put("sign", Base64Utils.encode(signMd5.getBytes()));
				paramJson.put("service_Type", "LegworkSearchService");
				paramJson.put("service_Method", "objectList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("startNumber", "1");
				paramJson.put("pageSize", "100");
				paramJson.put("type", "1");
				JSONObject ret = new JSONObject(ReqServer._postJson("http://legwork.example:12544", paramJson));
				if (!"0".equals(ret.getString("result"))) return null;
				// Filters by text prefix, so only records whose createTime begins with today's
				// local yyyy-MM-dd date are kept; records beyond the first 100 are never seen.
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				List<LatLng> points = new ArrayList<LatLng>();
				for (JSONObject js : JsonRpcUtils.resolveJsonArray(ret.getJSONArray("objectList"))) {
					if (js.optString("createTime").startsWith(today)) {
						// Coordinates arrive as strings; one unparsable value throws, and the
						// catch then discards the whole list.
						points.add(new LatLng(Double.parseDouble(js.getString("latitude")), Double.parseDouble(js.getString("longitude"))));
					}
				}
				return points;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<LatLng> points) {
			// Skips drawing if the fetch failed or the activity was destroyed while the task ran,
			// keeping the old markers.
			if (points == null || mMapView == null) return;
			// Clears every overlay first so repeated resumes do not stack duplicate markers.
			mBaiduMap.clear();
			for (LatLng p : points) {
				mBaiduMap.addOverlay(new MarkerOptions().position(p).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the map is destroyed. Nulling mMapView afterwards makes
		// both late fixes and a still-running PathTask return early.
		mLocClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
