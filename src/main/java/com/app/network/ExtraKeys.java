package com.app.network;

/**
 * Bundle keys passed to the more-apps, report-bug and tell-friends screens. Where the writer and
 * the reader name a key differently, both names hold the same value.
 */
public class ExtraKeys {

	// More apps: written by the drawer, read by MoreAppsFragment and AppInfoParser
	public static final String APP_LIST_URL_KEY = "AppListUrl";
	public static final String APP_ID = APP_LIST_URL_KEY;
	public static final String STORE_TYPE_KEY = "StoreName";
	public static final String STORE_NAME = STORE_TYPE_KEY;
	public static final String APP_NAME_KEY = "CurrentAppName";
	public static final String CURRENT_APP_NAME = APP_NAME_KEY;

	// Report bug: written by SettingsFragment, read by ReportBugFragment
	public static final String EXTRA_EMAIL = "Email";
	public static final String EMAIL = EXTRA_EMAIL;
	public static final String EXTRA_SUBJECT = "Subject";
	public static final String SUBJECT = EXTRA_SUBJECT;

	// Tell friends: written by SettingsFragment, read by TellFriendsFragment
	public static final String EXTRA_TEXT = "ShareText";
	public static final String SHARE_TEXT = EXTRA_TEXT;
	public static final String EXTRA_LINK = "AppLink";
	public static final String APP_LINK = EXTRA_LINK;
	public static final String EXTRA_WEB_LINK = "ShareTitle";
	public static final String SHARE_TITLE = EXTRA_WEB_LINK;
	public static final String EXTRA_ALT_LINK = "AltLink";
	public static final String EXTRA_GPLUS_TEXT = "GPlusText";
	public static final String APP_PACKAGE = "AppPackage";
	public static final String APP_NAME = "AppName";
}
