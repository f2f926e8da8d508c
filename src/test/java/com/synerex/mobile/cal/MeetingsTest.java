/*
 * Robolectric tests cover the meeting screens: the booked-meeting list and its paging, the
 * past-meeting list, the detail screen, and the booking form with its checks in order. Each test
 * signs in, sets server replies, builds the activity and waits on the list adapter or a toast.
 * Several tests switch the shadow ConnectivityManager's active network to null and back. These
 * show that a screen first opened offline still loads when a later action runs online. The pick
 * helper drives the date-time dialog that the booking form opens for each time field.
 */
package com.synerex.mobile.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Meeting;
import com.synerex.mobile.entity.MeetingRoom;
import com.synerex.mobile.ui.MeetingActivity;
import com.synerex.mobile.ui.MeetingAddActivity;
import com.synerex.mobile.ui.MeetingDetailActivity;
import com.synerex.mobile.ui.MeetingHistoryActivity;
import com.synerex.mobile.ui.SelectMeetingRoomActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Meetings list, booking a new one, its detail and history. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest extends AppTest {
	/**
	 * A one-meeting list reply. nextPageKeepsTheFirst reuses it with the id swapped to 72 as the
	 * second page.
	 */
	static final String LIST = "{\"result\":\"0\",\"objectList\":[{\"objectId\":\"71\",\"name\":\"季度评审\",\"startTime\":\"2030-01-02 09:00:00\",\"endTime\":\"2030-01-02 10:00:00\",\"num\":\"YH123456\"}]}";

	@Before
	public void setUp() throws Exception {
		Cal.signIn();
	}

	@Test
	public void listOpensTheDetail() throws Exception {
		AppServer.answer("MettingRoomSearchService", "getBookList", LIST);
		// The detail reply carries the room name that is later expected in the address field, plus
		// the creator shown on the detail screen.
		AppServer.answer("MettingRoomSearchService", "detail", "{\"result\":\"0\",\"imGroupId\":\"\",\"groupId\":\"\",\"title\":\"季度评审\",\"startTime\":\"2030-01-02 09:00:00\",\"endTime\":\"2030-01-02 10:00:00\",\"num\":\"YH123456\","
				+ "\"createId\":\"10001\",\"username\":\"张伟\",\"headId\":\"\",\"name\":\"一号厅\",\"content\":\"议程\",\"roomId\":\"31\",\"userList\":[{\"userId\":\"10002\",\"headId\":\"\",\"username\":\"李娜\"}],\"fileListCount\":\"0\",\"fileList\":[]}");
		MeetingActivity a = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.meeting_listview)).getRefreshableView();
		// One meeting gives two adapter entries: the list keeps one extra row ahead of the
		// meetings, so the meeting sits at position 1.
		Cal.until(() -> lv.getAdapter().getCount() == 2);
		JSONObject sent = AppServer.sent("MettingRoomSearchService", "getBookList");
		assertEquals("3", sent.getString("regionId"));
		assertEquals("季度评审", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.meeting_title)).getText().toString());
		// Clicking position 1 starts the detail screen with that row's Meeting under the extra key
		// "Meeting".
		lv.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MeetingDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("71", ((Meeting) next.getSerializableExtra("Meeting")).getObjectId());

		// The started intent is reused to build the detail screen, so that screen reads the same
		// Meeting extra and requests its detail by objectId.
		MeetingDetailActivity d = Robolectric.buildActivity(MeetingDetailActivity.class, next).setup().get();
		// The wait is on the address field because it is filled from the reply's room name, after
		// the detail request returns.
		Cal.until(() -> "一号厅".equals(((TextView) d.findViewById(R.id.address)).getText().toString()));
		assertEquals("71", AppServer.sent("MettingRoomSearchService", "detail").getString("objectId"));
		assertEquals("季度评审", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("张伟", ((TextView) d.findViewById(R.id.creator)).getText().toString());
	}

	@Test
	public void nextPageKeepsTheFirst() throws Exception {
		AppServer.answer("MettingRoomSearchService", "getBookList", LIST);
		MeetingActivity a = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.meeting_listview)).getRefreshableView();
		Cal.until(() -> lv.getAdapter().getCount() == 2);
		// The next-page reply has objectId 72, so a list that appends grows instead of being
		// replaced.
		AppServer.answer("MettingRoomSearchService", "getBookList", LIST.replace("71", "72"));
		// getDatas is called directly with 2 and 1 to request another page.
		a.getDatas(2, 1);
		// Two entries plus one more meeting gives three; a list that dropped the first page would
		// stay at two.
		Cal.until(() -> lv.getAdapter().getCount() == 3);
		assertEquals(3, lv.getAdapter().getCount());
	}

	@Test
	public void aMeetingBookedAfterOpeningTheListOfflineShowsInIt() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after the offline start.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Built while offline, so its first list load cannot run; the network is restored right
		// after.
		MeetingActivity a = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		shadowOf(cm).setActiveNetworkInfo(online);
		((android.view.ViewGroup) a.findViewById(R.id.baseright_title)).getChildAt(0).performClick();
		// The right title button opens a popup menu, found as the application's latest popup, and
		// its first item starts booking.
		ListView menu = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		menu.performItemClick(null, 0, 0);
		AppServer.answer("MettingRoomSearchService", "getBookList", LIST);
		Cal.answerNext(a, null);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.meeting_listview)).getRefreshableView();
		// After an offline start the adapter may still be null, so the wait checks for it before
		// counting.
		Cal.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void aPullMadeOfflineLetsTheNextPullLoadTheNextPage() throws Exception {
		// Both screens use the same pull list id, so one gesture routine runs on each in turn.
		for (Class<? extends Activity> screen : Arrays.asList(MeetingActivity.class, MeetingHistoryActivity.class)) {
			AppServer.answer("MettingRoomSearchService", "getBookList", LIST);
			Activity a = Robolectric.buildActivity(screen).setup().get();
			PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.meeting_listview);
			Cal.until(() -> list.getRefreshableView().getAdapter().getCount() == 2);
			ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The first pass is offline and the second uses the saved online info. AppServer.reset
			// in each pass leaves only the last pass's requests to inspect.
			for (NetworkInfo state : Arrays.asList(null, cm.getActiveNetworkInfo())) {
				shadowOf(cm).setActiveNetworkInfo(state);
				AppServer.reset();
				// Down at y 500, then move and up at y 100 gives an upward drag of 400 pixels at x
				// 100 on the pull list.
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
					list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 500 : 100, 0));
			}
			Cal.sent("MettingRoomSearchService", "getBookList");
			// After one page loaded, the online pull still asks with startNumber "2", so the
			// offline pull did not advance the paging. The screen's name labels the assertion.
			assertEquals(screen.getSimpleName(), "2", AppServer.sent("MettingRoomSearchService", "getBookList").getString("startNumber"));
		}
	}

	@Test
	public void historyListsPastMeetings() throws Exception {
		AppServer.answer("MettingRoomSearchService", "getBookList", LIST);
		MeetingHistoryActivity a = Robolectric.buildActivity(MeetingHistoryActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.meeting_listview)).getRefreshableView();
		Cal.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// The history request carries the signed-in user's id.
		assertEquals(Cal.ME, AppServer.sent("MettingRoomSearchService", "getBookList").getString("id"));
	}

	@Test
	public void historyOpenedOfflineListsMeetingsWhenATabIsTappedOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MeetingHistoryActivity a = Robolectric.buildActivity(MeetingHistoryActivity.class).setup().get();
		shadowOf(cm).setActiveNetworkInfo(online);
		AppServer.answer("MettingRoomSearchService", "getBookList", LIST);
		// A tap on the hasfile_ll tab made online reloads a history list that was first opened
		// offline.
		a.findViewById(R.id.hasfile_ll).performClick();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.meeting_listview)).getRefreshableView();
		Cal.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void bookANewMeeting() throws Exception {
		MeetingAddActivity a = Robolectric.buildActivity(MeetingAddActivity.class).setup().get();
		// The done control is the first child of the right title area.
		TextView done = (TextView) ((android.view.ViewGroup) a.findViewById(R.id.baseright_title)).getChildAt(0);
		// The form checks title, start time, place and people in that order, and each tap reports
		// only the first missing item.
		done.performClick();
		assertEquals("请输入会议标题", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.title)).setText("季度评审");
		done.performClick();
		assertEquals("请选择会议开始时间", ShadowToast.getTextOfLatestToast());
		Calendar c = Calendar.getInstance();
		// Two days ahead keeps the chosen start in the future whatever the current date.
		c.add(Calendar.DAY_OF_MONTH, 2);
		pick(a, R.id.starttime, c, 9);
		pick(a, R.id.endtime, c, 10);
		String start = ((TextView) a.findViewById(R.id.starttime)).getText().toString();
		// Picked times are written with seconds fixed at 59: hour 9, minute 0 shows as "
		// 09:00:59".
		assertTrue(start.endsWith(" 09:00:59"));
		done.performClick();
		assertEquals("请选择会议地点", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.address).performClick();
		Intent room = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectMeetingRoomActivity.class.getName(), room.getComponent().getClassName());
		// The room picker receives the start field's exact text.
		assertEquals(start, room.getStringExtra("starttime"));
		MeetingRoom r = new MeetingRoom();
		r.setRoomId("31");
		r.setName("一号厅");
		// The chosen room comes back as a Serializable MeetingRoom under "MeetingRoom".
		shadowOf(a).receiveResult(room, Activity.RESULT_OK, new Intent().putExtra("MeetingRoom", r));
		done.performClick();
		assertEquals("请选择参加会议的相关人员", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.meeting_people_ll).performClick();
		Intent people = shadowOf(a).getNextStartedActivity();
		ArrayList<ContactPeople> chosen = new ArrayList<ContactPeople>();
		ContactPeople cp = new ContactPeople();
		cp.setUserId("10002");
		chosen.add(cp);
		shadowOf(a).receiveResult(people, Activity.RESULT_OK, new Intent().putExtra("listContacts", chosen));
		// The people field shows the count with a unit, so one picked person shows as "1人".
		assertEquals("1人", ((TextView) a.findViewById(R.id.meeting_people)).getText().toString());

		// A failed booking appends the result code to the failure toast, so result "1" gives a
		// toast ending in 1.
		AppServer.answer("MettingRoomService", "chooseRoom", "{\"result\":\"1\"}");
		done.performClick();
		// The startsWith check lets the wait pass over the earlier validation toast, and waiting
		// for the request as well makes sure the booking was actually sent.
		Cal.until(() -> AppServer.sent("MettingRoomService", "chooseRoom") != null && ShadowToast.getTextOfLatestToast().startsWith("发起会议失败"));
		assertEquals("发起会议失败1", ShadowToast.getTextOfLatestToast());
		AppServer.answer("MettingRoomService", "chooseRoom", "{\"result\":\"0\",\"objectId\":\"72\"}");
		done.performClick();
		// On success the form finishes with RESULT_OK, so the wait ends once it is finishing.
		Cal.until(() -> a.isFinishing());
		JSONObject sent = AppServer.sent("MettingRoomService", "chooseRoom");
		assertEquals("季度评审", sent.getString("title"));
		assertEquals("31", sent.getString("roomId"));
		// userIds holds the picked ids joined by commas, here only one.
		assertEquals("10002", sent.getString("userIds"));
		assertEquals(start, sent.getString("startTime"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/**
	 * Opens the date-time dialog from the field with this id, sets the date from day and the time
	 * to hour:00, then confirms.
	 */
	private static void pick(Activity a, int id, Calendar day, int hour) {
		a.findViewById(id).performClick();
		// The dialog is taken as the latest AlertDialog shown, so pick must run right after the
		// click that opens it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.dtp_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) d.findViewById(R.id.dtp_time)).setCurrentHour(hour);
		((TimePicker) d.findViewById(R.id.dtp_time)).setCurrentMinute(0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the confirm button posted, so the field text is set
		// before the caller reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
