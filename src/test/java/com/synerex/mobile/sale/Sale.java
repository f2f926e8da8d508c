package com.synerex.mobile.sale;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Test helper of the sale part: a signed-in user, the server stand-in, waiting for posts. */
class Sale {
	static final String ME = "10001";

	static void signIn() throws Exception {
		AppServer.start();
		AppServer.reset();
		AppContext cta = (AppContext) RuntimeEnvironment.getApplication();
		cta.sharedPreferences.edit().putString(cta.LOGIN_USER_ID, ME).putString(cta.LOGIN_USER_USERNAME, "张伟").commit();
		ContactPeople cp = new ContactPeople();
		cp.setUserId(ME);
		cp.setUserName("张伟");
		cp.setRegionId("r1");
		Util.webUtil.saveObject(cp, CommonData.SAVE_LOGIN_USER_DATA);
	}

	/** Waits (at most 5 s) until the app posted this call, then lets the answer reach the screen. */
	static void settle(String type, String method) throws Exception {
		for (int i = 0; i < 100 && AppServer.sent(type, method) == null; i++) Thread.sleep(50);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Clicks row i of a list (a pull-to-refresh list counts its header as row 0). */
	static void click(ListView lv, int i) {
		lv.performItemClick(null, i, i);
	}
}
