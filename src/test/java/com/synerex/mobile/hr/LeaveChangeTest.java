/*
 * Tests the leave screens under Robolectric with canned replies. UpdateLeavesActivity edits a
 * prefilled leave: it takes a new type and approver from picker results and sends them with the
 * same leaveId. LeavesApprovalActivity loads a leave detail and sends the decision with a required
 * comment. LeavesStylesActivity lists types and opens CreateLeavesStylesActivity for a result, and
 * the created type appears in the list and can be returned as the chosen one.
 * ApprovalorListActivity lists approvers, adds one from a contact pick only when it has a phone or
 * email, and returns a tapped approver with result code 2.
 */
package com.synerex.mobile.hr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Approvalor;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Leaves;
import com.synerex.mobile.entity.LeavesTypes;
import com.synerex.mobile.ui.ApprovalorListActivity;
import com.synerex.mobile.ui.CreateLeavesStylesActivity;
import com.synerex.mobile.ui.LeavesApprovalActivity;
import com.synerex.mobile.ui.LeavesStylesActivity;
import com.synerex.mobile.ui.NewSelectContactActivity;
import com.synerex.mobile.ui.UpdateLeavesActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Change a leave, approve or reject one, leave types and a new type, the approvers. */
@RunWith(RobolectricTestRunner.class)
public class LeaveChangeTest extends AppTest {

	/**
	 * Every test starts signed in.
	 */
	@Before
	public void setUp() throws Exception {
		Hr.signIn();
	}

	/**
	 * Leave 88, owned by the signed-in user, with type 7, two days and auditor 20002. It reaches
	 * the edit screen through the LeavesDetail extra.
	 */
	static Leaves leave() {
		Leaves l = new Leaves();
		l.setId("88");
		l.setUserid(Hr.ME);
		l.setUsername("张伟");
		l.setTypeId("7");
		l.setTypename("事假");
		l.setTotal_days("2");
		l.setStartDate("2030-05-06 09:00:00");
		l.setEndDate("2030-05-07 18:00:00");
		l.setContent("家中有事");
		l.setAuditId("20002");
		l.setAuditName("李娜");
		return l;
	}

	@Test
	public void changeALeave() throws Exception {
		AppServer.answer("LeaveService", "leave", "{\"result\":\"0\",\"leaveId\":\"88\"}");
		// The edit form is filled from the extra alone; no server call is settled before the type
		// is checked.
		UpdateLeavesActivity a = Robolectric.buildActivity(UpdateLeavesActivity.class, new Intent().putExtra("LeavesDetail", leave())).setup().get();
		assertEquals("事假", ((TextView) a.findViewById(R.id.leavesType_tv)).getText().toString());
		// The type row starts LeavesStylesActivity, and the answered type 9 replaces type 7.
		a.findViewById(R.id.leaves_type_ll).performClick();
		LeavesTypes t = new LeavesTypes();
		t.setTypeId("9");
		t.setName("年假");
		t.setNum("5");
		t.setRemaindays("3");
		assertEquals(LeavesStylesActivity.class.getName(), Hr.answerNext(a, new Intent().putExtra("LeavesTypes", t)).getComponent().getClassName());
		// The approver row starts the contact picker, and answering with 30003 replaces auditor
		// 20002.
		a.findViewById(R.id.approvalName_ll).performClick();
		ContactPeople cp = new ContactPeople();
		cp.setUserId("30003");
		cp.setUserName("王强");
		assertEquals(NewSelectContactActivity.class.getName(), Hr.answerNext(a, new Intent().putExtra("contactpeople", cp)).getComponent().getClassName());
		assertEquals("王强", ((TextView) a.findViewById(R.id.approvalName_tv)).getText().toString());
		a.findViewById(R.id.baseright_title_tv).performClick();
		Hr.settle("LeaveService", "leave");
		JSONObject sent = AppServer.sent("LeaveService", "leave");
		assertEquals("88", sent.getString("leaveId"));
		assertEquals("9", sent.getString("typeId"));
		assertEquals("30003", sent.getString("auditId"));
		// num is the picked type's num "5", not the leave's two days.
		assertEquals("5", sent.getString("num"));
		assertEquals("假条修改成功", ShadowToast.getTextOfLatestToast());
		// The result intent returns the edited leave under MyLeaves with its new type name.
		assertEquals("年假", ((Leaves) shadowOf(a).getResultIntent().getSerializableExtra("MyLeaves")).getTypename());
		assertTrue(a.isFinishing());
	}

