// Stand-in for the Baidu map's status change factory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(float zoom) { return new MapStatusUpdate(null, zoom); }
	public static MapStatusUpdate newLatLng(LatLng ll) { return new MapStatusUpdate(ll, 0); }
	public static MapStatusUpdate newLatLngZoom(LatLng ll, float zoom) { return new MapStatusUpdate(ll, zoom); }
}
