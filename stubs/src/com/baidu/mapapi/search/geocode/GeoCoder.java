// Stand-in for the Baidu geocoder: answers, on the main thread, the address a run or test set for a place, else an error result.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class GeoCoder {
	private static final Map<String, String> addresses = new HashMap<String, String>();
	private OnGetGeoCoderResultListener listener;

	public static void setAddress(double latitude, double longitude, String address) {
		addresses.put(latitude + "," + longitude, address);
	}

	public static GeoCoder newInstance() { return new GeoCoder(); }

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) { listener = l; }

	/** Releases the coder: no answer reaches its listener after this. */
	public void destroy() { listener = null; }

	/** The place whose set address is the city followed by the street (or the street alone). */
	public boolean geocode(GeoCodeOption o) {
		LatLng found = null;
		for (Map.Entry<String, String> e : addresses.entrySet()) {
			if (e.getValue().equals(o.city + o.address) || e.getValue().equals(o.address)) {
				String[] ll = e.getKey().split(",");
				found = new LatLng(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
			}
		}
		final GeoCodeResult r = new GeoCodeResult(found);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetGeoCodeResult(r);
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption o) {
		final LatLng ll = o.location;
		if (ll == null) return false;
		// Only the exact latitude and longitude pair set earlier gets an address, unlike the real
		// service.
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult(ll, addresses.get(ll.latitude + "," + ll.longitude));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetReverseGeoCodeResult(r);
			}
		});
		return true;
	}
}
