/*
 * Holds one more-apps entry as plain fields filled by setters. Each field but id has a getter. All
 * fields are package-private, so classes in com.app.models can read and write them directly.
 */
package com.app.models;

/**
 * One app of the more-apps list, as AppInfoParser reads it.
 */
public class AppInfo {

	int id;
	String title;
	String description;
	String iconUrl;
	String uri;
	String appStoreUrl;
	String appStoreName;

	/**
	 * id can be read back only by same-package code, since it has no getter.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public void setAppStoreUrl(String appStoreUrl) {
		this.appStoreUrl = appStoreUrl;
	}

	public String getAppStoreUrl() {
		return appStoreUrl;
	}

	public void setAppStoreName(String appStoreName) {
		this.appStoreName = appStoreName;
	}

	public String getAppStoreName() {
		return appStoreName;
	}
}
