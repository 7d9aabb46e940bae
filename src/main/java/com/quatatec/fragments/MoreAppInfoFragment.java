/*
 * Lists apps fetched from a remote endpoint in a ListView. When connected, onCreateView posts a
 * runnable that starts AppListTask 500 ms later. The task shows a progress dialog and downloads
 * the response on a background thread with HttpRequester. Back on the UI thread it parses the
 * response with FeedParser and binds an AppListAdapter. The back icon and the toolbar home button
 * both ask the host, through FragmentCallback, for screen 29, and onStart logs a screen view for
 * analytics.
 */
package com.quatatec.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quatatec.adapters.AppListAdapter;
import com.quatatec.models.AppInfo;
import com.quatatec.listeners.FragmentCallback;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.utils.AppUtils;
import com.quatatec.utils.FeedParser;
import com.quatatec.utils.HttpRequester;
import com.quatatec.utils.NetworkUtils;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;

public class MoreAppInfoFragment extends Fragment {

	ListView appList;
	ImageView backIcon;
	
	FragmentCallback listener;
	View rootView;
	public MoreAppInfoFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = (FragmentCallback) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.more_app_info_list, container, false);

		appList = (ListView) rootView.findViewById(R.id.uAppListInfo);
		backIcon = (ImageView) rootView.findViewById(R.id.uBackIcon);
		
		listener.setToolbarTitle(getActivity().getResources().getString(
				R.string.appByOurTeam));

		// A status of 0 counts as no connection: only a toast appears, no download is scheduled
		// and the back icon is left without a click listener.
		if (NetworkUtils.getConnectivityStatus(getActivity()) == 0) {
			Toast.makeText(getActivity(),"" + getActivity().getResources().getString(R.string.noInternetConnection),Toast.LENGTH_SHORT).show();
		} else {

			// The Handler is bound to the UI thread's looper, so the delayed runnable and the
			// AsyncTask start both run there. The network is checked again at that point, and any
			// exception is only printed.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (AppUtils.isNetworkAvailable(getActivity())) {
							new AppListTask()
							.execute(new String[] { "https://api.developer.example/api/ourapps" });
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);

			backIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.displayFragment(29, null);
				}
			});
		}

		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			listener.displayFragment(29, null);
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsApplication.trackScreenView(getActivity(), "MoreAppInfoFragment");
	}

	/**
	 * A raw AsyncTask: doInBackground casts its parameters to String[] and onPostExecute casts the
	 * result to String, so execute must be given strings.
	 */
	private class AppListTask extends AsyncTask {

		ProgressDialog progressDialog;

		ArrayList<AppInfo> appInfoList;
		AppListAdapter appListAdapter;

		protected String fetchAppList(String... url) {
			String response = "";
			try {
				HttpRequester httpRequester = new HttpRequester();
				// Only the first URL is used; on any exception the empty response is returned and
				// still handed to the parser.
				response = httpRequester.request(url[0], "");
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return response;
		}

		protected void showApps(String result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				appInfoList = FeedParser.parseAppList(result,getActivity());

				// A null parse result leaves the list as it was, and the getActivity check skips
				// binding when the fragment has been detached by the time the download finishes.
				if (appInfoList != null) {
					if (getActivity() != null) {
						appListAdapter = new AppListAdapter(getActivity(),appInfoList);
						appList.setAdapter(appListAdapter);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchAppList((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showApps((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please Wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

	}

}
