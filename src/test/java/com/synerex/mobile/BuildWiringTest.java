/*
 * Checks in one Robolectric run that the emulated SDK level, the manifest's launcher activity, a
 * layout with a child id and a string resource all come through from the app's build output.
 */
package com.synerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build wiring: Robolectric reads the app's manifest and the resources aapt packed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildWiringTest extends AppTest {

	@Test
	public void manifestAndResourcesLoad() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(35, Build.VERSION.SDK_INT);
		// A launcher intent limited to the app's package resolves to the activity the manifest
		// marks as the entry point.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo start = app.getPackageManager().resolveActivity(main, 0);
		assertEquals("com.synerex.mobile.ui.AppStart", start.activityInfo.name);
		View base = LayoutInflater.from(app).inflate(R.layout.base_layout, null);
		assertNotNull(base.findViewById(R.id.title_maintitle));
		assertEquals("KB", app.getString(R.string.abbrev_kilobytes));
	}
}
