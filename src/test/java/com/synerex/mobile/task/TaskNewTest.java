/*
 * Tests the screens that create a task (new, sub-task, copy and home-screen quick task) and the
 * SelectMemberActivity people picker. A picker is not really launched: the test reads the intent a
 * click started, builds the target activity from that intent or hands a result back with
 * receiveResult. The commit helper types a name, presses the title bar's right button and returns
 * the JSON of the TaskService task request. The assertions check headerId, partIds, endDate and
 * pataskId in that request, the MessageService request that follows it, and the toasts shown when
 * input or an answer is refused.
 */
package com.synerex.mobile.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.ui.CopyTaskNewActivity;
import com.synerex.mobile.ui.GoindexendActivity;
import com.synerex.mobile.ui.IndexTaskNewActivity;
import com.synerex.mobile.ui.NewSelectContactActivity;
import com.synerex.mobile.ui.SelectMemberActivity;
import com.synerex.mobile.ui.TaskNewActivity;
import com.synerex.mobile.ui.TaskSubNewActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** New task with its people (SelectMemberActivity), sub-task and copy of a task. */
@RunWith(RobolectricTestRunner.class)
public class TaskNewTest extends AppTest {
	@org.junit.After
	public void settle() throws Exception {
		Tasks.settle();
	}

	@Before
	public void signIn() throws Exception {
		Tasks.signIn();
	}

	/**
	 * Reads the request only after Tasks.sent has checked it, so a missing request is caught at
	 * the helper and not by a later field lookup.
	 */
	private static JSONObject commit(Activity a, String name) throws Exception {
		((TextView) a.findViewById(R.id.newtask_taskname)).setText(name);
		a.findViewById(R.id.baseright_title_tv).performClick();
		Tasks.sent("TaskService", "task");
		return AppServer.sent("TaskService", "task");
	}

	@Test
	public void newTaskWithPickedPeople() throws Exception {
		// The taskId "9" in this answer must come back later in the MessageService message
		// request.
		AppServer.answer("TaskService", "task", "{\"result\":\"0\",\"taskId\":\"9\"}");
		TaskNewActivity a = Robolectric.buildActivity(TaskNewActivity.class).setup().get();
		a.findViewById(R.id.newtask_takepart_rl).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectMemberActivity.class.getName(), pick.getComponent().getClassName());

		// Building the picker from the captured intent gives it the same extras TaskNewActivity
		// put in.
		SelectMemberActivity s = Robolectric.buildActivity(SelectMemberActivity.class, pick).setup().get();
		ShadowActivity ss = shadowOf(s);
		// Before any pick, the responsible person shown is the user that Tasks.signIn signed in.
		assertEquals("张伟", ((TextView) s.findViewById(R.id.selectmember_response_tv)).getText().toString());
		s.findViewById(R.id.selectmember_response_rl).performClick();
		Intent r = ss.getNextStartedActivity();
		assertEquals(NewSelectContactActivity.class.getName(), r.getComponent().getClassName());
		// The contact screen is started with whichSelect "respons" for the responsible person and
		// "takepart" for the grid, and answers with "contactpeople" or "listContacts".
		assertEquals("respons", r.getStringExtra("whichSelect"));
		// The responsible person becomes user 10002.
		ss.receiveResult(r, Activity.RESULT_OK, new Intent().putExtra("contactpeople", Tasks.person("10002", "李娜")));
		GridView grid = (GridView) s.findViewById(R.id.selectmember_takeparts_gridview);
		grid.performItemClick(null, 0, 0);
		Intent t = ss.getNextStartedActivity();
		assertEquals("takepart", t.getStringExtra("whichSelect"));
		// The picked list also contains 10002, who is already the responsible person.
		ArrayList<ContactPeople> picked = new ArrayList<ContactPeople>(Arrays.asList(Tasks.person("10003", "王强"), Tasks.person("10002", "李娜"), Tasks.person("10004", "赵六")));
		ss.receiveResult(t, Activity.RESULT_OK, new Intent().putExtra("listContacts", picked));
		// The same list is delivered twice, and the grid still holds 3 items, so a repeated result
		// adds no duplicates.
		ss.receiveResult(t, Activity.RESULT_OK, new Intent().putExtra("listContacts", picked));
		assertEquals(3, grid.getAdapter().getCount());
		// After this click at position 1, only 10003 reaches partIds: 10004 is gone, and the
		// responsible 10002 is not listed again as a part.
		grid.performItemClick(null, 1, 1);
		s.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals(Activity.RESULT_OK, ss.getResultCode());

