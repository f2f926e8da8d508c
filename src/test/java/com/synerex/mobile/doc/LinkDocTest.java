/*
 * Checks that LinkDocToDynamic and LinkDocToTask each post CFileService moveMyFileUp. The first
 * carries a msgId and the second a taskId, and both carry the file id. The dynamic link also
 * carries the user id.
 */
package com.synerex.mobile.doc;

import static org.junit.Assert.assertEquals;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.ui.LinkDocToDynamic;
import com.synerex.mobile.ui.LinkDocToTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** A document linked to a dynamic or to a task. */
@RunWith(RobolectricTestRunner.class)
public class LinkDocTest extends AppTest {
	@Test
	public void linksToDynamicAndTask() throws Exception {
		Doc.signIn("1");
		new LinkDocToDynamic("m5", "f7", Doc.ME).execute();
		// execute runs in the background, so the test waits until the request count shows that
		// this call was sent.
		Doc.until(() -> AppServer.requests().size() == 1);
		JSONObject j = AppServer.sent("CFileService", "moveMyFileUp");
		assertEquals("m5", j.getString("msgId"));
		assertEquals("f7", j.getString("fileId"));
		assertEquals(Doc.ME, j.getString("id"));
		new LinkDocToTask("t3", "f8", Doc.ME).execute();
		Doc.until(() -> AppServer.requests().size() == 2);
		j = AppServer.sent("CFileService", "moveMyFileUp");
		assertEquals("t3", j.getString("taskId"));
		assertEquals("f8", j.getString("fileId"));
	}
}
