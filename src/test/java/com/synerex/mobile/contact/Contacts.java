/*
 * Builds the shared sign-in state for the contact tests. signIn gives the signed-in user a
 * category and region and saves two colleagues as the kept contact list. It then rebuilds the
 * app's chat-user map from that list and logs the user into the chat manager. person fills the
 * fields the list screens read, md5 derives a user's chat id, idle pumps the main looper, and next
 * returns the next started screen.
 */
package com.synerex.mobile.contact;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.TestApp;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Test helper of the contact part: a signed-in user (also in the chat stand-in), colleagues, the server stand-in, waiting. */
class Contacts extends TestApp {
	/**
	 * One hashed password is used for every chat login, so any user id can log in with it.
	 */
	static final String PASSWORD = Util.md5("HUANXIN_PASSWORD");

	static AppContext signIn(String category) throws Exception {
		ContactPeople me = person(ME, "张伟", "Z");
		me.setCategory(category);
		me.setRegionId("310000");
		// The colleagues are saved after signing in but before initHuanxinUserMap, so the rebuilt
		// map sees them.
		AppContext cta = signIn(me);
		List<ContactPeople> all = new ArrayList<ContactPeople>();
		all.add(person("10002", "李娜", "L"));
		all.add(person("10003", "王强", "W"));
		Util.webUtil.saveObject(all, CommonData.SAVE_COMM_CONTACTS);
		cta.initHuanxinUserMap();
		// The login callbacks are empty, so signIn does not wait for or check the login result.
		EMChatManager.getInstance().login(md5(ME), PASSWORD, new com.easemob.EMCallBack() {
			public void onSuccess() {}
			public void onError(int code, String message) {}
			public void onProgress(int progress, String status) {}
		});
		return cta;
	}

	static ContactPeople person(String id, String name, String letter) {
		ContactPeople cp = new ContactPeople();
		cp.setUserId(id);
		cp.setUserName(name);
		cp.setHeadId("1");
		cp.setGender("0");
		cp.setSortLetters(letter);
		// The number drops the id's first character, so "10002" gives "1380000" + "0002" =
		// "13800000002"; an empty id throws.
		cp.setMobilephone("1380000" + id.substring(1));
		return cp;
	}

	static String md5(String userId) {
		// Group member lists in the chat library hold these lowercased hashes, which is why the
		// group tests compare members with md5 values.
		return Util.md5("cootask_user" + userId).toLowerCase();
	}

	/** Lets posted work and short background tasks finish. */
	static void idle() throws Exception {
		// 15 rounds of a 20 ms sleep followed by running the queued main-looper work give
		// background results about 300 ms to post back and be handled.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next screen started by the app, waiting up to 3 s. */
	static Intent next() throws Exception {
		Intent[] i = new Intent[1];
		// The one-slot array lets the lambda keep the intent it polled; each poll consumes an
		// intent, so successive calls return different screens.
		until(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}
}
