/*
 * Runs TasklistActivity under Robolectric while AppServer answers the TaskSearchService taskList
 * call, and checks what the screen shows and which fields each request carries. Each test signs in
 * first, and after it Tasks.settle waits for the AsyncTask pool to drain. The open helper primes
 * an answer, builds the activity and checks that the request went out. The filter helper clears
 * recorded requests, primes an empty list, runs one click and returns the "type" of the request
 * that click caused. The tests cover rows, opening a task, the seven filter types, load-more after
 * a failure, and empty or broken answers.
 */
package com.synerex.mobile.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.ui.TaskDetailActivity;
import com.synerex.mobile.ui.TasklistActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The task list, its filters and opening a task. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest extends AppTest {
	/**
	 * Waits until AsyncTask.THREAD_POOL_EXECUTOR has no active task and an empty queue, so a load
	 * started here cannot answer into the next test.
	 */
	@org.junit.After
	public void settle() throws Exception {
		Tasks.settle();
	}

	@Before
	public void signIn() throws Exception {
		Tasks.signIn();
	}

	/**
	 * The answer must be primed before setup(), because building the activity sends the first
	 * taskList request.
	 */
	private TasklistActivity open(String answer) throws Exception {
		AppServer.answer("TaskSearchService", "taskList", answer);
		TasklistActivity a = Robolectric.buildActivity(TasklistActivity.class).setup().get();
		Tasks.sent("TaskSearchService", "taskList");
		return a;
	}

	private String filter(Runnable click) throws Exception {
		// Clearing the record means the "type" read below can only come from the request this
		// click caused, not from an earlier one.
		AppServer.reset();
		// An empty list here is why the adapter's count drops to 0 once the filter loop has run.
		AppServer.answer("TaskSearchService", "taskList", "{\"result\":\"0\",\"taskList\":[]}");
		click.run();
		Tasks.sent("TaskSearchService", "taskList");
		return AppServer.sent("TaskSearchService", "taskList").getString("type");
	}

	@Test
	public void listsTasksFiltersAndOpensOne() throws Exception {
		TasklistActivity a = open("{\"result\":\"0\",\"taskList\":[" + Tasks.task("7", "写周报", "10002", "1") + "]}");
		// The first load, before any filter is chosen, sends type "0".
		assertEquals("0", AppServer.sent("TaskSearchService", "taskList").getString("type"));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.task_listview)).getRefreshableView();
		// The list's adapter comes back wrapped in a HeaderViewListAdapter, and a wrapper's count
		// includes header and footer views, so the count is taken from the wrapped adapter.
		ListAdapter ad = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, ad.getCount());
		View row = ad.getView(0, null, list);
		assertEquals("写周报", ((TextView) row.findViewById(R.id.project_task_name)).getText().toString());
		// A row click starts TaskDetailActivity, which receives the row's Task as the serializable
		// "task" extra, here with id 7.
		row.findViewById(R.id.tasklist_rl).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", ((Task) next.getSerializableExtra("task")).getTaskId());

		// Popup position i sends type i, so positions 0 to 4 give "0" to "4".
		String[] types = { "0", "1", "2", "3", "4" };
		for (int i = 0; i < types.length; i++) {
			// The lambda can only capture an effectively final local, so the loop index is copied
			// into one.
			final int pos = i;
			assertEquals(types[i], filter(() -> {
				a.findViewById(R.id.basecenter_title).performClick();
				// The title click has just shown a popup, so the latest popup window is the filter
				// menu.
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				((ListView) p.getContentView().findViewById(R.id.title_popup_list)).performItemClick(null, pos, pos);
			}));
		}
		// After the last popup item, position 4, the title shows the takepart_collect string.
		assertEquals(a.getString(R.string.takepart_collect), ((TextView) a.findViewById(R.id.title_maintitle)).getText().toString());
		// The adapter instance is the same one checked before; the empty filter answers have
		// emptied it.
		assertEquals(0, ad.getCount());
		// The two top buttons are separate filters and send types "5" and "6".
		assertEquals("5", filter(() -> a.findViewById(R.id.top_left).performClick()));
		assertEquals("6", filter(() -> a.findViewById(R.id.top_right).performClick()));
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		TasklistActivity a = open(Tasks.list(Tasks.task("7", "写周报", "10002", "1")));
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.task_listview);
		for (int i = 0; i < 2; i++) {
			AppServer.reset();
			// An answer with a result but no taskList counts as a failed page.
			AppServer.answer("TaskSearchService", "taskList", "{\"result\":\"0\"}");
			// The finger goes down at y 500 and moves and lifts at y 100, an upward drag of 400
			// px, which asks for the next page.
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
				p.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 500 : 100, 0));
			Tasks.sent("TaskSearchService", "taskList");
			// The next round must start only after this refresh has ended, or its drag would not
			// start a new load.
			Tasks.until(() -> !p.isRefreshing());
			// One row is loaded and startNumber is "2" in both rounds, so a failed page leaves the
			// next start where it was.
			assertEquals("2", AppServer.sent("TaskSearchService", "taskList").getString("startNumber"));
		}
	}

	@Test
	public void emptyOrBrokenAnswers() throws Exception {
		// An empty taskList shows the task_water view.
		TasklistActivity a = open("{\"result\":\"0\",\"taskList\":[]}");
		assertEquals(View.VISIBLE, a.findViewById(R.id.task_water).getVisibility());
		// A second screen is built, and this answer has no taskList at all, so the screen shows
		// the load-failed toast.
		open("{\"result\":\"0\"}");
		assertEquals("响应超时,数据加载失败", ShadowToast.getTextOfLatestToast());
	}
}
