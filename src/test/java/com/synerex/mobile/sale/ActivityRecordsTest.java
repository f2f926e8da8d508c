/*
 * Checks the activity-record screens for customers and clue groups, plus the visit form: loading,
 * tapping a row to open its detail, reloading by pull-to-refresh, the default visit owner and the
 * failure toast. Each test answers the needed service call on AppServer, builds the activity,
 * calls Sale.settle for that call, then reads what was sent or started. Rows are tapped at
 * position 1 because these pull-to-refresh lists hold one extra row ahead of the data;
 * CustomersTest shows this by subtracting one from the adapter count.
 */
package com.synerex.mobile.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ClueGroup;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.ui.ActivityRecordClueActivity;
import com.synerex.mobile.ui.ActivityRecordCustomerActivity;
import com.synerex.mobile.ui.AddVisitRecordsActivity;
import com.synerex.mobile.ui.CustomDetailActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The activity records of customers. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecordsTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Sale.signIn();
	}

	@Test
	public void customerRecordsOpenDetail() throws Exception {
		AppServer.answer("CustomerSearchService", "customerList", CustomersTest.LIST);
		ActivityRecordCustomerActivity a = Robolectric.buildActivity(ActivityRecordCustomerActivity.class).setup().get();
		Sale.settle("CustomerSearchService", "customerList");
		// The customer-record list must be requested with flag 1.
		assertEquals("1", AppServer.sent("CustomerSearchService", "customerList").getString("flag"));
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.activity_record_list)).getRefreshableView();
		Sale.click(lv, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("c1", ((Customer) next.getSerializableExtra("CUSTOMER")).getId());
	}

	@Test
	public void pullingReloadsCustomerRecords() throws Exception {
		AppServer.answer("CustomerSearchService", "customerList", CustomersTest.LIST);
		ActivityRecordCustomerActivity a = Robolectric.buildActivity(ActivityRecordCustomerActivity.class).setup().get();
		Sale.settle("CustomerSearchService", "customerList");
		// The server is cleared between the two loads so that the later sent() check can only see
		// the request made by the pull; the answer is then set again.
		AppServer.reset();
		AppServer.answer("CustomerSearchService", "customerList", CustomersTest.LIST);
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.activity_record_list);
		// A down at y 100, then a move and an up at y 500, drags the list 400 px downward to start
		// a refresh; all three events use x 100 and time 0.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			p.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 100 : 500, 0));
		Sale.settle("CustomerSearchService", "customerList");
		assertNotNull(AppServer.sent("CustomerSearchService", "customerList"));
		// Once the reload has settled, the list must no longer report that it is refreshing.
		assertFalse(p.isRefreshing());
	}

	@Test
	public void clueRecordsOpenTheTappedGroup() throws Exception {
		String g = "{\"clueGroupId\":\"g%s\",\"name\":\"组%s\",\"createTime\":\"2026-01-01 10:00:00\",\"userId\":\"10001\",\"headId\":\"\",\"username\":\"张伟\",\"num\":\"1\"}";
		// String.format fills both placeholders of the template, giving groups g1 and g2; position
		// 1, the first data row, is g1.
		AppServer.answer("ClueSearchService", "clueGroupList", "{\"result\":\"0\",\"objectList\":[" + String.format(g, 1, 1) + "," + String.format(g, 2, 2) + "]}");
		ActivityRecordClueActivity a = Robolectric.buildActivity(ActivityRecordClueActivity.class).setup().get();
		Sale.settle("ClueSearchService", "clueGroupList");
		Sale.click(((PullToRefreshListView) a.findViewById(R.id.activity_record_list)).getRefreshableView(), 1);
		assertEquals("g1", ((ClueGroup) shadowOf(a).getNextStartedActivity().getSerializableExtra("ClueGroup")).getId());
	}

	@Test
	public void visitWithNoOneChosenGoesToMe() throws Exception {
		AddVisitRecordsActivity a = Robolectric.buildActivity(AddVisitRecordsActivity.class).setup().get();
		a.findViewById(R.id.responsiblic_person_ll).performClick();
		// Answering the person picker with an empty intent stands for nobody being chosen.
		Sale.answerNext(a, new Intent());
		((EditText) a.findViewById(R.id.title_et)).setText("回访");
		((TextView) a.findViewById(R.id.warn_time_tv)).setText("2030-01-01 10:00:59");
		a.findViewById(R.id.baseright_title_tv).performClick();
		Sale.settle("VisitService", "visit");
		// With nobody picked, the userId in the visit request must be the signed-in user, Sale.ME.
		assertEquals(Sale.ME, AppServer.sent("VisitService", "visit").getString("userId"));
	}

	@Test
	public void serverErrorShowsFailure() throws Exception {
		// A result other than 0, here 8, must produce the load-failure toast.
		AppServer.answer("CustomerSearchService", "customerList", "{\"result\":\"8\"}");
		Robolectric.buildActivity(ActivityRecordCustomerActivity.class).setup();
		Sale.settle("CustomerSearchService", "customerList");
		assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
	}
}
