/*
 * Robolectric tests that drive the leave screens against AppServer, which replays the JSON answers
 * registered per service and method. setUp signs in and registers the default-leader reply.
 * filled() then gives a CreateLeavesActivity whose leader request has finished, whose type came
 * back from LeavesStylesActivity, and whose dates, day count and cause are typed straight into the
 * views. The tests read back the posted JSON, the latest toast and the next started activity to
 * check submitting, refusals, the approval-tab reload and opening a leave from the list.
 */
package com.synerex.mobile.hr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.LeavesTypes;
import com.synerex.mobile.ui.CreateLeavesActivity;
import com.synerex.mobile.ui.LeavesDetailActivity;
import com.synerex.mobile.ui.LeavesStylesActivity;
import com.synerex.mobile.ui.MyLeaveActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Apply for a leave, list my leaves and open one. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		Hr.signIn();
		// The approver id in this reply, 20002, is what applyForLeave later expects as auditId in
		// the posted leave.
		AppServer.answer("GetDefaultLeaderSearchService", "getDefaultLeader", "{\"result\":\"0\",\"userId\":\"20002\",\"username\":\"李娜\",\"headId\":\"\"}");
	}

	private CreateLeavesActivity filled() throws Exception {
		// Only this builder passes the jumplist extra, and the successful submit in applyForLeave
		// is expected to start MyLeaveActivity.
		CreateLeavesActivity a = Robolectric.buildActivity(CreateLeavesActivity.class, new Intent().putExtra("jumplist", "jumplist")).setup().get();
		// The leader reply has to arrive before the approver label is read or the form is
		// submitted.
		Hr.settle("GetDefaultLeaderSearchService", "getDefaultLeader");
		a.findViewById(R.id.leaves_styles_ll).performClick();
		LeavesTypes t = new LeavesTypes();
		t.setTypeId("7");
		t.setName("事假");
		// The intent compared here must name LeavesStylesActivity, so the type-row click is what
		// started it; the result handed back carries a LeavesTypes with id 7. The dates, day count
		// and cause that follow are set on the TextViews directly, not through pickers.
		assertEquals(LeavesStylesActivity.class.getName(), Hr.answerNext(a, new Intent().putExtra("LeavesTypes", t)).getComponent().getClassName());
		((TextView) a.findViewById(R.id.start_date_tv)).setText("2024-05-06 09:00:59");
		((TextView) a.findViewById(R.id.end_date_tv)).setText("2024-05-07 18:00:59");
		((TextView) a.findViewById(R.id.leaves_days_tv)).setText("2");
		((TextView) a.findViewById(R.id.cause_content_tv)).setText("家中有事");
		return a;
	}

	@Test
	public void applyForLeave() throws Exception {
		// This is registered before filled() so the leave post made by the submit click gets the
		// success reply.
		AppServer.answer("LeaveService", "leave", "{\"result\":\"0\",\"leaveId\":\"88\"}");
		CreateLeavesActivity a = filled();
		assertEquals("李娜", ((TextView) a.findViewById(R.id.approvalor_tv)).getText().toString());
		// The right-hand title text acts as the submit button on this screen.
		a.findViewById(R.id.baseright_title_tv).performClick();
		Hr.settle("LeaveService", "leave");
		JSONObject sent = AppServer.sent("LeaveService", "leave");
		// Each field comes from a different source: typeId 7 from the returned type, auditId 20002
		// from the default leader, num 2 from the day-count field and content from the cause
		// field.
		assertEquals("7", sent.getString("typeId"));
		assertEquals("20002", sent.getString("auditId"));
		assertEquals("2", sent.getString("num"));
		assertEquals("家中有事", sent.getString("content"));
		// A successful reply both starts MyLeaveActivity and finishes the form.
		assertEquals(MyLeaveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusesMissingFieldsAndServerError() throws Exception {
		// This screen has no type chosen and no extra, so the type check fires first and its toast
		// is the first one expected.
		CreateLeavesActivity a = Robolectric.buildActivity(CreateLeavesActivity.class).setup().get();
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
		// a is replaced by a fully filled form, and only its cause is cleared next, so the
		// empty-cause refusal is the check that fires.
		a = filled();
		((TextView) a.findViewById(R.id.cause_content_tv)).setText("");
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请假事由不能为空", ShadowToast.getTextOfLatestToast());
		// A null here shows that neither refused click produced a leave post.
		assertNull(AppServer.sent("LeaveService", "leave"));
		// A result of 1 is answered as a failure: the upload-failed toast appears and the form
		// stays open.
		AppServer.answer("LeaveService", "leave", "{\"result\":\"1\"}");
		((TextView) a.findViewById(R.id.cause_content_tv)).setText("家中有事");
		a.findViewById(R.id.baseright_title_tv).performClick();
		Hr.settle("LeaveService", "leave");
		assertEquals("假条上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void newLeaveFromApprovalTabListsMyLeaves() throws Exception {
		MyLeaveActivity a = Robolectric.buildActivity(MyLeaveActivity.class).setup().get();
		a.findViewById(R.id.top_right).performClick();
		// The create screen is started for a result with request code 1, and the next call returns
		// an empty intent to MyLeaveActivity.
		a.startActivityForResult(new Intent(a, CreateLeavesActivity.class), 1);
		Hr.answerNext(a, new Intent());
		// The wait holds until three recorded request bodies mention leaveList, counting the loads
		// made while opening, tapping and returning.
		Hr.until(() -> AppServer.requests().stream().filter(r -> String.valueOf(r.get("body")).contains("\"leaveList\"")).count() == 3);
		assertEquals("1", AppServer.sent("LeaveSearchService", "leaveList").getString("type"));
	}

	@Test
	public void myLeavesOpenDetail() throws Exception {
		AppServer.answer("LeaveSearchService", "leaveList", "{\"result\":\"0\",\"leaveList\":[{\"userId\":\"10001\",\"leaveId\":\"88\",\"username\":\"张伟\",\"headId\":\"\",\"startDate\":\"2024-05-06 09:00:00\",\"endDate\":\"2024-05-07 18:00:00\",\"num\":\"2\",\"remaindays\":\"3\",\"typeId\":\"7\",\"typename\":\"事假\",\"content\":\"家中有事\",\"status\":\"1\",\"auditId\":\"20002\",\"auditName\":\"李娜\",\"comment\":\"\",\"typeColor\":\"#ff0000\",\"createTime\":\"2024-05-05 10:00:00\",\"pos\":\"\"}]}");
		MyLeaveActivity a = Robolectric.buildActivity(MyLeaveActivity.class).setup().get();
		Hr.settle("LeaveSearchService", "leaveList");
		assertEquals("1", AppServer.sent("LeaveSearchService", "leaveList").getString("type"));
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.leave_listview)).getRefreshableView();
		// The adapter count includes the pull-to-refresh header and footer rows, so they are
		// subtracted to get the one data row.
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		Hr.row(lv, 0).findViewById(R.id.leaves_item_ll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LeavesDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen receives the leave's leaveId, 88, under the objectId key.
		assertEquals("88", next.getStringExtra("objectId"));
	}
}
