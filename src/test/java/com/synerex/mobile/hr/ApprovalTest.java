package com.synerex.mobile.hr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.ui.FlowdetailActivity;
import com.synerex.mobile.ui.ShenpiActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** Job 2: the approvals list opens a flow's detail. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

	@Before
	public void setUp() throws Exception {
		Hr.signIn();
	}

	@Test
	public void listOpensFlowDetail() throws Exception {
		AppServer.answer("flowTemplateResComSearchService", "flowTemplateResList", "{\"result\":\"0\",\"flowTemplateResList\":[{\"flowTemplateResId\":\"41\",\"createId\":\"10001\",\"createName\":\"张伟\",\"headId\":\"\",\"createTime\":\"2024-05-05 10:00:00\",\"status\":\"0\",\"flowTemplateName\":\"报销\"}]}");
		ShenpiActivity a = Robolectric.buildActivity(ShenpiActivity.class).setup().get();
		Hr.settle("flowTemplateResComSearchService", "flowTemplateResList");
		assertEquals("1", AppServer.sent("flowTemplateResComSearchService", "flowTemplateResList").getString("type"));
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.shenpi_listview)).getRefreshableView();
		View row = Hr.row(lv, 0);
		assertEquals("报销", ((TextView) row.findViewById(R.id.flow_name_tv)).getText().toString());
		assertEquals("审批中", ((TextView) row.findViewById(R.id.flow_state_tv)).getText().toString());
		row.findViewById(R.id.flow_item_ll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FlowdetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("41", next.getStringExtra("flowTemplateResId"));
	}

	@Test
	public void emptyOrRefusedListShowsBlank() throws Exception {
		AppServer.answer("flowTemplateResComSearchService", "flowTemplateResList", "{\"result\":\"1\",\"flowTemplateResList\":[]}");
		ShenpiActivity a = Robolectric.buildActivity(ShenpiActivity.class).setup().get();
		Hr.settle("flowTemplateResComSearchService", "flowTemplateResList");
		assertEquals(View.VISIBLE, a.findViewById(R.id.blank_prom_icon_rl).getVisibility());
	}
}
