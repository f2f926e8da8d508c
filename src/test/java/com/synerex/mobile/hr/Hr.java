package com.synerex.mobile.hr;

import com.synerex.mobile.TestApp;
import com.synerex.mobile.entity.ContactPeople;

/** Test helper of the hr part: a signed-in user and the server stand-in. */
class Hr extends TestApp {
	static void signIn() throws Exception {
		// The head id is cleared before signing in, so every hr test runs as a user with an empty
		// headId.
		ContactPeople cp = me();
		cp.setHeadId("");
		signIn(cp);
	}
}
