package com.synerex.mobile.task;

import android.content.Intent;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.TestApp;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.ui.TaskDetailActivity;

import org.robolectric.Robolectric;

import server.AppServer;

/** Test helper of the task part: a signed-in user, people, the server stand-in and waiting for background work. */
class Tasks extends TestApp {
	static AppContext signIn() throws Exception {
		// Signs in as ME named 张伟, the name that SelectMemberActivity shows as default head.
		return signIn(person(ME, "张伟"));
	}

	static ContactPeople person(String id, String name) {
		ContactPeople cp = new ContactPeople();
		cp.setUserId(id);
		cp.setUserName(name);
		cp.setHeadId("1");
		cp.setGender("0");
		return cp;
	}

	/** A task row as the server lists it. */
	static String task(String id, String name, String headerId, String status) {
		// The creator is always ME, and the end date lies in 2040, so only id, name, head and
		// status vary.
		return "{\"taskId\":\"" + id + "\",\"createId\":\"" + ME + "\",\"headerId\":\"" + headerId + "\",\"tasklabel\":\"\",\"taskName\":\"" + name
				+ "\",\"levels\":\"1\",\"subtasks\":\"0\",\"status\":\"" + status + "\",\"periodNum\":\"0\",\"remindTime\":\"\",\"startDate\":\"2024-03-01 09:00:00\","
				+ "\"endDate\":\"2040-03-01 18:00:00\",\"createTime\":\"2024-03-01 09:00:00\",\"deviceType\":\"4\"}";
	}

	/** A task as a list or a notice passes it to the detail screen. */
	static Task taskOf(String id, String createId, String headerId, String status) {
		Task t = new Task();
		t.setTaskId(id);
		t.setTaskName("写周报");
		t.setCreateId(createId);
		t.setHeaderId(headerId);
		t.setStatus(status);
		return t;
	}

	/** The task detail as the server answers it: two taking part, one file, one progress, one comment. */
	static String detail(String createId, String headerId, String status, String subtasks) {
		return "{\"result\":\"0\",\"status\":\"" + status + "\",\"imGroupId\":\"\",\"groupId\":\"\",\"headerName\":\"张伟\",\"headerPos\":\"经理\",\"createHeadId\":\"1\","
				+ "\"periodNum\":\"0\",\"comNum\":\"1\",\"levels\":\"1\",\"createId\":\"" + createId + "\",\"headerId\":\"" + headerId + "\",\"headerHeadId\":\"1\",\"collectstatus\":\"0\","
				+ "\"createTime\":\"2024-03-01 09:00:00\",\"endDate\":\"2040-03-01 18:00:00\",\"voiceTime\":\"\",\"voiceFileId\":\"\",\"deviceType\":\"4\",\"remindTime\":\"\","
				+ "\"subtasks\":\"" + subtasks + "\",\"startDate\":\"2024-03-01 09:00:00\",\"describe\":\"本周工作\",\"taskName\":\"写周报\","
				+ "\"partList\":[{\"partId\":\"10002\",\"partName\":\"李娜\",\"partHeadId\":\"1\"},{\"partId\":\"10003\",\"partName\":\"王强\",\"partHeadId\":\"1\"}],"
				+ "\"fileList\":[{\"fileId\":\"31\",\"filename\":\"计划.pdf\",\"fileType\":\"pdf\",\"createTime\":\"2024-03-01 09:00:00\",\"username\":\"李娜\",\"sizeNum\":\"12\",\"userId\":\"10002\"}],"
				+ "\"progressList\":[{\"userId\":\"10002\",\"headId\":\"1\",\"username\":\"李娜\",\"progress\":\"40\",\"createTime\":\"2024-03-02 09:00:00\"}]}";
	}

	/** Opens the task detail with the server answering detail, and waits until it has loaded. */
	static TaskDetailActivity openDetail(Task t, String detail) throws Exception {
		AppServer.answer("TaskSearchService", "taskDetail", detail);
		// The detail screen also asks for a QR code, so an answer for it is set up front.
		AppServer.answer("TaskSearchService", "qrcode", "{\"result\":\"0\",\"qrcode\":\"http://www.taskserver.example/t/" + t.getTaskId() + "\"}");
		TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class, new Intent().putExtra("task", t)).setup().get();
		sent("TaskSearchService", "taskDetail");
		// Only an answer that holds taskName leads the screen to ask for the QR code. For other
		// answers, waiting for that request would wait for one never sent.
		if (detail.contains("taskName")) sent("TaskSearchService", "qrcode");
		return a;
	}

	/** A task list answer as TaskDetailPage reads it. */
	static String list(String... rows) {
		// taskListCount is always the number of rows given.
		return "{\"result\":\"0\",\"taskListCount\":" + rows.length + ",\"taskList\":[" + String.join(",", rows) + "]}";
	}

	/** Lets the background work a test started end inside the test, so none lands in the next one. */
	static void settle() throws Exception {
		// Both AsyncTask executors run their work on this pool. The wait ends when nothing is
		// running and nothing is queued.
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}
}
