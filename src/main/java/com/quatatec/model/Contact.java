/*
 * Holds one ContactData row for ContactDao; the empty-string defaults keep the string binds in
 * insert from receiving null.
 */
package com.quatatec.model;

public class Contact {

	public int id = 0;
	/**
	 * Has no accessors, so ContactDao never reads or sets it; the contactid column is filled from
	 * id instead.
	 */
	public int contactId = 0;
	public String name = "";
	public String phone = "";
	public String groupName = "";
	public String status = "";

	public Contact() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}
	
}
