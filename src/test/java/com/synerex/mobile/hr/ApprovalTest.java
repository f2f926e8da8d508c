/*
 * Tests the approval-flow screens under Robolectric with canned replies. ShenpiActivity lists flow
 * requests and offers a template popup from its right title. A chosen template opens
 * ModuledefineActivity, whose form is filled and confirmed through fillAndSubmit. That helper
 * types into the first field, clicks submit and presses the dialog's positive button. A rejected
 * request is opened in FlowdetailActivity, edited in UpdateModuledefineActivity and sent again to
 * the same flowTemplateRes method. The default leader reply supplies the approver id 20002 that
 * every submitted request carries.
 */
package com.synerex.mobile.hr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.ui.FlowdetailActivity;
import com.synerex.mobile.ui.ModuledefineActivity;
import com.synerex.mobile.ui.ShenpiActivity;
import com.synerex.mobile.ui.UpdateModuledefineActivity;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The approvals list opens a flow's detail; a request from a template; a rejected request edited and sent again. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest extends AppTest {

	/**
	 * Every test starts signed in.
	 */
	@Before
	public void setUp() throws Exception {
		Hr.signIn();
	}

	@Test
	public void listOpensFlowDetail() throws Exception {
		AppServer.answer("flowTemplateResComSearchService", "flowTemplateResList", "{\"result\":\"0\",\"flowTemplateResList\":[{\"flowTemplateResId\":\"41\",\"createId\":\"10001\",\"createName\":\"张伟\",\"headId\":\"\",\"createTime\":\"2024-05-05 10:00:00\",\"status\":\"0\",\"flowTemplateName\":\"报销\"}]}");
		ShenpiActivity a = Robolectric.buildActivity(ShenpiActivity.class).setup().get();
		Hr.settle("flowTemplateResComSearchService", "flowTemplateResList");
		// The list request asks for type "1".
		assertEquals("1", AppServer.sent("flowTemplateResComSearchService", "flowTemplateResList").getString("type"));
		// The rows sit in the inner ListView of the pull-to-refresh wrapper.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.shenpi_listview)).getRefreshableView();
		View row = Hr.row(lv, 0);
		assertEquals("报销", ((TextView) row.findViewById(R.id.flow_name_tv)).getText().toString());
		// Status "0" is shown as the in-approval label.
		assertEquals("审批中", ((TextView) row.findViewById(R.id.flow_state_tv)).getText().toString());
		// The click goes to the row's inner layout, not to the list item. It opens the flow detail
		// with flowTemplateResId 41.
		row.findViewById(R.id.flow_item_ll).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FlowdetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("41", next.getStringExtra("flowTemplateResId"));
	}

	@Test
	public void emptyOrRefusedListShowsBlank() throws Exception {
		// A result of "1" with an empty list ends with the blank placeholder visible.
		AppServer.answer("flowTemplateResComSearchService", "flowTemplateResList", "{\"result\":\"1\",\"flowTemplateResList\":[]}");
		ShenpiActivity a = Robolectric.buildActivity(ShenpiActivity.class).setup().get();
		Hr.settle("flowTemplateResComSearchService", "flowTemplateResList");
		assertEquals(View.VISIBLE, a.findViewById(R.id.blank_prom_icon_rl).getVisibility());
	}

	/**
	 * A default leader reply shared by two tests; its userId 20002 becomes userIds in submitted
	 * requests.
	 */
	static final String LEADER = "{\"result\":\"0\",\"userId\":\"20002\",\"username\":\"李娜\",\"headId\":\"\"}";

	/** Types into the first field of a template form and confirms the submit dialog. */
	static void fillAndSubmit(Activity a, String text) {
		// A null text leaves field 0 as it is, while an empty string clears it. The cast of the
		// latest dialog assumes submit opens an AlertDialog before anything is sent.
		ListView form = (ListView) a.findViewById(R.id.module_define_list);
		if (text != null) ((EditText) Hr.row(form, 0).findViewById(R.id.module_name_text_et)).setText(text);
		a.findViewById(R.id.baseright_title_tv).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void requestFromATemplate() throws Exception {
		// Both list replies are queued because the list screen loads templates and requests when
		// it opens.
		AppServer.answer("flowTemplateComSearchService", "flowTemplateList", "{\"result\":\"0\",\"flowTemplateList\":[{\"flowTemplateId\":\"5\",\"name\":\"报销\"}]}");
		AppServer.answer("flowTemplateResComSearchService", "flowTemplateResList", "{\"result\":\"0\",\"flowTemplateResList\":[]}");
		ShenpiActivity list = Robolectric.buildActivity(ShenpiActivity.class).setup().get();
		Hr.settle("flowTemplateComSearchService", "flowTemplateList");
		// The right title opens a popup of templates. Picking item 0 starts the form for a result,
		// with template id 5.
		list.findViewById(R.id.baseright_title).performClick();
		ListView templates = (ListView) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_popup_list);
		shadowOf(templates).performItemClick(0);
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ModuledefineActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("id"));

		AppServer.answer("GetDefaultLeaderSearchService", "getDefaultLeader", LEADER);
		AppServer.answer("flowTemplateComSearchService", "flowTemplateDetail", "{\"result\":\"0\",\"flowElementList\":[{\"flowElementId\":\"e1\",\"name\":\"金额\",\"type\":\"1\"}]}");
		AppServer.answer("flowTemplateResService", "flowTemplateRes", "{\"result\":\"0\",\"flowTemplateResId\":\"42\"}");
		// The form is built from the same intent, so the template's id and name carry over; the
		// title check relies on the name.
		ModuledefineActivity m = Robolectric.buildActivity(ModuledefineActivity.class, next).setup().get();
		Hr.settle("flowTemplateComSearchService", "flowTemplateDetail");
		Hr.settle("GetDefaultLeaderSearchService", "getDefaultLeader");
		assertEquals("报销", ((TextView) m.findViewById(R.id.title_maintitle)).getText().toString());
		fillAndSubmit(m, "300元");
		Hr.settle("flowTemplateResService", "flowTemplateRes");
		JSONObject sent = AppServer.sent("flowTemplateResService", "flowTemplateRes");
		assertEquals("5", sent.getString("flowTemplateId"));
		assertEquals("20002", sent.getString("userIds"));
		// The typed text becomes the content of the first flow element.
		assertEquals("300元", sent.getJSONArray("flowElementResList").getJSONObject(0).getString("content"));
		assertEquals("流程提交成功！", ShadowToast.getTextOfLatestToast());
		// Passing the form's result back adds the new request at row 0, even though the list reply
		// was empty.
		shadowOf(list).receiveResult(next, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.shenpi_listview)).getRefreshableView();
		assertEquals("报销", ((TextView) Hr.row(lv, 0).findViewById(R.id.flow_name_tv)).getText().toString());
	}

	@Test
	public void rejectedRequestIsEditedAndSentAgain() throws Exception {
		// The detail holds one approver with status "2" and a comment, and the creator is 10001.
		AppServer.answer("flowTemplateResComSearchService", "flowTemplateResDetail", "{\"result\":\"0\",\"flowTemplateId\":\"5\",\"createId\":\"10001\","
				+ "\"createName\":\"张伟\",\"createTime\":\"2024-05-05 10:00:00\",\"flowTemplateName\":\"报销\",\"num\":\"1\",\"fileList\":[],"
				+ "\"flowElementList\":[{\"flowElementId\":\"e1\",\"content\":\"300元\",\"name\":\"金额\",\"type\":\"1\"}],"
				+ "\"flowElementResUserList\":[{\"username\":\"李娜\",\"userId\":\"20002\",\"status\":\"2\",\"headId\":\"\",\"content\":\"金额不对\"}]}");
		// With type "1" this detail shows an edit button on the right title.
		FlowdetailActivity f = Robolectric.buildActivity(FlowdetailActivity.class, new Intent().putExtra("flowTemplateResId", "41").putExtra("type", "1")).setup().get();
		Hr.settle("flowTemplateResComSearchService", "flowTemplateResDetail");
		TextView edit = (TextView) f.findViewById(R.id.baseright_title_tv);
		assertEquals("编辑", edit.getText().toString());
		edit.performClick();
		Intent next = shadowOf(f).getNextStartedActivity();
		assertEquals(UpdateModuledefineActivity.class.getName(), next.getComponent().getClassName());
		// Editing opens the update form and finishes the detail screen.
		assertTrue(f.isFinishing());

		AppServer.answer("flowTemplateResService", "flowTemplateRes", "{\"result\":\"0\",\"flowTemplateResId\":\"43\"}");
		// The update form gets only the forwarded intent. The sent request still carries template
		// 5 and approver 20002, so the form reads them from that intent.
		UpdateModuledefineActivity u = Robolectric.buildActivity(UpdateModuledefineActivity.class, next).setup().get();
		// Replaces the old amount of 300元 with 280元 in the first field.
		fillAndSubmit(u, "280元");
		Hr.settle("flowTemplateResService", "flowTemplateRes");
		JSONObject sent = AppServer.sent("flowTemplateResService", "flowTemplateRes");
		assertEquals("5", sent.getString("flowTemplateId"));
		assertEquals("20002", sent.getString("userIds"));
		assertEquals("280元", sent.getJSONArray("flowElementResList").getJSONObject(0).getString("content"));
		assertEquals("流程提交成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(u.isFinishing());
	}

	@Test
	public void emptyTemplateFieldIsRefused() throws Exception {
		AppServer.answer("GetDefaultLeaderSearchService", "getDefaultLeader", LEADER);
		AppServer.answer("flowTemplateComSearchService", "flowTemplateDetail", "{\"result\":\"0\",\"flowElementList\":[{\"flowElementId\":\"e1\",\"name\":\"金额\",\"type\":\"1\"}]}");
		// The form is built straight from id and name extras, without passing through the list.
		ModuledefineActivity m = Robolectric.buildActivity(ModuledefineActivity.class, new Intent().putExtra("id", "5").putExtra("name", "报销")).setup().get();
		Hr.settle("GetDefaultLeaderSearchService", "getDefaultLeader");
		// A null text leaves the field empty, so submit is refused with a toast, nothing is sent
		// and the form stays open.
		fillAndSubmit(m, null);
		Hr.settle("flowTemplateResService", "flowTemplateRes");
		assertEquals("选项内容不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("flowTemplateResService", "flowTemplateRes"));
		assertFalse(m.isFinishing());
		((EditText) Hr.row((ListView) m.findViewById(R.id.module_define_list), 0).findViewById(R.id.module_name_text_et)).setText("300元");
		fillAndSubmit(m, "");
		Hr.settle("flowTemplateResService", "flowTemplateRes");
		assertNull(AppServer.sent("flowTemplateResService", "flowTemplateRes"));
		// Once the field is valid, a reply with result "1" shows the failure toast instead.
		AppServer.answer("flowTemplateResService", "flowTemplateRes", "{\"result\":\"1\"}");
		fillAndSubmit(m, "300元");
		Hr.settle("flowTemplateResService", "flowTemplateRes");
		assertEquals("流程提交失败!", ShadowToast.getTextOfLatestToast());

		// With no templates configured, the right title shows a toast rather than opening the
		// popup.
		AppServer.answer("flowTemplateComSearchService", "flowTemplateList", "{\"result\":\"0\",\"flowTemplateList\":[]}");
		ShenpiActivity list = Robolectric.buildActivity(ShenpiActivity.class).setup().get();
		Hr.settle("flowTemplateComSearchService", "flowTemplateList");
		list.findViewById(R.id.baseright_title).performClick();
		assertEquals("没有配置审批模板,请联系公司管理员", ShadowToast.getTextOfLatestToast());
	}
}
