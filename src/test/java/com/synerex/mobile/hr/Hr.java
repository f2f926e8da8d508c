package com.synerex.mobile.hr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.Util;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Test helper of the hr part: a signed-in user and the server stand-in. */
class Hr {
	static final String ME = "10001";

	static void signIn() throws Exception {
		AppServer.start();
		AppServer.reset();
		AppContext cta = (AppContext) RuntimeEnvironment.getApplication();
		cta.sharedPreferences.edit().putString(cta.LOGIN_USER_ID, ME).putString(cta.LOGIN_USER_USERNAME, "张伟").commit();
		ContactPeople cp = new ContactPeople();
		cp.setUserId(ME);
		cp.setUserName("张伟");
		cp.setHeadId("");
		Util.webUtil.saveObject(cp, CommonData.SAVE_LOGIN_USER_DATA);
	}

	/** Returns to the screen the result of the screen it started last. */
	static Intent answerNext(Activity a, Intent data) {
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, data);
		return next;
	}

	/** The row view of a list at a position, as the list's adapter makes it. */
	static View row(ListView lv, int pos) {
		Adapter ad = lv.getAdapter();
		if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		return ad.getView(pos, null, lv);
	}

	/** Lets background tasks post back, waiting at most 5 s for the request to be answered. */
	static void settle(String type, String method) throws Exception {
		for (int i = 0; i < 100 && AppServer.sent(type, method) == null; i++) Thread.sleep(50);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
