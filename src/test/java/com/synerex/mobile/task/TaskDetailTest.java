/*
 * Robolectric tests that drive the task detail screen, its edit screen, the sub-task list and the
 * two task pickers against the stubbed AppServer. Each test answers the service calls it needs
 * with AppServer.answer, then clicks views or feeds activity results. It then checks both the
 * screen and the request bodies read back with AppServer.sent. The tests sign in before each test
 * and call Tasks.settle after it, so every test starts from a signed-in session. Asynchronous work
 * is awaited through Tasks.until conditions rather than assumed to have finished.
 */
package com.synerex.mobile.task;

import static com.synerex.mobile.task.Tasks.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.ui.CopyTaskNewActivity;
import com.synerex.mobile.ui.ErweimaActivity;
import com.synerex.mobile.ui.SelectDocumentPersonActivity;
import com.synerex.mobile.ui.TaskAtActivity;
import com.synerex.mobile.ui.TaskChatlistActivity;
import com.synerex.mobile.ui.TaskDetailActivity;
import com.synerex.mobile.ui.TaskDetailEditActivity;
import com.synerex.mobile.ui.TaskDetailbottomPopwindow;
import com.synerex.mobile.ui.TaskSubActivity;
import com.synerex.mobile.ui.TaskSubNewActivity;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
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

