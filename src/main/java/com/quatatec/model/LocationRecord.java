/*
 * Simple holder of an id, a note, an image path and a title, each with a getter and setter; the
 * strings start empty and id starts at 0.
 */
package com.quatatec.model;

public class LocationRecord {

	public int id = 0;
	public String note = "";
	public String imagePath = "";
	public String title = "";

	public LocationRecord() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}
}
