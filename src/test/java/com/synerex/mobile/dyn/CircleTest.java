/*
 * Drives the circle screens under Robolectric against canned service replies. Each test signs in,
 * registers replies with AppServer.answer and builds an activity. It then calls Dyn.settle for the
 * request it expects and checks views, started intents, result intents, toasts and the JSON the
 * screen sent, read back through AppServer.sent. The circle() helper supplies circle 7 as the
 * "circle" extra for the single-circle and posting screens, and TOPIC supplies the one topic the
 * list tests look for.
 */
package com.synerex.mobile.dyn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Circle;
import com.synerex.mobile.entity.Circletopic;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.ui.CircleNewActivity;
import com.synerex.mobile.ui.CircletopicPersonalActivity;
import com.synerex.mobile.ui.CirclefirstActivity;
import com.synerex.mobile.ui.CircletopicdetailActivity;
import com.synerex.mobile.ui.PostingActivity;
import com.synerex.mobile.ui.SinglecircleActivity;
import com.synerex.mobile.view.CircleMoreView;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Circle home, one circle, new circle, post a topic, topic detail. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest extends AppTest {
	/**
	 * One topic object, spliced into a dynamicList array by the list tests; it has a praise count
	 * of 2 and empty reply and file lists, so the list rows need no nested data.
	 */
	static final String TOPIC = "{\"headId\":\"\",\"dynamicId\":\"d1\",\"dynamicUserName\":\"李娜\",\"dynamicContent\":\"周末爬山\",\"dynamicTime\":\"2024-05-06 10:00\",\"praiseFlag\":\"0\",\"praiseCount\":\"2\",\"replayList\":[],\"fileList\":[]}";

	@Before
	public void setUp() throws Exception {
		// Every test in this class starts from a signed-in state, so request bodies can carry
		// session values such as the companyId checked in newCircle.
		Dyn.signIn();
	}

	/**
	 * Circle id 7 is what oneCircleListsItsTopics expects as circleId and what postTopicInCircle
	 * expects as circleIds, so changing it breaks both.
	 */
	private static Circle circle() {
		Circle c = new Circle();
		c.setCircleId("7");
		c.setCircleName("户外");
		return c;
	}

	@Test
	public void circleHomeListsCirclesAndTopics() throws Exception {
		AppServer.answer("CircleService", "getCircleList", "{\"result\":\"0\",\"circleList\":[{\"circleId\":\"7\",\"circleName\":\"户外\",\"description\":\"d\",\"circleTime\":\"t\",\"username\":\"李娜\",\"userId\":\"2\"},{\"circleId\":\"8\",\"circleName\":\"读书\",\"description\":\"d\",\"circleTime\":\"t\",\"username\":\"李娜\",\"userId\":\"2\"}]}");
		AppServer.answer("CircleService", "allDynamicList", "{\"result\":\"0\",\"dynamicList\":[" + TOPIC + "]}");
		CirclefirstActivity a = Robolectric.buildActivity(CirclefirstActivity.class).setup().get();
		Dyn.settle("CircleService", "allDynamicList");
		GridView gv = (GridView) a.findViewById(R.id.circle_eight_gv);
		// The reply holds two circles, but the grid has three entries: the screen appends an extra
		// "more" entry after the real circles, checked at position 2 on the next line.
		assertEquals(3, gv.getAdapter().getCount());
		assertEquals("更多", ((Circle) gv.getAdapter().getItem(2)).getCircleName());
		// Position 1 is the second circle, so the started intent must carry circle id 8 as the
		// serializable "circle" extra.
		gv.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SinglecircleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8", ((Circle) next.getSerializableExtra("circle")).getCircleId());
		// Position 2, the appended entry, starts no activity; it shows a CircleMoreView popup
		// whose own grid lists the circles, with the second one at index 1.
		gv.performItemClick(gv, 2, 2);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop instanceof CircleMoreView && pop.isShowing());
		assertEquals("读书", ((Circle) ((GridView) pop.getContentView().findViewById(R.id.circle_more_gv)).getAdapter().getItem(1)).getCircleName());
		// The topic is read at position 1, not 0, so one row comes before the data rows in the
		// inner ListView of the pull-to-refresh view.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.circle_all_lv)).getRefreshableView();
		assertEquals("周末爬山", ((Circletopic) lv.getItemAtPosition(1)).getDynamicContent());
		lv.performItemClick(null, 1, 1);
		assertEquals(CircletopicdetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneCircleListsItsTopics() throws Exception {
		AppServer.answer("CircleService", "dynamicListByCircleId", "{\"result\":\"0\",\"dynamicList\":[" + TOPIC + "]}");
		SinglecircleActivity a = Robolectric.buildActivity(SinglecircleActivity.class, new Intent().putExtra("circle", circle())).setup().get();
		Dyn.settle("CircleService", "dynamicListByCircleId");
		// The circle id in the request comes from the "circle" extra built by circle().
		assertEquals("7", AppServer.sent("CircleService", "dynamicListByCircleId").getString("circleId"));
		assertEquals("周末爬山", ((Circletopic) ((PullToRefreshListView) a.findViewById(R.id.circle_all_lv)).getRefreshableView().getItemAtPosition(1)).getDynamicContent());
	}

	@Test
	public void newCircle() throws Exception {
		AppServer.answer("CircleService", "addCircle", "{\"result\":\"0\",\"circleId\":\"9\"}");
		CircleNewActivity a = Robolectric.buildActivity(CircleNewActivity.class).setup().get();
		((EditText) a.findViewById(R.id.circle_new_name_et)).setText("摄影");
		((EditText) a.findViewById(R.id.circle_new_describe_et)).setText("拍照交流");
		// Clicking the view from Dyn.right submits the form.
		Dyn.right(a).performClick();
		Dyn.settle("CircleService", "addCircle");
		JSONObject sent = AppServer.sent("CircleService", "addCircle");
		assertEquals("摄影", sent.getString("circleName"));
		// companyId is not typed into the form, so it comes from the session set up by Dyn.signIn.
		assertEquals("c1", sent.getString("companyId"));
		// On success the screen finishes and returns a Circle whose id is taken from the reply (9)
		// and whose name is taken from the form.
		assertTrue(a.isFinishing());
		Circle c = (Circle) shadowOf(a).getResultIntent().getSerializableExtra("circle");
		assertEquals("9", c.getCircleId());
		assertEquals("摄影", c.getCircleName());
	}

	@Test
	public void postTopicInCircle() throws Exception {
		AppServer.answer("CircleService", "addDynamic", "{\"result\":\"0\",\"dynamicId\":\"d9\"}");
		PostingActivity a = Robolectric.buildActivity(PostingActivity.class, new Intent().putExtra("circle", circle())).setup().get();
		((EditText) a.findViewById(R.id.posting_content_et)).setText("有人去吗");
		// Opening attachments shows a popup list; its item at position 2 starts a picker activity,
		// whose result is fed back on the next lines.
		a.findViewById(R.id.attachs_define_ll).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview)).performItemClick(null, 2, 2);
		MessageFile f = new MessageFile();
		f.setFileId("f9");
		f.setFilename("路线.doc");
		// Delivering RESULT_OK with a one-file "messageFiles" list attaches file f9, which later
		// shows up as fileId in the request.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("messageFiles", new ArrayList<MessageFile>(Arrays.asList(f))));
		Dyn.right(a).performClick();
		Dyn.settle("CircleService", "addDynamic");
		JSONObject sent = AppServer.sent("CircleService", "addDynamic");
		assertEquals("有人去吗", sent.getString("content"));
		assertEquals("7", sent.getString("circleIds"));
		assertEquals("f9", sent.getString("fileId"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result intent carries the new topic, and its id d9 is copied from the addDynamic
		// reply.
		assertEquals("d9", ((Circletopic) shadowOf(a).getResultIntent().getSerializableExtra("circletopic")).getDynamicId());
	}

	@Test
	public void topicDetailShowsRepliesAndPraises() throws Exception {
		AppServer.answer("CircleService", "replayListByDynamicId", "{\"result\":\"0\",\"dynamic\":{\"replayList\":[{\"replayId\":\"r1\",\"replayTime\":\"t\",\"replayContent\":\"我去\",\"replayUserName\":\"王强\",\"headId\":\"\"}]}}");
		AppServer.answer("CircleService", "praise", "{\"result\":\"0\"}");
		Circletopic t = new Circletopic();
		t.setDynamicId("d1");
		t.setDynamicContent("周末爬山");
		t.setPraiseCount("2");
		CircletopicdetailActivity a = Robolectric.buildActivity(CircletopicdetailActivity.class, new Intent().putExtra("circletopic", t)).setup().get();
		Dyn.settle("CircleService", "replayListByDynamicId");
		// The comment count shows 1 because the reply list in the answer holds one entry.
		assertEquals("1", ((TextView) a.findViewById(R.id.msg_user_comment_number)).getText().toString());
		a.findViewById(R.id.msg_user_support_layout).performClick();
		Dyn.settle("CircleService", "praise");
		assertEquals("d1", AppServer.sent("CircleService", "praise").getString("dynamicId"));
		// The praise count starts at 2 from the topic extra; one successful praise reply raises
		// the shown count to 3.
		assertEquals("3", ((TextView) a.findViewById(R.id.msg_user_support_number)).getText().toString());
		assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedAndFailedCircleAndTopic() throws Exception {
		// Validation runs in order: an empty name gives the name toast, then a name without a
		// description gives the description toast, and neither case sends a request.
		CircleNewActivity a = Robolectric.buildActivity(CircleNewActivity.class).setup().get();
		Dyn.right(a).performClick();
		assertEquals("请输入频道名称", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.circle_new_name_et)).setText("摄影");
		Dyn.right(a).performClick();
		assertEquals("请输入频道描述", ShadowToast.getTextOfLatestToast());
		// A result of "1" from addCircle counts as failure: the failure toast shows and the screen
		// stays open.
		AppServer.answer("CircleService", "addCircle", "{\"result\":\"1\"}");
		((EditText) a.findViewById(R.id.circle_new_describe_et)).setText("拍照交流");
		Dyn.right(a).performClick();
		Dyn.settle("CircleService", "addCircle");
		assertEquals("创建失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The posting screen is built without a "circle" extra; with empty content it only toasts,
		// so AppServer.sent returns null for addDynamic.
		PostingActivity p = Robolectric.buildActivity(PostingActivity.class).setup().get();
		Dyn.right(p).performClick();
		assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("CircleService", "addDynamic"));
	}

	@Test
	public void failedNextPageIsAskedAgain() throws Exception {
		// The first page loads normally; every later request to the same method is then answered
		// with "down", so each next-page fetch fails.
		AppServer.answer("CircleService", "dynamicListByCircleId", "{\"result\":\"0\",\"dynamicList\":[" + TOPIC + "]}");
		SinglecircleActivity a = Robolectric.buildActivity(SinglecircleActivity.class, new Intent().putExtra("circle", circle())).setup().get();
		Dyn.settle("CircleService", "dynamicListByCircleId");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.circle_all_lv);
		AppServer.answer("CircleService", "dynamicListByCircleId", "down");
		for (int n = 2; n <= 3; n++) {
			for (int act : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 10, act == MotionEvent.ACTION_DOWN ? 700 : 100, 0));
			// n counts requests to this method: the first load was request 1, so the two pulls
			// make requests 2 and 3.
			Dyn.settle("CircleService", "dynamicListByCircleId", n);
		}
		// After two failed pulls the last request still asks for startNumber 2, so a failed page
		// is asked for again rather than skipped.
		assertEquals("2", AppServer.sent("CircleService", "dynamicListByCircleId").getString("startNumber"));
	}

	@Test
	public void personalPageListsTheirFiles() throws Exception {
		AppServer.answer("SearchService", "fileSingleList", "{\"result\":\"0\",\"fileListCount\":\"1\",\"fileList\":[{\"fileId\":\"f1\",\"fileType\":\".doc\",\"userId\":\"2\",\"username\":\"李娜\",\"sizeNum\":\"20\",\"filename\":\"路线.doc\",\"createTime\":\"2024-05-06 10:00:00\",\"departmentName\":\"销售部\",\"deviceType\":\"4\"}]}");
		// The user id travels as the "message_detail" string extra; the screen first requests the
		// user's messages, and switching to the file tab triggers fileSingleList.
		CircletopicPersonalActivity a = Robolectric.buildActivity(CircletopicPersonalActivity.class, new Intent().putExtra("message_detail", "2")).setup().get();
		Dyn.settle("SearchService", "messageSingleList");
		((TabHost) a.findViewById(R.id.tabhost)).setCurrentTabByTag("file");
		Dyn.settle("SearchService", "fileSingleList");
		assertEquals("2", AppServer.sent("SearchService", "fileSingleList").getString("userId"));
		// The file name is read from the first row view built through Dyn.row.
		assertEquals("路线.doc", ((TextView) Dyn.row((ListView) a.findViewById(R.id.tab_person_doc_listview), 0).findViewById(R.id.item_name)).getText().toString());
	}
}
