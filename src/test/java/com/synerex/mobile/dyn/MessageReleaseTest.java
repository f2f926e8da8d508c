/*
 * Drives the dynamic release screen: open builds it and fills the content box, the test feeds each
 * picker result by hand through receiveResult, then publishes with the title's right-side view. A
 * successful message post returns msgId m9, after which the screen finishes and the follow-up
 * calls use that id: a moveMyFileUp post for the linked document and an upload for the photo.
 * upload polls AppServer's recorded requests for one with a file entry, since Dyn.settle counts
 * only requests by service and method.
 */
package com.synerex.mobile.dyn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.ui.DynamicsActivity;
import com.synerex.mobile.ui.MessageReleaseActivtity;
import com.synerex.mobile.ui.SelectDocumentPersonActivity;
import com.synerex.mobile.ui.SelectVisibleActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Post a dynamic with text, images and linked documents, choosing who sees it. */
@RunWith(RobolectricTestRunner.class)
public class MessageReleaseTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		Dyn.signIn();
	}

	/**
	 * The text is set after setup() so the content box already exists.
	 */
	private static MessageReleaseActivtity open(Intent in, String text) {
		MessageReleaseActivtity a = Robolectric.buildActivity(MessageReleaseActivtity.class, in).setup().get();
		((EditText) a.findViewById(R.id.message_release_content)).setText(text);
		return a;
	}

	/**
	 * Checks about every 50 ms, up to 100 rounds or roughly 5 s, for a recorded request with a
	 * file entry, returning null if none arrives.
	 */
	private static Map<String, String> upload() throws Exception {
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (Map<String, String> r : AppServer.requests())
				if (r.containsKey("file")) return r;
		return null;
	}

	@Test
	public void postWithImageDocAndVisibility() throws Exception {
		MessageReleaseActivtity a = open(new Intent(), "周末爬山");
		// The visibility picker returns IsPublic false and one Depart; its name is shown on the
		// screen and its id is sent as dapartIds.
		a.findViewById(R.id.visibleStatus_ll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectVisibleActivity.class.getName(), next.getComponent().getClassName());
		Depart d = new Depart();
		d.setDepartmentId("d1");
		d.setName("销售部");
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("IsPublic", false).putExtra("DEPARTMENTLIST", new ArrayList<Depart>(Arrays.asList(d))));
		assertEquals("销售部", ((TextView) a.findViewById(R.id.visibleStatus_tv)).getText().toString());

		a.findViewById(R.id.rele_camera_iv).performClick();
		// The gallery result from Dyn.picked adds exactly one photo to the photo grid.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, Dyn.picked());
		assertEquals(1, ((GridView) a.findViewById(R.id.message_release_photo)).getAdapter().getCount());

		// The file icon starts SelectDocumentPersonActivity, whose result carries one MessageFile
		// under messageFiles and fills the file grid.
		a.findViewById(R.id.rele_file_iv).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectDocumentPersonActivity.class.getName(), next.getComponent().getClassName());
		MessageFile f = new MessageFile();
		f.setFileId("f9");
		f.setFilename("路线.doc");
		f.setSizeNum("12");
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("messageFiles", new ArrayList<MessageFile>(Arrays.asList(f))));
		assertEquals(1, ((GridView) a.findViewById(R.id.message_release_file)).getAdapter().getCount());

		// The message answer returns m9, the id every follow-up call below must carry.
		AppServer.answer("MessageService", "message", "{\"result\":\"0\",\"msgId\":\"m9\"}");
		Dyn.right(a).performClick();
		Dyn.settle("MessageService", "message");
		JSONObject sent = AppServer.sent("MessageService", "message");
		assertEquals("周末爬山", sent.getString("content"));
		assertEquals("d1", sent.getString("dapartIds"));
		assertEquals(Dyn.ME, sent.getString("id"));
		// The screen finishes with RESULT_OK once the message answer arrives, before the document
		// move is awaited.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Linking the document is a separate post sent after the message exists, naming both the
		// file and the new message.
		Dyn.settle("CFileService", "moveMyFileUp");
		assertEquals("f9", AppServer.sent("CFileService", "moveMyFileUp").getString("fileId"));
		assertEquals("m9", AppServer.sent("CFileService", "moveMyFileUp").getString("msgId"));
		// The photo upload's query names the new message id.
		assertTrue(upload().get("query").contains("messageId=m9"));
	}

	@Test
	public void fromHomeOpensFeed() throws Exception {
		// With jumplist 1 the screen opens DynamicsActivity after posting; no visibility was
		// chosen here, so dapartIds is absent from the body.
		MessageReleaseActivtity a = open(new Intent().putExtra("jumplist", "1"), "周末爬山");
		AppServer.answer("MessageService", "message", "{\"result\":\"0\",\"msgId\":\"m9\"}");
		Dyn.right(a).performClick();
		Dyn.settle("MessageService", "message");
		assertNull(AppServer.sent("MessageService", "message").optString("dapartIds", null));
		assertEquals(DynamicsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyOrRefusedPostStays() throws Exception {
		// A single space counts as empty: the content toast shows and no message is posted.
		MessageReleaseActivtity a = open(new Intent(), " ");
		Dyn.right(a).performClick();
		assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("MessageService", "message"));
		((EditText) a.findViewById(R.id.message_release_content)).setText("周末爬山");
		// A failing result keeps the screen open so the post can be retried.
		AppServer.answer("MessageService", "message", "{\"result\":\"1\"}");
		Dyn.right(a).performClick();
		Dyn.settle("MessageService", "message");
		assertFalse(a.isFinishing());
	}
}
