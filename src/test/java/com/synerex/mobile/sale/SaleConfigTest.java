/*
 * Robolectric tests for adding a sales entry. setUp signs in and builds a fresh
 * SaleAddConfigActivity for each test. choose() taps a row, checks which selection screen it
 * started, and feeds the chosen Customer or ContractBean back as a RESULT_OK result. The submit
 * posts to ReceiveService edit, and on success the screen finishes.
 */
package com.synerex.mobile.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.ui.SaleAddConfigActivity;
import com.synerex.mobile.ui.SelectContractActivity;
import com.synerex.mobile.ui.SelectCustomActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** A new sales entry for a chosen customer and contract. */
@RunWith(RobolectricTestRunner.class)
public class SaleConfigTest extends AppTest {
	/**
	 * The screen is built again in setUp, so no test sees another test's choices.
	 */
	private SaleAddConfigActivity a;

	@Before
	public void setUp() throws Exception {
		Sale.signIn();
		a = Robolectric.buildActivity(SaleAddConfigActivity.class).setup().get();
	}

	/**
	 * receiveResult delivers the reply to the same intent that was started, so the screen handles
	 * it as the answer to its own request.
	 */
	private void choose(int row, Class<?> screen, String key, java.io.Serializable value) {
		a.findViewById(row).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra(key, value));
	}

	@Test
	public void addsEntry() throws Exception {
		AppServer.answer("ReceiveService", "edit", "{\"result\":\"0\",\"objectId\":\"s1\"}");
		Customer c = new Customer();
		c.setId("c1");
		c.setName("华远");
		choose(R.id.custom_ll, SelectCustomActivity.class, "CUSTOMER", c);
		ContractBean k = new ContractBean();
		k.setObjectId("k1");
		k.setTitle("年度合同");
		choose(R.id.contract_ll, SelectContractActivity.class, "CONTRACT", k);
		((EditText) a.findViewById(R.id.hopeIncome_et)).setText("300.00");
		a.findViewById(R.id.baseright_title_tv).performClick();
		Sale.settle("ReceiveService", "edit");
		JSONObject sent = AppServer.sent("ReceiveService", "edit");
		assertEquals("c1", sent.getString("customerId"));
		assertEquals("k1", sent.getString("contractId"));
		// The amount goes out as the typed string, with both decimals kept.
		assertEquals("300.00", sent.getString("cost"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusesZeroAndServerError() throws Exception {
		// With nothing entered, the missing-prepaid-amount refusal is the first check hit.
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请填写预收金额", ShadowToast.getTextOfLatestToast());
		AppServer.answer("ReceiveService", "edit", "{\"result\":\"6\"}");
		((EditText) a.findViewById(R.id.hopeIncome_et)).setText("5.00");
		// No customer or contract has been chosen here, yet once an amount is present the post
		// still goes out.
		a.findViewById(R.id.baseright_title_tv).performClick();
		Sale.settle("ReceiveService", "edit");
		assertFalse(a.isFinishing());
		// The failure toast puts the server's result code, 6, in parentheses.
		assertEquals("添加收款失败(6)", ShadowToast.getTextOfLatestToast());
	}
}
