/*
 * Groups a point, its address and message text, and an integer radius in one object. Unlike the
 * other models, the coordinates are doubles and the radius is an int, and every field is
 * package-private.
 */
package com.quatatec.model;

public class LocationInfo {

	/**
	 * Both coordinates start at 0.0, which is a valid position, so an unset location cannot be
	 * told apart by value from one at that point.
	 */
	double latitude = 0.0;
	double longitude = 0.0;
	String title = "";
	String message = "";
	String address = "";
	String status = "";
	String destinationAddress = "";
	/**
	 * currentAddress and destinationAddress have setters but no getters, so only code in this
	 * package can read them back, through the fields.
	 */
	String currentAddress = "";
	int radius = 0;

	public LocationInfo() {
	}

	public int getRadius() {
		return radius;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	public String getStatus() {
		return status;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
