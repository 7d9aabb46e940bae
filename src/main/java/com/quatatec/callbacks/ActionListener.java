/*
 * Callbacks a host implements for navigation by position, argument saving, title changes,
 * notification cancelling and message dialogs.
 */
package com.quatatec.callbacks;

import android.os.Bundle;

/**
 * Same position-plus-Bundle shape as MenuListener.openScreen.
 */
public interface ActionListener {

	public void openScreen(int position, Bundle extras);
	public void saveArguments(Bundle extras);
	void onTitleChanged(String title);

	public void cancelNotification();
	void showMessageDialog(String url);
}
