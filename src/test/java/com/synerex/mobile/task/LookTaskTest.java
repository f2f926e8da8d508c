/*
 * Robolectric tests of the task information screen LooktaskActivity, reached from a task detail
 * opened with only an id and name, or built directly from a full Task extra. They check that the
 * screen changes the responsible person, adds and removes participants and deletes the task
 * through TaskService requests. They check that it starts a group chat through a UserService group
 * and a chat login. They also check what it refuses to a user who neither created nor leads the
 * task. Each test signs in through Tasks.signIn with the chat client logged out, and Tasks.settle
 * runs after it.
 */
package com.synerex.mobile.task;

import static com.synerex.mobile.task.Tasks.ME;
import static com.synerex.mobile.task.TaskDetailTest.text;
import static com.synerex.mobile.task.TaskDetailTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.ui.ChatActivity;
import com.synerex.mobile.ui.ErweimaActivity;
import com.synerex.mobile.ui.LooktaskActivity;
import com.synerex.mobile.ui.NewSelectContactActivity;
import com.synerex.mobile.ui.TaskDetailActivity;
import com.synerex.mobile.ui.TaskDetailEditActivity;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** A task opened from a notice (only its id and name), its information screen (LooktaskActivity) and what it manages. */
@RunWith(RobolectricTestRunner.class)
public class LookTaskTest extends AppTest {
	@org.junit.After
	public void settle() throws Exception {
		Tasks.settle();
	}

	@Before
	public void signIn() throws Exception {
		Tasks.signIn();
		// Tests start without a chat session; launchesTaskGroupChat logs in on its own, and
		// refusesWhatTheUserMayNotDo relies on the logged-out state.
		EMChatManager.getInstance().logout();
	}

	/**
	 * A notice carries only the task id and name; everything else must come from the detail reply.
	 */
	private static Task notice() {
		Task t = new Task();
		t.setTaskId("7");
		t.setTaskName("写周报");
		return t;
	}

	/**
	 * Taps the detail screen's title button, which must start LooktaskActivity, then builds that
	 * activity from the same intent so its task extra is the one the detail screen passed.
	 */
	private static LooktaskActivity look(TaskDetailActivity d) {
		d.findViewById(R.id.baseright_title).performClick();
		Intent look = shadowOf(d).getNextStartedActivity();
		assertEquals(LooktaskActivity.class.getName(), look.getComponent().getClassName());
		return Robolectric.buildActivity(LooktaskActivity.class, look).setup().get();
	}

	/**
	 * Task 7 with the given creator, head and participants, plus the header name and image ids the
	 * screen shows.
	 */
	private static Task task(String createId, String headerId, ContactPeople... parts) {
		Task t = Tasks.taskOf("7", createId, headerId, "1");
		t.setTakePartList(new ArrayList<ContactPeople>(Arrays.asList(parts)));
		t.setHeaderName("张伟");
		t.setHeaderimgId("1");
		t.setCreaterHeadId("1");
		return t;
	}

