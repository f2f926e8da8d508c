package com.synerex.mobile.dyn;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Announcement;
import com.synerex.mobile.ui.AnnountmentDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Job 4: read an announcement (marked read) and collect it. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

	@Before
	public void setUp() throws Exception {
		Dyn.signIn();
	}

	private AnnountmentDetailActivity open(String detail) throws Exception {
		AppServer.answer("NoticeSearchService", "noticeDetail", detail);
		Announcement n = new Announcement();
		n.setId("n1");
		n.setType("1");
		n.setStatus("0");
		n.setCollectstatus("0");
		AnnountmentDetailActivity a = Robolectric.buildActivity(AnnountmentDetailActivity.class, new Intent().putExtra("NOTICE", n)).setup().get();
		Dyn.settle("NoticeSearchService", "noticeDetail");
		return a;
	}

	@Test
	public void readAndCollect() throws Exception {
		AnnountmentDetailActivity a = open("{\"result\":\"0\",\"title\":\"放假通知\",\"content\":\"五一放假\",\"signature\":\"行政部\",\"createTime\":\"2024-04-28 10:00:00\",\"collectstatus\":\"0\",\"fileListCount\":\"0\",\"fileList\":[]}");
		assertEquals("放假通知", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("2024-04-28 10:00", ((TextView) a.findViewById(R.id.createTime_tv)).getText().toString());
		Dyn.settle("NoticeService", "readMsg");
		assertEquals("n1", AppServer.sent("NoticeService", "readMsg").getString("noticeId"));
		a.findViewById(R.id.collectstatus_iv).performClick();
		Dyn.settle("NoticeService", "collect");
		assertEquals("n1", AppServer.sent("NoticeService", "collect").getString("noticeId"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDetailAndCollect() throws Exception {
		AnnountmentDetailActivity a = open("{\"result\":\"1\"}");
		assertEquals("加载详情出现错误", ShadowToast.getTextOfLatestToast());
		AppServer.answer("NoticeService", "collect", "{\"result\":\"1\"}");
		a.findViewById(R.id.collectstatus_iv).performClick();
		Dyn.settle("NoticeService", "collect");
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
	}
}
