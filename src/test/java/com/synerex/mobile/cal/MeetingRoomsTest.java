/*
 * Walks the meeting-room screens against the AppServer test server. Answers are queued before a
 * screen starts, the screen is built with Robolectric, and Cal.until idles the main looper until
 * the background load lands. The request each screen posted is then read back with AppServer.sent.
 * The screens link through intents, so each result is handed back by hand with receiveResult.
 */
package com.synerex.mobile.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.MeetingRoom;
import com.synerex.mobile.ui.MeetingRoomAllActivity;
import com.synerex.mobile.ui.MeetingRoomBookActivity;
import com.synerex.mobile.ui.SelectMeetingRoomActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Meeting rooms: all, book, choose one. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomsTest extends AppTest {
	/**
	 * Two rooms for the all-rooms list; the second, id 32, is the one the test picks.
	 */
	static final String ROOMS = "{\"result\":\"0\",\"mettingRoomList\":[{\"mettingRoomId\":\"31\",\"mettingRoomName\":\"一号厅\",\"mettingRoomBookUserId\":\"\"},{\"mettingRoomId\":\"32\",\"mettingRoomName\":\"二号厅\",\"mettingRoomBookUserId\":\"10001\"}]}";
	/**
	 * One booking whose booker id equals the signed-in user's; the tests expect its row to offer
	 * cancelling.
	 */
	static final String BOOKS = "{\"result\":\"0\",\"mettingRoomBookList\":[{\"mettingRoomBookId\":\"90\",\"startTime\":\"2030-01-02 09:00:00\",\"endTime\":\"2030-01-02 10:00:00\",\"bookRemark\":\"周会\",\"bookUserName\":\"张伟\",\"mettingRoomBookUserId\":\"10001\",\"headId\":\"h1\"}]}";

	@Before
	public void setUp() throws Exception {
		// Cal.signIn restarts the test server and signs in a user in region 3; the room list
		// request later carries that region.
		Cal.signIn();
	}

	@Test
	public void bookARoomChosenFromAll() throws Exception {
		AppServer.answer("MettingRoomService", "getMettingRoomList", ROOMS);
		AppServer.answer("MettingRoomService", "mettingRoomBook", BOOKS);
		MeetingRoomBookActivity book = Robolectric.buildActivity(MeetingRoomBookActivity.class).setup().get();
		shadowOf(book).setCurrentFocus(book.findViewById(R.id.meeting_order_remark_et));
		book.findViewById(R.id.meeting_order_select_room_rl).performClick();
		// The room row opens the all-rooms screen; its intent is kept so the result can be routed
		// back to it later.
		Intent pick = shadowOf(book).getNextStartedActivity();
		assertEquals(MeetingRoomAllActivity.class.getName(), pick.getComponent().getClassName());

		MeetingRoomAllActivity all = Robolectric.buildActivity(MeetingRoomAllActivity.class, pick).setup().get();
		ListView lv = (ListView) all.findViewById(R.id.meeting_listview);
		// The list gets its adapter after the room list answer arrives; waiting for it lets the
		// asserts below see both rooms.
		Cal.until(() -> lv.getAdapter() != null);
		assertEquals("3", AppServer.sent("MettingRoomService", "getMettingRoomList").getString("regionId"));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("二号厅", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.name)).getText().toString());
		// Clicking position 1 chooses the second room; the screen finishes with meetingRoomId 32
		// in its result.
		lv.performItemClick(null, 1, 1);
		assertTrue(all.isFinishing());
		Intent chosen = shadowOf(all).getResultIntent();
		assertEquals("32", chosen.getStringExtra("meetingRoomId"));

		// Handing the result back makes the booking screen show the room and request its bookings
		// with id 32, which are answered with BOOKS.
		shadowOf(book).receiveResult(pick, Activity.RESULT_OK, chosen);
		ListView books = (ListView) book.findViewById(R.id.meeting_order_listview);
		Cal.until(() -> books.getAdapter() != null);
		assertEquals("32", AppServer.sent("MettingRoomService", "mettingRoomBook").getString("mettingRoomId"));
		assertEquals("二号厅", ((TextView) book.findViewById(R.id.meeting_order_select_room_tv)).getText().toString());
		TextView status = (TextView) books.getAdapter().getView(0, null, books).findViewById(R.id.meeting_detail_item_status_tv);
		assertEquals("取消预订", status.getText().toString());

		((TextView) book.findViewById(R.id.meeting_order_start_time_tv)).setText("2030-01-03 09:00");
		((TextView) book.findViewById(R.id.meeting_order_end_time_tv)).setText("2030-01-03 10:30");
		((TextView) book.findViewById(R.id.meeting_order_remark_et)).setText("评审");
		AppServer.answer("MettingRoomService", "addMettingRoomBook", "{\"result\":\"0\"}");
		// The save button is the first child of the title bar's right-hand container.
		TextView done = (TextView) ((android.view.ViewGroup) book.findViewById(R.id.baseright_title)).getChildAt(0);
		done.performClick();
		// Waits for the screen to finish after the add answer with result 0.
		Cal.until(() -> book.isFinishing());
		JSONObject sent = AppServer.sent("MettingRoomService", "addMettingRoomBook");
		assertEquals(Cal.ME, sent.getString("id"));
		assertEquals("32", sent.getString("mettingRoomId"));
		// The time texts carry minutes only; the request adds seconds, so 09:00 is sent as
		// 09:00:00.
		assertEquals("2030-01-03 09:00:00", sent.getString("startTime"));
		assertEquals("2030-01-03 10:30:00", sent.getString("endTime"));
		assertEquals("评审", sent.getString("bookRemark"));
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
	}

	@Test
	public void bookRefusesMissingFieldsBadTimesAndTakenSlots() throws Exception {
		// A booking screen with no room chosen: the first save is refused before any other field
		// is checked.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MeetingRoomBookActivity.class);
		MeetingRoomBookActivity book = Robolectric.buildActivity(MeetingRoomBookActivity.class, in).setup().get();
		shadowOf(book).setCurrentFocus(book.findViewById(R.id.meeting_order_remark_et));
		TextView done = (TextView) ((android.view.ViewGroup) book.findViewById(R.id.baseright_title)).getChildAt(0);
		done.performClick();
		assertEquals("请选择会议室", ShadowToast.getTextOfLatestToast());

		// Rebuilt with a room in the extras, each save click reports the first field still
		// missing, in the order start time, end time, remark.
		in.putExtra("meetingRoomId", "31").putExtra("meetingRoomName", "一号厅");
		book = Robolectric.buildActivity(MeetingRoomBookActivity.class, in).setup().get();
		shadowOf(book).setCurrentFocus(book.findViewById(R.id.meeting_order_remark_et));
		done = (TextView) ((android.view.ViewGroup) book.findViewById(R.id.baseright_title)).getChildAt(0);
		done.performClick();
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		((TextView) book.findViewById(R.id.meeting_order_start_time_tv)).setText("2030-01-03 11:00");
		done.performClick();
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
		((TextView) book.findViewById(R.id.meeting_order_end_time_tv)).setText("2030-01-03 10:00");
		done.performClick();
		assertEquals("请输入备注信息", ShadowToast.getTextOfLatestToast());
		((TextView) book.findViewById(R.id.meeting_order_remark_et)).setText("评审");
		// Every field is filled, but the end (10:00) comes before the start (11:00), so the order
		// check refuses the save.
		done.performClick();
		assertEquals("开始时间必须早于结束时间", ShadowToast.getTextOfLatestToast());
		// None of the refused saves reached the server.
		assertNull(AppServer.sent("MettingRoomService", "addMettingRoomBook"));

		// A result other than 0 from the add call is shown as the slot being taken, and the screen
		// stays open.
		AppServer.answer("MettingRoomService", "addMettingRoomBook", "{\"result\":\"1\"}");
		((TextView) book.findViewById(R.id.meeting_order_end_time_tv)).setText("2030-01-03 12:00");
		done.performClick();
		Cal.until(() -> "该时间段已被预定".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该时间段已被预定", ShadowToast.getTextOfLatestToast());
		assertTrue(!book.isFinishing());
	}

	@Test
	public void cancelOwnBooking() throws Exception {
		AppServer.answer("MettingRoomService", "mettingRoomBook", BOOKS);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MeetingRoomBookActivity.class).putExtra("meetingRoomId", "31").putExtra("meetingRoomName", "一号厅");
		MeetingRoomBookActivity book = Robolectric.buildActivity(MeetingRoomBookActivity.class, in).setup().get();
		ListView books = (ListView) book.findViewById(R.id.meeting_order_listview);
		Cal.until(() -> books.getAdapter() != null);
		// Clicking the status text on the user's own booking sends a cancel with booking id 90
		// and, once answered, empties the list.
		books.getAdapter().getView(0, null, books).findViewById(R.id.meeting_detail_item_status_tv).performClick();
		Cal.until(() -> books.getAdapter().getCount() == 0);
		assertEquals("90", AppServer.sent("MettingRoomService", "cancelMettingRoomBook").getString("mettingRoomBookId"));
		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chooseAFreeRoomForAMeeting() throws Exception {
		// One free and one used room for the searched slot; the used room's endTime includes
		// seconds.
		AppServer.answer("MettingRoomSearchService", "getMettingRoomList", "{\"result\":\"0\",\"nouseList\":[{\"roomId\":\"31\",\"name\":\"一号厅\"}],"
				+ "\"usedList\":[{\"roomId\":\"32\",\"name\":\"二号厅\",\"endTime\":\"2030-01-03 10:00:00\",\"userId\":\"10002\",\"username\":\"李娜\",\"headId\":\"\"}]}");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SelectMeetingRoomActivity.class).putExtra("starttime", "2030-01-03 09:00:00").putExtra("endtime", "2030-01-03 11:00:00");
		SelectMeetingRoomActivity a = Robolectric.buildActivity(SelectMeetingRoomActivity.class, in).setup().get();
		ListView free = (ListView) a.findViewById(R.id.listview), used = (ListView) a.findViewById(R.id.listview_used);
		Cal.until(() -> free.getAdapter().getCount() == 1);
		assertEquals("2030-01-03 09:00:00", AppServer.sent("MettingRoomSearchService", "getMettingRoomList").getString("startTime"));
		// The used room's end time is shown without seconds.
		assertEquals("2030-01-03 10:00", ((TextView) used.getAdapter().getView(0, null, used).findViewById(R.id.endtime)).getText().toString());
		// Clicking the free room returns it as a serialized MeetingRoom with RESULT_OK.
		free.performItemClick(null, 0, 0);
		assertEquals("31", ((MeetingRoom) shadowOf(a).getResultIntent().getSerializableExtra("MeetingRoom")).getRoomId());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
