package com.quatatec.callbacks;

import android.os.Bundle;

/**
 * Same position-plus-Bundle shape as MenuListener.onMenuItemSelected.
 */
public interface ActionListener {

	public void onActionSelected(int position, Bundle extras);
	public void onArgsReceived(Bundle extras);
	void onNameChanged(String title);

	public void onCancel();
	void onLinkOpened(String url);
}
