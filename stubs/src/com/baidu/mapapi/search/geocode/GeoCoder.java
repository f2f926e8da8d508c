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

	public boolean reverseGeoCode(ReverseGeoCodeOption o) {
		final LatLng ll = o.location;
		if (ll == null) return false;
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult(ll, addresses.get(ll.latitude + "," + ll.longitude));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onGetReverseGeoCodeResult(r);
			}
		});
		return true;
	}
}
