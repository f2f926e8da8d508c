package com.synerex.mobile.doc;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.TestApp;
import com.synerex.mobile.entity.ContactPeople;

/** Test helper of the doc part: a signed-in user, the server stand-in and waiting for background work. */
class Doc extends TestApp {
	/**
	 * Signs in the test user with the given category and department "5".
	 */
	static AppContext signIn(String category) throws Exception {
		ContactPeople cp = me();
		cp.setCategory(category);
		cp.setDepartId("5");
		return signIn(cp);
	}
}
