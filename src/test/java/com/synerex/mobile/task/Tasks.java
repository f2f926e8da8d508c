package com.synerex.mobile.task;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Test helper of the task part: a signed-in user, people, the server stand-in and waiting for background work. */
class Tasks {
	static final String ME = "10001";

	static AppContext signIn() throws Exception {
		AppServer.start();
		AppServer.reset();
		AppContext cta = (AppContext) RuntimeEnvironment.getApplication();
		cta.sharedPreferences.edit().putString(cta.LOGIN_USER_ID, ME).putString(cta.LOGIN_USER_USERNAME, "张伟").commit();
		Util.webUtil.saveObject(person(ME, "张伟"), CommonData.SAVE_LOGIN_USER_DATA);
		return cta;
	}

	static ContactPeople person(String id, String name) {
		ContactPeople cp = new ContactPeople();
		cp.setUserId(id);
		cp.setUserName(name);
		cp.setHeadId("1");
		cp.setGender("0");
		return cp;
	}

	/** A task row as the server lists it. */
	static String task(String id, String name, String headerId, String status) {
		return "{\"taskId\":\"" + id + "\",\"createId\":\"" + ME + "\",\"headerId\":\"" + headerId + "\",\"tasklabel\":\"\",\"taskName\":\"" + name
				+ "\",\"levels\":\"1\",\"subtasks\":\"0\",\"status\":\"" + status + "\",\"periodNum\":\"0\",\"remindTime\":\"\",\"startDate\":\"2024-03-01 09:00:00\","
				+ "\"endDate\":\"2040-03-01 18:00:00\",\"createTime\":\"2024-03-01 09:00:00\",\"deviceType\":\"4\"}";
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
