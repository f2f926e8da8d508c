// Stand-in for the Umeng analytics SDK: records the screens resumed and paused; sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
	/**
	 * Umeng exposes no such list.
	 */
	public static final List<String> events = new CopyOnWriteArrayList<String>();

	public static void onResume(Context c) { events.add("resume " + c.getClass().getSimpleName()); }
	public static void onPause(Context c) { events.add("pause " + c.getClass().getSimpleName()); }
}
