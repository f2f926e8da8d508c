/*
 * Exercises the dynamics feed and the personal message detail screen under Robolectric, with every
 * server reply registered on AppServer before the call that needs it. Posts are built with
 * Dyn.post and wrapped by Dyn.feed, and rows are rendered by asking msgAdapter for a view directly
 * rather than relying on list layout. Refresh and paging are started by synthesized touch events
 * and by the list's scroll listener read through reflection. The counts passed to Dyn.settle (2,
 * then 3) follow the order in which messageList requests go out, so inserting another list request
 * would shift them.
 */
package com.synerex.mobile.dyn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.MessageDynamic;
import com.synerex.mobile.entity.Messages;
import com.synerex.mobile.ui.DynamicsActivity;
import com.synerex.mobile.ui.MessageCommentActivity;
import com.synerex.mobile.ui.MessagesDetail;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/** The dynamics feed (list, refresh, next page, images and files), favour and cancel, open a post. */
@RunWith(RobolectricTestRunner.class)
public class DynamicsTest extends AppTest {
	/**
	 * Extra fields for one post: two attachments, one with fileType 1 and a thumbnail id, one with
	 * fileType 2 and none; listRefreshAndPage expects each to land in a different grid, one item
	 * apiece.
	 */
	static final String FILES = ",\"fileListCount\":\"2\",\"fileList\":[{\"fileId\":\"f1\",\"fileType\":\"1\",\"username\":\"李娜\",\"sizeNum\":\"20\",\"filename\":\"山.jpg\",\"createTime\":\"2024-05-06 10:00:00\",\"fileThumbId\":\"t1\",\"userId\":\"2\"},"
			+ "{\"fileId\":\"f2\",\"fileType\":\"2\",\"username\":\"李娜\",\"sizeNum\":\"30\",\"filename\":\"路线.doc\",\"createTime\":\"2024-05-06 10:00:00\",\"fileThumbId\":\"\",\"userId\":\"2\"}]";

	@Before
	public void setUp() throws Exception {
		Dyn.signIn();
	}

