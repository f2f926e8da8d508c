package com.synerex.mobile.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.ui.ContractActivity;
import com.synerex.mobile.ui.ContractDetailActivity;
import com.synerex.mobile.ui.SelectContractActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Job 5: the contract list and choosing a contract. */
@RunWith(RobolectricTestRunner.class)
public class ContractsTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Sale.signIn();
	}

	@Test
	public void listOpensDetail() throws Exception {
		// This row shape differs from the chooser's below: the two screens share the call but not
		// the answer.
		AppServer.answer("ContractSearchService", "objectList", "{\"result\":\"0\",\"objectList\":[{\"objectId\":\"k1\",\"name\":\"年度合同\",\"createTime\":\"2026-01-02 09:00:00\",\"describe\":\"\",\"remark\":\"\",\"customerName\":\"华远\",\"fileId\":\"\",\"userId\":\"10001\",\"username\":\"张伟\",\"headId\":\"\",\"num\":\"10000\",\"shnum\":\"0\",\"leftnum\":\"10000\"}]}");
		ContractActivity a = Robolectric.buildActivity(ContractActivity.class).setup().get();
		Sale.settle("ContractSearchService", "objectList");
		// Row 1, because the pull-to-refresh header is row 0.
		Sale.click(((PullToRefreshListView) a.findViewById(R.id.customs_lv)).getRefreshableView(), 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ContractDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen gets the contract under "Contract", while the chooser returns it under
		// "CONTRACT".
		assertEquals("k1", ((ContractBean) next.getSerializableExtra("Contract")).getObjectId());
	}

	@Test
	public void choosesContract() throws Exception {
		AppServer.answer("ContractSearchService", "objectList", "{\"result\":\"0\",\"objectList\":[{\"objectId\":\"k1\",\"title\":\"年度合同\",\"username\":\"张伟\",\"code\":\"HT-1\",\"status\":\"2\",\"fileNum\":\"0\",\"createTime\":\"2026-01-02 09:00:00\"}]}");
		SelectContractActivity a = Robolectric.buildActivity(SelectContractActivity.class).setup().get();
		Sale.settle("ContractSearchService", "objectList");
		// A plain ListView with no header, so the only row is 0 and the count is 1.
		ListView lv = (ListView) a.findViewById(R.id.listview);
		assertEquals(1, lv.getAdapter().getCount());
		Sale.click(lv, 0);
		// Choosing a row sets RESULT_OK with the contract rather than opening its detail.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("k1", ((ContractBean) shadowOf(a).getResultIntent().getSerializableExtra("CONTRACT")).getObjectId());
	}

	@Test
	public void serverErrorShowsFailure() throws Exception {
		AppServer.answer("ContractSearchService", "objectList", "{\"result\":\"7\"}");
		Robolectric.buildActivity(SelectContractActivity.class).setup();
		Sale.settle("ContractSearchService", "objectList");
		// Unlike the clue and chance screens, this failure toast carries no result code.
		assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
	}
}
