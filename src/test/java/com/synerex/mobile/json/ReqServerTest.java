/*
 * Tests ReqServer._postJson against AppServer, which is started and reset before each test. The
 * service_Type and service_Method fields of the posted body select the reply, and each request is
 * recorded with its body and host. Unregistered services still get an answer, and a host the
 * resolver cannot find fails before any request is made.
 */
package com.synerex.mobile.json;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.synerex.mobile.AppTest;

import java.net.UnknownHostException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AppServer;

/** ReqServer reaches the server stand-in through stubs/hosts and gets the answer kept for the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReqServerTest extends AppTest {

	@Before
	public void startServer() throws Exception {
		AppServer.start();
		// The reset follows start so that answers and records left by earlier tests do not leak
		// into this one.
		AppServer.reset();
	}

	@Test
	public void postGetsAnswerForServiceAndIsRecorded() throws Exception {
		AppServer.answer("TaskService", "task", "{\"result\":\"0\",\"taskId\":\"7\"}");
		JSONObject p = new JSONObject().put("service_Type", "TaskService").put("service_Method", "task").put("title", "周报");
		assertEquals("7", new JSONObject(ReqServer._postJson("http://www.server.example:12544", p)).getString("taskId"));
		assertEquals("周报", AppServer.sent("TaskService", "task").getString("title"));
		// The recorded host keeps its port, taken from the URL passed to _postJson.
		assertEquals("www.server.example:12544", AppServer.requests().get(0).get("host"));
	}

	@Test
	public void answerFromDataFileElseZero() throws Exception {
		JSONObject login = new JSONObject().put("service_Type", "UserService").put("service_Method", "login");
		// No answer is registered for UserService login, yet the reply still carries id 10001. Any
		// other unregistered pair, like NoteService note, gets only result 0.
		assertEquals("10001", new JSONObject(ReqServer._postJson("http://www.login-server.example:12544", login)).getString("id"));
		JSONObject other = new JSONObject().put("service_Type", "NoteService").put("service_Method", "note");
		assertEquals("{\"result\":\"0\"}", ReqServer._postJson("http://api.example:12544", other));
	}

	@Test(expected = UnknownHostException.class)
	public void hostOutsideHostsFileIsNotCalled() throws Exception {
		// The call is expected to throw UnknownHostException, so no reply or record is made.
		ReqServer._postJson("http://elsewhere.invalid:12544", new JSONObject());
	}
}
