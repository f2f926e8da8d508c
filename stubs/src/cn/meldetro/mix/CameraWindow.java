// Stand-in for the card SDK's camera screen: a surface, the photo preview and cancel/shutter/retake buttons.
package cn.meldetro.mix;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CameraWindow {
	private final FrameLayout root;
	private final SurfaceView surface;
	private final ImageView preview;
	private final Button cancel, shutter, retake;

	public CameraWindow(Context c) {
		root = new FrameLayout(c);
		surface = new SurfaceView(c);
		preview = new ImageView(c);
		preview.setVisibility(View.GONE);
		root.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		LinearLayout bar = new LinearLayout(c);
		cancel = button(c, bar, "取消");
		shutter = button(c, bar, "拍照");
		retake = button(c, bar, "重拍");
		retake.setVisibility(View.INVISIBLE);
		root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private static Button button(Context c, LinearLayout bar, String text) {
		Button b = new Button(c);
		b.setText(text);
		bar.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	public View getContentView() { return root; }
	public SurfaceView getSurfaceView() { return surface; }
	public ImageView getPreviewView() { return preview; }
	public View getShutterButton() { return shutter; }
	public View getCancelButton() { return cancel; }
	public View getRetakeButton() { return retake; }

	public void release() {
		preview.setImageDrawable(null);
	}
}
