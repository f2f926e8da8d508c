// Stand-in for the card SDK's capture step run after focus.
package cn.meldetro.mix;

public class AutoCaptureTask implements Runnable {
	private final BaseCameraActivity activity;

	public AutoCaptureTask(BaseCameraActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.capture();
	}
}
