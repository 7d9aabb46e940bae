package com.quatatec.callbacks;

import android.os.Bundle;

/**
 * The drawer casts the object from o() to this type in a(Bundle), so that object must implement it
 * or a ClassCastException is thrown.
 */
public interface MenuListener 
{
	public void onMenuItemSelected(int position, Bundle extras);
	void onTitleChanged(String title);
	void onMessageSelected(String note);

	public void onDismissed();
	void onUrlRequested(String url);
	void onRefreshRequested();
	void onStateRestored(Bundle outState);
	void onMenuReset();
    void onFullVersionChanged(Boolean status);
}