	/**
	 * The answer must be registered before setup(), which sends the first messageList request; the
	 * wait covers that first post.
	 */
	private DynamicsActivity open(String... posts) throws Exception {
		AppServer.answer("SearchService", "messageList", Dyn.feed(Arrays.asList(posts)));
		DynamicsActivity a = Robolectric.buildActivity(DynamicsActivity.class).setup().get();
		Dyn.settle("SearchService", "messageList");
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.dynamic_listview);
	}

	/**
	 * convertView is null, so every call inflates a fresh row, and rows beyond the visible area
	 * can be checked too.
	 */
	private static View row(DynamicsActivity a, int i) {
		return a.msgAdapter.getView(i, null, list(a));
	}

	@Test
	public void listRefreshAndPage() throws Exception {
		List<String> page = new ArrayList<String>();
		// Twenty-five posts in all: m0 with attachments and type 6, then m1 to m24 plain; the
		// refresh and paging checks below depend on this count.
		page.add(Dyn.post("m0", "2", "周末爬山", "6", "0", FILES));
		for (int i = 1; i < 25; i++) page.add(Dyn.post("m" + i, "2", "动态" + i, "1", "0", ""));
		DynamicsActivity a = open(page.toArray(new String[0]));
		// The full feed sends an empty messageType and the signed-in user's id.
		assertEquals("", AppServer.sent("SearchService", "messageList").getString("messageType"));
		assertEquals(Dyn.ME, AppServer.sent("SearchService", "messageList").getString("id"));
		assertEquals(25, a.msgAdapter.getCount());
		View r = row(a, 0);
		assertEquals("李娜", ((TextView) r.findViewById(R.id.msg_user_name)).getText().toString());
		assertEquals("周末爬山", ((TextView) r.findViewById(R.id.msg_user_release_text)).getText().toString());
		assertEquals(1, ((GridView) r.findViewById(R.id.msg_user_release_photo)).getAdapter().getCount());
		assertEquals(1, ((GridView) r.findViewById(R.id.msg_user_release_file_grid)).getAdapter().getCount());

		List<String> fresh = new ArrayList<String>(page);
		fresh.set(0, Dyn.post("m99", "2", "新动态", "1", "0", ""));
		AppServer.answer("SearchService", "messageList", Dyn.feed(fresh));
		ListView lv = list(a);
		// A press at y 10 and a release at y 900 drag the list downward, which makes the screen
		// reload; that second request carries startNumber 1 and its answer replaces row 0.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 900, 0));
		Dyn.settle("SearchService", "messageList", 2);
		assertEquals("1", AppServer.sent("SearchService", "messageList").getString("startNumber"));
		assertEquals("新动态", ((TextView) row(a, 0).findViewById(R.id.msg_user_release_text)).getText().toString());

		AppServer.answer("SearchService", "messageList", Dyn.feed(Arrays.asList(Dyn.post("m25", "2", "第二页", "1", "0", ""))));
		// Selecting the last row and letting the main looper run for 100 ms puts the list at its
		// bottom; calling its stored scroll listener with an idle state then asks for the next
		// page.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(lv, "mOnScrollListener")).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The third request carries startNumber 2, and its single post is appended, so 25 rows
		// become 26.
		Dyn.settle("SearchService", "messageList", 3);
		assertEquals("2", AppServer.sent("SearchService", "messageList").getString("startNumber"));
		assertEquals(26, a.msgAdapter.getCount());
	}

	@Test
	public void favourAndCancel() throws Exception {
		DynamicsActivity a = open(Dyn.post("m1", "2", "周末爬山", "1", "0", ""), Dyn.post("m2", "2", "周日露营", "1", "1", ""));
		View r = row(a, 0);
		// Tapping favour on an unfavoured post raises the count from 2, the favour value in
		// Dyn.post, to 3 before any answer; the favour post is followed by a list reload, the
		// second messageList.
		r.findViewById(R.id.msg_user_support_layout).performClick();
		assertEquals("3", ((TextView) r.findViewById(R.id.msg_user_support_number)).getText().toString());
		Dyn.settle("MessageService", "favour");
		assertEquals("m1", AppServer.sent("MessageService", "favour").getString("msgId"));
		Dyn.settle("SearchService", "messageList", 2);
		r = row(a, 1);
		// This post has favourflag 1, so the tap cancels instead: the count drops from 2 to 1, and
		// a favourCancel post and a third list request follow.
		r.findViewById(R.id.msg_user_support_layout).performClick();
		assertEquals("1", ((TextView) r.findViewById(R.id.msg_user_support_number)).getText().toString());
		Dyn.settle("MessageService", "favourCancel");
		assertEquals("m2", AppServer.sent("MessageService", "favourCancel").getString("msgId"));
		Dyn.settle("SearchService", "messageList", 3);
	}

	@Test
	public void secondTapCancelsTheFavour() throws Exception {
		DynamicsActivity a = open(Dyn.post("m1", "2", "周末爬山", "1", "0", ""));
		View r = row(a, 0);
		// Two taps before any answer: the second cancels the first, leaving the count at its
		// starting 2, and a favourCancel post goes out.
		r.findViewById(R.id.msg_user_support_layout).performClick();
		r.findViewById(R.id.msg_user_support_layout).performClick();
		assertEquals("2", ((TextView) r.findViewById(R.id.msg_user_support_number)).getText().toString());
		Dyn.settle("MessageService", "favourCancel");
	}

	@Test
	public void openPost() throws Exception {
		DynamicsActivity a = open(Dyn.post("m1", "2", "周末爬山", "1", "0", ""));
		// The click opens MessageCommentActivity carrying the clicked post as a MessageDynamic
		// under message_detail.
		list(a).performItemClick(row(a, 0), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("m1", ((MessageDynamic) next.getSerializableExtra("message_detail")).getMsgId());
	}

	/**
	 * The readMsg answer is registered first because the screen posts it during setup, sending the
	 * id p1 of the Messages passed as singleMsg.
	 */
	private MessagesDetail detail(String answer) throws Exception {
		AppServer.answer("PersonalMsgService", "readMsg", answer);
		Messages m = new Messages();
		m.setMsgId("p1");
		m.setHeadId("1");
		m.setUsername("李娜");
		m.setContent("明天开会");
		MessagesDetail a = Robolectric.buildActivity(MessagesDetail.class, new Intent().putExtra("singleMsg", m)).setup().get();
		Dyn.settle("PersonalMsgService", "readMsg");
		return a;
	}

	@Test
	public void openMessageMarksRead() throws Exception {
		MessagesDetail a = detail("{\"result\":\"0\"}");
		assertEquals("明天开会", ((TextView) a.findViewById(R.id.message_detail_content)).getText().toString());
		assertEquals("p1", AppServer.sent("PersonalMsgService", "readMsg").getString("msgId"));
		// Back returns the read Messages under messageread; errorPaths shows this is left out when
		// readMsg fails.
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals("p1", ((Messages) shadowOf(a).getResultIntent().getSerializableExtra("messageread")).getMsgId());
	}

	@Test
	public void errorPaths() throws Exception {
		// A failing list answer leaves msgAdapter null and shows the message_water view in place
		// of the list.
		AppServer.answer("SearchService", "messageList", "{\"result\":\"1\"}");
		DynamicsActivity a = Robolectric.buildActivity(DynamicsActivity.class).setup().get();
		Dyn.settle("SearchService", "messageList");
		assertNull(a.msgAdapter);
		assertEquals(View.VISIBLE, a.findViewById(R.id.message_water).getVisibility());

		a = open(Dyn.post("m1", "2", "周末爬山", "1", "0", ""));
		// A reply that is not JSON makes the favour call end in the request-parameter error toast
		// checked below.
		AppServer.answer("MessageService", "favour", "busy");
		row(a, 0).findViewById(R.id.msg_user_support_layout).performClick();
		Dyn.settle("MessageService", "favour");
		assertEquals("请求参数出错", ShadowToast.getTextOfLatestToast());

		// A failing readMsg result leaves messageread out of the back result, while a reply that
		// is not JSON shows the server error toast instead.
		MessagesDetail d = detail("{\"result\":\"1\"}");
		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertNull(shadowOf(d).getResultIntent().getSerializableExtra("messageread"));
		detail("busy");
		assertEquals("服务器请求失败", ShadowToast.getTextOfLatestToast());
	}
}
