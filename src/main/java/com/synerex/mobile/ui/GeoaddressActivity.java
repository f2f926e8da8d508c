/*
 * Shows a street address on the map. It reuses the location layout without its send button, labels
 * the screen with the street, and asks the geocoder for the city and street. onGetGeoCodeResult
 * then places one marker and centres on it at zoom 17, or shows a toast when nothing is found.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.synerex.mobile.R;

/**
 * 联系人地址在地图上的位置 (city, street)
 */
public class GeoaddressActivity extends Activity implements OnGetGeoCoderResultListener {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		mapView = (MapView) findViewById(R.id.bmapView);
		findViewById(R.id.btn_location_send).setVisibility(android.view.View.GONE);
		String city = getIntent().getStringExtra("city");
		String street = getIntent().getStringExtra("street");
		((TextView) findViewById(R.id.tv_address)).setText(street);
		// The geocoder answers through this activity's listener methods; only the forward geocode
		// callback acts on its result.
		GeoCoder search = GeoCoder.newInstance();
		search.setOnGetGeoCodeResultListener(this);
		search.geocode(new GeoCodeOption().city(city).address(street));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code ends with a toast and leaves the map untouched.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		mapView.getMap().clear();
		mapView.getMap().addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.chat_location_selector)));
		// Jumps straight to the point at zoom 17, without an animated move.
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(result.getLocation(), 17f));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}
}
