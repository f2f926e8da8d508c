// Stand-in for the Baidu location SDK's client: reports the location a run or test set, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation location;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started, pending;
	public LocationClientOption option;

	/** Sets the place every client reports; null reports nothing. */
	public static void setLocation(BDLocation l) {
		location = l;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener l) { listeners.add(l); }
	public void unRegisterLocationListener(BDLocationListener l) { listeners.remove(l); }
	public void setLocOption(LocationClientOption o) { option = o; }
	public boolean isStarted() { return started; }

	/**
	 * One fix per call; the Baidu SDK would repeat fixes at the option's scan span.
	 */
	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		if (!started || location == null || pending) return 1;
		pending = true;
		handler.post(new Runnable() {
			public void run() {
				pending = false;
				BDLocation l = location;
				if (!started || l == null) return;
				for (BDLocationListener x : new ArrayList<BDLocationListener>(listeners)) x.onReceiveLocation(l);
			}
		});
		return 0;
	}
}
