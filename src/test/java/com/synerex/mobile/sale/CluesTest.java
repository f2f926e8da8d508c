/*
 * Checks the clue form inside a clue group, the new-group form and the clue detail. setUp signs in
 * and builds a fresh ClueAddActivity for group g1 in the shared field a, so each test starts from
 * an empty form. chooseCustomer drives the customer picker and feeds its result back. Saving sends
 * ClueService addClue with the group id and the chosen customer. The checks run on the name first,
 * then on the customer, and only then is the server asked.
 */
package com.synerex.mobile.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.entity.ClueGroup;
import com.synerex.mobile.entity.Customer;
import com.synerex.mobile.ui.ClueAddActivity;
import com.synerex.mobile.ui.ClueDetailActivity;
import com.synerex.mobile.ui.ClueGroupAddActivity;
import com.synerex.mobile.ui.CustomListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** A new clue in a group, for a customer chosen from the customer list. */
@RunWith(RobolectricTestRunner.class)
public class CluesTest extends AppTest {
	/**
	 * Clue form for group g1, rebuilt in setUp before each test.
	 */
	private ClueAddActivity a;

	@Before
	public void setUp() throws Exception {
		Sale.signIn();
		ClueGroup g = new ClueGroup();
		g.setId("g1");
		g.setName("华南");
		a = Robolectric.buildActivity(ClueAddActivity.class, new Intent().putExtra("ClueGroup", g)).setup().get();
		// The name field is given focus; the back test builds its own form without this.
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.cluename_et));
	}

	private void chooseCustomer() {
		// Tapping the customer field must start the customer list; its result is then delivered as
		// though a row were picked, carrying customer c1.
		a.findViewById(R.id.client_tv).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomListActivity.class.getName(), next.getComponent().getClassName());
		Customer c = new Customer();
		c.setId("c1");
		c.setName("华远");
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("CUSTOMER", c));
	}

	@Test
	public void addsClue() throws Exception {
		AppServer.answer("ClueService", "addClue", "{\"result\":\"0\",\"clueId\":\"k1\"}");
		chooseCustomer();
		// The chosen customer's name must then show in the customer field.
		assertEquals("华远", ((TextView) a.findViewById(R.id.client_tv)).getText().toString());
		((EditText) a.findViewById(R.id.cluename_et)).setText("新线索");
		a.findViewById(R.id.baseright_title).performClick();
		Sale.settle("ClueService", "addClue");
		JSONObject sent = AppServer.sent("ClueService", "addClue");
		assertEquals("新线索", sent.getString("name"));
		// Group id g1 comes from the ClueGroup extra the form was built with.
		assertEquals("g1", sent.getString("clueGroupId"));
		assertEquals("c1", sent.getString("customerId"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusesMissingFieldsAndServerError() throws Exception {
		a.findViewById(R.id.baseright_title).performClick();
		// With nothing filled in, the name check fires first.
		assertEquals("请输入线索名称", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.cluename_et)).setText("新线索");
		a.findViewById(R.id.baseright_title).performClick();
		// With a name but no customer, the customer check fires next, still with no request sent.
		assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
		AppServer.answer("ClueService", "addClue", "{\"result\":\"5\"}");
		chooseCustomer();
		a.findViewById(R.id.baseright_title).performClick();
		Sale.settle("ClueService", "addClue");
		assertFalse(a.isFinishing());
		// A result of 5 keeps the form open, and the toast ends with that code.
		assertEquals("新建线索失败5", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backBeforeAnyFieldIsTouchedCloses() throws Exception {
		ClueGroup g = new ClueGroup();
		g.setId("g1");
		// A second form, built without focus, covers pressing back before any field is touched.
		ClueAddActivity b = Robolectric.buildActivity(ClueAddActivity.class, new Intent().putExtra("ClueGroup", g)).setup().get();
		((LinearLayout) b.findViewById(R.id.baseleft_title)).getChildAt(0).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void newGroupButtonsWorkBeforeAnyFieldIsTouched() throws Exception {
		ClueGroupAddActivity b = Robolectric.buildActivity(ClueGroupAddActivity.class).setup().get();
		b.findViewById(R.id.baseright_title).performClick();
		// An empty group name is refused with a toast, and back must still close the screen.
		assertEquals("请输入线索组名称", ShadowToast.getTextOfLatestToast());
		((LinearLayout) b.findViewById(R.id.baseleft_title)).getChildAt(0).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void detailShowsItsFollowRecordsWhenOpened() throws Exception {
		// The answer is single-quoted JSON holding one follow record for clue k1.
		AppServer.answer("ClueSearchService", "comList", "{'result':'0','comList':[{'comId':'m1','userId':'u2','headId':'','username':'李强',"
				+ "'createTime':'2026-01-02 09:00:00','content':'已电话联系','deviceType':'4','replyId':'','replyname':''}]}");
		Clue k = new Clue();
		k.setId("k1");
		ClueDetailActivity d = Robolectric.buildActivity(ClueDetailActivity.class, new Intent().putExtra("Clue", k)).setup().get();
		Sale.settle("ClueSearchService", "comList");
		// That one record must become exactly one row; this plain ListView has no extra leading
		// row.
		assertEquals(1, ((ListView) d.findViewById(R.id.recordlist_lv)).getAdapter().getCount());
	}
}
