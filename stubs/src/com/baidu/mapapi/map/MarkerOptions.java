// Stand-in for the Baidu map's marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
	public LatLng position;
	public BitmapDescriptor icon;

	public MarkerOptions position(LatLng ll) { position = ll; return this; }
	public MarkerOptions icon(BitmapDescriptor d) { icon = d; return this; }
}
