/*
 * Drives the announcement screens under Robolectric against answers registered on AppServer. Each
 * test registers a reply for a service and method before the screen that calls it is built or
 * tapped, then waits with Dyn.settle until the app has posted that call, and only then checks
 * views, toasts and the JSON body AppServer recorded. The detail tests go through open, which
 * fixes the announcement id n1 so the readMsg and collect bodies can be matched to it. The publish
 * test walks from the list screen to the new-announcement screen and back, handing over the
 * started Intent and the result Intent by hand, so its steps must keep that order.
 */
package com.synerex.mobile.dyn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Announcement;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.ui.AnnouncementActivity;
import com.synerex.mobile.ui.AnnountmentDetailActivity;
import com.synerex.mobile.ui.NewAnnouncementActivity;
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

/** Read an announcement (marked read) and collect it; publish one with a photo and a document. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest extends AppTest {

	/**
	 * Signs in before each test; the publish screens take their signature from this user, which is
	 * why the signature view shows the company name set in Dyn.signIn.
	 */
	@Before
	public void setUp() throws Exception {
		Dyn.signIn();
	}

	/**
	 * The detail answer is registered before setup(), because building the screen already sends
	 * noticeDetail; the Announcement passed as NOTICE is unread (status 0) and uncollected
	 * (collectstatus 0).
	 */
	private AnnountmentDetailActivity open(String detail) throws Exception {
		AppServer.answer("NoticeSearchService", "noticeDetail", detail);
		Announcement n = new Announcement();
		n.setId("n1");
		n.setType("1");
		n.setStatus("0");
		n.setCollectstatus("0");
		AnnountmentDetailActivity a = Robolectric.buildActivity(AnnountmentDetailActivity.class, new Intent().putExtra("NOTICE", n)).setup().get();
		// Without this wait the caller would assert against views the detail answer has not yet
		// filled.
		Dyn.settle("NoticeSearchService", "noticeDetail");
		return a;
	}

	@Test
	public void readAndCollect() throws Exception {
		// A result of 0 fills the screen; the createTime check below shows the screen cuts the
		// seconds off the server's time string.
		AnnountmentDetailActivity a = open("{\"result\":\"0\",\"title\":\"放假通知\",\"content\":\"五一放假\",\"signature\":\"行政部\",\"createTime\":\"2024-04-28 10:00:00\",\"collectstatus\":\"0\",\"fileListCount\":\"0\",\"fileList\":[]}");
		assertEquals("放假通知", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("2024-04-28 10:00", ((TextView) a.findViewById(R.id.createTime_tv)).getText().toString());
		// Marking the notice read is its own post, sent after the detail arrived, so it needs its
		// own wait before its body is read.
		Dyn.settle("NoticeService", "readMsg");
		assertEquals("n1", AppServer.sent("NoticeService", "readMsg").getString("noticeId"));
		// No collect answer is registered in this test, yet the success toast is still expected
		// after the wait.
		a.findViewById(R.id.collectstatus_iv).performClick();
		Dyn.settle("NoticeService", "collect");
		assertEquals("n1", AppServer.sent("NoticeService", "collect").getString("noticeId"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDetailAndCollect() throws Exception {
		// A non-zero result shows the load error toast, and the screen stays open, so its collect
		// icon can still be used below.
		AnnountmentDetailActivity a = open("{\"result\":\"1\"}");
		assertEquals("加载详情出现错误", ShadowToast.getTextOfLatestToast());
		// Registered before the click so the collect post receives the failing result and the
		// failure toast follows.
		AppServer.answer("NoticeService", "collect", "{\"result\":\"1\"}");
		a.findViewById(R.id.collectstatus_iv).performClick();
		Dyn.settle("NoticeService", "collect");
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publishWithAttachments() throws Exception {
		// An empty list answer lets the list screen finish loading before its title button is
		// used.
		AppServer.answer("NoticeSearchService", "noticeList", "{\"result\":\"0\",\"noticeList\":[]}");
		AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
		Dyn.settle("NoticeSearchService", "noticeList");
		// The title's right side starts the new-announcement screen with flag 1; the same Intent
		// is later the request key when the result is fed back.
		list.findViewById(R.id.baseright_title).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("flag"));
		NewAnnouncementActivity a = Robolectric.buildActivity(NewAnnouncementActivity.class, next).setup().get();
		// The signature field comes prefilled with the signed-in user's company name.
		assertEquals("星辰科技", ((TextView) a.findViewById(R.id.signnature_tv)).getText().toString());
		((EditText) a.findViewById(R.id.title_et)).setText("放假通知");
		((EditText) a.findViewById(R.id.content_et)).setText("五一放假");

		// The camera icon opens a popup list; the row at position 1 is clicked, and the Intent it
		// starts is answered with the gallery result from Dyn.picked.
		a.findViewById(R.id.rele_camera_iv).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		items.performItemClick(null, 1, 1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, Dyn.picked());
		// The file icon starts a document chooser, whose result carries one MessageFile under
		// messageFiles.
		a.findViewById(R.id.rele_file_iv).performClick();
		MessageFile f = new MessageFile();
		f.setFileId("f9");
		f.setFilename("排班.xls");
		f.setSizeNum("8");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("messageFiles", new ArrayList<MessageFile>(Arrays.asList(f))));

		// The notice answer returns the new id n9, which the app then puts in the attachment call.
		AppServer.answer("NoticeService", "notice", "{\"result\":\"0\",\"noticeId\":\"n9\"}");
		Dyn.right(a).performClick();
		Dyn.settle("NoticeService", "notice");
		JSONObject sent = AppServer.sent("NoticeService", "notice");
		assertEquals("放假通知", sent.getString("title"));
		assertEquals("星辰科技", sent.getString("signature"));
		// Neither type nor isopen is set by the test, so both 1 values come from the screen
		// itself.
		assertEquals("1", sent.getString("type"));
		assertEquals("1", sent.getString("isopen"));
		// Attachments are linked by a second post made after the notice exists, so it is awaited
		// separately.
		Dyn.settle("NoticeService", "noticeFile");
		assertEquals("n9", AppServer.sent("NoticeService", "noticeFile").getString("noticeId"));
		String ids = AppServer.sent("NoticeService", "noticeFile").getString("fileId");
		// fileId is a comma-joined list with a numeric id first and the chosen file f9 second; the
		// first id is not fixed, hence the pattern rather than an exact value.
		assertTrue(ids, ids.matches("\\d+,f9"));
		// The screen finishes only once both posts have gone out.
		assertTrue(a.isFinishing());

		// Passing the result back under the original Intent makes the list show the new title in
		// its first row after any header views.
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		assertEquals("放假通知", ((TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void publishRefusesEmptyFieldsAndFailure() throws Exception {
		NewAnnouncementActivity a = Robolectric.buildActivity(NewAnnouncementActivity.class, new Intent().putExtra("flag", "1")).setup().get();
		Dyn.right(a).performClick();
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.title_et)).setText("放假通知");
		Dyn.right(a).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.content_et)).setText("五一放假");
		((TextView) a.findViewById(R.id.signnature_tv)).setText("");
		Dyn.right(a).performClick();
		assertEquals("请填写署名", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("NoticeService", "notice"));
		((TextView) a.findViewById(R.id.signnature_tv)).setText("行政部");
		AppServer.answer("NoticeService", "notice", "{\"result\":\"1\"}");
		Dyn.right(a).performClick();
		Dyn.settle("NoticeService", "notice");
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
