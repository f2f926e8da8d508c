/*
 * Checks the customer list in its plain and choosing modes, adding a customer, and opening a
 * customer's contact. setUp answers customerList with LIST, one customer c1, for every test; a
 * test that needs a failure answers again before building its screen. list() unwraps the
 * pull-to-refresh view, whose adapter holds one row ahead of the data, so tests tap position 1 to
 * reach c1. fill() fills in the add form and presses save; the tests then settle CustomerService
 * customer and read the request and the result intent.
 */
package com.synerex.mobile.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.ui.AddCustomerActivity;
import com.synerex.mobile.ui.ContactPeopleDetailActivity;
import com.synerex.mobile.ui.CustomDatilActivity;
import com.synerex.mobile.ui.CustomDetailActivity;
import com.synerex.mobile.ui.CustomListActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The customer list (pool and choosing one) and adding a customer. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest extends AppTest {
	/**
	 * One customer, c1 of type 2; ActivityRecordsTest reuses this answer.
	 */
	static final String LIST = "{\"result\":\"0\",\"customerList\":[{\"customerId\":\"c1\",\"fileId\":\"\",\"name\":\"华远\",\"type\":\"2\",\"createTime\":\"2026-01-01 10:00:00\"}]}";

	@Before
	public void setUp() throws Exception {
		Sale.signIn();
		AppServer.answer("CustomerSearchService", "customerList", LIST);
	}

	/**
	 * Returns the inner ListView, whose adapter counts the extra leading row as well.
	 */
	private ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.customs_lv)).getRefreshableView();
	}

	@Test
	public void poolOpensDetail() throws Exception {
		CustomListActivity a = Robolectric.buildActivity(CustomListActivity.class).setup().get();
		Sale.settle("CustomerSearchService", "customerList");
		// The list request must carry the signed-in user's id under the key id.
		assertEquals(Sale.ME, AppServer.sent("CustomerSearchService", "customerList").getString("id"));
		Sale.click(list(a), 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("c1", ((Customer) next.getSerializableExtra("CUSTOMER")).getId());
	}

	@Test
	public void choosingReturnsCustomer() throws Exception {
		// from 1 together with selected true puts the list in choosing mode, where a tap returns
		// the customer instead of opening it.
		Intent in = new Intent().putExtra("from", "1").putExtra("selected", "true");
		CustomListActivity a = Robolectric.buildActivity(CustomListActivity.class, in).setup().get();
		Sale.settle("CustomerSearchService", "customerList");
		Sale.click(list(a), 1);
		// The screen must finish with RESULT_OK and put the picked customer in its CUSTOMER extra.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("华远", ((Customer) shadowOf(a).getResultIntent().getSerializableExtra("CUSTOMER")).getName());
	}

	@Test
	public void listFailsOnServerError() throws Exception {
		AppServer.answer("CustomerSearchService", "customerList", "{\"result\":\"9\"}");
		CustomListActivity a = Robolectric.buildActivity(CustomListActivity.class, new Intent().putExtra("edit", false)).setup().get();
		Sale.settle("CustomerSearchService", "customerList");
		assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
		// The failure toast shows and only the leading row remains, so the count minus one is 0.
		assertEquals(0, list(a).getAdapter().getCount() - 1);
	}

	/**
	 * Builds a new add form, fills in name, address, phone and note, then presses save; the form
	 * is returned so the caller can settle the request and inspect the result.
	 */
	private AddCustomerActivity fill(String name) {
		AddCustomerActivity a = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
		((EditText) a.findViewById(R.id.name_et)).setText(name);
		((EditText) a.findViewById(R.id.address_et)).setText("长安街1号");
		((EditText) a.findViewById(R.id.telephone_et)).setText("010-1234");
		((EditText) a.findViewById(R.id.content_et)).setText("老客户");
		a.findViewById(R.id.baseright_title_tv).performClick();
		return a;
	}

	@Test
	public void addsCustomer() throws Exception {
		AppServer.answer("CustomerService", "customer", "{\"result\":\"0\",\"customerId\":\"c9\"}");
		AddCustomerActivity a = fill("新客户");
		Sale.settle("CustomerService", "customer");
		JSONObject sent = AppServer.sent("CustomerService", "customer");
		assertEquals("新客户", sent.getString("name"));
		assertEquals("长安街1号", sent.getString("address"));
		assertEquals("老客户", sent.getString("content"));
		assertTrue(a.isFinishing());
		// The new id c9 from the answer must come back in the CUSTOM extra of the result.
		assertEquals("c9", ((Customer) shadowOf(a).getResultIntent().getSerializableExtra("CUSTOM")).getId());
	}

	@Test
	public void addRefusesEmptyNameAndServerError() throws Exception {
		// A form with an empty name is refused with a toast and sends nothing, so sent() is still
		// null; a second form is then built for the server-error case.
		fill("");
		assertEquals("请填写客户名称", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("CustomerService", "customer"));
		AppServer.answer("CustomerService", "customer", "{\"result\":\"3\"}");
		AddCustomerActivity a = fill("新客户");
		Sale.settle("CustomerService", "customer");
		assertFalse(a.isFinishing());
		// The failure toast appends code 3, and the form stays open.
		assertEquals("添加客户失败3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerContactOpensItsDetails() throws Exception {
		AppServer.answer("CustomerSearchService", "searchUserList", "{'result':'0','searchUserList':[{'userId':'u5','username':'刘经理','headId':'1',"
				+ "'departmentName':'','pos':'采购','mobilephone':'','email':''}]}");
		Customer c = new Customer();
		c.setId("c1");
		CustomDatilActivity d = Robolectric.buildActivity(CustomDatilActivity.class, new Intent().putExtra("CUSTOMER", c)).setup().get();
		// Tapping the contact tab loads the customer's contacts through searchUserList.
		d.findViewById(R.id.contact_tv).performClick();
		Sale.settle("CustomerSearchService", "searchUserList");
		shadowOf((ListView) d.findViewById(R.id.contact_lv)).performItemClick(0);
		// The contact detail is built from the intent the tap started; it must request userDetail
		// for u5, the tapped contact.
		Robolectric.buildActivity(ContactPeopleDetailActivity.class, shadowOf(d).getNextStartedActivity()).setup();
		Sale.settle("CustomerSearchService", "userDetail");
		assertEquals("u5", AppServer.sent("CustomerSearchService", "userDetail").optString("userId"));
	}
}
