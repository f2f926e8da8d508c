// Stand-in for the Baidu location SDK's fix: a place set by a run or test.
package com.baidu.location;

public class BDLocation {
	/**
	 * These type codes differ from the Baidu SDK's, so raw numbers don't carry over.
	 */
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;
	public static final int TypeOffLineLocation = 3;
	private final double latitude, longitude;
	private final float radius;
	private final String addrStr;
	private final int locType;

	public BDLocation(double latitude, double longitude, float radius, String addrStr, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
		this.locType = locType;
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getRadius() { return radius; }
	public String getAddrStr() { return addrStr; }
	public int getLocType() { return locType; }
}
