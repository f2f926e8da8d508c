/*
 * Draws ChatView on a 480 by 300 bitmap in Robolectric's legacy graphics mode, where
 * ShadowLegacyCanvas records each text draw, so the axis labels can be read back in draw order.
 * setStyle is given 0.5f, the value below one, and the test checks that the labels drawn are still
 * 25 and 100.
 */
package com.synerex.mobile.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.entity.SaleObjectBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChatViewTest extends AppTest {

	@Test
	public void targetBelowOneKeepsTheDefaultScale() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChatView chart = new ChatView(activity);
		chart.setStyle(ChatView.CHATVIEW_STYLE_YEARS, 1, null, "万元", 0.5f, new ArrayList<SaleObjectBean>());
		// Exact measure and layout give the view a real size before draw; without a size it would
		// have no area to place its labels in.
		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 480, 300);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		// Text events are kept in draw order, so index 1 is the second label drawn and index 4 the
		// fifth.
		assertEquals("25", drawn.getDrawnTextEvent(1).text);
		assertEquals("100", drawn.getDrawnTextEvent(4).text);
	}
}
