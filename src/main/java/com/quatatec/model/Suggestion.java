/*
 * Holds a suggested message's id, title, group type and sort order; title and groupType can be set
 * but have no getters.
 */
package com.quatatec.model;

public class Suggestion {

	int id = 0;
	String title = "";
	String groupType = "";
	/**
	 * Has no column in the Suggestion_Message table.
	 */
	int sortOrder = 0;

	public Suggestion() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