		// The picker's result is handed back under the original pick intent, as the framework
		// would route it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, ss.getResultIntent());
		// The label joins the responsible person's name with a count of 2, that person plus one
		// part.
		assertEquals("李娜(2)", ((TextView) a.findViewById(R.id.newtask_takeparts_tv)).getText().toString());
		JSONObject sent = commit(a, "月度汇总");
		assertEquals("10002", sent.getString("headerId"));
		assertEquals("10003", sent.getString("partIds"));
		assertEquals("月度汇总", sent.getString("taskName"));
		// Creating the task is followed by a MessageService message request that carries the new
		// taskId.
		Tasks.sent("MessageService", "message");
		assertEquals("9", AppServer.sent("MessageService", "message").getString("taskId"));
		// The screen finishes with RESULT_OK only after both requests, so the test waits for
		// isFinishing.
		Tasks.until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Opening the picker again passes the current choice back as cp_response, and
		// taskPartStaffList holds the single part.
		a.findViewById(R.id.newtask_takepart_rl).performClick();
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals("李娜", ((ContactPeople) again.getSerializableExtra("cp_response")).getUserName());
		assertEquals(1, ((ArrayList<?>) again.getSerializableExtra("taskPartStaffList")).size());
	}

	@Test
	public void subTaskAndCopy() throws Exception {
		AppServer.answer("TaskService", "task", "{\"result\":\"0\",\"taskId\":\"10\"}");
		// The "taskId" extra is the parent task, and it is sent as pataskId.
		TaskSubNewActivity sub = Robolectric.buildActivity(TaskSubNewActivity.class, new Intent().putExtra("taskId", "7")).setup().get();
		assertEquals("7", commit(sub, "子任务一").getString("pataskId"));
		Tasks.until(sub::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());

		// Requests are cleared so that the endDate read at the end comes from the copy's request.
		AppServer.reset();
		Task task = new Task();
		task.setTaskId("7");
		task.setTaskName("写周报");
		task.setEndDate("2040-03-01 18:00:00");
		CopyTaskNewActivity copy = Robolectric.buildActivity(CopyTaskNewActivity.class, new Intent().putExtra("task", task)).setup().get();
		assertEquals("写周报", ((TextView) copy.findViewById(R.id.newtask_taskname)).getText().toString());
		// The copy starts with the source task's name, takes the newly typed name and keeps the
		// source's end date unchanged.
		assertEquals("写周报二", commit(copy, "写周报二").getString("taskName"));
		assertEquals("2040-03-01 18:00:00", AppServer.sent("TaskService", "task").getString("endDate"));
	}

	@Test
	public void subTaskLeavesOutADeletedFileAndAPastEndDate() throws Exception {
		AppServer.answer("TaskService", "task", "{\"result\":\"0\",\"taskId\":\"10\"}");
		TaskSubNewActivity sub = Robolectric.buildActivity(TaskSubNewActivity.class, new Intent().putExtra("taskId", "7")).setup().get();
		sub.findViewById(R.id.new_task_add_attach_rl).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview)).performItemClick(null, 3, 3);
		MessageFile mf = new MessageFile();
		mf.setFileId("55");
		mf.setFilename("预算.xls");
		Tasks.answerNext(sub, new Intent().putExtra("messageFiles", new ArrayList<MessageFile>(Arrays.asList(mf))));
		GridView docs = (GridView) sub.findViewById(R.id.task_attach_gridview);
		// The delete mark on the first attachment asks for confirmation, and the positive button
		// removes it.
		docs.getAdapter().getView(0, null, docs).findViewById(R.id.delete_markView).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The grid empties only after the removal has run, so the test waits instead of asserting
		// at once.
		Tasks.until(() -> docs.getAdapter().getCount() == 0);
		sub.findViewById(R.id.newtask_endtime_rl).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.dtp_date)).updateDate(2020, 0, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tasks.until(() -> "截止时间必须大于当前时间".equals(ShadowToast.getTextOfLatestToast()));
		// The refused date leaves the default end date "2050-01-01 00:00:00", which
		// Util.getTaskRemainDay treats as having no deadline.
		assertEquals("2050-01-01 00:00:00", commit(sub, "子任务一").getString("endDate"));
		Tasks.until(sub::isFinishing);
		// Background work is drained first, so a late file request would already be recorded when
		// the absence of moveMyFileUp is checked.
		Tasks.settle();
		assertNull(AppServer.sent("CFileService", "moveMyFileUp"));
	}

	@Test
	public void refusesEmptyNameBadAnswerAndNoHeader() throws Exception {
		TaskNewActivity a = Robolectric.buildActivity(TaskNewActivity.class).setup().get();
		// With no name typed, the right button only shows a toast and sends nothing.
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请填写合法的任务名称或录入语音", ShadowToast.getTextOfLatestToast());
		// An empty JSON answer has no result, so creation fails with a toast and the screen stays
		// open.
		AppServer.answer("TaskService", "task", "{}");
		commit(a, "月度汇总");
		Tasks.until(() -> "新建任务失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("新建任务失败", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());

		// With the saved login user deleted, the picker has no default responsible person, and
		// confirming it is refused.
		Util.webUtil.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
		SelectMemberActivity s = Robolectric.buildActivity(SelectMemberActivity.class).setup().get();
		s.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请选择负责人", ShadowToast.getTextOfLatestToast());
		assertTrue(!s.isFinishing());
	}

	@Test
	public void quickTaskOfTheHomeScreen() throws Exception {
		AppServer.answer("TaskService", "task", "{\"result\":\"0\",\"taskId\":\"11\"}");
		// The isHuanxinUser flag given here is later forwarded to GoindexendActivity.
		IndexTaskNewActivity q = Robolectric.buildActivity(IndexTaskNewActivity.class, new Intent().putExtra("isHuanxinUser", true)).setup().get();
		q.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请填写合法的任务名称或录入语音", ShadowToast.getTextOfLatestToast());
		((TextView) q.findViewById(R.id.newtask_taskname)).setText("一二三四五六七八九十一二三四五六");
		assertEquals("最大可输入15字", ShadowToast.getTextOfLatestToast());
		assertEquals(15, ((TextView) q.findViewById(R.id.newtask_taskname)).length());

		q.findViewById(R.id.newtask_takepart_rl).performClick();
		Intent pick = shadowOf(q).getNextStartedActivity();
		assertEquals(SelectMemberActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<ContactPeople> parts = new ArrayList<ContactPeople>(Arrays.asList(Tasks.person("10003", "王强")));
		// One result can carry both the responsible person and the parts.
		shadowOf(q).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contactpeople", Tasks.person("10002", "李娜")).putExtra("listContacts", parts));
		assertEquals("李娜(2)", ((TextView) q.findViewById(R.id.newtask_takeparts_tv)).getText().toString());

		JSONObject sent = commit(q, "整理报销单");
		assertEquals("10002", sent.getString("headerId"));
		assertEquals("10003", sent.getString("partIds"));
		// No end date was chosen, so the default 2050 value is sent.
		assertEquals("2050-01-01 00:00:00", sent.getString("endDate"));
		Tasks.until(q::isFinishing);
		// receiverIds joins the responsible person's id and the part ids with commas.
		assertEquals("10002,10003", AppServer.sent("MessageService", "message").getString("receiverIds"));
		// After finishing, the quick-task screen starts GoindexendActivity and passes the flag on.
		Intent next = shadowOf(q).getNextStartedActivity();
		assertEquals(GoindexendActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isHuanxinUser", false));
	}
}
