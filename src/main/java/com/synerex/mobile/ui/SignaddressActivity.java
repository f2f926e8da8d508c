/*
 * Finds the device's location, centres the map on it and reverse-geocodes it into an address. On
 * confirm it returns that address with its latitude and longitude. The location client keeps
 * reporting every 30 seconds, but the listener acts only while ll is null, so the first usable fix
 * is kept. A failed lookup before any address is known resets ll, so the next report tries again.
 * onDestroy stops the client and releases the map view.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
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
import com.synerex.mobile.R;

/**
 * 选择打卡地点：定位当前位置，返回地址和经纬度
 */
public class SignaddressActivity extends WrapActivity implements OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView sign_address_tv;
	private LocationClient mLocClient;
	private GeoCoder mSearch;
	/**
	 * The chosen point; once it is non-null, later location reports are ignored.
	 */
	private LatLng ll;
	/**
	 * Reverse-geocoded address with hyphens replaced by commas; empty until the first successful
	 * lookup.
	 */
	private String detailAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_address);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
		mBaiduMap.setMyLocationEnabled(true);
		sign_address_tv = (TextView) findViewById(R.id.sign_address_tv);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				// mMapView is null after onDestroy, so reports that arrive after teardown are
				// dropped.
				if (location == null || mMapView == null || ll != null) return;
				int locType = location.getLocType();
				// Only GPS, network and offline fixes are used; any other result type waits for
				// the next scan.
				if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
						&& locType != BDLocation.TypeOffLineLocation) return;
				mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build());
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 17.0f));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}

			public void onReceivePoi(BDLocation location) {
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests coordinates in the bd09ll system used by the map, so the point and the marker
		// line up.
		option.setCoorType("bd09ll");
		// Reports every 30000 ms, which gives a retry after a failed lookup has cleared ll.
		option.setScanSpan(30000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("打卡地点");
		addLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView ok = addRightButton();
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// detailAddress is set only by a successful lookup, which always comes after ll is
				// set, and ll is cleared only while no address exists, so ll is non-null past this
				// check.
				if (TextUtils.isEmpty(detailAddress)) {
					Toast.makeText(SignaddressActivity.this, "暂时还未获取到您的位置", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("detailAddress", detailAddress);
				// Coordinates are returned as strings rather than doubles.
				data.putExtra("latitude", String.valueOf(ll.latitude));
				data.putExtra("longitude", String.valueOf(ll.longitude));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure, an address already found is kept together with its point; without one, ll is
		// cleared so the next location report retries.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			if (TextUtils.isEmpty(detailAddress)) {
				ll = null;
			}
			return;
		}
		detailAddress = result.getAddress().replace("-", ",");
		sign_address_tv.setText(detailAddress);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the map view is destroyed and nulled, and the listener's
		// null check relies on that null.
		mLocClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
