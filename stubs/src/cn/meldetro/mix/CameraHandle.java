// Stand-in for the card SDK's camera handle over android.hardware.Camera; flags[1] previewing, flags[2] ready to capture.
package cn.meldetro.mix;

import android.hardware.Camera;

public class CameraHandle {
	public static class State {
		public final boolean[] flags = new boolean[3];
	}

	public final State state = new State();
	Camera camera;

	public Camera.Parameters getParameters() {
		return camera == null ? null : camera.getParameters();
	}

	/** A setting the device refuses is skipped. */
	public void setParameters(Camera.Parameters p) {
		try {
			if (camera != null) camera.setParameters(p);
		} catch (RuntimeException e) {
		}
	}

	public void setCaptureEnabled(boolean b) {
		state.flags[2] = b;
	}
}
