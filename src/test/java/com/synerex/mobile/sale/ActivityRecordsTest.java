package com.synerex.mobile.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.ui.ActivityRecordCustomerActivity;
import com.synerex.mobile.ui.CustomDetailActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Job 8: the activity records of customers. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecordsTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Sale.signIn();
	}

	@Test
	public void customerRecordsOpenDetail() throws Exception {
		// The customer list is shared with CustomersTest.
		AppServer.answer("CustomerSearchService", "customerList", CustomersTest.LIST);
		ActivityRecordCustomerActivity a = Robolectric.buildActivity(ActivityRecordCustomerActivity.class).setup().get();
		Sale.settle("CustomerSearchService", "customerList");
		// This screen asks the customer list with flag "1".
		assertEquals("1", AppServer.sent("CustomerSearchService", "customerList").getString("flag"));
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.activity_record_list)).getRefreshableView();
		// Position 1 opens customer c1.
		Sale.click(lv, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomDetailActivity.class.getName(), next.getComponent().getClassName());
		// The picked customer is passed under the CUSTOMER key.
		assertEquals("c1", ((Customer) next.getSerializableExtra("CUSTOMER")).getId());
	}

	@Test
	public void serverErrorShowsFailure() throws Exception {
		// A non-zero result such as 8 shows the load failure toast.
		AppServer.answer("CustomerSearchService", "customerList", "{\"result\":\"8\"}");
		Robolectric.buildActivity(ActivityRecordCustomerActivity.class).setup();
		Sale.settle("CustomerSearchService", "customerList");
		assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
	}
}
