/*
 * Robolectric tests drive the calendar screens against a scripted server. Each test signs in, sets
 * the replies the server gives for named service methods, builds an activity, and waits for the
 * screen to show those replies. It then checks the request payload the screen sent and the next
 * screen it started. The month screen leads to the share screen, and the day task list leads to
 * task detail. The share screen is also exercised with picked contacts and with no network.
 * Replies are set before the activity is built or the click is made, because the screen requests
 * them during setup or on that click.
 */
package com.synerex.mobile.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.ui.CalendarShareActivity;
import com.synerex.mobile.ui.CalendarTaskListActivity;
import com.synerex.mobile.ui.MyCalendarActivity;
import com.synerex.mobile.ui.NewSelectContactActivity;
import com.synerex.mobile.ui.TaskDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** My calendar by month and day, its day's tasks and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every screen starts signed in; later checks compare the ids in
		// requests with Cal.ME.
		Cal.signIn();
	}

	@Test
	public void monthMarksAndTodaysReport() throws Exception {
		// Both replies are set before the activity is built because the screen asks for them
		// during setup. The work-item reply has two entries, which later fill the report list as
		// two rows.
		AppServer.answer("workReportSearchService", "workItemList", "{\"result\":\"0\",\"workItemList\":[{\"content\":\"拜访客户\"},{\"content\":\"写周报\"}]}");
		AppServer.answer("CalendarSearchService", "shareUserMyList", "{\"result\":\"0\",\"userList\":[{\"userId\":\"10002\",\"username\":\"李娜\",\"headId\":\"\"}]}");
		MyCalendarActivity a = Robolectric.buildActivity(MyCalendarActivity.class).setup().get();
		ListView shared = (ListView) a.findViewById(R.id.shareperson_lv);
		// The reply holds one user, yet the shared-person list counts two entries, so the adapter
		// keeps one entry ahead of the returned users and the returned user sits at position 1.
		Cal.until(() -> shared.getAdapter().getCount() == 2);
		assertEquals("李娜", ((ContactPeople) shared.getAdapter().getItem(1)).getUserName());
		Cal.sent("CalendarSearchService", "calendarMonth");
		Calendar now = Calendar.getInstance();
		JSONObject month = AppServer.sent("CalendarSearchService", "calendarMonth");
		assertEquals(Cal.ME, month.getString("id"));
		// Calendar months are zero-based, hence the +1, and the month is not zero-padded: March
		// 2030 is expected as "2030-3", not "2030-03".
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), month.getString("createTime"));
		// Tapping today loads that day's work report into the list below.
		a.findViewById(R.id.calendar_today_tv).performClick();
		ListView lv = (ListView) a.findViewById(R.id.workReport_listview);
		Cal.until(() -> lv.getAdapter().getCount() == 2);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The report request starts at midnight of the current day: on 2030-01-02 the startDate is
		// "2030-01-02 00:00:00".
		assertEquals(today + " 00:00:00", AppServer.sent("workReportSearchService", "workItemList").getString("startDate"));
		// Report rows are plain strings holding each item's content, so getItem returns the text
		// of the second entry directly.
		assertEquals("写周报", lv.getAdapter().getItem(1));
		a.findViewById(R.id.share_tv).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CalendarShareActivity.class.getName(), next.getComponent().getClassName());
		// from "1" marks the month screen as the caller; the offline test at the end opens the
		// same screen with "2" and a contact list instead.
		assertEquals("1", next.getStringExtra("from"));
	}

	@Test
	public void reportFailureIsShown() throws Exception {
		// A result of "1" is a failed answer, so the screen should raise a toast instead of
		// filling the report list.
		AppServer.answer("workReportSearchService", "workItemList", "{\"result\":\"1\"}");
		MyCalendarActivity a = Robolectric.buildActivity(MyCalendarActivity.class).setup().get();
		a.findViewById(R.id.calendar_today_tv).performClick();
		Cal.until(() -> "获取日报失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("获取日报失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dayTasksOpenTheTask() throws Exception {
		// The task's id 61 is what the detail screen must receive after the row is clicked.
		AppServer.answer("CalendarSearchService", "calendarDay", "{\"result\":\"0\",\"taskList\":[{\"taskId\":\"61\",\"createId\":\"10001\",\"headerId\":\"10001\",\"tasklabel\":\"\",\"taskName\":\"准备方案\",\"levels\":\"1\",\"subtasks\":\"0\","
				+ "\"status\":\"1\",\"periodNum\":\"0\",\"remindTime\":\"\",\"startDate\":\"2030-01-02 09:00:00\",\"endDate\":\"2030-01-05 18:00:00\",\"createTime\":\"2030-01-01 09:00:00\",\"deviceType\":\"4\"}]}");
		// DATE and USERID choose the day and whose tasks are shown; they come back as createTime
		// and id in the day request.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CalendarTaskListActivity.class).putExtra("DATE", "2030-01-02").putExtra("USERID", "10002");
		CalendarTaskListActivity a = Robolectric.buildActivity(CalendarTaskListActivity.class, in).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.tastlist_lv);
		Cal.until(() -> lv.getAdapter().getCount() == 1);
		JSONObject sent = AppServer.sent("CalendarSearchService", "calendarDay");
		assertEquals("10002", sent.getString("id"));
		assertEquals("2030-01-02", sent.getString("createTime"));
		// getView with a null convert view inflates a fresh row, so the name can be read without
		// the list laying itself out.
		assertEquals("准备方案", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.taskName_tv)).getText().toString());
		// performItemClick with position 0 needs no row view; the listener looks up the task at
		// that position.
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("61", ((Task) next.getSerializableExtra("task")).getTaskId());
	}

	@Test
	public void shareWithMorePeople() throws Exception {
		// An empty user list leaves the grid holding only its control cells.
		AppServer.answer("CalendarSearchService", "shareUserList", "{\"result\":\"0\",\"userList\":[]}");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CalendarShareActivity.class).putExtra("from", "1").putExtra("edit", true);
		CalendarShareActivity a = Robolectric.buildActivity(CalendarShareActivity.class, in).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.sharedPerson_gridview);
		Cal.sent("CalendarSearchService", "shareUserList");
		assertEquals(Cal.ME, AppServer.sent("CalendarSearchService", "shareUserList").getString("id"));
		// With no users, cell 0 is the add control, and tapping its avatar opens the contact
		// picker.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.button_avatar).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(NewSelectContactActivity.class.getName(), pick.getComponent().getClassName());

		ArrayList<ContactPeople> chosen = new ArrayList<ContactPeople>();
		for (String[] p : new String[][] { { "10002", "李娜" }, { "10003", "王强" } }) {
			ContactPeople cp = new ContactPeople();
			cp.setUserId(p[0]);
			cp.setUserName(p[1]);
			chosen.add(cp);
		}
		AppServer.answer("CalendarService", "addUser", "{\"result\":\"0\"}");
		// receiveResult delivers RESULT_OK with the picked list to the screen's result handler,
		// which posts addUser.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("listContacts", chosen));
		Cal.until(() -> grid.getAdapter().getCount() > 2);
		// Picked ids are joined with commas in pick order, so 10002 then 10003 gives
		// "10002,10003".
		assertEquals("10002,10003", AppServer.sent("CalendarService", "addUser").getString("userId"));
		assertEquals(4, grid.getAdapter().getCount()); // each person once, then the add and remove buttons
		assertEquals("李娜", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.group_username_tv)).getText().toString());

		// In the second round addUser fails, and the second pick is replaced by a new id 10004
		// with no name.
		AppServer.answer("CalendarService", "addUser", "{\"result\":\"1\"}");
		chosen.set(1, new ContactPeople());
		chosen.get(1).setUserId("10004");
		// The returned list still holds 10002, which is already in the grid, plus 10004. Only
		// 10004 is sent, so people already shared are left out of the request.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("listContacts", chosen));
		Cal.until(() -> "添加人员失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10004", AppServer.sent("CalendarService", "addUser").getString("userId"));
		// A failed add leaves the grid at the same four cells.
		assertEquals(4, grid.getAdapter().getCount());
	}

	@Test
	public void meetingPeopleSurviveOpeningTheirScreenOffline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info makes the device look offline to the screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		ArrayList<ContactPeople> people = new ArrayList<ContactPeople>();
		people.add(Cal.me());
		// from "2" with a CONTACT list opens the screen for meeting people; the list holds only
		// the signed-in user.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CalendarShareActivity.class).putExtra("from", "2").putExtra("CONTACT", people);
		CalendarShareActivity a = Robolectric.buildActivity(CalendarShareActivity.class, in).setup().get();
		((ViewGroup) a.findViewById(R.id.baseleft_title)).getChildAt(0).performClick();
		// Pressing the back control in the left title returns the one person under listContacts,
		// even though no network request could run.
		assertEquals(1, ((List<?>) shadowOf(a).getResultIntent().getSerializableExtra("listContacts")).size());
	}
}
