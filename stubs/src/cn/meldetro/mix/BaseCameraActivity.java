// Stand-in for the card SDK's camera screen base: a plain Activity driving android.hardware.Camera through its subclass's hooks.
package cn.meldetro.mix;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.meldetro.uploadSdk.MkxServer;

public abstract class BaseCameraActivity extends Activity implements SurfaceHolder.Callback {
	protected MkxApp hApp;
	protected SurfaceView mSurfaceView;
	protected final CameraHandle muDestroyCamera = new CameraHandle();
	protected final Sound camSound = new Sound();
	protected final AutoFocus moduleAutoFocus = new AutoFocus();

	/** The shutter sound is a device part, not modelled. */
	public static class Sound {
		public void play() {}
	}

	/** Focuses, then tells the screen if it is a FocusCallback; a failed focus makes capture ready again. */
	public class AutoFocus {
		public void start() {
			Camera c = muDestroyCamera.camera;
			if (c == null) return;
			c.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean ok, Camera cam) {
					if (!ok) muDestroyCamera.setCaptureEnabled(true);
					if (BaseCameraActivity.this instanceof FocusCallback) ((FocusCallback) BaseCameraActivity.this).onFocused(ok);
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		hApp = MkxServer.appOf(MkxServer.getServer(getApplication()));
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			Camera c = Camera.open();
			if (c == null) return;
			muDestroyCamera.camera = c;
			configureParameters(muDestroyCamera);
			c.setPreviewDisplay(holder);
			c.startPreview();
			muDestroyCamera.state.flags[1] = muDestroyCamera.state.flags[2] = true;
			onPreviewStarted();
		} catch (Exception e) {
			releaseCamera();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	void capture() {
		Camera c = muDestroyCamera.camera;
		if (c == null) return;
		onCaptureStarted();
		c.takePicture(new Camera.ShutterCallback() {
			public void onShutter() {
				BaseCameraActivity.this.onShutter();
			}
		}, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera cam) {
				BaseCameraActivity.this.onPictureTaken(data);
				cam.startPreview();
				muDestroyCamera.setCaptureEnabled(true);
			}
		});
	}

	protected void finishCamera() {
		releaseCamera();
		finish();
	}

	private void releaseCamera() {
		Camera c = muDestroyCamera.camera;
		muDestroyCamera.camera = null;
		muDestroyCamera.state.flags[1] = muDestroyCamera.state.flags[2] = false;
		if (c != null) {
			c.stopPreview();
			c.release();
		}
	}

	protected abstract void configureParameters(CameraHandle camera);
	protected abstract void onPreviewStarted();
	protected abstract void onShutter();
	protected abstract void onPictureTaken(byte[] data);
	protected abstract void onCaptureStarted();
}
