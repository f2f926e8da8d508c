/*
 * Covers moving files in both directions. setUp opens the personal document list. Upload:
 * chooseFile opens the file browser from the title menu, and receiveResult hands back a path.
 * upload() then finds the multipart request, and download() reads the stored bytes back. Download:
 * AppServer.file registers bytes under a file id. Clicking a row, choosing a folder in the browser
 * or a web view download saves the file, and most of these paths open it with an ACTION_VIEW
 * intent.
 */
package com.synerex.mobile.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.ui.DocumentPersonActivity;
import com.synerex.mobile.ui.DocumentlistActivity;
import com.synerex.mobile.ui.FileBrowserActivity;
import com.synerex.mobile.ui.WebviewDownLoadListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Upload a file chosen in the file browser; download a file and open it. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends AppTest {
	/**
	 * Rebuilt by setUp for each test; used by chooseFile and the download test.
	 */
	DocumentPersonActivity a;

	@Before
	public void setUp() throws Exception {
		Doc.signIn("1");
		AppServer.answer("CFileSearchService", "myfileList", DocumentsTest.LIST);
		a = Robolectric.buildActivity(DocumentPersonActivity.class).setup().get();
		Doc.until(() -> a.adapter != null);
	}

	Map<String, String> upload() {
		// Only an upload request carries a "file" entry. The first one found is returned, or null
		// when none was sent.
		for (Map<String, String> r : AppServer.requests()) if (r.containsKey("file")) return r;
		return null;
	}

	Intent chooseFile() {
		a.findViewById(R.id.baseright_title).performClick();
		// The select-file menu item must launch FileBrowserActivity, which the assertion below
		// checks.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.doc_more_select_file).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(FileBrowserActivity.class.getName(), pick.getComponent().getClassName());
		return pick;
	}

	@Test
	public void uploadChosenFile() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报告.txt");
		Files.write(f.toPath(), "季度报告".getBytes("UTF-8"));
		shadowOf(a).receiveResult(chooseFile(), Activity.RESULT_OK, new Intent().putExtra("filename", f.getPath()));
		Doc.until(() -> upload() != null);
		Map<String, String> up = upload();
		assertEquals("/FileUtils/fileupload!fileupload", up.get("path"));
		// The signed-in user's id goes in the query string, not the body.
		assertTrue(up.get("query"), up.get("query").contains("userId=" + Doc.ME));
		// The request's "file" value is an id under which the uploaded bytes were stored. Reading
		// them back must give the original UTF-8 content.
		assertArrayEquals("季度报告".getBytes("UTF-8"), download(up.get("file")));
	}

	@Test
	public void fileBrowserReturnsChosenFile() throws Exception {
		File f = new File(android.os.Environment.getExternalStorageDirectory(), "合同.pdf");
		Files.write(f.toPath(), new byte[] { 1 });
		FileBrowserActivity b = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
		ListView list = (ListView) b.findViewById(R.id.filebrowser);
		// Browser items are name strings, with folders ending in "/". Only the entry matching the
		// file name is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) if ("合同.pdf".equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted work, so that finish and the result are visible.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(f.getAbsolutePath(), shadowOf(b).getResultIntent().getStringExtra(FileBrowserActivity.KEY_FILENAME));
	}

	@Test
	public void uploadRefusesEmptyFile() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "空.txt");
		// A zero-length file must be refused with a toast before any upload.
		Files.write(f.toPath(), new byte[0]);
		shadowOf(a).receiveResult(chooseFile(), Activity.RESULT_OK, new Intent().putExtra("filename", f.getPath()));
		assertEquals("该文件长度为0，请重新选择!", ShadowToast.getTextOfLatestToast());
		// The short sleep gives a background upload time to appear, so a null afterwards shows
		// nothing was sent.
		Thread.sleep(200);
		assertEquals(null, upload());
	}

	@Test
	public void downloadAndOpenFile() throws Exception {
		AppServer.file("77", "本周完成三项".getBytes("UTF-8"));
		ListView lv = (ListView) a.findViewById(R.id.doc_child_list);
		// Position 2 is the row of file 77, as the fileId=77 check at the end confirms.
		lv.performItemClick(null, 2, 2);
		Doc.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The MIME type follows the .txt name and opens the saved copy.
		assertEquals("text/plain", open.getType());
		assertArrayEquals("本周完成三项".getBytes("UTF-8"), Files.readAllBytes(new File(open.getData().getPath()).toPath()));
		// The last recorded request is the download, and it names fileId=77.
		assertTrue(AppServer.requests().get(AppServer.requests().size() - 1).get("query").contains("fileId=77"));
	}

	@Test
	public void downloadToChosenFolderAndWebAttachment() throws Exception {
		AppServer.file("88", "会议纪要".getBytes("UTF-8"));
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "下载");
		dir.mkdirs();
		MessageFile mf = new MessageFile();
		mf.setFileId("88");
		mf.setFilename("纪要.txt");
		// The "history" extra puts the browser in save mode: the user enters a folder and then
		// taps the title button to download into it.
		FileBrowserActivity b = Robolectric.buildActivity(FileBrowserActivity.class, new Intent().putExtra("history", mf)).setup().get();
		ListView list = (ListView) b.findViewById(R.id.filebrowser);
		for (int i = 0; i < list.getAdapter().getCount(); i++) if ("下载/".equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
		b.findViewById(R.id.baseright_title_tv).performClick();
		File got = new File(dir, "纪要.txt");
		// The download runs in the background, so the test waits until the file has content.
		Doc.until(() -> got.length() > 0);
		assertArrayEquals("会议纪要".getBytes("UTF-8"), Files.readAllBytes(got.toPath()));
		DocumentlistActivity host = Robolectric.buildActivity(DocumentlistActivity.class).setup().get();
		// For a web view download the file id comes from the URL query and the name from the
		// content disposition. The opened file must hold the bytes stored under id 88.
		new WebviewDownLoadListener(host, Doc.ME).onDownloadStart("http://www.apphost.example/f?fileId=88", "", "attachment;filename=附件.txt", "text/plain", 12);
		Doc.until(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertArrayEquals("会议纪要".getBytes("UTF-8"), Files.readAllBytes(new File(open.getData().getPath()).toPath()));
	}

	static byte[] download(String id) throws Exception {
		// Fetches the stored bytes for the given id through the file download path.
		java.io.InputStream in = new java.net.URL("http://www.files.example/FileUtils/filedownload!filedown?fileId=" + id).openStream();
		java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
		// Copies one byte at a time until read returns -1 at end of stream.
		for (int c; (c = in.read()) >= 0;) bo.write(c);
		return bo.toByteArray();
	}
}
