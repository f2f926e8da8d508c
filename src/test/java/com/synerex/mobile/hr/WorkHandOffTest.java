/*
 * Robolectric tests for handing one's work over to a colleague. Each test opens
 * WorkHandOffActivity after a failing default-leader reply has come back. One test picks a
 * colleague returned from NewSelectContactActivity and checks the HandoverService post and success
 * toast. The other submits with no colleague chosen and checks that nothing is sent.
 */
package com.synerex.mobile.hr;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.NewSelectContactActivity;
import com.synerex.mobile.ui.WorkHandOffActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** Hand one's work over to a chosen colleague. */
@RunWith(RobolectricTestRunner.class)
public class WorkHandOffTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		Hr.signIn();
		// The leader lookup is answered with result 1, and open() still waits for that reply
		// before the test uses the screen.
		AppServer.answer("GetDefaultLeaderSearchService", "getDefaultLeader", "{\"result\":\"1\"}");
	}

	private WorkHandOffActivity open() throws Exception {
		WorkHandOffActivity a = Robolectric.buildActivity(WorkHandOffActivity.class).setup().get();
		Hr.settle("GetDefaultLeaderSearchService", "getDefaultLeader");
		return a;
	}

	@Test
	public void handOverToColleague() throws Exception {
		WorkHandOffActivity a = open();
		// The hand-over row starts NewSelectContactActivity, and the ContactPeople returned under
		// contactpeople fills the name label.
		a.findViewById(R.id.work_receive_jiaojie_ll).performClick();
		ContactPeople cp = new ContactPeople();
		cp.setUserId("30003");
		cp.setUserName("王强");
		assertEquals(NewSelectContactActivity.class.getName(), Hr.answerNext(a, new Intent().putExtra("contactpeople", cp)).getComponent().getClassName());
		assertEquals("王强", ((TextView) a.findViewById(R.id.handover_name_tv)).getText().toString());
		a.findViewById(R.id.baseright_title).performClick();
		Hr.settle("HandoverService", "edit");
		// The post carries the chosen contact's userId, 30003.
		assertEquals("30003", AppServer.sent("HandoverService", "edit").getString("userId"));
		assertEquals("转交任务成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesWithoutColleague() throws Exception {
		WorkHandOffActivity a = open();
		// On this screen the submit view is baseright_title, not the _tv variant used elsewhere.
		a.findViewById(R.id.baseright_title).performClick();
		assertEquals("请选择交接对象", ShadowToast.getTextOfLatestToast());
		assertNull(AppServer.sent("HandoverService", "edit"));
	}
}
