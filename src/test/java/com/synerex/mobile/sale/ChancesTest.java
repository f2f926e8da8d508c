/*
 * Checks creating a sales chance, either from a clue or from an existing chance's detail, and
 * opening the chance list. fromClue builds the add screen with a Clue extra, whose name and
 * customer fill the form. The save button sends ChanceService addChance, and the tests read that
 * request from AppServer after Sale.settle. A good save must start the chance list and finish the
 * add screen. An empty name or a nonzero result keeps the screen open and shows a toast.
 */
package com.synerex.mobile.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Chance;
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.ui.ChanceActivity;
import com.synerex.mobile.ui.ChanceAddActivity;
import com.synerex.mobile.ui.ChanceDetailActivity;
import com.synerex.mobile.ui.ChanceJoinActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** A chance made from a clue, then the chance list and a chance's detail. */
@RunWith(RobolectricTestRunner.class)
public class ChancesTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Sale.signIn();
	}

	/**
	 * The clue's name and customer id are the values the request must carry. The name field is
	 * given focus here, which the back test further down leaves out.
	 */
	private ChanceAddActivity fromClue() {
		Clue clue = new Clue();
		clue.setClueName("华远采购");
		clue.setCustomerId("c1");
		clue.setCustomerName("华远");
		ChanceAddActivity a = Robolectric.buildActivity(ChanceAddActivity.class, new Intent().putExtra("Clue", clue)).setup().get();
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.chancename_et));
		return a;
	}

	@Test
	public void chanceFromClueThenList() throws Exception {
		// The server answers result 0 with a new chance id.
		AppServer.answer("ChanceService", "addChance", "{\"result\":\"0\",\"chanceId\":\"h9\"}");
		ChanceAddActivity a = fromClue();
		a.findViewById(R.id.baseright_title).performClick();
		Sale.settle("ChanceService", "addChance");
		JSONObject sent = AppServer.sent("ChanceService", "addChance");
		assertEquals("华远采购", sent.getString("name"));
		assertEquals("c1", sent.getString("customerId"));
		// On success the add screen must start the chance list and finish itself.
		assertEquals(ChanceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		ChanceActivity list = Robolectric.buildActivity(ChanceActivity.class).setup().get();
		Sale.settle("ChanceSearchService", "chanceList");
		// The list request must carry region r1.
		assertEquals("r1", AppServer.sent("ChanceSearchService", "chanceList").getString("regionId"));
		Sale.click(((PullToRefreshListView) list.findViewById(R.id.activity_record_list)).getRefreshableView(), 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ChanceDetailActivity.class.getName(), next.getComponent().getClassName());
		// Tapping position 1, the first data row, must open the detail for chance h1.
		assertEquals("h1", ((Chance) next.getSerializableExtra("chance")).getChanceId());
	}

	@Test
	public void refusesEmptyNameAndServerError() throws Exception {
		ChanceAddActivity a = fromClue();
		((EditText) a.findViewById(R.id.chancename_et)).setText("");
		a.findViewById(R.id.baseright_title).performClick();
		// An empty name is refused with a toast, before any request is made.
		assertEquals("请输入机会名称", ShadowToast.getTextOfLatestToast());
		AppServer.answer("ChanceService", "addChance", "{\"result\":\"3\"}");
		((EditText) a.findViewById(R.id.chancename_et)).setText("华远采购");
		a.findViewById(R.id.baseright_title).performClick();
		Sale.settle("ChanceService", "addChance");
		assertFalse(a.isFinishing());
		// The failure toast appends the server's result code, 3 here, and the screen stays open.
		assertEquals("新建机会失败3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backBeforeAnyFieldIsTouchedCloses() throws Exception {
		// A bare screen with no extra and no focus is built; the first child of its left title
		// area acts as back and must close it at once.
		ChanceAddActivity a = Robolectric.buildActivity(ChanceAddActivity.class).setup().get();
		((LinearLayout) a.findViewById(R.id.baseleft_title)).getChildAt(0).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void editedChanceKeepsItsCustomer() throws Exception {
		AppServer.answer("ChanceService", "detailChance", "{\"result\":\"0\",\"chanceName\":\"华远采购\",\"customerId\":\"c1\",\"customerName\":\"华远\",\"productName\":\"钢材\","
				+ "\"chanceAmount\":\"5000\",\"chanceStage\":\"洽谈\",\"chanceDate\":\"2026-03-01\",\"chanceRemark\":\"急\",\"userList\":[],\"activityRecordList\":[]}");
		AppServer.answer("ChanceService", "addChance", "{\"result\":\"0\"}");
		Chance chance = new Chance();
		chance.setChanceId("h1");
		ChanceJoinActivity a = Robolectric.buildActivity(ChanceJoinActivity.class, new Intent().putExtra("chance", chance)).setup().get();
		// The detail answer fills the form, including customer c1, before save is pressed.
		Sale.settle("ChanceService", "detailChance");
		a.findViewById(R.id.baseright_title).performClick();
		Sale.settle("ChanceService", "addChance");
		// Saving goes through addChance again and must keep customer c1 from the detail.
		assertEquals("c1", AppServer.sent("ChanceService", "addChance").getString("customerId"));
	}
}
