/*
 * Walks the sign-in report under a category "2" sign-in. The report screen lists the departments
 * of each setting returned by signManageList. A department row opens that setting's days, and a
 * day row opens its sign-in screen. The setting's objectId m1 is passed along each step and is
 * sent as objectId on the day-list request. A failing day-list reply only toasts.
 */
package com.synerex.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.ui.SignReportActivity;
import com.synerex.mobile.ui.SignReportDetailActivity;
import com.synerex.mobile.ui.SignWorkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The sign-in report by department, its days and one day. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Sign.signIn("2");
	}

	@Test
	public void reportListsDepartmentsThenDays() throws Exception {
		// One setting, m1, covering the single department 销售部; the row label comes from its
		// departmentList.
		AppServer.answer("SignInSearchService", "signManageList", "{'result':'0','objectList':[{'objectId':'m1','status':'1','latitude':'31.2',"
				+ "'longitude':'121.5','address':'上海','offset':'300','startDate':'09:00','endDate':'18:00','length':'8','week':'1,2,3,4,5',"
				+ "'departmentList':[{'departmentId':'d1','departmentName':'销售部'}],'viewUserList':[],'signDefinedList':[]}]}");
		SignReportActivity a = Robolectric.buildActivity(SignReportActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.sign_setting_dept_list);
		Sign.until(() -> lv.getAdapter().getCount() > 0);
		// populateItems lays out the rows, so getChildAt(0) exists for the name check.
		shadowOf(lv).populateItems();
		assertEquals("销售部", ((TextView) lv.getChildAt(0).findViewById(R.id.sign_dept_name)).getText().toString());
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SignReportDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("m1", next.getStringExtra("objectId"));

		// Set before the detail screen is built, since that screen asks for the days during setup.
		AppServer.answer("SignInSearchService", "signInRecordList",
				"{'result':'0','objectList':[{'createTime':'2024-05-06','week':'1'},{'createTime':'2024-05-07','week':'2'}]}");
		SignReportDetailActivity d = Robolectric.buildActivity(SignReportDetailActivity.class, next).setup().get();
		ListView days = (ListView) d.findViewById(R.id.lv_sign_report_detail);
		// Two dated records give two day rows.
		Sign.until(() -> days.getAdapter().getCount() == 2);
		assertEquals("m1", AppServer.sent("SignInSearchService", "signInRecordList").getString("objectId"));
		// Row 0 opens SignWorkActivity and passes the same setting id m1.
		shadowOf(days).performItemClick(0);
		Intent day = shadowOf(d).getNextStartedActivity();
		assertEquals(SignWorkActivity.class.getName(), day.getComponent().getClassName());
		assertEquals("m1", day.getStringExtra("objectId"));
	}

	@Test
	public void reportDaysFailure() throws Exception {
		// A result of "1" on the day list gives the generic server-data toast.
		AppServer.answer("SignInSearchService", "signInRecordList", "{'result':'1'}");
		Intent i = new Intent().putExtra("objectId", "m1");
		Robolectric.buildActivity(SignReportDetailActivity.class, i).setup();
		Sign.sent("SignInSearchService", "signInRecordList");
		assertEquals("服务器数据异常！", ShadowToast.getTextOfLatestToast());
	}
}
