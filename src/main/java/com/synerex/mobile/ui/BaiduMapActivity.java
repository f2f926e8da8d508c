/*
 * Runs in one of two modes, chosen by the "latitude" extra. A nonzero value shows that stored
 * point read-only, with the send button hidden. Otherwise the location client starts, and the
 * first fix is drawn and enables send. Send returns the fix's latitude, longitude and address to
 * the caller. onReceiveLocation keeps the fix in lastLocation and then stops the client, so the
 * screen takes one fix per visit.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.synerex.mobile.R;

/**
 * 聊天位置: 有 latitude 时显示该位置, 否则定位当前位置并把 latitude/longitude/address 返回给聊天页面
 */
public class BaiduMapActivity extends Activity implements BDLocationListener {
	private MapView mapView;
	private LocationClient mLocClient;
	private TextView addressTv;
	private Button sendButton;
	/**
	 * Set only by onReceiveLocation. The send button stays disabled until then, so the click
	 * handler only runs once a fix has been stored.
	 */
	private BDLocation lastLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		mapView = (MapView) findViewById(R.id.bmapView);
		addressTv = (TextView) findViewById(R.id.tv_address);
		sendButton = (Button) findViewById(R.id.btn_location_send);
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		// A latitude of exactly 0 counts as "no location given", so a stored point on the equator
		// would start a fresh location request instead of being shown.
		if (latitude != 0) {
			sendButton.setVisibility(View.GONE);
			showMap(latitude, getIntent().getDoubleExtra("longitude", 0), getIntent().getStringExtra("address"));
			return;
		}
		// Enabled again by onReceiveLocation once a non-null fix arrives.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("latitude", lastLocation.getLatitude());
				intent.putExtra("longitude", lastLocation.getLongitude());
				intent.putExtra("address", lastLocation.getAddrStr());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void showMap(double latitude, double longitude, String address) {
		LatLng ll = new LatLng(latitude, longitude);
		BaiduMap map = mapView.getMap();
		// Clearing first means each call leaves a single marker, at the new point, with the view
		// zoomed to level 17.
		map.clear();
		map.addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.chat_location_selector)));
		map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 17f));
		addressTv.setText(address);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null)
			return;
		lastLocation = location;
		showMap(location.getLatitude(), location.getLongitude(), location.getAddrStr());
		sendButton.setEnabled(true);
		// Stopping after the first non-null fix means later movement changes neither the map nor
		// the location that send returns.
		mLocClient.stop();
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	@Override
	protected void onDestroy() {
		// mLocClient stays null in the display-only mode, because onCreate returns before creating
		// it.
		if (mLocClient != null)
			mLocClient.stop();
		mapView.onDestroy();
		super.onDestroy();
	}
}
