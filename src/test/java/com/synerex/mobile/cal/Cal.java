package com.synerex.mobile.cal;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.TestApp;
import com.synerex.mobile.entity.ContactPeople;

/** Test helper of the cal part: a signed-in user, the server stand-in and waiting for background work. */
class Cal extends TestApp {
	static AppContext signIn() throws Exception {
		ContactPeople cp = me();
		// Region 3 is the id MeetingRoomsTest expects in the room list request.
		cp.setRegionId("3");
		return signIn(cp);
	}
}
