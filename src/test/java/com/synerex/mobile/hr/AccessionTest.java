/*
 * Tests the HR employment screens under Robolectric. The probation report form, the dismission
 * form, the list and the detail screen are each driven with canned replies, and the tests check
 * what each one sends to EmploymentService. The setup queues a default leader whose userId 20002
 * becomes the auditId of new reports. One test traces a new report into the list and then into its
 * detail. Other tests cover the form's refusals, a leader passing or rejecting through the detail
 * screen, and a refused list load. Who may audit is decided by the detail's auditId, which the
 * dismission test switches between 20002 and Hr.ME.
 */
package com.synerex.mobile.hr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.AccessionSummary;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.AccessionActivity;
import com.synerex.mobile.ui.AccessionDetailActivity;
import com.synerex.mobile.ui.NewaccessionsummaryActivity;
import com.synerex.mobile.ui.NewdismissionsummaryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** A probation report is sent, listed under joining and leaving, and audited; a dismission is sent, seen by HR and rejected by the leader. */
@RunWith(RobolectricTestRunner.class)
public class AccessionTest extends AppTest {

	/**
	 * The report form requests the default leader when it opens. That is why its reply is queued
	 * for every test.
	 */
	@Before
	public void setUp() throws Exception {
		Hr.signIn();
		// The leader's userId 20002 is what later appears as auditId in sent reports.
		AppServer.answer("GetDefaultLeaderSearchService", "getDefaultLeader", "{\"result\":\"0\",\"userId\":\"20002\",\"username\":\"李娜\",\"headId\":\"\"}");
	}

	/**
	 * Builds the probation form with the jumplist extra and waits for the leader reply. It fills
	 * only the content, so each test must pick the copy-to person itself.
	 */
	private NewaccessionsummaryActivity report() throws Exception {
		NewaccessionsummaryActivity a = Robolectric.buildActivity(NewaccessionsummaryActivity.class, new Intent().putExtra("jumplist", "jumplist")).setup().get();
		Hr.settle("GetDefaultLeaderSearchService", "getDefaultLeader");
		((EditText) a.findViewById(R.id.content_et)).setText("试用期工作总结");
		return a;
	}

