/*
 * Base activity that hides the title bar and registers each created instance with AppContext. It
 * resets the HX notifier whenever it returns to the foreground, and offers a helper that sizes a
 * view from its background drawable.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.controller.HXSDKHelper;

public class HuanxinBaseActivity extends Activity {

	protected void onResume() {
		super.onResume();
		HXSDKHelper.getInstance().getNotifier().reset();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppContext.getInstance().addActivity(this);
	}

	protected void setImageByOriginalSize(View view, int resourceId, ViewGroup parent) {
		Drawable d = getResources().getDrawable(resourceId);
		view.setBackgroundDrawable(d);
		// Intrinsic size divided by 1.2 and truncated: a 120 by 90 pixel drawable gives a 100 by
		// 75 view.
		int width = (int) (d.getIntrinsicWidth() / 1.2);
		int height = (int) (d.getIntrinsicHeight() / 1.2);
				
		// The layout params are created as the parent's own subclass; any other parent gets plain
		// ViewGroup params.
		if (parent instanceof RelativeLayout) {
			view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		} else if (parent instanceof LinearLayout) {
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		} else if (parent instanceof FrameLayout) {
			view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		} else {
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		}
	}

}
