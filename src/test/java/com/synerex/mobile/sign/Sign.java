package com.synerex.mobile.sign;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.Util;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Test helper of the sign part: a signed-in user, the server stand-in, a place and waiting for background work. */
class Sign {
	static final String ME = "10001";

	static AppContext signIn(String category) throws Exception {
		AppServer.start();
		AppServer.reset();
		AppContext cta = (AppContext) RuntimeEnvironment.getApplication();
		cta.sharedPreferences.edit().putString(cta.LOGIN_USER_ID, ME).putString(cta.LOGIN_USER_USERNAME, "张伟").commit();
		ContactPeople cp = new ContactPeople();
		cp.setUserId(ME);
		cp.setUserName("张伟");
		cp.setHeadId("");
		cp.setCategory(category);
		Util.webUtil.saveObject(cp, CommonData.SAVE_LOGIN_USER_DATA);
		return cta;
	}

	/** Reports this place (null: none) with this reverse-geocoded address. */
	static void place(double lat, double lng, String address) {
		LocationClient.setLocation(lat == 0 ? null : new BDLocation(lat, lng, 10, address, BDLocation.TypeGpsLocation));
		if (address != null) GeoCoder.setAddress(lat, lng, address);
	}

	/** Idles the main looper until done holds (at most 5 s), then a little more for the answer to show. */
	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void sent(String type, String method) throws Exception {
		until(() -> AppServer.sent(type, method) != null);
	}
}