	/**
	 * Accepts the latest alert and drains the main looper so the click's work is done before the
	 * next check.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void looksAtNoticedTaskAndManagesIt() throws Exception {
		// Opens the detail from the notice, with a reply from Tasks.detail that has ME as both
		// creator and head.
		TaskDetailActivity d = Tasks.openDetail(notice(), Tasks.detail(ME, ME, "1", "0"));
		assertEquals("写周报", text(d, R.id.task_detail_taskname));
		LooktaskActivity l = look(d);
		// The task passed on must carry status "1" from the detail reply, not only the notice
		// fields.
		Task passed = (Task) l.getIntent().getSerializableExtra("task");
		assertEquals("1", passed.getStatus());
		assertEquals("张伟", text(l, R.id.taskselect_responsename));
		assertEquals("经理", text(l, R.id.task_detail_memberrespnse_dept_tv));
		GridView grid = (GridView) l.findViewById(R.id.selectmember_takeparts_gridview);
		// The grid shows the participants followed by an add cell and a remove cell, as the
		// positions clicked below rely on: 2 participants plus 2 cells make 4.
		assertEquals(4, grid.getAdapter().getCount());

		// The responsible row opens the contact picker in respons mode; the contact fed back must
		// be sent with changeHeader and shown as the new head.
		l.findViewById(R.id.taskselect_response_rl).performClick();
		Intent pick = shadowOf(l).getNextStartedActivity();
		assertEquals(NewSelectContactActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("respons", pick.getStringExtra("whichSelect"));
		shadowOf(l).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contactpeople", Tasks.person("10004", "赵六")));
		toast("更换成功!");
		assertEquals("10004", AppServer.sent("TaskService", "changeHeader").getString("headerId"));
		assertEquals("赵六", text(l, R.id.taskselect_responsename));

		// Position 2 is the add cell after the two participants; its picker runs in takepart mode.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.task_takepart_iv).performClick();
		Intent add = shadowOf(l).getNextStartedActivity();
		assertEquals("takepart", add.getStringExtra("whichSelect"));
		shadowOf(l).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("listContacts", new ArrayList<ContactPeople>(Arrays.asList(Tasks.person("10005", "孙七")))));
		toast("添加成功!");
		assertEquals("10005", AppServer.sent("TaskService", "addPart").getString("partIds"));
		// One participant more makes 5 cells, so the remove cell moves to position 4.
		assertEquals(5, grid.getAdapter().getCount());

		// Tapping the remove cell and then participant 0 must remove the first participant, 10002.
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.task_takepart_iv).performClick();
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.task_takepart_iv).performClick();
		toast("移除成功!");
		assertEquals("10002", AppServer.sent("TaskService", "deletePart").getString("partIds"));
		assertEquals(4, grid.getAdapter().getCount());

		// The update row must open the edit screen and the QR row the code screen.
		l.findViewById(R.id.task_update_ll).performClick();
		assertEquals(TaskDetailEditActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		l.findViewById(R.id.task_erweima_rl).performClick();
		assertEquals(ErweimaActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());

		// Delete needs confirmation; the screen must finish with an isDelete result, and that
		// result fed to the detail screen must close it too.
		l.findViewById(R.id.task_delete_rl).performClick();
		confirm();
		Tasks.until(l::isFinishing);
		assertEquals("7", AppServer.sent("TaskService", "delete").getString("taskId"));
		Intent back = shadowOf(l).getResultIntent();
		assertEquals("isDelete", back.getStringExtra("isDelete"));
		shadowOf(d).receiveResult(l.getIntent(), Activity.RESULT_OK, back);
		assertTrue(d.isFinishing());
	}

	@Test
	public void launchesTaskGroupChat() throws Exception {
		// Logs the chat client in with a user name made from the lower-case md5 of a prefix and
		// ME, so group creation can go ahead.
		EMChatManager.getInstance().login(Util.md5("cootask_user" + ME).toLowerCase(), "1", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// The group id in this reply must reach the chat screen as groupId_local.
		AppServer.answer("UserService", "createGroup", "{\"result\":\"0\",\"groupId\":\"g5\"}");
		LooktaskActivity l = Robolectric.buildActivity(LooktaskActivity.class,
				new Intent().putExtra("task", task(ME, ME, Tasks.person("10002", "李娜"), Tasks.person("10003", "王强")))).setup().get();
		// Here the title button starts a group chat after confirmation.
		l.findViewById(R.id.baseright_title).performClick();
		confirm();
		// Waits through Tasks.sent for the group status request before checking the requests and
		// the chat intent.
		Tasks.sent("TaskService", "setGroupStatus");
		// Participant ids are joined with commas in list order.
		assertEquals("10002,10003", AppServer.sent("UserService", "createGroup").getString("partIds"));
		assertEquals("7", AppServer.sent("TaskService", "setGroupStatus").getString("taskId"));
		Intent chat = shadowOf(l).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals("g5", chat.getStringExtra("groupId_local"));
		assertTrue(l.isFinishing());
	}

	@Test
	public void refusesWhatTheUserMayNotDo() throws Exception {
		// Created by 10002 and led by 10003, so ME is neither: delete must be refused and the add
		// cell at position 1 hidden.
		LooktaskActivity other = Robolectric.buildActivity(LooktaskActivity.class,
				new Intent().putExtra("task", task("10002", "10003", Tasks.person("10004", "赵六")))).setup().get();
		assertEquals(View.VISIBLE, other.findViewById(R.id.task_share_line_tv).getVisibility());
		other.findViewById(R.id.task_delete_rl).performClick();
		assertEquals("您没有权限删除!", ShadowToast.getTextOfLatestToast());
		GridView others = (GridView) other.findViewById(R.id.selectmember_takeparts_gridview);
		assertEquals(View.GONE, others.getAdapter().getView(1, null, others).findViewById(R.id.task_takepart_iv).getVisibility());

		// ME creates, 10002 leads and there are no participants, so there are fewer than three
		// people and the group chat must be refused after confirmation.
		LooktaskActivity few = Robolectric.buildActivity(LooktaskActivity.class, new Intent().putExtra("task", task(ME, "10002"))).setup().get();
		few.findViewById(R.id.baseright_title).performClick();
		confirm();
		assertEquals("群聊人员少于3人，不能发起群聊", ShadowToast.getTextOfLatestToast());

		// Enough people, but no chat login, so registering the group must fail with a message.
		LooktaskActivity l = Robolectric.buildActivity(LooktaskActivity.class,
				new Intent().putExtra("task", task(ME, ME, Tasks.person("10002", "李娜"), Tasks.person("10003", "王强")))).setup().get();
		l.findViewById(R.id.baseright_title).performClick();
		confirm();
		toast("注册群组失败，无法发起群聊");
		GridView grid = (GridView) l.findViewById(R.id.selectmember_takeparts_gridview);
		// Adding someone already listed must be refused without sending addPart.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.task_takepart_iv).performClick();
		shadowOf(l).receiveResult(shadowOf(l).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("listContacts", new ArrayList<ContactPeople>(Arrays.asList(Tasks.person("10002", "李娜")))));
		assertEquals("该参与人已经添加，请重新选择！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, AppServer.sent("TaskService", "addPart"));
	}
}
