// Stand-in for the Baidu geocoder's forward result: the place of an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private final com.baidu.mapapi.model.LatLng location;

	GeoCodeResult(com.baidu.mapapi.model.LatLng location) {
		this.location = location;
		if (location == null) error = ERRORNO.RESULT_NOT_FOUND;
	}

	public com.baidu.mapapi.model.LatLng getLocation() { return location; }
}
