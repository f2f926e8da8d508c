// Stand-in for the Baidu map's my-location data.
package com.baidu.mapapi.map;

public class MyLocationData {
	public float accuracy, direction;
	public double latitude, longitude;

	public static class Builder {
		private final MyLocationData d = new MyLocationData();

		public Builder accuracy(float v) { d.accuracy = v; return this; }
		public Builder direction(float v) { d.direction = v; return this; }
		public Builder latitude(double v) { d.latitude = v; return this; }
		public Builder longitude(double v) { d.longitude = v; return this; }
		/**
		 * Hands back one shared object each call; Baidu's builder makes a new one.
		 */
		public MyLocationData build() { return d; }
	}
}
