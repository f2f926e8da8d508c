/*
 * Drives a PullToRefreshListView with made-up three-event gestures (down, one move, up) and
 * records the OnRefreshListener2 callbacks in calls. The tests check which direction each Mode
 * allows, that a short pull does nothing, and that no second refresh starts until
 * onRefreshComplete.
 */
package com.synerex.mobile.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.Mode;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest extends AppTest {
	private PullToRefreshListView list;
	/**
	 * JUnit builds a new instance for each test, so the call record starts empty every time.
	 */
	private final StringBuilder calls = new StringBuilder();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The view is measured and laid out at 480 by 800 so the drags happen over a real height.
		list = new PullToRefreshListView(activity, null);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.append("down;");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.append("up;");
			}
		});
	}

	/**
	 * All three events share one timestamp and x 100; the down event is at fromY, and the move and
	 * up are at toY.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 100, a == MotionEvent.ACTION_DOWN ? fromY : toY, 0));
	}

	@Test
	public void bothModeCallsDownAndUpOnceEachUntilComplete() {
		list.setMode(Mode.BOTH);
		drag(100, 500);
		// The second downward drag of 400 px adds nothing, because the first refresh has not been
		// completed.
		drag(100, 500);
		assertEquals("down;", calls.toString());
		list.onRefreshComplete();
		// After onRefreshComplete, an upward drag from 500 to 100 gives the pull-up callback.
		drag(500, 100);
		assertEquals("down;up;", calls.toString());
	}

	@Test
	public void modeLimitsTheDirectionsAndShortPullsDoNothing() {
		list.setMode(Mode.PULL_DOWN_TO_REFRESH);
		// In pull-down-only mode, an upward drag calls nothing.
		drag(500, 100);
		// A downward pull of 30 px is too short to start a refresh.
		drag(100, 130);
		assertEquals("", calls.toString());
		list.setMode(Mode.DISABLED);
		// DISABLED ignores even the 400 px pull that triggers a refresh in BOTH mode.
		drag(100, 500);
		assertEquals("", calls.toString());
	}
}
