/*
 * Drives the going-out screens against the server that AppServer controls: filling in and sending
 * a new registration, the refusals before sending, the list of one's own registrations and the
 * detail screen it opens, and keeping a just-made registration in the list across a search. Each
 * test queues replies with AppServer.answer before building the screen that asks for them, waits
 * for the request with Sign.sent, then reads the posted JSON back with AppServer.sent. filled() is
 * the shared path that takes a new registration up to the point of sending.
 */
package com.synerex.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.GoOut_Register;
import com.synerex.mobile.ui.GoOutDetailActivity;
import com.synerex.mobile.ui.GoOutRegisterActivity;
import com.synerex.mobile.ui.NewGoOutRegActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Register going out, my registrations and one's detail. */
@RunWith(RobolectricTestRunner.class)
public class GoOutTest extends AppTest {
	/**
	 * Each test starts signed in as user "1". The getDefaultLeader reply is queued because the
	 * new-registration screen requests it when it opens, which filled() waits for.
	 */
	@Before
	public void setUp() throws Exception {
		Sign.signIn("1");
		AppServer.answer("GetDefaultLeaderSearchService", "getDefaultLeader", "{'result':'1'}");
	}

	/**
	 * Returns a new-registration screen with address, cause and return date filled in, but with no
	 * copy-to person chosen and nothing sent, so each caller decides how the send goes.
	 */
	private NewGoOutRegActivity filled() throws Exception {
		NewGoOutRegActivity a = Robolectric.buildActivity(NewGoOutRegActivity.class).setup().get();
		// Blocks until the screen has sent its getDefaultLeader request, before any field is
		// typed.
		Sign.sent("GetDefaultLeaderSearchService", "getDefaultLeader");
		((EditText) a.findViewById(R.id.goout_addr_et)).setText("浦东机场");
		((EditText) a.findViewById(R.id.goout_causer_et)).setText("接客户");
		// Tapping the return-date row opens a date dialog. DatePicker months count from zero, so
		// month value 4 here comes out as month 05 in the endDate that registersGoingOut checks.
		a.findViewById(R.id.back_date_ll).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.dtp_date)).updateDate(2030, 4, 6);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets the confirmed date reach the screen before it
		// is handed back.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void registersGoingOut() throws Exception {
		// Result "0" with outId "o7" is the success reply, which leads to the "登记成功" toast and the
		// screen finishing.
		AppServer.answer("OutAttendanceService", "outAttendance", "{'result':'0','outId':'o7'}");
		NewGoOutRegActivity a = filled();
		// The copy-to row starts a contact picker for result. Answering it with one ContactPeople
		// under "listContacts" makes that person's user id the hrId sent below.
		a.findViewById(R.id.copyToPerson_ll).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		ContactPeople cp = new ContactPeople();
		cp.setUserId("20002");
		cp.setUserName("李娜");
		ArrayList<ContactPeople> to = new ArrayList<ContactPeople>();
		to.add(cp);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("listContacts", to));
		// The right-hand text in the title bar is the send button.
		a.findViewById(R.id.baseright_title_tv).performClick();
		Sign.sent("OutAttendanceService", "outAttendance");
		JSONObject j = AppServer.sent("OutAttendanceService", "outAttendance");
		assertEquals("浦东机场", j.getString("address"));
		assertEquals("接客户", j.getString("content"));
		assertEquals("20002", j.getString("hrId"));
		assertTrue(j.getString("endDate").startsWith("2030-05-06 "));
		assertEquals("登记成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/**
	 * The address is checked before the copy-to person. With the address cleared, the first
	 * refusal is about the address; once it is refilled, the missing copy-to person is refused
	 * next.
	 */
	@Test
	public void registrationRefusals() throws Exception {
		NewGoOutRegActivity a = filled();
		((EditText) a.findViewById(R.id.goout_addr_et)).setText("");
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.goout_addr_et)).setText("浦东机场");
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请填写抄送人", ShadowToast.getTextOfLatestToast());
		// Neither refused send may reach the server.
		assertNull(AppServer.sent("OutAttendanceService", "outAttendance"));
	}

	@Test
	public void myRegistrationsOpenTheirDetail() throws Exception {
		// A list reply with outListCount 1, holding registration o7 by user 10001.
		AppServer.answer("OutSearchService", "outList", "{'result':'0','outListCount':'1','outList':[{'outId':'o7','address':'浦东机场','content':'接客户',"
				+ "'status':'1','userId':'10001','headId':'','username':'张伟','createTime':'2030-05-06 09:00:00','startDate':'2030-05-06 09:00',"
				+ "'endDate':'2030-05-06 18:00','partName':''}]}");
		GoOutRegisterActivity a = Robolectric.buildActivity(GoOutRegisterActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		// The adapter count includes the pull-to-refresh header, so it passes 1 only once row o7
		// has loaded. The same header puts o7 at position 1 for the click below.
		Sign.until(() -> lv.getAdapter().getCount() > 1);
		assertEquals("1", AppServer.sent("OutSearchService", "outList").getString("type"));
		shadowOf(lv).performItemClick(1);
		// The row opens GoOutDetailActivity for result and passes the tapped GoOut_Register under
		// "GoOutRegister".
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(GoOutDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("o7", ((GoOut_Register) next.getSerializableExtra("GoOutRegister")).getId());

		AppServer.answer("OutSearchService", "outDetail", "{'result':'0','userId':'10001','headId':'','username':'张伟','address':'浦东机场',"
				+ "'content':'接客户','startDate':'2030-05-06 09:00','endDate':'2030-05-06 18:00','userList':[{'userId':'20002','username':'李娜',"
				+ "'headId':''}],'departmentName':'销售部','partName':''}");
		// Built from that intent, the detail screen asks outDetail for the same outId, o7.
		// cause_tv shows the content, and hrName_tv shows the copied user's name from userList.
		GoOutDetailActivity d = Robolectric.buildActivity(GoOutDetailActivity.class, next).setup().get();
		Sign.sent("OutSearchService", "outDetail");
		assertEquals("o7", AppServer.sent("OutSearchService", "outDetail").getString("outId"));
		assertEquals("接客户", ((TextView) d.findViewById(R.id.cause_tv)).getText().toString());
		assertEquals("李娜", ((TextView) d.findViewById(R.id.hrName_tv)).getText().toString());
		assertFalse(d.isFinishing());
	}

	@Test
	public void registrationMadeDuringASearchStaysAfterIt() throws Exception {
		// Only o7 is listed, with no dates or department, which is enough for a row.
		AppServer.answer("OutSearchService", "outList", "{'result':'0','outListCount':'1','outList':[{'outId':'o7','address':'浦东机场','content':'接客户',"
				+ "'status':'1','userId':'10001','headId':'','username':'张伟','createTime':'2030-05-06 09:00:00'}]}");
		GoOutRegisterActivity a = Robolectric.buildActivity(GoOutRegisterActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		Sign.until(() -> lv.getAdapter().getCount() > 1);
		// Typing into the query field starts a search; "浦东" occurs in o7's address.
		EditText query = (EditText) a.findViewById(R.id.query);
		query.setText("浦东");
		// The title-bar button opens a popup menu whose first item starts the create screen for
		// result.
		a.findViewById(R.id.baseright_title).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		shadowOf(menu).performItemClick(0);
		Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
		GoOut_Register made = new GoOut_Register();
		made.setId("o8");
		made.setGoOur_addr("虹桥机场");
		made.setContent("送客户");
		made.setCreatTime("2030-05-07 09:00:00");
		// Hands back o8 as the created registration while the search is still active; its address
		// does not contain the query text.
		shadowOf(a).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("GoOutRegister", made));
		// Clearing the query ends the search. The count of 3 is the header plus rows o7 and o8, so
		// o8 must survive the end of the search.
		query.setText("");
		assertEquals(3, lv.getAdapter().getCount());
	}
}
