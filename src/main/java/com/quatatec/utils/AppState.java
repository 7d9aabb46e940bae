package com.quatatec.utils;

/**
 * Process-wide state that screens, services and the data layer share.
 */
public class AppState {

	/** Display width in pixels, set by the drawer; thumbnail sizes are derived from it. */
	public static int mode = 0;

	/** HTTP status of the last ApiClient call. */
	public static int responseCode = 0;
}
