/*
 * Lets the user share a text built from the arguments' title and text, either through one of two
 * specific app packages or through the system chooser. Each TextView forwards clicks to onClick,
 * which picks the share method by view id. The two package-targeted methods check that the package
 * can handle the intent and show a toast when it cannot.
 */
package com.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.R;
import com.app.network.ExtraKeys;

public class TellFriendsFragment extends Fragment implements View.OnClickListener
{

	public String shareText;
	public String shareTitle;
	public String appPackage;
	public String appLink;
	public String appName;
	TextView gPlusText;
	TextView facebookText;
	TextView whatsappText;
	TextView moreText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.tell_friends,
				container, false);
		gPlusText = (TextView) rootView.findViewById(R.id.uGPlusTxt);
		facebookText = (TextView) rootView.findViewById(R.id.uFacebookTxt);
		whatsappText = (TextView) rootView.findViewById(R.id.uWhatsappTxt);
		moreText = (TextView) rootView.findViewById(R.id.uMoreTxt);
		Bundle b = getArguments();
		// Arguments must be set before the view is created, since the bundle is read without a
		// null check.
		shareText = b.getString(ExtraKeys.SHARE_TEXT);
		shareTitle = b.getString(ExtraKeys.SHARE_TITLE);
		appPackage = b.getString(ExtraKeys.APP_PACKAGE);
		appLink = b.getString(ExtraKeys.APP_LINK);
		appName = b.getString(ExtraKeys.APP_NAME);

		// The hidden view still gets the listener, but onClick has no branch for its id, so a
		// click on it does nothing.
		gPlusText.setVisibility(View.GONE);
		gPlusText.setOnClickListener(this);
		facebookText.setOnClickListener(this);
		whatsappText.setOnClickListener(this);
		moreText.setOnClickListener(this);
		return rootView;

	}

	public String buildShareText()
	{

		// For title "Hi" and text "Try it", the result is "\nHi\n\nTry it\n\n"; a missing argument
		// appears as the word null.
		String text = "\n" + shareTitle + "\n\n";
		text += shareText + "\n\n";
		return text;
	}

	public void shareToFacebook()
	{

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.setPackage("com.facebook.katana");
		shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
		// resolveActivity returns null when the package is not installed or cannot take a
		// text/plain send, so startActivity is reached only when a handler exists.
		if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null)
		{
			startActivity(shareIntent);
		} else
		{
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.appNotExist),
					Toast.LENGTH_LONG).show();
		}

	}

	public void shareToMore()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Unlike the targeted shares, no handler check is made here; the chooser lists every app
		// that accepts text/plain, and the subject is this app's own name.
		intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources()
				.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, buildShareText());
		getActivity().startActivity(
				Intent.createChooser(intent, getActivity().getResources()
						.getString(R.string.chooseMsg)));
	}

	public void shareToWhatsapp()
	{

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.setPackage("com.whatsapp");
		shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
		if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null)
		{
			startActivity(shareIntent);
		} else
		{
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.appNotExist),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.uFacebookTxt)
		{
			shareToFacebook();
		} else if (v.getId() == R.id.uWhatsappTxt)
		{
			shareToWhatsapp();
		} else if (v.getId() == R.id.uMoreTxt)
		{
			shareToMore();
		}

	}

}
