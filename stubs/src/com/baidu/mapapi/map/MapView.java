// Stand-in for the Baidu map view: a plain FrameLayout holding its BaiduMap state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();
	public boolean zoomControls = true;

	public MapView(Context context) { super(context); }
	public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

	public BaiduMap getMap() { return map; }
	public void showZoomControls(boolean b) { zoomControls = b; }
	/**
	 * Empty here, unlike Baidu's map lifecycle.
	 */
	public void onPause() {}
	public void onResume() {}
	public void onDestroy() {}
}
