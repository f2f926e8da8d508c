package com.synerex.mobile.sign;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.TestApp;
import com.synerex.mobile.entity.ContactPeople;

/** Test helper of the sign part: a signed-in user, the server stand-in, a place and waiting for background work. */
class Sign extends TestApp {
	static AppContext signIn(String category) throws Exception {
		ContactPeople cp = me();
		cp.setHeadId("");
		cp.setCategory(category);
		return signIn(cp);
	}

	/** Reports this place (null: none) with this reverse-geocoded address. */
	static void place(double lat, double lng, String address) {
		// A latitude of exactly 0 means no location, so a real place at latitude 0 cannot be
		// reported.
		LocationClient.setLocation(lat == 0 ? null : new BDLocation(lat, lng, 10, address, BDLocation.TypeGpsLocation));
		// A null address leaves the geocoder without an answer.
		if (address != null) GeoCoder.setAddress(lat, lng, address);
	}
}
