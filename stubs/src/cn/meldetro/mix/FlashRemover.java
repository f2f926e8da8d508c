// Stand-in for the card SDK's flash effect cleanup: takes the flash view off the overlay when its animation ends.
package cn.meldetro.mix;

import android.view.View;
import android.view.animation.Animation;

public class FlashRemover implements Animation.AnimationListener {
	private final CameraOverlay overlay;
	private final View view;

	public FlashRemover(CameraOverlay overlay, View view) {
		this.overlay = overlay;
		this.view = view;
	}

	public void onAnimationStart(Animation a) {}
	public void onAnimationRepeat(Animation a) {}

	public void onAnimationEnd(Animation a) {
		overlay.container.post(new Runnable() {
			public void run() {
				overlay.container.removeView(view);
			}
		});
	}
}
