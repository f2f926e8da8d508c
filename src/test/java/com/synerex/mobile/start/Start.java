package com.synerex.mobile.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.TestApp;
import com.synerex.mobile.entity.ContactPeople;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper of the start part: the server stand-in, a signed-in user, the next screen started. */
class Start extends TestApp {
	/**
	 * Region "310000" matches the company the tests' join answers return; status and endTime go to
	 * the user unchanged.
	 */
	static ContactPeople signIn(String status, String endTime) {
		ContactPeople cp = me();
		cp.setHeadId("1");
		cp.setRegionId("310000");
		cp.setValidationStatus(status);
		cp.setEndTime(endTime);
		login(cp);
		return cp;
	}

	/** The next screen started, waiting up to ms for threads and timers. */
	static Intent next(long ms) throws Exception {
		// Polls every 50 ms until ms has passed; the sleep lets background threads run and the
		// idle delivers what they posted.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null)
				return i;
		}
		return null;
	}

	static String cls(Intent i) {
		// Keeps the last dotted part, e.g. ".ui.LoginActivity" gives "LoginActivity"; null when
		// there is no intent or no component.
		return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static void idle(long ms) throws Exception {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Whether a toast, an alert or a ConfirmDialog shows this text within 5 s. */
	static boolean shows(String text) throws Exception {
		// 100 × 50 ms = 5 s.
		for (int i = 0; i < 100; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			// A ConfirmDialog shows its text in confirm_content.
			TextView c = d == null ? null : (TextView) d.findViewById(R.id.confirm_content);
			android.app.AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			// Only the latest toast, dialog and alert are checked, so a later message hides an
			// earlier one.
			if (text.equals(ShadowToast.getTextOfLatestToast()) || c != null && text.equals(c.getText().toString())
					|| a != null && text.equals(String.valueOf(shadowOf(a).getMessage())))
				return true;
			idle(50);
		}
		return false;
	}
}
