/*
 * Robolectric tests for exporting records to a mail address. open() builds LoadOutActivity with
 * leaveExport, which picks the list and its service, and type, which is passed through to the
 * post. Pressing the right-hand title checks the mail address and date order before posting. The
 * tests cover the going-out export, one run for each other list, and the refusals and failure
 * reply.
 */
package com.synerex.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.ui.LoadOutActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Records (going out, leaves, field work, locations) are exported to a mail address. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Sign.signIn("1");
	}

	private LoadOutActivity open(String export, String type) {
		// leaveExport chooses the service and method, and type is copied into the posted body.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoadOutActivity.class).putExtra("leaveExport", export).putExtra("type", type);
		return Robolectric.buildActivity(LoadOutActivity.class, i).setup().get();
	}

	@Test
	public void exportsGoingOutToTheMail() throws Exception {
		LoadOutActivity a = open("3", "2");
		// leaveExport 3 is the going-out list, which sets its own title and posts to
		// OutSearchService outExport.
		assertEquals("导出外出登记", ((TextView) a.findViewById(R.id.title_maintitle)).getText().toString());
		((EditText) a.findViewById(R.id.load_out_email_et)).setText("zw@corp.example");
		((TextView) a.findViewById(R.id.load_out_start_tv)).setText("2024-05-01");
		((TextView) a.findViewById(R.id.load_out_end_tv)).setText("2024-05-31");
		a.findViewById(R.id.baseright_title_tv).performClick();
		Sign.sent("OutSearchService", "outExport");
		JSONObject j = AppServer.sent("OutSearchService", "outExport");
		assertEquals("zw@corp.example", j.getString("email"));
		// The type comes from the extra given to open(), 2 here.
		assertEquals("2", j.getString("type"));
		assertEquals("2024-05-01", j.getString("startDate"));
		assertEquals("2024-05-31", j.getString("endDate"));
		assertEquals("导出成功，请查收邮件", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void eachListGoesToItsService() throws Exception {
		// Each row maps a leaveExport value to its service and method; value 3 is covered by the
		// going-out test.
		String[][] m = { { "1", "LeaveSearchService", "leaveExportMy" }, { "2", "LeaveSearchService", "leaveExportMyAudit" },
				{ "4", "LegworkSearchService", "legworkExport" }, { "5", "LocationSearchService", "locationExport" } };
		for (String[] x : m) {
			LoadOutActivity a = open(x[0], "1");
			((EditText) a.findViewById(R.id.load_out_email_et)).setText("zw@corp.example");
			a.findViewById(R.id.baseright_title_tv).performClick();
			Sign.sent(x[1], x[2]);
			// Each export sends the signed-in user's id; the row's leaveExport value is the
			// failure message, so a failing run names its row.
			assertEquals(x[0], ME, AppServer.sent(x[1], x[2]).getString("id"));
		}
	}

	/**
	 * The constant is static, so it is already set when the test above uses it.
	 */
	private static final String ME = Sign.ME;

	@Test
	public void refusesBadInputAndReportsFailure() throws Exception {
		LoadOutActivity a = open("3", "1");
		// An empty mail address is refused first.
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.load_out_email_et)).setText("zw@corp.example");
		((TextView) a.findViewById(R.id.load_out_start_tv)).setText("2024-06-01");
		((TextView) a.findViewById(R.id.load_out_end_tv)).setText("2024-05-01");
		a.findViewById(R.id.baseright_title_tv).performClick();
		// A start date later than the end date is refused, and no export is sent.
		assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("OutSearchService", "outExport"));
		// The reply uses single quotes, which org.json parses leniently; result 1 is a failure.
		AppServer.answer("OutSearchService", "outExport", "{'result':'1'}");
		((TextView) a.findViewById(R.id.load_out_start_tv)).setText("2024-04-01");
		// The start is now earlier than the end, so the checks pass and the failing reply is what
		// the test sees: a failure toast, and the screen stays open.
		a.findViewById(R.id.baseright_title_tv).performClick();
		Sign.sent("OutSearchService", "outExport");
		assertEquals("导出失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
