/*
 * Holds one person that a tracking session is shared with, keyed by shareId, with name, email,
 * group type and status. Implementing Serializable lets instances be written as object streams.
 */
package com.quatatec.model;

import java.io.Serializable;

public class TrackLocationContact  implements Serializable {

	public int id = 0;
	public String shareId = "";
	public String name = "";
	/**
	 * Has no accessors; read and write it through the public field.
	 */
	public String email = "";
	public String groupType = "";
	public String status = "";
	/**
	 * Unlike the other fields, it has no column in the TrackLocationContacts table.
	 */
	public String title = "";

	public TrackLocationContact() {
	}
	
	public String getGroupType(){
		return groupType;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public int getSessionStatus() {
		return id;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getShareId() {
		return shareId;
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

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
