// Stand-in for the Baidu geocoder's reverse query.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	LatLng location;

	public ReverseGeoCodeOption location(LatLng ll) { location = ll; return this; }
}
