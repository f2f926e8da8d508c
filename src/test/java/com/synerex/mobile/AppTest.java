package com.synerex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;

import org.junit.After;

/** Base of the app's Robolectric tests. */
public abstract class AppTest {
	/**
	 * After each test, lets the app's background work (threads, tasks, image loads) finish and reach its screen (at
	 * most 5 s), so that none of it is posted to the next test's screens while Robolectric sets that test up.
	 */
	@After
	public void quiet() throws Exception {
		// Waits up to 250 × 20 ms = 5 s. It stops early after two checks in a row find no
		// background work.
		for (int i = 0, calm = 0; i < 250 && calm < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			calm = busy() ? 0 : calm + 1;
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				String c = e.getClassName();
				// The test thread is skipped because its own stack holds com.synerex frames, the
				// test class itself.
				if (t.getKey() != Thread.currentThread() && (c.startsWith("com.synerex.") || c.startsWith("android.os.AsyncTask$") || c.endsWith("LoadAndDisplayImageTask"))) return true;
			}
		}
		return false;
	}
}
