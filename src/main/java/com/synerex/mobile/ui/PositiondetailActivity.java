/*
 * Shows the location of one PositionUser, passed as the "positionuser" intent extra, on a Baidu
 * map. The map's my-location layer is placed at the user's stored latitude and longitude, and the
 * map is animated to that point. The activity lifecycle callbacks forward to the MapView so the
 * map pauses, resumes and is destroyed together with the screen. The title shows the user's name
 * when the extra is present.
 */
package com.synerex.mobile.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.PositionUser;
import com.synerex.mobile.util.DimenUtil;

public class PositiondetailActivity  extends WrapActivity  {

	
	MapView mMapView;
	BitmapDescriptor mCurrentMarker;
	BaiduMap mBaiduMap ;
	 /**
	  * isRequest and isFirstLoc are set here but not read in the code shown.
	  */
	 boolean isRequest = false;
	 boolean isFirstLoc = true;
	 private PositionUser pu;
	 LatLng ll;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pu=(PositionUser)getIntent().getSerializableExtra("positionuser");
	    setContentView(R.layout.position_detail);
		initUI();
	}

	private void initUI() {
	
		
		// Without a PositionUser, mMapView stays null, which is why the lifecycle methods below
		// check it.
		if(pu!=null){
			          mMapView = (MapView) findViewById(R.id.bmapView);
		              mBaiduMap = mMapView.getMap();
		              // Zoom 15 is applied at once, and the animation below then centers on the
		              // user at zoom 17.
		              MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		              mBaiduMap.setMapStatus(msu);
		              mBaiduMap.setMyLocationEnabled(true);
		              mMapView.showZoomControls(false);
		              mMapView.showZoomControls(false);
		              // Latitude and longitude are stored as strings; Double.valueOf throws a
		              // NumberFormatException if either one is not a number.
		              MyLocationData  locData = new MyLocationData.Builder()
		              .accuracy(3000)
		              // 此处设置开发者获取到的方向信息，顺时针0-360
		              .direction(100).latitude(Double.valueOf(pu.getLatitude()))
		              .longitude(Double.valueOf(pu.getLongitude())).build();
		              mBaiduMap.setMyLocationData(locData);
		              ll = new LatLng(Double.valueOf(pu.getLatitude()),
		              Double.valueOf(pu.getLongitude()));
		              MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 17.0f);
		              mBaiduMap.animateMapStatus(u);
		              
		}
	 
	}
	 

	public void Onclick(View view){
		switch(view.getId()){
		default:
          break; 
		}
	}
	
	
	//转Bitmap
	public static Bitmap convertViewToBitmap(View view){
	    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	    view.buildDrawingCache();
	    return view.getDrawingCache();
	}
	
	 
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView textView = (TextView) findViewById(R.id.title_maintitle);
		// The extra is read again here instead of using pu, and the title falls back to the plain
		// label when the extra is absent.
		if (getIntent().getSerializableExtra("positionuser") != null) {
			PositionUser pu = (PositionUser) getIntent().getSerializableExtra("positionuser");
			textView.setText(pu.getUsername() + "的位置");
		} else {
			textView.setText("位置");
		}
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					 finish();
				 
			}
		});
	}

	/**
	 * 设置返回按钮
	 */
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn,
				R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	 
	//在Activity执行onPause时执行mMapView. onPause (), 实现地图生命周期管理
	@Override
	protected void onPause() {
	    if (mMapView != null) {
	        mMapView.onPause();
	    }
	    super.onPause();
	}
	//在Activity执行onResume时执行mMapView. onResume (), 实现地图生命周期管理
	@Override
	protected void onResume() {
	    if (mMapView != null) {
	        mMapView.onResume();
	    }
	    super.onResume();
	}
	//在Activity执行onDestroy时执行mMapView.onDestroy(), 实现地图生命周期管理
	@Override
	protected void onDestroy() {
	    if (mMapView != null) {
	        // 关闭图层定位
	        mBaiduMap.setMyLocationEnabled(false);
	        mMapView.onDestroy();
	        mMapView = null;
	    }
	    super.onDestroy();
	}
	
	
}
