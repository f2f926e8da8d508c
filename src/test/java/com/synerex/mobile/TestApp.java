package com.synerex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Test helper the parts' helpers share: the app, the server stand-in, a signed-in user, waiting for background work. */
public class TestApp {
	/**
	 * The signed-in user's id. Tests compare the "id" the app sends against it.
	 */
	public static final String ME = "10001";

	public static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	public static void server() throws Exception {
		AppServer.start();
		// Runs after start(), so every sign-in begins from a freshly reset server.
		AppServer.reset();
	}

	/** The test user 张伟, for a part to give its fields before signing in. */
	public static ContactPeople me() {
		ContactPeople cp = new ContactPeople();
		cp.setUserId(ME);
		cp.setUserName("张伟");
		return cp;
	}

	/** Starts the server stand-in afresh and signs this user in. */
	public static AppContext signIn(ContactPeople me) throws Exception {
		server();
		return login(me);
	}

	/** Saves this user as the signed-in one, as the login screen does. */
	public static AppContext login(ContactPeople me) {
		AppContext cta = app();
		// commit() writes the preferences synchronously, so a screen built next already reads this
		// user.
		cta.sharedPreferences.edit().putString(cta.LOGIN_USER_ID, me.getUserId()).putString(cta.LOGIN_USER_USERNAME, me.getUserName()).commit();
		Util.webUtil.saveObject(me, CommonData.SAVE_LOGIN_USER_DATA);
		return cta;
	}

	/** Idles the main looper until done holds (at most 5 s), then a little more for the answer to show. */
	public static void until(Callable<Boolean> done) throws Exception {
		// done is checked before each idle, for at most 250 × 20 ms = 5 s. Another 10 × 20 ms of
		// idling follows whether or not done ever held.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void sent(String type, String method) throws Exception {
		// Returns once AppServer has recorded this type and method as sent, or after the 5 s
		// limit.
		until(() -> AppServer.sent(type, method) != null);
	}

	/** Waits (at most 5 s) until the app posted this call, then lets the answer reach the screen. */
	public static void settle(String type, String method) throws Exception {
		// The main looper is not idled while polling up to 100 × 50 ms. Only the next 20 × 20 ms
		// run posted main-thread work.
		for (int i = 0; i < 100 && AppServer.sent(type, method) == null; i++) Thread.sleep(50);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Returns to the screen the result of the screen it started last. */
	public static Intent answerNext(Activity a, Intent data) {
		// Takes the last screen started for a result, and answers it with RESULT_OK and data.
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, data);
		return next;
	}

	/** A list's adapter without its header wrapper. */
	public static ListAdapter rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// A list with header views wraps its adapter. The unwrapped one has no header rows, so
		// positions count data rows only.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** The row view of a list at a position, as the list's adapter makes it. */
	public static View row(ListView lv, int pos) {
		// Builds a fresh row, with no convertView, at a data position.
		return rows(lv).getView(pos, null, lv);
	}
}