	@Test
	public void changeRefusals() throws Exception {
		AppServer.answer("LeaveService", "leave", "{\"result\":\"1\"}");
		UpdateLeavesActivity a = Robolectric.buildActivity(UpdateLeavesActivity.class, new Intent().putExtra("LeavesDetail", leave())).setup().get();
		((TextView) a.findViewById(R.id.causeContent_tv)).setText("");
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请假事由不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("LeaveService", "leave"));
		((TextView) a.findViewById(R.id.causeContent_tv)).setText("看病");
		a.findViewById(R.id.baseright_title_tv).performClick();
		Hr.settle("LeaveService", "leave");
		// With a reason but a reply of result "1", the failure toast shows and the screen stays
		// open.
		assertEquals("假条修改失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/**
	 * Builds a leave detail reply for requester 30003 with auditor 10001; only the status varies.
	 */
	static String detail(String status) {
		return "{\"result\":\"0\",\"userId\":\"30003\",\"leaveId\":\"88\",\"username\":\"王强\",\"headId\":\"\",\"startDate\":\"2030-05-06 09:00:00\","
				+ "\"endDate\":\"2030-05-07 18:00:00\",\"num\":\"2\",\"remaindays\":\"3\",\"typeId\":\"7\",\"typename\":\"事假\",\"content\":\"家中有事\","
				+ "\"status\":\"" + status + "\",\"auditId\":\"10001\",\"auditName\":\"张伟\",\"comment\":\"\",\"typeColor\":\"1\",\"createTime\":\"2030-05-05 10:00:00\",\"pos\":\"\"}";
	}

	@Test
	public void approveOrRejectALeave() throws Exception {
		AppServer.answer("LeaveSearchService", "detail", detail("1"));
		LeavesApprovalActivity a = Robolectric.buildActivity(LeavesApprovalActivity.class, new Intent().putExtra("objectId", "88")).setup().get();
		Hr.settle("LeaveSearchService", "detail");
		assertEquals("王强", ((TextView) a.findViewById(R.id.userName)).getText().toString());
		// Status "1" shows the agree and disagree buttons.
		assertEquals(View.VISIBLE, a.findViewById(R.id.operate_ll).getVisibility());
		a.findViewById(R.id.disagree_tv).performClick();
		// Deciding with an empty comment is refused.
		assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.comment_tv)).setText("人手不够");
		a.findViewById(R.id.disagree_tv).performClick();
		Hr.settle("LeaveService", "approval");
		JSONObject sent = AppServer.sent("LeaveService", "approval");
		// Disagree sends status "2"; the later agree test expects "3".
		assertEquals("2", sent.getString("status"));
		assertEquals("88", sent.getString("leaveId"));
		assertEquals("人手不够", sent.getString("comment"));
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// Resets the server and opens a fresh screen so the failing decision is read in isolation.
		AppServer.reset();
		AppServer.answer("LeaveSearchService", "detail", detail("1"));
		AppServer.answer("LeaveService", "approval", "{\"result\":\"1\"}");
		a = Robolectric.buildActivity(LeavesApprovalActivity.class, new Intent().putExtra("objectId", "88")).setup().get();
		Hr.settle("LeaveSearchService", "detail");
		((TextView) a.findViewById(R.id.comment_tv)).setText("同意");
		a.findViewById(R.id.agree_tv).performClick();
		Hr.settle("LeaveService", "approval");
		assertEquals("3", AppServer.sent("LeaveService", "approval").getString("status"));
		assertEquals("审批失败", ShadowToast.getTextOfLatestToast());
		// A failed decision shows its toast and keeps the screen open for another try.
		assertFalse(a.isFinishing());
	}

	@Test
	public void leaveTypesAndANewType() throws Exception {
		AppServer.answer("LeaveSearchService", "leaveTypeList", "{\"result\":\"0\",\"leaveTypeListCount\":\"1\",\"leaveTypeList\":[{\"typeId\":\"7\","
				+ "\"name\":\"事假\",\"num\":\"5\",\"remaindays\":\"3\",\"typeColor\":\"1\",\"createTime\":\"2024-01-01 00:00:00\"}]}");
		LeavesStylesActivity a = Robolectric.buildActivity(LeavesStylesActivity.class).setup().get();
		Hr.settle("LeaveSearchService", "leaveTypeList");
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.leaves_style_list)).getRefreshableView();
		assertEquals("事假", ((TextView) Hr.row(lv, 0).findViewById(R.id.leavesTypeName_tv)).getText().toString());

		// The right title starts the create screen for a result.
		a.findViewById(R.id.baseright_title_tv).performClick();
		Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CreateLeavesStylesActivity.class.getName(), create.getComponent().getClassName());
		CreateLeavesStylesActivity c = Robolectric.buildActivity(CreateLeavesStylesActivity.class, create).setup().get();
		c.findViewById(R.id.baseright_title_tv).performClick();
		// The name is checked before the day count, so each empty field gets its own toast in that
		// order.
		assertEquals("类型名称不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) c.findViewById(R.id.name_tv)).setText("婚假");
		c.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("天数不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) c.findViewById(R.id.daysNumbers_tv)).setText("10");
		AppServer.answer("LeaveService", "addLeaveType", "{\"result\":\"0\",\"typeId\":\"12\"}");
		c.findViewById(R.id.baseright_title_tv).performClick();
		Hr.settle("LeaveService", "addLeaveType");
		JSONObject sent = AppServer.sent("LeaveService", "addLeaveType");
		assertEquals("婚假", sent.getString("name"));
		assertEquals("10", sent.getString("num"));
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		// Feeding the create result back puts 婚假 at row 0 without reloading the list.
		shadowOf(a).receiveResult(create, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("婚假", ((TextView) Hr.row(lv, 0).findViewById(R.id.leavesTypeName_tv)).getText().toString());

		// Tapping that row returns it as the chosen type, with typeId 12 from the create reply,
		// and finishes the list.
		Hr.row(lv, 0).findViewById(R.id.types_ll).performClick();
		LeavesTypes chosen = (LeavesTypes) shadowOf(a).getResultIntent().getSerializableExtra("LeavesTypes");
		assertEquals("12", chosen.getTypeId());
		assertTrue(a.isFinishing());
	}

	@Test
	public void colourSwatchesEachShowTheirOwnColour() {
		CreateLeavesStylesActivity c = Robolectric.buildActivity(CreateLeavesStylesActivity.class).setup().get();
		c.findViewById(R.id.icon_tv).performClick();
		LinearLayout row = (LinearLayout) shadowOf(c.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.color_ll);
		for (int i = 0; i < 2; i++) {
			assertEquals(c.getResources().getColor(CreateLeavesStylesActivity.colors[i]), ((GradientDrawable) row.getChildAt(i)
					.findViewById(R.id.bg_color_tv).getBackground()).getColor().getDefaultColor());
		}
	}

	@Test
	public void approversAreListedAndAdded() throws Exception {
		// One approver is listed; the user added later is 30003.
		AppServer.answer("LeaveSearchService", "auditList", "{\"result\":\"0\",\"auditListCount\":\"1\",\"auditList\":[{\"auditUserId\":\"20002\","
				+ "\"username\":\"李娜\",\"email\":\"\",\"mobilephone\":\"13800000002\",\"departmentName\":\"销售部\",\"pos\":\"经理\",\"createTime\":\"\"}]}");
		ApprovalorListActivity a = Robolectric.buildActivity(ApprovalorListActivity.class).setup().get();
		Hr.settle("LeaveSearchService", "auditList");
		ListView lv = (ListView) a.findViewById(R.id.approvalor_lv);
		View row = Hr.row(lv, 0);
		assertEquals("李娜", ((TextView) row.findViewById(R.id.approvalName_tv)).getText().toString());

		// The right title opens a menu, and its item 1 starts the contact picker.
		a.findViewById(R.id.baseright_title_tv).performClick();
		ListView menu = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		shadowOf(menu).performItemClick(1);
		ContactPeople cp = new ContactPeople();
		cp.setUserId("30003");
		cp.setUserName("王强");
		assertEquals(NewSelectContactActivity.class.getName(), Hr.answerNext(a, new Intent().putExtra("contactpeople", cp)).getComponent().getClassName());
		// A contact with neither a phone nor an email is refused with a toast, and no add request
		// is sent.
		assertEquals("未获取到该用户手机号或者邮箱内容，不能创建", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("LeaveService", "addAuditUser"));
		// The same object gets a mobile number, then the menu and picker are repeated, and that
		// number must be sent.
		cp.setMobilephone("13800000003");
		a.findViewById(R.id.baseright_title_tv).performClick();
		menu = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		shadowOf(menu).performItemClick(1);
		Hr.answerNext(a, new Intent().putExtra("contactpeople", cp));
		Hr.settle("LeaveService", "addAuditUser");
		assertEquals("13800000003", AppServer.sent("LeaveService", "addAuditUser").getString("mobilephone"));
		assertEquals("创建审批人成功", ShadowToast.getTextOfLatestToast());

		// Tapping an approver row returns it with result code 2 and finishes the list.
		row.findViewById(R.id.item_ll).performClick();
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("李娜", ((Approvalor) shadowOf(a).getResultIntent().getSerializableExtra("Approvalor")).getUsername());
		assertTrue(a.isFinishing());
	}
}
