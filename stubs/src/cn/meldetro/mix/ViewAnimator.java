// Stand-in for the card SDK's view animator: runs an animation on a view and tells its listener.
package cn.meldetro.mix;

import android.view.View;
import android.view.animation.Animation;

public class ViewAnimator {
	private final boolean fillAfter;
	private View view;
	private Animation animation;
	public Animation.AnimationListener listener;

	public ViewAnimator(boolean fillAfter) {
		this.fillAfter = fillAfter;
	}

	public ViewAnimator prepare(View v, Animation in, Animation out) {
		view = v;
		animation = in;
		return this;
	}

	public void start() {
		animation.setFillAfter(fillAfter);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
