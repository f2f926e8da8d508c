/*
 * Drives the comment, reply, forward and personal-message screens under Robolectric with canned
 * service replies. The at helpers click an @ button, check that it opened
 * NewSelectContactActivity, and feed back one chosen contact as "listContacts". The screen then
 * puts "@name " into the text and adds the id to receiverIds. md and with build a message and wrap
 * it as the "message_detail" extra, and detail() opens the detail screen with one loaded reply.
 * Tests check the JSON sent, the text shown, result codes, and the dialogs or toasts shown on
 * failure.
 */
package com.synerex.mobile.dyn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageDynamic;
import com.synerex.mobile.ui.MessageCommentActivity;
import com.synerex.mobile.ui.MessageCommentReleaseActivity;
import com.synerex.mobile.ui.MessagePersonalActivity;
import com.synerex.mobile.ui.MessageTransmitActivity;
import com.synerex.mobile.ui.NewSelectContactActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Comments and replies with @, a person's messages, forwarding. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends AppTest {
	/**
	 * One reply with empty replyId and replyname, so its row shows only the content, which is what
	 * comment(a, 0) is first checked against.
	 */
	static final String REPLIES = "{\"result\":\"0\",\"messageReplyCount\":\"1\",\"messageReplyList\":[{\"msgId\":\"c1\",\"userId\":\"2\",\"headId\":\"\",\"username\":\"李娜\",\"content\":\"几点出发\",\"createTime\":\"2024-05-06 11:00:00\",\"deviceType\":\"4\",\"replyId\":\"\",\"replyname\":\"\"}]}";

	@Before
	public void setUp() throws Exception {
		Dyn.signIn();
	}

	/**
	 * Author and content are fixed; only the message id varies between tests.
	 */
	private static MessageDynamic md(String id) {
		MessageDynamic md = new MessageDynamic();
		md.setMsgId(id);
		md.setUsername("李娜");
		md.setContent("周末爬山");
		return md;
	}

	private static Intent with(MessageDynamic md) {
		return new Intent().putExtra("message_detail", md);
	}

	/** Picks 王芳 (id 3) on the contact screen that the @ button opens. */
	private static void at(Activity a, int button) {
		at(a, button, "3", "王芳");
	}

	/**
	 * The contact is returned with RESULT_OK to the very intent the @ button started, as an
	 * ArrayList because the extra is read as a serializable list.
	 */
	private static void at(Activity a, int button, String id, String name) {
		a.findViewById(button).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewSelectContactActivity.class.getName(), next.getComponent().getClassName());
		ContactPeople cp = new ContactPeople();
		cp.setUserId(id);
		cp.setUserName(name);
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("listContacts", new ArrayList<ContactPeople>(Arrays.asList(cp))));
	}

	@Test
	public void commentWithAt() throws Exception {
		MessageCommentReleaseActivity a = Robolectric.buildActivity(MessageCommentReleaseActivity.class, with(md("m1"))).setup().get();
		at(a, R.id.release_comment_btn);
		EditText et = (EditText) a.findViewById(R.id.release_comment_info);
		// A pick inserts "@", the name and a trailing space, so text typed afterwards follows it
		// directly.
		assertEquals("@王芳 ", et.getText().toString());
		et.append("几点出发");
		Dyn.right(a).performClick();
		Dyn.settle("MessageService", "reply");
		assertEquals("m1", AppServer.sent("MessageService", "reply").getString("msgId"));
		assertEquals("@王芳 几点出发", AppServer.sent("MessageService", "reply").getString("content"));
		// The receiver id comes from the picked contact, not from the text.
		assertEquals("3", AppServer.sent("MessageService", "reply").getString("receiverIds"));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void commentWithTwoAtPicksNotifiesBoth() throws Exception {
		MessageCommentReleaseActivity a = Robolectric.buildActivity(MessageCommentReleaseActivity.class, with(md("m1"))).setup().get();
		at(a, R.id.release_comment_btn);
		at(a, R.id.release_comment_btn, "4", "赵强");
		// Two picks append in order, and their ids are joined with a comma in receiverIds.
		assertEquals("@王芳 @赵强 ", ((EditText) a.findViewById(R.id.release_comment_info)).getText().toString());
		Dyn.right(a).performClick();
		Dyn.settle("MessageService", "reply");
		assertEquals("3,4", AppServer.sent("MessageService", "reply").getString("receiverIds"));
	}

	private static MessageCommentActivity detail() throws Exception {
		// substring(1) drops the leading brace of the Dyn.post JSON, so its fields continue the
		// same object after result "0".
		AppServer.answer("SearchService", "messageDetail", "{\"result\":\"0\"," + Dyn.post("m1", "2", "周末爬山", "1", "0", "").substring(1));
		AppServer.answer("SearchService", "messageReplyList", REPLIES);
		MessageCommentActivity a = Robolectric.buildActivity(MessageCommentActivity.class, with(md("m1"))).setup().get();
		Dyn.settle("SearchService", "messageReplyList");
		return a;
	}

	/**
	 * Builds the row view for index i through the adapter's getView and reads its content text, so
	 * no layout pass is needed.
	 */
	private static TextView comment(MessageCommentActivity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.msg_comment_listview);
		return (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.comment_list_release_text);
	}

	@Test
	public void detailCommentAndReply() throws Exception {
		MessageCommentActivity a = detail();
		assertEquals("周末爬山", ((TextView) a.findViewById(R.id.msg_user_release_text)).getText().toString());
		assertEquals("几点出发", comment(a, 0).getText().toString());

		a.findViewById(R.id.comment_ll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageCommentReleaseActivity.class.getName(), next.getComponent().getClassName());
		// Returning RESULT_OK from the release screen makes the detail screen reload its replies,
		// which is the second messageReplyList request settled next.
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent());
		Dyn.settle("SearchService", "messageReplyList", 2);

		ListView lv = (ListView) a.findViewById(R.id.msg_comment_listview);
		// Tapping a comment row opens a popup; its reply item opens a dialog, and the reply is
		// sent with userId 2, the author of the comment being answered.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.msg_list_more_reply).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_et)).setText("九点");
		AppServer.answer("MessageService", "reply", "{\"result\":\"0\",\"comId\":\"c9\"}");
		d.findViewById(R.id.leftButtont_tv).performClick();
		Dyn.settle("MessageService", "reply");
		assertEquals("2", AppServer.sent("MessageService", "reply").getString("userId"));
		// The row then reads the signed-in user's name, the reply marker and the answered author,
		// followed by the dialog text.
		assertEquals("张伟 回复李娜:九点", comment(a, 0).getText().toString());

		a.findViewById(R.id.transmit_ll).performClick();
		assertEquals(MessageTransmitActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forwardWithAt() throws Exception {
		MessageTransmitActivity a = Robolectric.buildActivity(MessageTransmitActivity.class, with(md("m1"))).setup().get();
		assertEquals("周末爬山", ((TextView) a.findViewById(R.id.release_transmit_user_info)).getText().toString());
		at(a, R.id.release_transmit_btn);
		Dyn.right(a).performClick();
		Dyn.settle("MessageService", "transmit");
		assertEquals("m1", AppServer.sent("MessageService", "transmit").getString("msgId"));
		// The forwarded content is "@name" without the trailing space that the comment screen
		// keeps, and type 5 marks the request as a forward.
		assertEquals("@王芳", AppServer.sent("MessageService", "transmit").getString("content"));
		assertEquals("3", AppServer.sent("MessageService", "transmit").getString("receiverIds"));
		assertEquals("5", AppServer.sent("MessageService", "transmit").getString("type"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void forwardOfForwardSendsOriginal() throws Exception {
		MessageDynamic fw = md("m2");
		fw.setContent("一起");
		// With m1 in transMessageList, the text box is prefilled with "//@author : content" of the
		// forwarding message, and the request targets m1, the original, not m2.
		fw.getTransMessageList().add(md("m1"));
		MessageTransmitActivity a = Robolectric.buildActivity(MessageTransmitActivity.class, with(fw)).setup().get();
		assertEquals("//@李娜 : 一起", ((EditText) a.findViewById(R.id.release_transmit_info)).getText().toString());
		Dyn.right(a).performClick();
		Dyn.settle("MessageService", "transmit");
		assertEquals("m1", AppServer.sent("MessageService", "transmit").getString("msgId"));
	}

	@Test
	public void personalMessages() throws Exception {
		AppServer.answer("SearchService", "messageSingleList", "{\"result\":\"0\",\"userId\":\"2\",\"headId\":\"\",\"username\":\"李娜\",\"departmentId\":\"d1\",\"departmentName\":\"销售部\",\"pos\":\"\",\"email\":\"\",\"mobilephone\":\"\",\"messageNum\":\"1\",\"taskNum\":\"0\",\"fileNum\":\"0\",\"messageListCount\":\"1\",\"messageList\":[{\"msgId\":\"m1\",\"content\":\"周末爬山\",\"address\":\"\",\"voiceFileId\":\"\",\"voiceTime\":\"\",\"comment\":\"0\",\"transmit\":\"0\",\"favour\":\"0\",\"favourflag\":\"0\",\"createTime\":\"2024-05-06 10:00:00\",\"deviceType\":\"4\",\"fileListCount\":\"0\",\"fileList\":[],\"transMessageList\":[],\"transMessageCount\":\"0\"}]}");
		MessagePersonalActivity a = Robolectric.buildActivity(MessagePersonalActivity.class, new Intent().putExtra("userId", "2")).setup().get();
		Dyn.settle("SearchService", "messageSingleList");
		assertEquals("2", AppServer.sent("SearchService", "messageSingleList").getString("userId"));
		assertEquals("销售部", ((TextView) a.findViewById(R.id.person_user_department)).getText().toString());
		// The answer has an empty pos, so the position field shows the placeholder text instead.
		assertEquals("无", ((TextView) a.findViewById(R.id.person_user_post)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.tab_person_dy_listview);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("m1", ((MessageDynamic) next.getSerializableExtra("message_detail")).getMsgId());
		// An empty mobilephone makes the call button toast that no number is available instead of
		// dialing.
		a.findViewById(R.id.person_call).performClick();
		assertEquals("该用户暂时没有联系号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorPaths() throws Exception {
		// An empty comment shows an alert and sends nothing; a reply result of "1" shows a
		// different alert and keeps the screen open.
		MessageCommentReleaseActivity c = Robolectric.buildActivity(MessageCommentReleaseActivity.class, with(md("m1"))).setup().get();
		Dyn.right(c).performClick();
		assertEquals("消息不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(AppServer.sent("MessageService", "reply"));
		((EditText) c.findViewById(R.id.release_comment_info)).setText("好");
		AppServer.answer("MessageService", "reply", "{\"result\":\"1\"}");
		Dyn.right(c).performClick();
		Dyn.settle("MessageService", "reply");
		assertFalse(c.isFinishing());
		assertEquals("消息为空!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A transmit result of "1" leaves the forward screen open.
		AppServer.answer("MessageService", "transmit", "{\"result\":\"1\"}");
		MessageTransmitActivity t = Robolectric.buildActivity(MessageTransmitActivity.class, with(md("m1"))).setup().get();
		Dyn.right(t).performClick();
		Dyn.settle("MessageService", "transmit");
		assertFalse(t.isFinishing());

		// A non-JSON "busy" reply to messageDetail ends in the request-parameter error toast.
		AppServer.answer("SearchService", "messageDetail", "busy");
		Robolectric.buildActivity(MessageCommentActivity.class, with(md("m1"))).setup();
		Dyn.settle("SearchService", "messageDetail");
		assertEquals("请求参数出错", ShadowToast.getTextOfLatestToast());
	}
}
