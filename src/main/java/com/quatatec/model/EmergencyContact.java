/*
 * Carries one Emergency_Call row. DatabaseHelper.getEmergencyContacts fills it by column position,
 * and updateThumbnails reads and rewrites it. Implementing Serializable lets instances be written
 * as object streams.
 */
package com.quatatec.model;

import java.io.Serializable;

public class EmergencyContact implements Serializable{

	public int id = 0;
	public int contactId = 0;
	public String name = "";
	public String phoneNumber = "";
	/**
	 * getEmergencyContacts stores the image column here, so during the thumbnail upgrade this
	 * field holds Base64 picture text rather than a group name.
	 */
	public String groupName = "";
	public String image = "";
	/**
	 * Has no accessors and no Emergency_Call column, so it stays empty unless set directly.
	 */
	public String address = "";
	public String type = "";
	public String status = "";

	public EmergencyContact() {

	}

	public String getGroupName() {
		return groupName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getImage() {
		return image;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getContactId() {
		return contactId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getType() {
		return type;
	}
}