/** The task detail, its comments, collect, reminder, progress and finish, sub-tasks, files, edit, and the task pickers. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest extends AppTest {
	/**
	 * Runs after every test, whether it passed or failed, so work left over from one test cannot
	 * leak into the next.
	 */
	@org.junit.After
	public void settle() throws Exception {
		Tasks.settle();
	}

	/**
	 * Signs in before each test because the detail and picker screens send their requests as the
	 * signed-in user.
	 */
	@Before
	public void signIn() throws Exception {
		Tasks.signIn();
	}

	/**
	 * Reads a TextView's text by id; the cast throws if the id names some other kind of view.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Hands Tasks.until the condition that the latest toast matches, then asserts it again so that
	 * a miss fails with both the expected and the actual text.
	 */
	static void toast(String text) throws Exception {
		Tasks.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds one comment record as JSON with a fixed head id, creation time and device type and
	 * blank reply fields, so only the id, author and content vary between notes.
	 */
	static String note(String comId, String userId, String name, String content) {
		return "{\"comId\":\"" + comId + "\",\"userId\":\"" + userId + "\",\"username\":\"" + name + "\",\"headId\":\"1\",\"content\":\"" + content
				+ "\",\"createTime\":\"2024-03-02 10:00:00\",\"replyId\":\"\",\"replyname\":\"\",\"deviceType\":\"4\"}";
	}

	/**
	 * Opens the detail of task 7 with ME in both user places; the argument becomes the sub-task
	 * count of the detail answer, so mine("2") shows 2 in the sub-task counter.
	 */
	private static TaskDetailActivity mine(String subtasks) throws Exception {
		return Tasks.openDetail(Tasks.taskOf("7", ME, ME, "1"), Tasks.detail(ME, ME, "1", subtasks));
	}

	@Test
	public void readsTaskAndCommentsRepliesDeletes() throws Exception {
		TaskDetailActivity a = mine("2");
		assertEquals("写周报", text(a, R.id.task_detail_taskname));
		assertEquals("本周工作", text(a, R.id.task_details_et));
		assertEquals("1", text(a, R.id.task_commentcount_tv));
		assertEquals("1", text(a, R.id.task_doccount_tv));
		assertEquals("2", text(a, R.id.task_detail_subtaskcount_tv));
		assertEquals("2", text(a, R.id.task_processcount_tv));
		ListView process = (ListView) a.findViewById(R.id.task_detail_processlist);
		assertEquals("张伟", ((TextView) process.getAdapter().getView(0, null, process).findViewById(R.id.username_tv)).getText().toString());

		// The comment list is fetched only when the notes tab is opened, so its answer must be
		// queued before the click.
		AppServer.answer("TaskSearchService", "taskComList", "{\"result\":\"0\",\"comList\":[" + note("81", "10002", "李娜", "进展如何") + "]}");
		a.findViewById(R.id.task_detail_bottom_note_ll).performClick();
		ListView notes = (ListView) a.findViewById(R.id.task_detail_commentlist);
		Tasks.until(() -> notes.getAdapter() != null);
		assertEquals("7", AppServer.sent("TaskSearchService", "taskComList").getString("taskId"));
		assertEquals("进展如何", ((TextView) notes.getAdapter().getView(0, null, notes).findViewById(R.id.note_list_tv)).getText().toString());

		// Sending a comment puts it in the list without a reload, which the count going from 1 to
		// 2 and the counter reading 2 confirm.
		AppServer.answer("TaskService", "taskComment", "{\"result\":\"0\",\"comId\":\"82\"}");
		((TextView) a.findViewById(R.id.et_sendmessage)).setText("周五交");
		a.findViewById(R.id.btn_send).performClick();
		Tasks.until(() -> notes.getAdapter().getCount() == 2);
		assertEquals("周五交", AppServer.sent("TaskService", "taskComment").getString("content"));
		assertEquals("2", text(a, R.id.task_commentcount_tv));

		// New comments go to the top of the list, so position 1 is now the note from user 10002.
		// The reply's userId of 10002 proves the reply went to that author.
		AppServer.answer("TaskService", "taskComment", "{\"result\":\"0\",\"comId\":\"83\"}");
		notes.performItemClick(null, 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.comment_reply_tv).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((TextView) reply.findViewById(R.id.edit_et)).setText("马上");
		reply.findViewById(R.id.leftButtont_tv).performClick();
		Tasks.until(() -> notes.getAdapter().getCount() == 3);
		JSONObject sent = AppServer.sent("TaskService", "taskComment");
		assertEquals("马上", sent.getString("content"));
		assertEquals("10002", sent.getString("userId"));

		// Position 0 is now the reply with comId 83, which this user wrote. Its popup hides the
		// reply action and offers delete, which sends 83 and drops the count from 3 to 2.
		notes.performItemClick(null, 0, 0);
		PopupWindow own = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(View.GONE, own.getContentView().findViewById(R.id.comment_reply_tv).getVisibility());
		own.getContentView().findViewById(R.id.comment_delete_tv).performClick();
		Tasks.until(() -> notes.getAdapter().getCount() == 2);
		assertEquals("83", AppServer.sent("TaskService", "commentDelete").getString("comId"));
	}

	@Test
	public void collectsFinishesCopiesAndShares() throws Exception {
		TaskDetailActivity a = mine("0");
		// The same button toggles: the first click sends collect and the second sends
		// collectCancel, each with its own toast.
		a.findViewById(R.id.btn_shouchang_iv).performClick();
		toast("收藏任务成功");
		assertEquals("7", AppServer.sent("TaskService", "collect").getString("taskId"));
		a.findViewById(R.id.btn_shouchang_iv).performClick();
		toast("取消收藏任务成功");
		assertEquals("7", AppServer.sent("TaskService", "collectCancel").getString("taskId"));

		ListView process = (ListView) a.findViewById(R.id.task_detail_processlist);
		View mine = process.getAdapter().getView(0, null, process);
		SeekBar bar = (SeekBar) mine.findViewById(R.id.seekBar_process);
		// setProgress alone does not reach the listener's stop callback, so it is called by hand
		// to make the row record the new value before commit.
		bar.setProgress(100);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		mine.findViewById(R.id.process_commit_iv).performClick();
		// Waits for the status request, which follows the progress request. A progress of 100 then
		// sends status 2 and marks the task finished in the remaining-days label.
		Tasks.sent("TaskService", "taskstatus");
		assertEquals("100", AppServer.sent("TaskService", "taskProgress").getString("progress"));
		assertEquals("2", AppServer.sent("TaskService", "taskstatus").getString("status"));
		toast("提交完成任务信息成功");
		assertEquals("已完成", text(a, R.id.taskdetail_remainday_tv));

		a.findViewById(R.id.task_tixing_rl).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.dtp_date)).updateDate(2030, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("设置提醒时间成功!");
		assertTrue(AppServer.sent("TaskService", "taskRemindTimeSet").getString("remindTime").startsWith("2030-05-06 "));
		// Setting a reminder also makes the urgency label visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.task_detail_urgency_tv).getVisibility());

		// Copy hands the whole Task to the new-task screen, while the QR code screen gets only the
		// task id.
		a.findViewById(R.id.btn_copy_iv).performClick();
		Intent copy = shadowOf(a).getNextStartedActivity();
		assertEquals(CopyTaskNewActivity.class.getName(), copy.getComponent().getClassName());
		assertEquals("写周报", ((Task) copy.getSerializableExtra("task")).getTaskName());
		a.findViewById(R.id.btn_erweima_iv).performClick();
		Intent code = shadowOf(a).getNextStartedActivity();
		assertEquals(ErweimaActivity.class.getName(), code.getComponent().getClassName());
		assertEquals("7", code.getStringExtra("taskId"));
		a.findViewById(R.id.btn_sharetask_iv).performClick();
		// The share popup is a TaskDetailbottomPopwindow whose url field holds the link built for
		// task 7.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("http://www.taskserver.example/t/7", ((TaskDetailbottomPopwindow) share).url);
	}

	@Test
	public void subTasksAndFiles() throws Exception {
		TaskDetailActivity a = mine("2");
		// Registers the bytes the stub serves for file 31. Tapping the first document downloads it
		// and opens it with ACTION_VIEW, and reading the file back proves the downloaded content
		// reached disk.
		AppServer.file("31", "plan".getBytes());
		((GridView) a.findViewById(R.id.task_docs_gridview)).performItemClick(null, 0, 0);
		Tasks.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("计划.pdf"));
		assertEquals("plan", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
		a.findViewById(R.id.task_detail_subtask_rl).performClick();
		Intent sub = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskSubActivity.class.getName(), sub.getComponent().getClassName());
		AppServer.answer("TaskSearchService", "subtaskList", Tasks.list(Tasks.task("8", "子任务一", "10002", "1")));
		// Builds the sub-task screen from the very intent the detail screen started, so the taskId
		// it sends must come from that intent.
		TaskSubActivity s = Robolectric.buildActivity(TaskSubActivity.class, sub).setup().get();
		ListView subs = (ListView) s.findViewById(R.id.task_listview);
		Tasks.until(() -> subs.getAdapter() != null && Tasks.rows(subs) != null);
		assertEquals("7", AppServer.sent("TaskSearchService", "subtaskList").getString("taskId"));
		assertEquals("子任务一", ((TextView) Tasks.rows(subs).getView(0, null, subs).findViewById(R.id.project_task_name)).getText().toString());
		// Position 1, not 0, opens task 8, although Tasks.rows shows the same task at index 0, so
		// the list has one view before its rows.
		subs.performItemClick(null, 1, 1);
		assertEquals("8", ((Task) shadowOf(s).getNextStartedActivity().getSerializableExtra("task")).getTaskId());

		a.findViewById(R.id.btn_addsub_iv).performClick();
		Intent addSub = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskSubNewActivity.class.getName(), addSub.getComponent().getClassName());
		// Clears earlier answers and requests so the reload after the RESULT_OK from the
		// new-sub-task screen reads the fresh detail with 3 sub-tasks.
		AppServer.reset();
		AppServer.answer("TaskSearchService", "taskDetail", Tasks.detail(ME, ME, "1", "3"));
		shadowOf(a).receiveResult(addSub, Activity.RESULT_OK, new Intent());
		Tasks.until(() -> "3".equals(text(a, R.id.task_detail_subtaskcount_tv)));
		assertEquals("3", text(a, R.id.task_detail_subtaskcount_tv));

		a.findViewById(R.id.btn_task_document_iv).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectDocumentPersonActivity.class.getName(), pick.getComponent().getClassName());
		MessageFile mf = new MessageFile();
		mf.setFileId("55");
		mf.setFilename("预算.xls");
		mf.setSizeNum("20");
		ArrayList<MessageFile> files = new ArrayList<MessageFile>();
		files.add(mf);
		// Files picked from the document screen come back as a list of MessageFile under
		// messageFiles. Each is attached through moveMyFileUp with its fileId.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("messageFiles", files));
		toast("添加附件成功");
		assertEquals("55", AppServer.sent("CFileService", "moveMyFileUp").getString("fileId"));

		// A real temporary file is needed because the picked picture is read from the returned
		// file Uri and uploaded.
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), "jpeg".getBytes());
		// The more button must first show the extra panel that holds the picture button.
		a.findViewById(R.id.btn_more).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.more).getVisibility());
		a.findViewById(R.id.btn_picture).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Tasks.until(() -> upload() != null);
		// The upload goes as a file request whose query string carries the task id.
		assertTrue(upload().get("query").contains("taskId=7"));
	}

	/**
	 * Returns the first recorded request that has a file entry, or null when none has one, so the
	 * caller's until condition stays false until an upload is seen.
	 */
	private static Map<String, String> upload() {
		for (Map<String, String> r : AppServer.requests())
			if (r.get("file") != null) return r;
		return null;
	}

	/**
	 * A reload triggered by returning from the new-sub-task screen must replace the document grid,
	 * not append to it. The detail lists one file, so the grid must still hold 1 item.
	 */
	@Test
	public void reloadShowsEachFileOnce() throws Exception {
		TaskDetailActivity a = mine("0");
		a.findViewById(R.id.btn_addsub_iv).performClick();
		AppServer.reset();
		AppServer.answer("TaskSearchService", "taskDetail", Tasks.detail(ME, ME, "1", "1"));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		Tasks.until(() -> "1".equals(text(a, R.id.task_detail_subtaskcount_tv)));
		assertEquals(1, ((GridView) a.findViewById(R.id.task_docs_gridview)).getAdapter().getCount());
	}

	@Test
	public void sharesNothingBeforeTheLinkIsFetched() throws Exception {
		// Queues the detail and a qrcode answer whose qrcode field is blank before the activity
		// starts, because both are requested during setup.
		AppServer.answer("TaskSearchService", "taskDetail", Tasks.detail(ME, ME, "1", "0"));
		AppServer.answer("TaskSearchService", "qrcode", "{\"result\":\"0\",\"qrcode\":\"\"}");
		TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class, new Intent().putExtra("task", Tasks.taskOf("7", ME, ME, "1"))).setup().get();
		Tasks.sent("TaskSearchService", "qrcode");
		// Clears what earlier tests shared so the emptiness check below counts only this test.
		Tencent.shared.clear();
		a.findViewById(R.id.btn_sharetask_iv).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridView) share.getContentView().findViewById(R.id.msg_release_pop)).performItemClick(null, 2, 2);
		Thread.sleep(200);
		assertEquals("暂未获取到分享链接地址", ShadowToast.getTextOfLatestToast());
		assertTrue(Tencent.shared.isEmpty());
	}

	@Test
	public void editsTask() throws Exception {
		AppServer.answer("TaskSearchService", "taskDetail", Tasks.detail(ME, ME, "1", "0"));
		Task t = Tasks.taskOf("7", ME, ME, "1");
		// The dates and level are set on the passed Task because the edit screen reads them from
		// the intent, not from the detail answer.
		t.setLevels("1");
		t.setStartDate("2024-03-01 09:00:00");
		t.setEndDate("2040-03-01 18:00:00");
		TaskDetailEditActivity e = Robolectric.buildActivity(TaskDetailEditActivity.class, new Intent().putExtra("task", t)).setup().get();
		Tasks.until(() -> "写周报".equals(text(e, R.id.newtask_taskname)));
		assertEquals("张伟(3)", text(e, R.id.newtask_takeparts_tv));

		GridView docs = (GridView) e.findViewById(R.id.task_attach_gridview);
		// Deleting an attachment asks for confirmation first. Only the positive button sends
		// cfileDelete for file 31.
		docs.getAdapter().getView(0, null, docs).findViewById(R.id.delete_markView).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tasks.sent("TaskService", "cfileDelete");
		assertEquals("31", AppServer.sent("TaskService", "cfileDelete").getString("fileId"));

		((TextView) e.findViewById(R.id.newtask_taskname)).setText("写月报");
		((TextView) e.findViewById(R.id.tasknew_des)).setText("本月工作");
		// The title's right button saves. On success the screen finishes and returns the edited
		// Task. The participant ids are sent comma-joined in partIds.
		e.findViewById(R.id.baseright_title_tv).performClick();
		Tasks.until(e::isFinishing);
		JSONObject sent = AppServer.sent("TaskService", "task");
		assertEquals("7", sent.getString("taskId"));
		assertEquals("写月报", sent.getString("taskName"));
		assertEquals("本月工作", sent.getString("describe"));
		assertEquals("10002,10003", sent.getString("partIds"));
		assertEquals("写月报", ((Task) shadowOf(e).getResultIntent().getSerializableExtra("task")).getTaskName());
	}

	@Test
	public void editOpensAFileTappedAgain() throws Exception {
		AppServer.answer("TaskSearchService", "taskDetail", Tasks.detail(ME, ME, "1", "0"));
		AppServer.file("31", "plan".getBytes());
		TaskDetailEditActivity e = Robolectric.buildActivity(TaskDetailEditActivity.class, new Intent().putExtra("task", Tasks.taskOf("7", ME, ME, "1"))).setup().get();
		Tasks.until(() -> "写周报".equals(text(e, R.id.newtask_taskname)));
		GridView docs = (GridView) e.findViewById(R.id.task_attach_gridview);
		// Taps the same document twice. The second tap must open the viewer again even though the
		// file was already fetched.
		for (int i = 0; i < 2; i++) {
			docs.performItemClick(null, 0, 0);
			Tasks.until(() -> shadowOf(e).peekNextStartedActivity() != null);
			assertTrue(shadowOf(e).getNextStartedActivity().getData().getPath().endsWith("计划.pdf"));
		}
	}

	@Test
	public void editOpensTheRightFileAfterADeleteAndSendsWhatIsTyped() throws Exception {
		// Puts file 32 before file 31 in the file list, so deleting grid index 0 removes 32.
		// Tapping index 0 afterwards must then open file 31, whose name the path checks.
		AppServer.answer("TaskSearchService", "taskDetail", Tasks.detail(ME, ME, "1", "0").replace("\"fileList\":[",
				"\"fileList\":[{\"fileId\":\"32\",\"filename\":\"预算.xls\",\"fileType\":\"xls\",\"createTime\":\"2024-03-01 09:00:00\",\"username\":\"李娜\",\"sizeNum\":\"12\",\"userId\":\"10002\"},"));
		AppServer.file("31", "plan".getBytes());
		TaskDetailEditActivity e = Robolectric.buildActivity(TaskDetailEditActivity.class, new Intent().putExtra("task", Tasks.taskOf("7", ME, ME, "1"))).setup().get();
		Tasks.until(() -> "写周报".equals(text(e, R.id.newtask_taskname)));
		GridView docs = (GridView) e.findViewById(R.id.task_attach_gridview);
		docs.getAdapter().getView(0, null, docs).findViewById(R.id.delete_markView).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tasks.sent("TaskService", "cfileDelete");
		docs.performItemClick(null, 0, 0);
		Tasks.until(() -> shadowOf(e).peekNextStartedActivity() != null);
		assertTrue(shadowOf(e).getNextStartedActivity().getData().getPath().endsWith("计划.pdf"));

		e.findViewById(R.id.newtask_voice_iv).performClick();
		// Feeds a recording result to the voice button's started activity before saving, so the
		// save runs with a voice attachment present.
		Tasks.answerNext(e, new Intent().putExtra("recordurl", "voice.amr").putExtra("recordname", "语音").putExtra("recordtime", "5"));
		((TextView) e.findViewById(R.id.newtask_taskname)).setText("写月报");
		((TextView) e.findViewById(R.id.tasknew_des)).setText("");
		e.findViewById(R.id.baseright_title_tv).performClick();
		Tasks.sent("TaskService", "task");
		assertEquals("写月报", AppServer.sent("TaskService", "task").getString("taskName"));
		assertEquals("", AppServer.sent("TaskService", "task").getString("describe"));
	}

	@Test
	public void pickersListATaskWithNoCreationTime() throws Exception {
		// Blanks the creation time of the only task. Both pickers must still show that one row.
		AppServer.answer("TaskSearchService", "taskList", Tasks.list(Tasks.task("7", "写周报", "10002", "1").replace("\"createTime\":\"2024-03-01 09:00:00\"", "\"createTime\":\"\"")));
		for (Class<? extends Activity> c : Arrays.asList(TaskChatlistActivity.class, TaskAtActivity.class)) {
			ListView list = (ListView) Robolectric.buildActivity(c).setup().get().findViewById(R.id.task_listview);
			Tasks.until(() -> list.getAdapter() != null && Tasks.rows(list) != null);
			assertEquals(1, Tasks.rows(list).getCount());
		}
	}

	@Test
	public void picksTaskForAtAndChat() throws Exception {
		AppServer.answer("TaskSearchService", "taskList", Tasks.list(Tasks.task("7", "写周报", "10002", "1")));
		// With whichTask set to task, a tap returns the picked Task as the result and finishes.
		// Without the extra, a tap opens the task detail instead.
		TaskAtActivity at = Robolectric.buildActivity(TaskAtActivity.class, new Intent().putExtra("whichTask", "task")).setup().get();
		ListView list = (ListView) at.findViewById(R.id.task_listview);
		Tasks.until(() -> list.getAdapter() != null && Tasks.rows(list) != null);
		list.performItemClick(null, 1, 1);
		assertTrue(at.isFinishing());
		assertEquals("7", ((Task) shadowOf(at).getResultIntent().getSerializableExtra("task")).getTaskId());
		TaskAtActivity open = Robolectric.buildActivity(TaskAtActivity.class).setup().get();
		ListView list2 = (ListView) open.findViewById(R.id.task_listview);
		Tasks.until(() -> list2.getAdapter() != null && Tasks.rows(list2) != null);
		list2.performItemClick(null, 1, 1);
		assertEquals(TaskDetailActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());

		TaskChatlistActivity c = Robolectric.buildActivity(TaskChatlistActivity.class).setup().get();
		ListView chats = (ListView) c.findViewById(R.id.task_listview);
		Tasks.until(() -> chats.getAdapter() != null && Tasks.rows(chats) != null);
		// Clears recorded requests so the taskList read below is the one sent by the title filter.
		// Filter entry 1 sends type 4.
		AppServer.reset();
		c.findViewById(R.id.basecenter_title).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) p.getContentView().findViewById(R.id.title_popup_list)).performItemClick(null, 1, 1);
		Tasks.sent("TaskSearchService", "taskList");
		assertEquals("4", AppServer.sent("TaskSearchService", "taskList").getString("type"));
		chats.performItemClick(null, 1, 1);
		assertTrue(c.isFinishing());
		assertEquals("7", ((Task) shadowOf(c).getResultIntent().getSerializableExtra("task")).getTaskId());
	}

	@Test
	public void taskPickerCanBePulledAgainAfterAnOfflinePull() throws Exception {
		AppServer.answer("TaskSearchService", "taskList", Tasks.list(Tasks.task("7", "写周报", "10002", "1")));
		TaskAtActivity at = Robolectric.buildActivity(TaskAtActivity.class).setup().get();
		ListView list = (ListView) at.findViewById(R.id.task_listview);
		Tasks.until(() -> list.getAdapter() != null && Tasks.rows(list) != null);
		ConnectivityManager cm = (ConnectivityManager) at.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Runs the same pull twice, first with no active network and then with the original
		// network info restored, clearing requests before each pull.
		for (NetworkInfo state : Arrays.asList(null, cm.getActiveNetworkInfo())) {
			shadowOf(cm).setActiveNetworkInfo(state);
			AppServer.reset();
			// Down at y 100, then move and up at y 500, drags the list 400 pixels downward. The
			// request check below shows the online pull still sends taskList after the offline
			// one.
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
				list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 100 : 500, 0));
		}
		Tasks.settle("TaskSearchService", "taskList");
		assertTrue(AppServer.sent("TaskSearchService", "taskList") != null);
	}

	@Test
	public void taskListWithAMissingFieldLeavesTheScreenUp() throws Exception {
		// The single task carries only its taskId. The picker must survive this answer and stay
		// open.
		AppServer.answer("TaskSearchService", "taskList", Tasks.list("{\"taskId\":\"7\"}"));
		TaskAtActivity at = Robolectric.buildActivity(TaskAtActivity.class).setup().get();
		Tasks.settle("TaskSearchService", "taskList");
		assertEquals(false, at.isFinishing());
	}

	@Test
	public void refusesAndReportsFailures() throws Exception {
		// A result of 8 swaps in the hidden-task layout. Collecting is then refused with a toast,
		// because no detail data was loaded.
		TaskDetailActivity gone = Tasks.openDetail(Tasks.taskOf("9", ME, ME, "1"), "{\"result\":\"8\"}");
		Tasks.until(() -> gone.findViewById(R.id.task_hide_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, gone.findViewById(R.id.task_show_layout).getVisibility());
		gone.findViewById(R.id.btn_shouchang_iv).performClick();
		assertEquals("暂未获取到任务详情数据，不能收藏", ShadowToast.getTextOfLatestToast());
		// A result of 0 that carries no task data is reported as a load failure.
		Tasks.openDetail(Tasks.taskOf("9", ME, ME, "1"), "{\"result\":\"0\"}");
		toast("加载任务数据失败");

		TaskDetailActivity a = mine("0");
		// Each of these actions is refused locally with a toast before any request: an empty
		// comment, opening sub-tasks when there are none, and committing unchanged progress.
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.task_detail_subtask_rl).performClick();
		assertEquals("当前该任务下没有子任务", ShadowToast.getTextOfLatestToast());
		ListView process = (ListView) a.findViewById(R.id.task_detail_processlist);
		process.getAdapter().getView(0, null, process).findViewById(R.id.process_commit_iv).performClick();
		assertEquals("请更新任务进度", ShadowToast.getTextOfLatestToast());
		// A collect answer with result 1 is shown as a failure toast.
		AppServer.answer("TaskService", "collect", "{\"result\":\"1\"}");
		a.findViewById(R.id.btn_shouchang_iv).performClick();
		toast("收藏任务失败");

		// An empty JSON answer to the save counts as a failure. The screen shows the toast and
		// stays open, while an empty name is refused before any request is sent.
		AppServer.answer("TaskService", "task", "{}");
		TaskDetailEditActivity e = Robolectric.buildActivity(TaskDetailEditActivity.class, new Intent().putExtra("task", Tasks.taskOf("7", ME, ME, "1"))).setup().get();
		Tasks.until(() -> "写周报".equals(text(e, R.id.newtask_taskname)));
		((TextView) e.findViewById(R.id.newtask_taskname)).setText("");
		e.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请填写任务名称", ShadowToast.getTextOfLatestToast());
		((TextView) e.findViewById(R.id.newtask_taskname)).setText("写月报");
		e.findViewById(R.id.baseright_title_tv).performClick();
		toast("编辑任务失败");
		assertTrue(!e.isFinishing());
	}
}
