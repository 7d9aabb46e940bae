/*
 * Holds one contact linked to a notification through notifyLocationId, with fields named after the
 * NotifyContacts table columns. Every field defaults to empty text or 0.
 */
package com.quatatec.model;

public class NotifyContact {

	/**
	 * id and phoneNo have no accessors and are reached only through the public fields.
	 */
	public int id = 0;
	public String notifyLocationId = "";
	public String name = "";
	public String phoneNo = "";
	public String contactId = "";
	public String groupType = "";
	public String status = "";
	/**
	 * Has no matching column in the NotifyContacts table.
	 */
	public String extra = "";

	public NotifyContact() {
	}

	public String getNotifyLocationId() {
		return notifyLocationId;
	}

	public void setNotifyLocationId(String notifyLocationId) {
		this.notifyLocationId = notifyLocationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
