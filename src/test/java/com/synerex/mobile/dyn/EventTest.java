/*
 * Covers the event screens under Robolectric: the list reads type-3 dynamics, the release screen
 * posts an event and hands its result to the list, which then sends the invitation and asks for a
 * share code, and the detail screen applies and shares. Each step registers its AppServer answer
 * first, triggers the view, then waits with Dyn.settle before reading the recorded body.
 * WXAPIFactory keeps a static sent list and an installed flag across tests, so setUp clears the
 * list and tearDown resets the flag. Detail answers come from detail, with the end date and the
 * apply flag as the two inputs that change.
 */
package com.synerex.mobile.dyn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.ActivityListActivity;
import com.synerex.mobile.ui.EventActivity;
import com.synerex.mobile.ui.EventReleaseActivity;
import com.synerex.mobile.ui.ShareLinkDialog;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Events: list, publish, detail, apply, share. */
@RunWith(RobolectricTestRunner.class)
public class EventTest extends AppTest {
	/**
	 * The share-code answer used by both sharing paths; its qrcode value is what must reach the
	 * share request's webpageUrl.
	 */
	static final String QRCODE = "{\"result\":\"0\",\"qrcode\":\"http://www.sharehost.example/a/e1\"}";

	@Before
	public void setUp() throws Exception {
		Dyn.signIn();
		// Cleared so index 0 in detailApplyAndShare is the request made by that test.
		WXAPIFactory.sent.clear();
	}

	/**
	 * Resets the flag detailApplyAndShare turns on, so other tests start with it false.
	 */
	@After
	public void tearDown() {
		WXAPIFactory.installed = false;
	}

	/**
	 * flag 0 leaves the apply button text showing and flag 1 shows the applied text; an end date
	 * already passed shows the closed text and hides the button.
	 */
	private static String detail(String end, String flag) {
		return "{\"result\":\"0\",\"title\":\"周末爬山\",\"name\":\"李娜\",\"userId\":\"2\",\"content\":\"带水\",\"startDate\":\"2024-05-01 09:00:00\",\"endDate\":\"" + end
				+ "\",\"address\":\"香山\",\"comNum\":\"0\",\"status\":\"2\",\"flag\":\"" + flag + "\",\"userList\":[],\"fileList\":[]}";
	}

	/**
	 * Both the detail and the comment list answers must be in place before setup(); the wait is on
	 * the comment list call.
	 */
	private static EventActivity open(String detail) throws Exception {
		AppServer.answer("ActivitySearchService", "activityDetail", detail);
		AppServer.answer("ActivitySearchService", "activityComList", "{\"result\":\"0\",\"comList\":[]}");
		EventActivity a = Robolectric.buildActivity(EventActivity.class, new Intent().putExtra("message_event", "e1")).setup().get();
		Dyn.settle("ActivitySearchService", "activityComList");
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listAndOpen() throws Exception {
		// An event appears in the feed as a type-3 post with activityId and activitytitle fields,
		// and the list request carries messageType 3.
		AppServer.answer("SearchService", "messageList", Dyn.feed(Arrays.asList(Dyn.post("m1", "2", "发起了一个活动", "3", "0", ",\"activityId\":\"e1\",\"activitytitle\":\"周末爬山\""))));
		ActivityListActivity a = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
		Dyn.settle("SearchService", "messageList");
		assertEquals("3", AppServer.sent("SearchService", "messageList").getString("messageType"));
		ListView lv = (ListView) a.findViewById(R.id.activity_listview);
		View row = a.msgAdapter.getView(0, null, lv);
		assertEquals("周末爬山", ((TextView) row.findViewById(R.id.msg_user_release_event_tv)).getText().toString());
		// Tapping the event block in the row opens EventActivity with the event id under
		// message_event.
		row.findViewById(R.id.msg_user_release_event).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("e1", next.getStringExtra("message_event"));
	}

	@Test
	public void publishInviteAndShare() throws Exception {
		ActivityListActivity list = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
		// No list answer is registered here; only the list's title button is used, to start the
		// release screen.
		Dyn.right(list).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(EventReleaseActivity.class.getName(), next.getComponent().getClassName());
		EventReleaseActivity a = Robolectric.buildActivity(EventReleaseActivity.class, next).setup().get();
		((EditText) a.findViewById(R.id.event_release_title_et)).setText("周末爬山");
		((EditText) a.findViewById(R.id.event_release_address_et)).setText("香山");
		// Invitees come back from the contact picker under listContacts; the single user 3 is sent
		// as partIds.
		a.findViewById(R.id.event_release_yaoqing_add_iv).performClick();
		ContactPeople cp = new ContactPeople();
		cp.setUserId("3");
		cp.setUserName("王芳");
		cp.setHeadId("");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("listContacts", new ArrayList<ContactPeople>(Arrays.asList(cp))));
		a.findViewById(R.id.event_share_weixin_not_iv).performClick();
		AppServer.answer("ActivityService", "activity", "{\"result\":\"0\",\"activityId\":\"e9\"}");
		// The test sets no end date, so the endDate checked below is the value the screen fills in
		// itself; on success the screen finishes.
		Dyn.right(a).performClick();
		Dyn.settle("ActivityService", "activity");
		JSONObject sent = AppServer.sent("ActivityService", "activity");
		assertEquals("周末爬山", sent.getString("title"));
		assertEquals("香山", sent.getString("address"));
		assertEquals("3", sent.getString("partIds"));
		assertEquals("2050-01-01 00:00:00", sent.getString("endDate"));
		assertTrue(a.isFinishing());

		AppServer.answer("ActivitySearchService", "qrcode", QRCODE);
		// Delivering the release result to the list starts two posts: a message to the invitees
		// with the new id e9 and receiverIds 3, then the share-code request, after which a
		// ShareLinkDialog is shown.
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		Dyn.settle("MessageService", "message");
		assertEquals("e9", AppServer.sent("MessageService", "message").getString("activityId"));
		assertEquals("3", AppServer.sent("MessageService", "message").getString("receiverIds"));
		Dyn.settle("ActivitySearchService", "qrcode");
		assertEquals("e9", AppServer.sent("ActivitySearchService", "qrcode").getString("activityId"));
		boolean shared = false;
		// getShownDialogs covers every dialog shown in the test, so any later dialog does not hide
		// the share one.
		for (Dialog d : ShadowDialog.getShownDialogs()) shared |= d instanceof ShareLinkDialog;
		assertTrue(shared);
	}

