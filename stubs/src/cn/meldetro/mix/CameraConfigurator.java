// Stand-in for the card SDK's camera configurator: picks the supported preview size nearest the display's.
package cn.meldetro.mix;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

public class CameraConfigurator {
	public CameraConfigurator(Context context) {
	}

	public void setPreviewSize(Camera.Parameters p, int width, int height) {
		List<Camera.Size> sizes = p.getSupportedPreviewSizes();
		if (sizes == null) return;
		Camera.Size best = null;
		for (Camera.Size s : sizes)
			if (best == null || Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) best = s;
		if (best != null) p.setPreviewSize(best.width, best.height);
	}
}