	@Test
	public void sendProbationReportAndOpenIt() throws Exception {
		AppServer.answer("EmploymentService", "probation", "{\"result\":\"0\",\"objectId\":\"66\"}");
		NewaccessionsummaryActivity a = report();
		// The copy-to row opens a contact picker. Hr.answerNext feeds the chosen contact back as
		// that picker's result.
		a.findViewById(R.id.chaosong_accession_ll).performClick();
		ContactPeople hr = new ContactPeople();
		hr.setUserId("30003");
		hr.setUserName("王强");
		Hr.answerNext(a, new Intent().putExtra("contactpeople", hr));
		// The right title text submits the form.
		a.findViewById(R.id.baseright_title_tv).performClick();
		Hr.settle("EmploymentService", "probation");
		JSONObject sent = AppServer.sent("EmploymentService", "probation");
		assertEquals("20002", sent.getString("auditId"));
		assertEquals("30003", sent.getString("hrId"));
		// Type "1" marks a probation report; the dismission test expects "2" from the same service
		// method.
		assertEquals("1", sent.getString("type"));
		// After a successful send the form opens AccessionActivity, carrying the new summary built
		// from objectId 66.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AccessionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("66", ((AccessionSummary) next.getSerializableExtra("accessionSummary")).getSummaryId());

		AppServer.answer("EmploymentSearchService", "myList", "{\"result\":\"0\",\"employmentList\":[{\"objectId\":\"66\",\"title\":\"试用期报告\",\"status\":\"2\",\"type\":\"1\",\"createTime\":\"2024-05-05 10:00:00\",\"userId\":\"10001\",\"username\":\"张伟\"}]}");
		// The list is built from the very intent the form started, so it receives the same extras.
		AccessionActivity list = Robolectric.buildActivity(AccessionActivity.class, next).setup().get();
		Hr.settle("EmploymentSearchService", "myList");
		ListView lv = (ListView) list.findViewById(R.id.accession_lv);
		assertEquals(1, lv.getAdapter().getCount());
		// Status "2" in the list reply is shown as the passed label.
		assertEquals("已通过", ((TextView) Hr.row(lv, 0).findViewById(R.id.accession_state_tv)).getText().toString());
		// Tapping the row opens the detail screen with objectId 66 passed as accessionId.
		shadowOf(lv).performItemClick(0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(AccessionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("66", detail.getStringExtra("accessionId"));
	}

	@Test
	public void refusesMissingContentOrCopyTo() throws Exception {
		NewaccessionsummaryActivity a = report();
		// With content filled but no copy-to person, the copy-to toast shows.
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请选择抄送人", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.content_et)).setText("");
		a.findViewById(R.id.baseright_title_tv).performClick();
		// With both fields now missing, the content toast wins, so the content check runs before
		// the copy-to check.
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		// Neither refused click may reach the server.
		assertNull(AppServer.sent("EmploymentService", "probation"));
	}

	@Test
	public void leaderPassesReport() throws Exception {
		// A detail with status "1" and auditId 10001 makes the leader's audit bar visible, as the
		// next assertion checks.
		AppServer.answer("EmploymentSearchService", "probationDetail", "{\"result\":\"0\",\"content\":\"总结\",\"auditName\":\"张伟\",\"hrName\":\"王强\",\"comment\":\"\",\"createTime\":\"2024-05-05 10:00:00\",\"title\":\"试用期报告\",\"status\":\"1\",\"type\":\"1\",\"auditId\":\"10001\",\"receiverName\":\"\",\"fileList\":[]}");
		AccessionDetailActivity a = Robolectric.buildActivity(AccessionDetailActivity.class, new Intent().putExtra("accessionId", "66")).setup().get();
		Hr.settle("EmploymentSearchService", "probationDetail");
		assertEquals(View.VISIBLE, a.findViewById(R.id.chief_accession_state_ll).getVisibility());
		// Passing with an empty comment is refused with the comment-required toast.
		a.findViewById(R.id.chief_accession_pass_ll).performClick();
		assertEquals("请填写审批意见", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.accession_comment_et)).setText("同意转正");
		a.findViewById(R.id.chief_accession_pass_ll).performClick();
		// Passing sends status "2" for objectId 66, shows the approval toast and finishes the
		// screen.
		Hr.settle("EmploymentService", "status");
		JSONObject sent = AppServer.sent("EmploymentService", "status");
		assertEquals("2", sent.getString("status"));
		assertEquals("66", sent.getString("objectId"));
		assertEquals("申请通过", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void listRefusedByServer() throws Exception {
		AppServer.answer("EmploymentSearchService", "myList", "{\"result\":\"1\"}");
		// The list is built without an intent and still loads.
		AccessionActivity a = Robolectric.buildActivity(AccessionActivity.class).setup().get();
		Hr.settle("EmploymentSearchService", "myList");
		// A result of "1" shows the load-failure toast and reveals the blank placeholder.
		assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.blank_prom_icon_rl).getVisibility());
	}

	/**
	 * Builds a picker answer with only an id and a name set.
	 */
	static ContactPeople person(String id, String name) {
		ContactPeople cp = new ContactPeople();
		cp.setUserId(id);
		cp.setUserName(name);
		return cp;
	}

	@Test
	public void dismissionIsSentThenAudited() throws Exception {
		// A dismission uses the same probation method, and its reply gives the new objectId 67.
		AppServer.answer("EmploymentService", "probation", "{\"result\":\"0\",\"objectId\":\"67\"}");
		NewdismissionsummaryActivity a = Robolectric.buildActivity(NewdismissionsummaryActivity.class).setup().get();
		((EditText) a.findViewById(R.id.content_et)).setText("个人原因离职");
		// The approver, handover and copy-to rows each open a picker, and each is answered in
		// turn.
		a.findViewById(R.id.approvalName_ll).performClick();
		Hr.answerNext(a, new Intent().putExtra("contactpeople", person("20002", "李娜")));
		a.findViewById(R.id.jiaojie_accession_ll).performClick();
		Hr.answerNext(a, new Intent().putExtra("contactpeople", person("40004", "赵六")));
		a.findViewById(R.id.chaosong_accession_ll).performClick();
		// Picking the signed-in user Hr.ME as copy-to is refused with a toast and leaves copy-to
		// unset. The submit right after proves this by showing the copy-to toast.
		Hr.answerNext(a, new Intent().putExtra("contactpeople", person(Hr.ME, "张伟")));
		assertEquals("不能选择自己作为抄送人", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请选择抄送人", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.chaosong_accession_ll).performClick();
		Hr.answerNext(a, new Intent().putExtra("contactpeople", person("30003", "王强")));
		// A valid pick shows the chosen name on the form.
		assertEquals("王强", ((TextView) a.findViewById(R.id.chaosong_Name_tv)).getText().toString());
		a.findViewById(R.id.baseright_title_tv).performClick();
		Hr.settle("EmploymentService", "probation");
		JSONObject sent = AppServer.sent("EmploymentService", "probation");
		// Type "2" marks a dismission, and the handover person is sent as receiverId.
		assertEquals("2", sent.getString("type"));
		assertEquals("20002", sent.getString("auditId"));
		assertEquals("30003", sent.getString("hrId"));
		assertEquals("40004", sent.getString("receiverId"));
		assertEquals("个人原因离职", sent.getString("content"));
		assertEquals("离职申请提交成功", ShadowToast.getTextOfLatestToast());
		// On success the form returns summary 67 in its result intent.
		assertEquals("67", ((AccessionSummary) shadowOf(a).getResultIntent().getSerializableExtra("accessionSummary")).getSummaryId());

		// %s is filled with the auditId, so one detail reply serves both the HR view and the
		// leader view.
		String detail = "{\"result\":\"0\",\"content\":\"个人原因离职\",\"auditName\":\"李娜\",\"hrName\":\"王强\",\"comment\":\"\","
				+ "\"createTime\":\"2024-05-05 10:00:00\",\"title\":\"离职申请\",\"status\":\"1\",\"type\":\"2\",\"auditId\":\"%s\",\"receiverName\":\"赵六\",\"fileList\":[]}";
		AppServer.answer("EmploymentSearchService", "probationDetail", String.format(detail, "20002"));
		AccessionDetailActivity hr = Robolectric.buildActivity(AccessionDetailActivity.class, new Intent().putExtra("accessionId", "67")).setup().get();
		Hr.settle("EmploymentSearchService", "probationDetail");
		// With auditId 20002, the HR viewer sees the handover person but not the audit bar.
		assertEquals("赵六", ((TextView) hr.findViewById(R.id.jiaojie_Name_tv)).getText().toString());
		assertEquals(View.VISIBLE, hr.findViewById(R.id.jiaojie_accession_ll).getVisibility());
		assertEquals(View.GONE, hr.findViewById(R.id.chief_accession_state_ll).getVisibility());

		// Resets the server before the second screen opens, so the requests read below belong to
		// that screen.
		AppServer.reset();
		// With auditId Hr.ME the signed-in user is the auditor and may act.
		AppServer.answer("EmploymentSearchService", "probationDetail", String.format(detail, Hr.ME));
		AccessionDetailActivity leader = Robolectric.buildActivity(AccessionDetailActivity.class, new Intent().putExtra("accessionId", "67")).setup().get();
		Hr.settle("EmploymentSearchService", "probationDetail");
		((EditText) leader.findViewById(R.id.accession_comment_et)).setText("交接未完成");
		// Rejecting sends status "3", shows the reject toast and finishes the screen.
		leader.findViewById(R.id.chief_accession_notpass_ll).performClick();
		Hr.settle("EmploymentService", "status");
		assertEquals("3", AppServer.sent("EmploymentService", "status").getString("status"));
		assertEquals("申请驳回", ShadowToast.getTextOfLatestToast());
		assertTrue(leader.isFinishing());
	}
}
