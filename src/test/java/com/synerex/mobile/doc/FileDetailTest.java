/*
 * Exercises the document detail screens under Robolectric. setUp signs in before each test. Each
 * test scripts AppServer answers by service and method, builds an activity from an Intent extra,
 * and waits with Doc.until for background work to finish. It then checks the shown views, the JSON
 * body that was sent, and toast texts for the error branches.
 */
package com.synerex.mobile.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.MemberFile;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.ui.DocumentHistoryActivity;
import com.synerex.mobile.ui.ErweimaDocActivity;
import com.synerex.mobile.ui.MemberfileDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** A file's properties and its QR code. */
@RunWith(RobolectricTestRunner.class)
public class FileDetailTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		// Category "1" signs in as Doc.ME with department "5". The QR test expects that user's id
		// in the request.
		Doc.signIn("1");
	}

	@Test
	public void historyShowsProperties() {
		MessageFile f = new MessageFile();
		f.setFilename("计划.pdf");
		f.setSizeNum("1536");
		f.setUsername("李娜");
		f.setCreateTime("2026-03-01 09:30:15");
		f.setFileType(".pdf");
		DocumentHistoryActivity a = Robolectric.buildActivity(DocumentHistoryActivity.class, new Intent().putExtra("message_file", f)).setup().get();
		assertEquals("计划.pdf", text(a.findViewById(R.id.doc_file_name)));
		// Size "1536" is expected as "1.5M" (1536 / 1024 = 1.5), while "999" further down stays in
		// K with one decimal, so the number is read as kilobytes.
		assertEquals("1.5M", text(a.findViewById(R.id.doc_file_size)));
		assertEquals("李娜", text(a.findViewById(R.id.doc_file_creater)));
		// Only minutes are shown, so the seconds of the create time are dropped.
		assertEquals("2026-03-01 09:30", text(a.findViewById(R.id.doc_file_createtime)));
		// The leading dot of ".pdf" is stripped for the type label.
		assertEquals("pdf", text(a.findViewById(R.id.doc_file_type)));
		f.setSizeNum("999");
		// A fresh activity is built so that the changed size is read from the new extra.
		a = Robolectric.buildActivity(DocumentHistoryActivity.class, new Intent().putExtra("message_file", f)).setup().get();
		assertEquals("999.0K", text(a.findViewById(R.id.doc_file_size)));
	}

	@Test
	public void qrCodeOfFile() throws Exception {
		AppServer.answer("CFileSearchService", "qrcode", "{\"result\":\"0\",\"qrcode\":\"http://www.server.example/f/77\"}");
		ErweimaDocActivity a = Robolectric.buildActivity(ErweimaDocActivity.class, new Intent().putExtra("fileId", "77")).setup().get();
		ImageView iv = (ImageView) a.findViewById(R.id.iv_qr_image);
		// The image is set only after the request returns, so the test waits for a drawable before
		// asserting.
		Doc.until(() -> iv.getDrawable() != null);
		assertNotNull(iv.getDrawable());
		// The body carries the fileId from the Intent extra and the signed-in user's id under
		// "id".
		assertEquals("77", AppServer.sent("CFileSearchService", "qrcode").getString("fileId"));
		assertEquals(Doc.ME, AppServer.sent("CFileSearchService", "qrcode").getString("id"));
	}

	@Test
	public void qrCodeErrors() throws Exception {
		// Even with result "0", an empty qrcode counts as failure: the test expects a toast and no
		// image.
		AppServer.answer("CFileSearchService", "qrcode", "{\"result\":\"0\",\"qrcode\":\"\"}");
		ErweimaDocActivity a = Robolectric.buildActivity(ErweimaDocActivity.class, new Intent().putExtra("fileId", "77")).setup().get();
		Doc.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("暂未获取到二维码链接地址", ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) a.findViewById(R.id.iv_qr_image)).getDrawable());
		AppServer.answer("CFileSearchService", "qrcode", "not json");
		Robolectric.buildActivity(ErweimaDocActivity.class, new Intent().putExtra("fileId", "78")).setup();
		// The earlier toast is still the latest, so the wait checks for the exact text of the
		// unparseable-body error instead of any toast.
		Doc.until(() -> "请求参数出错".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请求参数出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberFileRecords() throws Exception {
		// The single record in objectList is the one the list should show.
		AppServer.answer("UserRecordSearchService", "detail", "{\"result\":\"0\",\"objectList\":[{\"headId\":\"\",\"userId\":\"20\",\"username\":\"李娜\",\"content\":\"入职\",\"createTime\":\"2026-01-05\",\"type\":\"\",\"objectId\":\"\"}]}");
		MemberFile mf = new MemberFile();
		mf.setObjectId("8");
		MemberfileDetailActivity a = Robolectric.buildActivity(MemberfileDetailActivity.class, new Intent().putExtra("memberfile", mf)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.list_lv);
		// The adapter fills after the request returns, so the count is awaited.
		Doc.until(() -> lv.getAdapter().getCount() == 1);
		assertEquals("8", AppServer.sent("UserRecordSearchService", "detail").getString("objectId"));
		// getView with a null convertView inflates a new row, and the record's content lands in
		// count_tv.
		assertEquals("入职", text(lv.getAdapter().getView(0, null, lv).findViewById(R.id.count_tv)));
		// A result other than "0" makes the screen show the data-failure toast.
		AppServer.answer("UserRecordSearchService", "detail", "{\"result\":\"2\"}");
		Robolectric.buildActivity(MemberfileDetailActivity.class, new Intent().putExtra("memberfile", mf)).setup();
		Doc.until(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Casts to TextView, so it throws ClassCastException for any other view.
	 */
	static String text(Object v) {
		return ((TextView) v).getText().toString();
	}
}
