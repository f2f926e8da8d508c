// Stand-in for the card SDK's modules (location, upload) and its cache of photo records.
package cn.meldetro.mix;

import cn.meldetro.ctrl.module.RqUploadLocation;

public class ModuleHub {
	public final Module locationModule = new Module(), uploadModule = new Module();
	public final LocationCache locationCache = new LocationCache();

	public static class Module {
		public boolean started, paused;

		public void start() { started = true; }
		public void setPaused(boolean p) { paused = p; }
	}

	public static class LocationCache {
		public RqUploadLocation[] locations;
	}
}