	@Test
	public void detailApplyAndShare() throws Exception {
		// An end date far ahead with flag 0 leaves the apply button showing.
		EventActivity a = open(detail("2049-05-01 09:00:00", "0"));
		assertEquals("周末爬山", text(a, R.id.event_name));
		assertEquals("香山", text(a, R.id.event_get_address));
		assertEquals("报名", text(a, R.id.event_go_tv));

		// The detail answer is swapped before applying, so the reload after apply, the second
		// activityDetail post, returns flag 1.
		AppServer.answer("ActivitySearchService", "activityDetail", detail("2049-05-01 09:00:00", "1"));
		a.findViewById(R.id.event_go_tv).performClick();
		Dyn.settle("ActivityService", "apply");
		assertEquals("e1", AppServer.sent("ActivityService", "apply").getString("activityId"));
		Dyn.settle("ActivitySearchService", "activityDetail", 2);
		assertEquals("已报名", text(a, R.id.event_end_tv));

		// With installed set, tapping the share row records a SendMessageToWX request whose page
		// URL is the qrcode value and whose title is the event title.
		WXAPIFactory.installed = true;
		AppServer.answer("ActivitySearchService", "qrcode", QRCODE);
		a.findViewById(R.id.event_share_tv).performClick();
		Dyn.settle("ActivitySearchService", "qrcode");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.share_weixin_rl).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals("http://www.sharehost.example/a/e1", req.message.mediaObject.webpageUrl);
		assertEquals("周末爬山", req.message.title);
	}

	@Test
	public void errorPaths() throws Exception {
		// Built with no extras; publishing with an empty title stops at a toast and sends no post.
		EventReleaseActivity r = Robolectric.buildActivity(EventReleaseActivity.class).setup().get();
		Dyn.right(r).performClick();
		assertEquals("请输入活动主题!", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("ActivityService", "activity"));

		EventActivity a = open(detail("2049-05-01 09:00:00", "0"));
		// A failing apply result shows the apply failure toast.
		AppServer.answer("ActivityService", "apply", "{\"result\":\"1\"}");
		a.findViewById(R.id.event_go_tv).performClick();
		Dyn.settle("ActivityService", "apply");
		assertEquals("报名失败!", ShadowToast.getTextOfLatestToast());
		// A share-code reply that is not JSON shows the request-parameter error toast.
		AppServer.answer("ActivitySearchService", "qrcode", "busy");
		a.findViewById(R.id.event_share_tv).performClick();
		Dyn.settle("ActivitySearchService", "qrcode");
		assertEquals("请求参数出错", ShadowToast.getTextOfLatestToast());

		// Clears the recorded requests so the apply count below covers only the next detail
		// screen.
		AppServer.reset();
		// An end date already passed shows the closed text and hides the button, and even a click
		// on it sends no apply.
		a = open(detail("2020-05-01 09:00:00", "0"));
		assertEquals("已截止", text(a, R.id.event_end_tv));
		assertEquals(View.GONE, a.findViewById(R.id.event_go_tv).getVisibility());
		a.findViewById(R.id.event_go_tv).performClick();
		assertEquals(0, Dyn.count("ActivityService", "apply"));
	}
}
