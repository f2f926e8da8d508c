// Stand-in for the Baidu geocoder's forward result (never asked for by the app).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
