package com.synerex.mobile.dyn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.TestApp;
import com.synerex.mobile.entity.ContactPeople;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import server.AppServer;

/** Test helper of the dyn part: a signed-in user, the server stand-in, waiting for posts. */
class Dyn extends TestApp {
	/**
	 * The company and region are set before signIn(cp) stores the user; the tests later expect
	 * companyId "c1" to be sent.
	 */
	static void signIn() throws Exception {
		ContactPeople cp = me();
		cp.setCompanyId("c1");
		cp.setCompanyName("星辰科技");
		cp.setRegionId("r1");
		AppContext cta = signIn(cp);
		// The user category is written after sign-in, so it replaces any value that signIn stored.
		cta.sharedPreferences.edit().putString(cta.LOGIN_USER_CATEGORY, "2").commit();
	}

	/** Waits at most 5 s for the app to post this call the n-th time, then lets its answer reach the screen. */
	static void settle(String type, String method, int n) throws Exception {
		// Polls up to 100 × 50 ms = 5 s. It returns without failing if the call never comes, so a
		// missing request shows up only in the next assertion.
		for (int i = 0; i < 100 && count(type, method) < n; i++) Thread.sleep(50);
		// Then 20 rounds of a 20 ms sleep plus a main-looper idle, about 400 ms in all, let
		// answers handled off the main thread post back to the views.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static int count(String type, String method) throws Exception {
		int n = 0;
		for (Map<String, String> r : AppServer.requests()) {
			// Requests without a body are skipped; any body that is present must parse as JSON, or
			// this throws.
			JSONObject j = r.get("body") == null ? null : new JSONObject(r.get("body"));
			if (j != null && type.equals(j.optString("service_Type")) && method.equals(j.optString("service_Method"))) n++;
		}
		return n;
	}

	/** One post of a dynamics list, with the fields its parsers read; extra adds fields (",\"k\":..."). */
	static String post(String id, String user, String content, String type, String favourflag, String extra) {
		// favour is fixed at "2", so a favour click shows 3 and a cancel shows 1.
		return "{\"userList\":[],\"msgId\":\"" + id + "\",\"userId\":\"" + user + "\",\"headId\":\"\",\"username\":\"李娜\",\"content\":\"" + content
				+ "\",\"address\":\"\",\"voiceFileId\":\"\",\"voiceTime\":\"\",\"comment\":\"0\",\"transmit\":\"0\",\"favour\":\"2\",\"favourflag\":\"" + favourflag
				+ "\",\"createTime\":\"2024-05-06 10:00:00\",\"deviceType\":\"4\",\"type\":\"" + type + "\"" + extra + "}";
	}

	/** A dynamics list answer holding these posts. */
	static String feed(java.util.List<String> posts) {
		// messageListCount always equals the number of posts given.
		return "{\"result\":\"0\",\"messageListCount\":\"" + posts.size() + "\",\"messageList\":[" + android.text.TextUtils.join(",", posts) + "]}";
	}

	/** A photo in the gallery: writes a PNG and answers the gallery's query for it; returns the picker's result. */
	static Intent picked() throws Exception {
		final File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hill.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 40 × 30 bitmap. PNG is lossless, so the quality argument of 100 has no effect.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Uri uri = Uri.parse("content://gallery.example/images/7");
		// The cursor has one row, and every column resolves to the PNG's path.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getCount() { return 1; }
			public void registerContentObserver(ContentObserver o) {}
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String name) { return 0; }
			public String getString(int i) { return png.getPath(); }
			public void close() {}
		});
		return new Intent().setData(uri);
	}

	/** The first view that the screen put into the right side of its title. */
	static View right(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.baseright_title)).getChildAt(0);
	}
}
