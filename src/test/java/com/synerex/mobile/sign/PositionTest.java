/*
 * Checks location sharing: the list of users whose location the signed-in user may view, and
 * PositionService uploading the current place. Both tests sign in with category "1" first. The
 * upload test reports a place and starts the service with a main-looper Handler. It waits for a
 * message before reading the request that was sent.
 */
package com.synerex.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.R;
import com.synerex.mobile.service.PositionService;
import com.synerex.mobile.ui.LookpositionActivity;
import com.synerex.mobile.ui.PositionHistoryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Uploading my location, whose location I see, its history. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		Sign.signIn("1");
	}

	@Test
	public void listsWhoseLocationISee() throws Exception {
		// One viewable user in the reply gives exactly one row.
		AppServer.answer("LocationSearchService", "viewShareUserList",
				"{'result':'0','objectList':[{'headId':'1','userId':'20002','username':'李娜','pos':'经理','status':'1'}]}");
		LookpositionActivity a = Robolectric.buildActivity(LookpositionActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lookpeople_lv);
		Sign.until(() -> lv.getAdapter().getCount() > 0);
		assertEquals(1, lv.getAdapter().getCount());
		a.findViewById(R.id.baseright_title_tv).performClick();
		assertEquals(PositionHistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void uploadsMyLocation() throws Exception {
		Sign.place(31.2, 121.5, "上海市浦东新区");
		// A one-slot array lets the anonymous Handler store the message code; 0 means no message
		// yet, and the test waits on that.
		int[] what = { 0 };
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message m) {
				what[0] = m.what;
			}
		};
		// The third argument, "o1", comes back as the request's objectId.
		new PositionService(RuntimeEnvironment.getApplication(), h, "o1").startService();
		Sign.until(() -> what[0] != 0);
		// The uploaded address and latitude are the ones Sign.place reported, sent as strings.
		JSONObject j = AppServer.sent("LocationService", "location");
		assertEquals("o1", j.getString("objectId"));
		assertEquals("上海市浦东新区", j.getString("address"));
		assertEquals("31.2", j.getString("latitude"));
		// The message the handler kept has what equal to 2.
		assertEquals(2, what[0]);
	}
}
