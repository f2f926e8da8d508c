package com.synerex.mobile.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Test helper of the start part: the server stand-in, a signed-in user, the next screen started. */
class Start {
	static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	static void server() throws Exception {
		AppServer.start();
		AppServer.reset();
	}

	static ContactPeople signIn(String status, String endTime) {
		AppContext cta = app();
		cta.sharedPreferences.edit().putString(cta.LOGIN_USER_ID, "10001").putString(cta.LOGIN_USER_USERNAME, "张伟").commit();
		ContactPeople cp = new ContactPeople();
		cp.setUserId("10001");
		cp.setUserName("张伟");
		cp.setHeadId("1");
		cp.setRegionId("310000");
		cp.setValidationStatus(status);
		cp.setEndTime(endTime);
		Util.webUtil.saveObject(cp, CommonData.SAVE_LOGIN_USER_DATA);
		return cp;
	}

	/** The next screen started, waiting up to ms for threads and timers. */
	static Intent next(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null)
				return i;
		}
		return null;
	}

	static String cls(Intent i) {
		return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}
}
