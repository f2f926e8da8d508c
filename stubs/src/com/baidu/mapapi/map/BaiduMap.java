// Stand-in for the Baidu map: keeps the status, my-location data and overlays it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public LatLng target;
	public float zoom;
	public boolean myLocationEnabled;
	public MyLocationData myLocationData;
	public final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();

	public void setMapStatus(MapStatusUpdate u) {
		if (u.target != null) target = u.target;
		if (u.zoom > 0) zoom = u.zoom;
	}

	/**
	 * Applies the change at once, where the Baidu SDK animates it over time.
	 */
	public void animateMapStatus(MapStatusUpdate u) { setMapStatus(u); }
	public void setMyLocationEnabled(boolean b) { myLocationEnabled = b; }
	public void setMyLocationData(MyLocationData d) { myLocationData = d; }
	public void clear() { overlays.clear(); }
	public void addOverlay(MarkerOptions o) { overlays.add(o); }
}
