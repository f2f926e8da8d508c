/*
 * Robolectric tests cover reminders: the list and its done checkbox, the create form and its
 * empty-field checks, the detail screen's load, degree choice and save, and the alarm service's
 * broadcast of due task reminders. Each test signs in, sets server replies, builds the activity or
 * service and waits for the result. Outcomes are read from the recorded requests, toasts, list
 * rows and result intents.
 */
package com.synerex.mobile.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Reminds;
import com.synerex.mobile.service.AlarmSysService;
import com.synerex.mobile.ui.CreateRemindActivity;
import com.synerex.mobile.ui.ReminddetailActivity;
import com.synerex.mobile.ui.RemindsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Reminders list, create, detail and the alarm service. */
@RunWith(RobolectricTestRunner.class)
public class RemindsTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Cal.signIn();
	}

	@Test
	public void listOpensDetail() throws Exception {
		// One reminder with levels 2 and status 1.
		AppServer.answer("RemindSearchService", "remindList", "{\"result\":\"0\",\"remindList\":[{\"remindId\":\"7\",\"title\":\"交周报\",\"levels\":\"2\",\"status\":\"1\"}]}");
		RemindsActivity a = Robolectric.buildActivity(RemindsActivity.class).setup().get();
		ListView lv = ((com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView) a.findViewById(R.id.remind_listview)).getRefreshableView();
		// One reminder gives two adapter entries, so the reminder's row is at position 1.
		Cal.until(() -> lv.getAdapter().getCount() == 2);
		JSONObject sent = AppServer.sent("RemindSearchService", "remindList");
		assertEquals(Cal.ME, sent.getString("id"));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("交周报", ((TextView) row.findViewById(R.id.tixing_title_tv)).getText().toString());
		// The detail opens from a click on the row's item_ll view, not from the list's item click.
		row.findViewById(R.id.item_ll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ReminddetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", ((Reminds) next.getSerializableExtra("remind")).getId());
	}

	@Test
	public void aRefusedFinishLeavesTheRemindUnticked() throws Exception {
		AppServer.answer("RemindSearchService", "remindList", "{\"result\":\"0\",\"remindList\":[{\"remindId\":\"7\",\"title\":\"交周报\",\"levels\":\"2\",\"status\":\"1\"}]}");
		// The status update is answered as failed with result "1".
		AppServer.answer("RemindService", "status", "{\"result\":\"1\"}");
		RemindsActivity a = Robolectric.buildActivity(RemindsActivity.class).setup().get();
		ListView lv = ((com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView) a.findViewById(R.id.remind_listview)).getRefreshableView();
		// The wait is on laid-out child views rather than the adapter count, because the checkbox
		// must be the one the list actually shows.
		Cal.until(() -> lv.getChildCount() == 2);
		lv.getChildAt(1).findViewById(R.id.remind_state_cb).performClick();
		Cal.sent("RemindService", "status");
		// Ticking a reminder shown with status "1" sends status "2".
		assertEquals("2", AppServer.sent("RemindService", "status").getString("status"));
		// After the refusal the checkbox is expected to be unticked again.
		assertFalse(((CheckBox) lv.getChildAt(1).findViewById(R.id.remind_state_cb)).isChecked());
	}

	@Test
	public void createSendsAndReturnsTheRemind() throws Exception {
		AppServer.answer("RemindService", "remind", "{\"result\":\"0\",\"remindId\":\"8\"}");
		ActivityController<CreateRemindActivity> c = Robolectric.buildActivity(CreateRemindActivity.class).setup();
		// Gives the window focus after setup, as a real launch would, before the form is used.
		c.windowFocusChanged(true);
		CreateRemindActivity a = c.get();
		((TextView) a.findViewById(R.id.remind_title_tv)).setText("开会");
		((TextView) a.findViewById(R.id.remind_time_tv)).setText("2030-01-02 09:00:59");
		// baseright_title_tv is the save control.
		a.findViewById(R.id.baseright_title_tv).performClick();
		Cal.until(() -> a.isFinishing());
		JSONObject sent = AppServer.sent("RemindService", "remind");
		assertEquals("开会", sent.getString("title"));
		assertEquals("2030-01-02 09:00:59", sent.getString("remindTime"));
		// levels "1" is sent though no degree was chosen, so that is the form's default.
		assertEquals("1", sent.getString("levels"));
		assertEquals(Cal.ME, sent.getString("id"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The created reminder comes back under "reminds" with the id from the reply, 8.
		assertEquals("8", ((Reminds) shadowOf(a).getResultIntent().getSerializableExtra("reminds")).getId());
	}

	@Test
	public void createRefusesEmptyFieldsAndReportsFailure() throws Exception {
		CreateRemindActivity a = Robolectric.buildActivity(CreateRemindActivity.class).setup().get();
		View done = a.findViewById(R.id.baseright_title_tv);
		// The title is checked before the time.
		done.performClick();
		assertEquals("提醒主题不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.remind_title_tv)).setText("开会");
		done.performClick();
		assertEquals("提醒时间不能为空", ShadowToast.getTextOfLatestToast());
		// The empty request list shows that neither empty-field refusal contacted the server.
		assertTrue(AppServer.requests().isEmpty());
		// The form posts only once both fields hold text; result "1" keeps it open with a failure
		// toast.
		AppServer.answer("RemindService", "remind", "{\"result\":\"1\"}");
		((TextView) a.findViewById(R.id.remind_time_tv)).setText("2030-01-02 09:00:59");
		done.performClick();
		Cal.until(() -> "创建提醒失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("创建提醒失败", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void detailLoadsAndSavesWithTheChosenDegree() throws Exception {
		// The loaded levels "1" is expected to show as the first-degree label.
		AppServer.answer("RemindSearchService", "detail", "{\"result\":\"0\",\"remindTime\":\"2030-01-02 09:00:59\",\"title\":\"交周报\",\"content\":\"给经理\",\"address\":\"三楼\",\"levels\":\"1\"}");
		AppServer.answer("RemindService", "remind", "{\"result\":\"0\",\"remindId\":\"7\"}");
		Reminds r = new Reminds();
		r.setId("7");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ReminddetailActivity.class).putExtra("remind", r);
		ActivityController<ReminddetailActivity> c = Robolectric.buildActivity(ReminddetailActivity.class, in).setup();
		c.windowFocusChanged(true);
		ReminddetailActivity a = c.get();
		Cal.until(() -> "交周报".equals(((TextView) a.findViewById(R.id.remind_title_et)).getText().toString()));
		assertEquals("7", AppServer.sent("RemindSearchService", "detail").getString("remindId"));
		assertEquals("2030-01-02 09:00:59", ((TextView) a.findViewById(R.id.tixing_time_tv)).getText().toString());
		// levels 1 shows as 一级. Picking the entry at position 2 shows 三级 and saves levels "3",
		// which is the position plus one.
		assertEquals("一级", ((TextView) a.findViewById(R.id.remindDegree_tv)).getText().toString());
		a.findViewById(R.id.remind_degree_ll).performClick();
		// The degree list lives in a popup window, reached through the application's latest popup.
		ListView degrees = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_degree);
		// Clicking the view built for position 2 fires that row's own listener.
		degrees.getAdapter().getView(2, null, degrees).performClick();
		Cal.until(() -> "三级".equals(((TextView) a.findViewById(R.id.remindDegree_tv)).getText().toString()));
		assertEquals("三级", ((TextView) a.findViewById(R.id.remindDegree_tv)).getText().toString());
		a.findViewById(R.id.baseright_title_tv).performClick();
		Cal.sent("RemindService", "remind");
		JSONObject sent = AppServer.sent("RemindService", "remind");
		// Fields that were not edited, content and address, are sent back as loaded, along with
		// the id.
		assertEquals("7", sent.getString("remindId"));
		assertEquals("3", sent.getString("levels"));
		assertEquals("给经理", sent.getString("content"));
		assertEquals("三楼", sent.getString("address"));
	}

	@Test
	public void detailSavesTheEditedTitleAndKeepsTheLoadedDegree() throws Exception {
		AppServer.answer("RemindSearchService", "detail", "{\"result\":\"0\",\"remindTime\":\"2030-01-02 09:00:59\",\"title\":\"交周报\",\"content\":\"给经理\",\"address\":\"三楼\",\"levels\":\"2\"}");
		AppServer.answer("RemindService", "remind", "{\"result\":\"0\",\"remindId\":\"7\"}");
		Reminds r = new Reminds();
		r.setId("7");
		ReminddetailActivity a = Robolectric.buildActivity(ReminddetailActivity.class, new Intent().putExtra("remind", r)).setup().get();
		TextView title = (TextView) a.findViewById(R.id.remind_title_et);
		Cal.until(() -> "交周报".equals(title.getText().toString()));
		title.setText("交月报");
		a.findViewById(R.id.baseright_title_tv).performClick();
		Cal.sent("RemindService", "remind");
		assertEquals("交月报", AppServer.sent("RemindService", "remind").getString("title"));
		// An untouched degree keeps the loaded levels "2" when the edited title is saved.
		assertEquals("2", AppServer.sent("RemindService", "remind").getString("levels"));
	}

	@Test
	public void alarmServiceBroadcastsDueReminders() throws Exception {
		// The reply holds one task with a remind time, listed under taskList.
		AppServer.answer("TaskSearchService", "taskRemindTimeList", "{\"result\":\"0\",\"taskListCount\":1,\"taskList\":[{\"taskId\":\"5\",\"remindTime\":\"2030-01-02 09:00\",\"taskName\":\"写方案\",\"periodNum\":\"0\"}]}");
		// create() alone, with no start command, is enough for the service to fetch the list and
		// broadcast.
		Robolectric.buildService(AlarmSysService.class).create();
		Cal.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals(Cal.ME, AppServer.sent("TaskSearchService", "taskRemindTimeList").getString("id"));
		Intent b = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		// The due list travels in the NoticeArray extra of a broadcast whose action is the push
		// receiver's class name.
		assertEquals("com.synerex.mobile.push.PushReceiver", b.getAction());
		assertTrue(b.hasExtra("NoticeArray"));
	}
}
