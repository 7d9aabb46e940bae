/*
 * Offers a button that opens an email chooser preloaded with a recipient and subject taken from
 * the fragment's arguments, but only while a network connection is available.
 */
package com.app.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.R;
import com.app.network.ExtraKeys;
import com.app.network.NetworkUtils;

public class ReportBugFragment extends Fragment
{

	public String email;
	public String subject;
	PackageInfo packageInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.reportbug,
				container, false);
		Button btnReport = (Button) rootView.findViewById(R.id.uReportBtn);
		Bundle bundle = getArguments();
		// Without arguments, email and subject stay null and the intent carries a null recipient
		// and subject.
		if (bundle != null)
		{
			email = bundle.getString(ExtraKeys.EMAIL);
			subject = bundle.getString(ExtraKeys.SUBJECT);
		}
		btnReport.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				sendEmail();
			}
		});
		return rootView;
	}

	public void sendEmail()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The message/rfc822 type steers the chooser toward apps that handle email messages.
		intent.setType("message/rfc822");
		// When offline, nothing is sent and only a toast appears. After the chooser starts, the
		// slide animations replace the default transition.
		if (NetworkUtils.isNetworkAvailable(getActivity()))
		{
			startActivity(Intent.createChooser(intent, "Choose an Email client :"));
			getActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		} else
		{
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.noInternetConnection),
					Toast.LENGTH_LONG).show();
		}
	}

}
