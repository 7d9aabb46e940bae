package com.quatatec.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.adapters.TipsAdapter;
import com.quatatec.models.HealthTip;
import com.quatatec.callbacks.FragmentCallback;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.utils.ApiConfig;
import com.quatatec.utils.AppUtils;
import com.quatatec.utils.FeedParser;
import com.quatatec.utils.HttpRequester;
import com.quatatec.utils.ObjectSerializer;
import com.ice.QuataTec.gen.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows health tips in a paged list loaded from the server. When offline, it falls back to the
 * last cached list.
 */
public class HealthTipsFragment extends Fragment implements View.OnClickListener{
	View rootView;
	TipsAdapter tipsAdapter;
	SharedPreferences prefs;
	ListView tipsList;
	TextView emptyMessageText;
	FragmentCallback host;
	/**
	 * Starts true, so scrolling cannot start a load before the first page arrives. It is set false
	 * after each non-empty page and after a failed or offline load, and stays true after an empty
	 * one, which ends paging.
	 */
	Boolean isLoading = true;
	int pageNumber = 0;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.safety_tips_main, container, false);
		 host = (FragmentCallback) getActivity();
		prefs = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
		tipsList = (ListView) rootView.findViewById(R.id.uSafetyTipsList);
		emptyMessageText = (TextView) rootView.findViewById(R.id.uEmptyScreenMsg);
		host.setTitle(getActivity().getResources().getString(R.string.health));
		if(AppUtils.isNetworkAvailable(getActivity())){

			// The cache is cleared before page 0 is fetched, so if this fetch returns nothing, a
			// later offline visit finds no cached tips. A view built again for this instance also
			// starts over from page 0 with an empty list.
			tips = new ArrayList<HealthTip>();
			pageNumber = 0;
			clearCachedTips();
			TipsLoadTask task = new TipsLoadTask(getActivity(),buildPagePath());
			task.execute(new String[] { ApiConfig.TIPS_BASE_URL  });
			emptyMessageText.setVisibility(View.GONE);
			
		}else{
			try {
				// Reads the serialized list saved by cacheTips. The check below covers both a null
				// and an empty result.
				tips = (ArrayList<HealthTip>) ObjectSerializer.deserialize(prefs.getString("HealthTipsFeedArray",null));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (tips != null && tips.size() > 0) {
				// The cache holds whole pages of 30 from page 0 on, so the next scroll asks for the
				// page after the last one cached.
				pageNumber = (tips.size() - 1) / 30;
				showTips(tips);
				emptyMessageText.setVisibility(View.GONE);
			}else
				emptyMessageText.setVisibility(View.VISIBLE);
		}
		return rootView;
	}
	
	/**
	 * Initialized empty so the first response can tell by size that it is the first page rather
	 * than one to append.
	 */
	ArrayList<HealthTip> tips = new ArrayList<HealthTip>();
	
	private class TipsLoadTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;
		Activity activity;
		String pagePath;
		public TipsLoadTask(Activity context, String path) {
			activity = context;
			pagePath = path;
		}
		protected String doInBackground(String... params) {
			String result = "";
			try {
				HttpRequester httpWorker = new HttpRequester();
				result = httpWorker.getRequest(params[0],pagePath);
				AppUtils.log("url==", params[0]+pagePath);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			onReceiving(result);

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			// Show Loader Bar
			progressDialog.setMessage("Please Wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		protected void onReceiving(String result) {
			super.onPostExecute(result);
			if(progressDialog != null)
				progressDialog.dismiss();
			if (result != null && !result.equalsIgnoreCase("")) {
				AppUtils.log("result==>", result + "");
				ArrayList<HealthTip> tips_new = FeedParser.parseHealthTips(result, getActivity());
				if (tips_new != null && tips_new.size() > 0) {
					// A non-empty list means a later page: items are appended and the existing
					// adapter refreshed. Otherwise the first page creates the adapter.
					if (tips.size() > 0) {
						for (int i = 0; i < tips_new.size(); i++) 
							tips.add(tips_new.get(i));
					
						tipsAdapter.notifyDataSetChanged();
					} else {
						// Returns early if the fragment is no longer attached, before an adapter
						// is built with a null context.
						if(getActivity() == null)
							return;
						tips = tips_new;
							tipsAdapter = new TipsAdapter(getActivity(), tips);
							tipsList.setAdapter(tipsAdapter);
					}
					// The whole accumulated list is cached after each page, so the offline view
					// shows every page loaded so far.
					cacheTips(tips);
					tipsList.setOnScrollListener(new AbsListView.OnScrollListener() {
				
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, 
	                         int visibleItemCount, int totalItemCount) {      
							// True when the last row is on screen. For example, first visible 20
							// plus 10 visible equals a total of 30.
							boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
							if (loadMore && !isLoading) {
								isLoading = true;
								loadNextPage();
								AppUtils.log("isLastItemVisible==>", "" + loadMore);
							}
			               }
				
						public void onScrollStateChanged(AbsListView view, int scrollState) {}
					});
				// Allow loading the next page
				isLoading = false;	
				} else
					isLoading = true;
							
			} else if (tips.size() > 0) {
				// A failed request: the page is stepped back so the next scroll to the end asks
				// for it again.
				pageNumber--;
				isLoading = false;
			}
	}
	}
	private void loadNextPage() {
		
		// Increments before the path is built, so page 0 is followed by a request for page 1.
		// Offline it stays and isLoading is cleared, so scrolling to the end again once online
		// asks for the same page.
		if(AppUtils.isNetworkAvailable(getActivity())){
				pageNumber++;
				TipsLoadTask atb = new TipsLoadTask(getActivity(),buildPagePath());
				atb.execute(new String[] { ApiConfig.TIPS_BASE_URL });
		}else {
			isLoading = false;
			Toast.makeText(getActivity(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * buildPagePath() builds the request path with the page number.
	 */
	private String buildPagePath() {
		String path = "";
		try {
			String pageNum = "" + pageNumber;
			// For example, page 2 gives "health/30/2/", which is appended to TIPS_BASE_URL.
			path = "health/30/" + pageNum + "/";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	/**
	 * clearCachedTips() clears the cached tips before a new load.
	 */
	public void clearCachedTips(){
		// Uses commit, so the removal is written synchronously before the network load starts.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("HealthTipsFeedArray");
		editor.commit();
	}
	/**
	 * showTips() shows the given tips in the list.
	 * @param tips
	 */
	public void showTips(ArrayList<HealthTip> tips){
		tipsAdapter = new TipsAdapter(getActivity(), tips);
		tipsList.setAdapter(tipsAdapter);
		tipsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, 
                  int visibleItemCount, int totalItemCount) {      
				boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
				if (loadMore && !isLoading) {
					isLoading = true;
					loadNextPage();
					
	               }
			}
		
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
		});
		

		isLoading = false;
	}
	/**
	 * cacheTips() stores the serialized list of tips in shared preferences.
	 * @param tips
	 */
	public void cacheTips(ArrayList<HealthTip> tips){
		// A serialization failure is only logged, and the commit then runs with no new value
		// stored.
		SharedPreferences.Editor editor = prefs.edit();
		try {
			editor.putString("HealthTipsFeedArray",ObjectSerializer.serialize(tips));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
		
	}
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsApplication.trackScreen(getActivity(), "HealthTipsFragment");
	}
}
