// Stand-in for the card SDK's overlay: shows the photo taken and the buttons that fit.
package cn.meldetro.mix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.meldetro.uploadSdk.MkxActivityCamera;

public class CameraOverlay {
	public final Context context;
	public final ViewGroup container;
	private final CameraWindow window;

	public CameraOverlay(MkxActivityCamera a) {
		context = a;
		window = a.drWindow;
		container = (ViewGroup) window.getContentView();
	}

	public void setCaptured(boolean b) {
		window.getPreviewView().setVisibility(b ? View.VISIBLE : View.GONE);
	}

	public void updateButtons(boolean retake, boolean cancel) {
		window.getRetakeButton().setVisibility(retake ? View.VISIBLE : View.INVISIBLE);
		window.getCancelButton().setVisibility(cancel ? View.VISIBLE : View.INVISIBLE);
	}
}
