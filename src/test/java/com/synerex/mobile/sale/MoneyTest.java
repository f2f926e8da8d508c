/*
 * Checks the planned-payment form for a contract, and the bill screens. setUp builds
 * NewGatheringmoneyActivity for contract k1, with a total of 10000 of which 5000 is unassigned.
 * submit fills in the name and amount, optionally the time, then presses save. The bill tests go
 * from the bill list to the bookkeeping form, through the photo popup and the camera, and back to
 * the list. They also check editing a bill and the balance shown on the bills home screen.
 */
package com.synerex.mobile.sale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Bills;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.ui.BillsActivity;
import com.synerex.mobile.ui.BillsListActivity;
import com.synerex.mobile.ui.BookkeepingActivity;
import com.synerex.mobile.ui.NewGatheringmoneyActivity;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** A planned payment of a contract; a bill with its photo. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends AppTest {
	/**
	 * Payment form for contract k1, rebuilt before each test.
	 */
	private NewGatheringmoneyActivity a;

	@Before
	public void setUp() throws Exception {
		Sale.signIn();
		ContractBean c = new ContractBean();
		c.setObjectId("k1");
		c.setName("年度合同");
		c.setNum("10000");
		// The 5000 left is the cap that the amount check compares against.
		c.setLeft("5000");
		a = Robolectric.buildActivity(NewGatheringmoneyActivity.class, new Intent().putExtra("Contract", c)).setup().get();
	}

	private void submit(String name, String money, String time) {
		((EditText) a.findViewById(R.id.gathering_name_et)).setText(name);
		((EditText) a.findViewById(R.id.gathering_money_et)).setText(money);
		// A null time leaves the time field untouched, so the missing-time check can be reached.
		if (time != null) ((TextView) a.findViewById(R.id.gathering_time_tv)).setText(time);
		a.findViewById(R.id.baseright_title_tv).performClick();
	}

	@Test
	public void addsPlannedPayment() throws Exception {
		AppServer.answer("ReceiveService", "edit", "{\"result\":\"0\",\"objectId\":\"m1\"}");
		submit("首付", "2000", "2026-02-01");
		Sale.settle("ReceiveService", "edit");
		JSONObject sent = AppServer.sent("ReceiveService", "edit");
		assertEquals("k1", sent.getString("contractId"));
		assertEquals("首付", sent.getString("name"));
		// The amount is sent as a decimal, so 2000 typed in becomes 2000.0.
		assertEquals("2000.0", sent.getString("num"));
		assertEquals("2026-02-01", sent.getString("createTime"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusesBadInputAndServerError() throws Exception {
		submit("", "2000", null);
		// The checks fire in order: name, then time, then amount.
		assertEquals("请填写计划回款名称", ShadowToast.getTextOfLatestToast());
		submit("首付", "2000", null);
		assertEquals("请填写计划回款时间", ShadowToast.getTextOfLatestToast());
		submit("首付", "6000", "2026-02-01");
		// 6000 exceeds the 5000 left, so it is refused; none of the three refused attempts reach
		// the server.
		assertEquals("计划回款金额不能大于未分配额", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("ReceiveService", "edit"));
		AppServer.answer("ReceiveService", "edit", "{\"result\":\"4\"}");
		submit("首付", "2000", "2026-02-01");
		Sale.settle("ReceiveService", "edit");
		assertFalse(a.isFinishing());
		// This failure toast carries no result code, unlike the toasts of the clue, chance and
		// customer forms.
		assertEquals("新建回款计划失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Native graphics mode makes Bitmap compression write a real JPEG for the camera step.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recordsBillWithPhoto() throws Exception {
		AppServer.answer("AccountSearchService", "objectList", "{\"result\":\"0\",\"objectList\":[]}");
		BillsListActivity list = Robolectric.buildActivity(BillsListActivity.class).setup().get();
		Sale.settle("AccountSearchService", "objectList");
		((LinearLayout) list.findViewById(R.id.baseright_title)).getChildAt(0).performClick();
		// The first child of the list's right title area starts the bookkeeping form for a result;
		// that intent is kept as add so the result can be returned to the list later.
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		BookkeepingActivity b = Robolectric.buildActivity(BookkeepingActivity.class, add).setup().get();
		b.findViewById(R.id.head_iv).performClick();
		// Tapping the photo opens a popup; item 0 of its list must start the camera with an output
		// Uri.
		ListView items = (ListView) shadowOf(Sale.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		items.performItemClick(null, 0, 0);
		Intent cam = shadowOf(b).getNextStartedActivityForResult().intent;
		// A 40 by 30 JPEG is written at the camera's output path, and RESULT_OK is then returned
		// with no data intent.
		try (FileOutputStream out = new FileOutputStream(((Uri) cam.getParcelableExtra("output")).getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(b).receiveResult(cam, Activity.RESULT_OK, null);
		((EditText) b.findViewById(R.id.goodName_et)).setText("样品");
		((EditText) b.findViewById(R.id.income_et)).setText("300");
		((EditText) b.findViewById(R.id.cast_et)).setText("100");
		((EditText) b.findViewById(R.id.num_et)).setText("2");
		AppServer.answer("AccountService", "edit", "{\"result\":\"0\"}");
		b.findViewById(R.id.baseright_title_tv).performClick();
		Sale.settle("AccountService", "edit");
		JSONObject sent = AppServer.sent("AccountService", "edit");
		assertEquals("样品", sent.getString("name"));
		// fileId must equal the file value of the first request that carried a file key, which is
		// the photo's upload.
		assertEquals(AppServer.requests().stream().filter(r -> r.containsKey("file")).findFirst().get().get("file"), sent.getString("fileId"));
		assertTrue(b.isFinishing());
		// The list is now answered with one bill; the form's result is then fed back to the list,
		// which must reload to show it.
		AppServer.answer("AccountSearchService", "objectList", "{\"result\":\"0\",\"objectList\":[{\"objectId\":\"b1\",\"income\":\"300\",\"content\":\"\","
				+ "\"cost\":\"100\",\"num\":\"2\",\"name\":\"样品\",\"createTime\":\"2026-12-17\",\"fileId\":\"\"}]}");
		shadowOf(list).receiveResult(add, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		ListView lv = (ListView) list.findViewById(R.id.billsList_lv);
		// Sale.until is called until the row appears, and only then is the count asserted.
		Sale.until(() -> lv.getAdapter().getCount() == 1);
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void editedBillGoesBackWithItsNewValues() throws Exception {
		Bills bill = new Bills();
		bill.setId("b1");
		bill.setHeadId("h1");
		bill.setName("样品");
		bill.setIncome("300");
		bill.setCost("100");
		bill.setNum("2");
		BookkeepingActivity b = Robolectric.buildActivity(BookkeepingActivity.class, new Intent().putExtra("BILLS", bill)).setup().get();
		((EditText) b.findViewById(R.id.income_et)).setText("500");
		// Only income changes, from 300 to 500, before save is pressed.
		AppServer.answer("AccountService", "edit", "{\"result\":\"0\"}");
		b.findViewById(R.id.baseright_title_tv).performClick();
		Sale.settle("AccountService", "edit");
		assertEquals("500", AppServer.sent("AccountService", "edit").getString("income"));
		// Both the request and the BILLS extra of the result must carry the new income.
		assertEquals("500", ((Bills) shadowOf(b).getResultIntent().getSerializableExtra("BILLS")).getIncome());
	}

	@Test
	public void billsShowTheBalanceInCents() throws Exception {
		AppServer.answer("AccountSearchService", "home", "{\"result\":\"0\",\"incomeAll\":\"1234.56\",\"costAll\":\"1000\",\"incomeToday\":\"0\",\"costToday\":\"0\","
				+ "\"incomeWeek\":\"0\",\"costWeek\":\"0\",\"incomeMonth\":\"0\",\"costMonth\":\"0\",\"incomeYear\":\"0\",\"costYear\":\"0\"}");
		BillsActivity bills = Robolectric.buildActivity(BillsActivity.class).setup().get();
		TextView count = (TextView) bills.findViewById(R.id.count_tv);
		// The balance text fills in once the home call loads. It is all-time income minus all-time
		// cost, 1234.56 minus 1000 = 234.56, shown with a + sign and two decimals.
		Sale.until(() -> count.length() > 0);
		assertEquals("+ 234.56", count.getText().toString());
	}
}
