/*
 * Robolectric tests of the work the app does on its own for a signed-in user: the version check
 * when the main screen opens, the update download service, task reminder notifications from the
 * alarm service, and the upload of stored action logs. Each test calls server() and signs in,
 * scripts replies with AppServer.answer and reads back the app's requests with AppServer.sent. The
 * work runs off the main thread, so each step polls by sleeping and draining the main looper
 * through idle. It stops once the expected request, dialog, notification or screen appears, after
 * about 5 s at most.
 */
package com.synerex.mobile.start;

import static com.synerex.mobile.start.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.service.AlarmSysService;
import com.synerex.mobile.service.UpdateService;
import com.synerex.mobile.ui.CommitLogTask;
import com.synerex.mobile.ui.fragments.FragmentChangeActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;

/** Version check and download, push notices, action logs sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTest {

	/**
	 * The main activity a test builds, kept so tearDown can pause and stop it; it stays null in
	 * tests that never open it.
	 */
	private ActivityController<FragmentChangeActivity> main;

	@Before
	public void setUp() throws Exception {
		server();
		// Signs in with region 310000 and no validation status or end time, as Start.signIn sets
		// them.
		signIn(null, null);
	}

	@After
	public void tearDown() {
		// JUnit makes a new instance per test, so main is null in every test that does not build
		// the main activity.
		if (main != null)
			main.pause().stop();
	}

	/**
	 * Creates UpdateService with the given intent and delivers one start command (flags 0, start
	 * id 1), which begins the download; the returned controller gives the service through get().
	 */
	private static ServiceController<UpdateService> download(Intent i) {
		return Robolectric.buildService(UpdateService.class, i).create().startCommand(0, 1);
	}

	@Test
	public void newVersionIsOfferedAndDownloaded() throws Exception {
		// Version number 2 is expected to count as newer and raise the update dialog.
		AppServer.answer("SearchService", "getVersionNum", "{\"result\":\"0\",\"num\":\"2\"}");
		main = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		// Polls up to 100 times 50 ms, about 5 s, until the version request has been sent.
		for (int i = 0; i < 100 && AppServer.sent("SearchService", "getVersionNum") == null; i++)
			idle(50);
		// Extra time for the reply to be handled and the dialog to appear before it is clicked.
		idle(200);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		// Accepting must start UpdateService, not an activity; its intent is reused below so the
		// download gets the same extras.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		byte[] apk = "apk-bytes".getBytes();
		// Serves these bytes at the path the download is expected to fetch.
		AppServer.file("/downloadApk/App.apk", apk);
		download(service);
		// When the download ends the app must start an install view for an APK; next waits up to 5
		// s for it.
		Intent install = next(5000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file saved under external storage must hold exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), UpdateService.UPDATE_SAVENAME).toPath()));
	}

	@Test
	public void sameVersionOffersNothingAndAFailedDownloadStops() throws Exception {
		// No version reply is scripted here, and the test expects the default reply to raise no
		// dialog.
		main = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		for (int i = 0; i < 100 && AppServer.sent("SearchService", "getVersionNum") == null; i++)
			idle(50);
		idle(200);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Starts a download directly, with a title and a URL for which the server has no file.
		UpdateService s = download(new Intent().putExtra("titlename", "移动办公").putExtra("downloadurl", "http://www.app-server.example/none.apk")).get();
		// A failed download is expected to end with the service stopping itself; this polls for
		// that.
		for (int i = 0; i < 100 && !shadowOf(s).isStoppedBySelf(); i++)
			idle(50);
		assertTrue(shadowOf(s).isStoppedBySelf());
		// A failed download must open no installer or other screen.
		assertNull(next(100));
	}

	@Test
	public void taskRemindersBecomeNotifications() throws Exception {
		// One reminder for task 7; its task name must become the notification's ticker text.
		AppServer.answer("TaskSearchService", "taskRemindTimeList", "{\"result\":\"0\",\"taskListCount\":1,\"taskList\":[{\"taskId\":\"7\",\"remindTime\":\"2024-05-06 09:00\",\"taskName\":\"提交周报\",\"periodNum\":\"1\"}]}");
		// Only creating the alarm service is enough to send the reminder query; no start command
		// is delivered.
		Robolectric.buildService(AlarmSysService.class).create();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++)
			idle(50);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("提交周报", n.tickerText.toString());
		// The reminder query must carry the signed-in user's id.
		assertEquals("10001", AppServer.sent("TaskSearchService", "taskRemindTimeList").getString("id"));
	}

	@Test
	public void actionLogsAreSent() throws Exception {
		// Clears stored logs so the count sent below is exactly the 20 saved here.
		UserLogDao dao = app().getUserLogDao(app());
		dao.deleteUserLog();
		// The code is "1000" + i as strings, so codes run 10000 to 10009, then 100010 to 100019;
		// the first sent entry must be 10000.
		for (int i = 0; i < 20; i++)
			dao.saveUserLog(new UserLog("1000" + i, "登录按钮", "10001", "张伟", "2024-05-06 09:00:00", "2024-05-06 09:00:01", "1", null, null, "4"));
		// The app is expected to upload the stored logs and empty the table on its own; polling
		// stops once it is empty.
		for (int i = 0; i < 100 && !dao.getUserLogList().isEmpty(); i++)
			idle(50);
		assertTrue(dao.getUserLogList().isEmpty());
		JSONObject sent = AppServer.sent("UserActionLogService", "userActionLog");
		assertEquals("20", sent.getString("userActionListCount"));
		assertEquals("10000", sent.getJSONArray("userActionList").getJSONObject(0).getString("code"));

		// Clears recorded requests so the check below sees only the single log from CommitLogTask.
		AppServer.reset();
		// The user name and id sent must come from the signed-in user, and the remark from the
		// last argument.
		new CommitLogTask(app(), "04", "进入通讯录", "1", "ok").execute();
		for (int i = 0; i < 100 && AppServer.sent("UserActionLogService", "userActionLog") == null; i++)
			idle(50);
		sent = AppServer.sent("UserActionLogService", "userActionLog");
		assertEquals("张伟", sent.getString("username"));
		assertEquals("10001", sent.getString("userId"));
		assertEquals("ok", sent.getString("remark"));
	}

	@Test
	public void aLogAnswerWithoutResultIsReported() throws Exception {
		// A reply with no result field must count as a failure and show the failure message.
		AppServer.answer("UserActionLogService", "userActionLog", "{}");
		new CommitLogTask(app(), "04", "进入通讯录", "1", "ok").execute();
		assertTrue(shows("提交日志失败"));
	}
}
