package com.synerex.mobile.dyn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Test helper of the dyn part: a signed-in user, the server stand-in, waiting for posts. */
class Dyn {
	static final String ME = "10001";

	static void signIn() throws Exception {
		AppServer.start();
		AppServer.reset();
		AppContext cta = (AppContext) RuntimeEnvironment.getApplication();
		cta.sharedPreferences.edit().putString(cta.LOGIN_USER_ID, ME).putString(cta.LOGIN_USER_USERNAME, "张伟").commit();
		ContactPeople cp = new ContactPeople();
		cp.setUserId(ME);
		cp.setUserName("张伟");
		cp.setCompanyId("c1");
		cp.setRegionId("r1");
		Util.webUtil.saveObject(cp, CommonData.SAVE_LOGIN_USER_DATA);
	}

	/** Waits at most 5 s for the app to post this call, then lets its answer reach the screen. */
	static void settle(String type, String method) throws Exception {
		for (int i = 0; i < 100 && AppServer.sent(type, method) == null; i++) Thread.sleep(50);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The first view that the screen put into the right side of its title. */
	static View right(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.baseright_title)).getChildAt(0);
	}
}
