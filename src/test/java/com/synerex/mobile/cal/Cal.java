package com.synerex.mobile.cal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Test helper of the cal part: a signed-in user, the server stand-in and waiting for background work. */
class Cal {
	static final String ME = "10001";

	static AppContext signIn() throws Exception {
		AppServer.start();
		AppServer.reset();
		AppContext cta = (AppContext) RuntimeEnvironment.getApplication();
		cta.sharedPreferences.edit().putString(cta.LOGIN_USER_ID, ME).putString(cta.LOGIN_USER_USERNAME, "张伟").commit();
		ContactPeople cp = new ContactPeople();
		cp.setUserId(ME);
		cp.setUserName("张伟");
		cp.setRegionId("3");
		Util.webUtil.saveObject(cp, CommonData.SAVE_LOGIN_USER_DATA);
		return cta;
	}

	/** Idles the main looper until done holds (at most 5 s), then a little more. */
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
