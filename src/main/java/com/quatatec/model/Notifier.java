/*
 * Holds one notification setup: a title and message, a current and a destination address with
 * their coordinates, and a radius. The fields line up with the TEXT columns of the Notifyfier
 * table that DatabaseHelper creates, which is why the coordinates and radius are strings.
 * Implementing Serializable lets instances be written as object streams.
 */
package com.quatatec.model;

import java.io.Serializable;

public class Notifier implements Serializable {

	/**
	 * Has a setter but no getter; other code reads it through the public field.
	 */
	public int id = 0;
	public String title = "";
	public String message = "";
	public String currentAddress = "";
	public String destinationAddress = "";
	public String currentLatitude = "";
	/**
	 * Has no accessors at all, unlike the other three coordinates.
	 */
	public String currentLongitude = "";
	public String destinationLatitude = "";
	public String destinationLongitude = "";
	public String radius = "";

	public Notifier() {
	}

	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCurrentAddress() {
		return currentAddress;
	}

	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public String getCurrentLatitude() {
		return currentLatitude;
	}

	public void setCurrentLatitude(String currentLatitude) {
		this.currentLatitude = currentLatitude;
	}

	public String getDestinationLatitude() {
		return destinationLatitude;
	}

	public void setDestinationLatitude(String destinationLatitude) {
		this.destinationLatitude = destinationLatitude;
	}

	public String getDestinationLongitude() {
		return destinationLongitude;
	}

	public void setDestinationLongitude(String destinationLongitude) {
		this.destinationLongitude = destinationLongitude;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}
}
