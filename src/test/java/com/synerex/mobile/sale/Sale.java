package com.synerex.mobile.sale;

import android.widget.ListView;

import com.synerex.mobile.TestApp;
import com.synerex.mobile.entity.ContactPeople;

/** Test helper of the sale part: a signed-in user, the server stand-in, waiting for posts. */
class Sale extends TestApp {
	/**
	 * Signs in the test user with region r1, which the chance list sends as regionId.
	 */
	static void signIn() throws Exception {
		ContactPeople cp = me();
		cp.setRegionId("r1");
		signIn(cp);
	}

	/** Clicks row i of a list (a pull-to-refresh list counts its header as row 0). */
	static void click(ListView lv, int i) {
		lv.performItemClick(null, i, i);
	}
}
