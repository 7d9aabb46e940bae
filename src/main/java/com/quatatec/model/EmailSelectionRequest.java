package com.quatatec.model;

/**
 * Status change for the TrackLocationContacts rows of one sharing session and contact group.
 */
public class EmailSelectionRequest {

	String shareId = "";
	String groupType = "";
	String status = "";

	public void setNotifyLocationId(String shareId) {
		this.shareId = shareId;
	}

	public String getShareId() {
		return shareId;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
