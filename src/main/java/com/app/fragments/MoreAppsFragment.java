/*
 * Shows a list of other apps fetched from the network. onCreateView starts a background task only
 * when a connection is available. The task shows a progress dialog, downloads JSON text, has
 * AppInfoParser filter it into AppInfo objects, and installs an AppInfoAdapter on the list. The
 * dialog lives in a fragment field shared with onPause, which may dismiss and clear it before the
 * task finishes.
 */
package com.app.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.R;
import com.app.adapters.AppInfoAdapter;
import com.app.models.AppInfo;
import com.app.network.AppInfoParser;
import com.app.network.ExtraKeys;
import com.app.network.HttpRequester;
import com.app.network.NetworkUtils;

import java.util.ArrayList;

public class MoreAppsFragment extends Fragment
{

    ListView listView;
	View rootView;
	String appId;
	ProgressDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(
				R.layout.more_app_info_list, container,
				false);
		this.listView = (ListView) rootView.findViewById(R.id.uAppListInfo);
		Bundle bundle = getArguments();
		// Arguments must be set. The value under APP_ID is used as the complete request URL, and
		// the whole bundle is later handed to the parser for its store and app-name filters.
		appId = bundle.getString(ExtraKeys.APP_ID);
		// When offline nothing is fetched: the list stays empty and only the offline message shows.
		if (NetworkUtils.isNetworkAvailable(getActivity()))
		{
			AppInfoLoadTask loadTask=new AppInfoLoadTask(bundle);
			loadTask.execute(new String[] { appId });
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
		}
		return rootView;
	}

	private class AppInfoLoadTask extends AsyncTask
	{
		AppInfoAdapter adapter;
		ArrayList<AppInfo> apps;
		Bundle args;
		
		public AppInfoLoadTask(Bundle args) 
		{
			this.args=args;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			// The cast holds because execute is given a String[], which becomes the varargs array
			// itself.
			String[] uris=(String[]) params;

			return fetchAppList(uris);
		}
		protected String fetchAppList(String... args)
		{
			String content = "";
			try
			{
				String url = args[0];
                content= new HttpRequester().get(url, "");
				
			} catch (Exception e)
			{
				Log.d("Background Task", e.toString());
			}
			// Returns "" if the request throws, or null if HttpRequester caught its own I/O error;
			// the parser turns either into a null list, so no adapter is set.
			return content;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			showApps((String) result);
		}
		protected void showApps(String result)
		{
			super.onPostExecute(result);
	        
			// The dialog may already be null here if onPause dismissed and cleared it first.
			if(progressDialog!=null)
				progressDialog.dismiss();
			apps= AppInfoParser.parseApps(result,getActivity(),args);
			try{
				if(apps!=null){
					adapter= new AppInfoAdapter(getActivity(),apps);
					listView.setAdapter(adapter);
				}
			}catch(NullPointerException ne)
			{
				ne.printStackTrace();
				
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}
}
