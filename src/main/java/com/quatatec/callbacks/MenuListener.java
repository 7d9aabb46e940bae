package com.quatatec.callbacks;

import android.os.Bundle;

/**
 * The drawer casts the object from getActivity() to this type in onCreate(Bundle), so that object
 * must implement it or a ClassCastException is thrown.
 */
public interface MenuListener 
{
	public void openScreen(int position, Bundle extras);
	void onTitleChanged(String title);
	void onPhotoSelected(String filePath);

	public void onContactsChanged();
	void showBackTitle(String title);
	void showTemplateDialog();
	void showUpdateDoctorDialog(Bundle doctor);
	void reloadDoctors();
    void setAdsVisible(Boolean visible);
}
