// Stand-in for the chat service SDK: place body of a message.
package com.easemob.chat;

public class LocationMessageBody extends MessageBody {
	private final String address;
	private final double latitude, longitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
