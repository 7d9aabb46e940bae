/*
 * Shows a paged list of health tips in a ListView, fetches the next page when the list is scrolled
 * to its last item, and caches the accumulated list in shared preferences for offline use. Online,
 * onCreateView clears the cache and requests page 0; offline it restores the cached list. Each
 * FeedLoadTask fetches one page relative to the API root and parses it. It then appends the page
 * to tips, or installs a new adapter when tips is empty, saves the whole list and installs the
 * scroll listener. The fields page, tips, adapter and isLoading are shared by the view code, the
 * scroll listeners and the task; isLoading is set before each scroll-started load, so scroll
 * events start nothing until the task's result clears it.
 */
package com.quatatec.fragments;

import android.content.Context;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quatatec.adapters.SafetyTipsAdapter;
import com.quatatec.callbacks.MenuListener;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.model.TrackLocationContact;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.FeedParser;
import com.quatatec.utils.ObjectCodec;
import com.ice.QuataTec.gen.R;

import java.io.IOException;
import java.util.ArrayList;

public class SafetyTipsFragment extends Fragment implements OnClickListener {
    View                           rootView;
    MenuListener                   host;
    SafetyTipsAdapter              adapter;
    ListView                       tipsList;
    /**
     * Starts true, so scrolling cannot start a load before the first page is shown. It stays true
     * after an empty page, which ends paging; a failed or offline load clears it again.
     */
    Boolean                        isLoading = true;
    SharedPreferences              preferences;
    /**
     * Zero-based number of the page last requested; loadNextPage increments it before building the
     * url.
     */
    int                            page      = 0;
    TextView                       emptyMessage;
    /**
     * The list the adapter shows and the one written to the cache; once it holds items, later
     * pages are appended to it in place so the same adapter sees them.
     */
    ArrayList<TrackLocationContact> tips      = new ArrayList<TrackLocationContact>();


    private void loadNextPage() {

        // When offline, the page number stays and isLoading is cleared, so scrolling to the end
        // again once online asks for the same page.
        if (AppHelper.isNetworkAvailable(getActivity())) {
            // Example: after page 0 has loaded, the next load moves page to 1 and requests
            // health/30/1/.
            page = page + 1;
            String requestUrl = buildPageUrl();

            // The relative path goes into the task and the API root into execute; doInBackground
            // passes both to ApiClient.getRequest.
            new FeedLoadTask(getActivity(), requestUrl).execute(AppConstants.apiRootUrl);
        } else {
            isLoading = false;
            Toast.makeText(getActivity(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
        }
    }


    // Relative path of the current feed page
    private String buildPageUrl() {
        String requestUrl = "";
        try {
            // Example: page 2 gives health/30/2/.
            requestUrl = "health/30/" + "" + page + "/";
        } catch (Exception e) {
            e.printStackTrace();
        }


        return requestUrl;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.safety_tips_main, container, false);
        // host is taken here, before onTitleChanged below uses it.
        host = (MenuListener) getActivity();
        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        tipsList = (ListView) rootView.findViewById(R.id.uSafetyTipsList);
        emptyMessage = (TextView) rootView.findViewById(R.id.uEmptyScreenMsg);

        host.onTitleChanged(getActivity().getResources().getString(R.string.health));
        if (AppHelper.isNetworkAvailable(getActivity())) {
            // Clears the cache before fetching, so the saved list only holds tips from loads made
            // since this view was created. A view built again for this instance also starts over
            // from page 0 with an empty list.
            tips = new ArrayList<TrackLocationContact>();
            page = 0;
            clearSavedTips();
            // This first request bypasses loadNextPage, so page stays 0 and isLoading is left
            // unchanged until the result arrives.
            new FeedLoadTask(getActivity(), buildPageUrl()).execute(AppConstants.apiRootUrl);
            emptyMessage.setVisibility(View.GONE);
        } else {

            // Offline: show the tips cached from the last successful load
            try {
                // Either exception is printed and leaves tips holding whatever it held before the
                // call.
                tips = (ArrayList<TrackLocationContact>) ObjectCodec.deserialize(preferences.getString("HealthTipsFeedArray", null));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (tips != null && tips.size() > 0) {
                // The cache holds whole pages of 30 from page 0 on, so the next scroll asks for
                // the page after the last one cached.
                page = (tips.size() - 1) / 30;
                // showTips also installs the scroll listener and clears isLoading, so scrolling
                // can now fetch more.
                showTips(tips);
                emptyMessage.setVisibility(View.GONE);
            } else {
                // With no cache, no adapter or scroll listener is installed and no request is
                // made, so only the empty message is shown.
                emptyMessage.setVisibility(View.VISIBLE);
            }

        }


        return rootView;
    }


    /**
     * apply writes the removal to disk asynchronously, while the in-memory preferences reflect it
     * at once.
     */
    public void clearSavedTips() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("HealthTipsFeedArray");
        editor.apply();
    }


    /**
     * Sets a new adapter over the given list and the end-of-list scroll listener, then clears
     * isLoading last so the listener can start loads.
     */
    public void showTips(ArrayList<TrackLocationContact> trackLocationContacts) {
        adapter = new SafetyTipsAdapter(getActivity(), trackLocationContacts);
        tipsList.setAdapter(adapter);
        tipsList.setOnScrollListener(new OnScrollListener() {


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: first visible 20, 10 visible and 30 total give 20 + 10 == 30, so the
                // last item is on screen; first visible 15 gives 25, which is not the end.
                final boolean lastItemVisible = ((firstVisibleItem + visibleItemCount) == totalItemCount);
                if (lastItemVisible && !isLoading) {
                    isLoading = true;
                    loadNextPage();
                }

            }


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        isLoading = false;
    }


    /**
     * A serialization failure is printed and the editor is applied without the new value, so the
     * previous cache stays.
     */
    public void saveTips(ArrayList<TrackLocationContact> tips) {

        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString("HealthTipsFeedArray", ObjectCodec.serialize(tips));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.apply();
    }


    private class FeedLoadTask extends AsyncTask<String, Void, String> {
        String           url;
        Activity         activity;
        ProgressDialog progressDialog;


        public FeedLoadTask(Activity activity, String url) {
            this.activity = activity;
            this.url = url;
        }


        @Override
        protected String doInBackground(String... params) {
            String feedString = "";
            try {
                ApiClient api = new ApiClient();
                // params[0] is the API root passed to execute; url is the relative page path given
                // to the constructor.
                feedString = api.getRequest(params[0], url);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return feedString;
        }


        @Override
        protected void onPostExecute(String result) {
            String feedResultString = "";
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A failed request gives an empty result. After a scroll-triggered load, the page is
            // stepped back and isLoading cleared, so the next scroll to the end asks for it again.
            if (result != null && !result.equalsIgnoreCase("")) {
                feedResultString = result;
                // A null or empty parse result is handled like an empty page in the else branch
                // below.
                ArrayList<TrackLocationContact> feedItems = FeedParser.parseGalleryItems(feedResultString, getActivity());
                if (feedItems != null && feedItems.size() > 0) {
                    // A non-empty list grows in place and the adapter is notified; an empty list,
                    // as on the first load, gets a new adapter.
                    if (tips.size() > 0) {
                        for (int i = 0; i < feedItems.size(); ++i) {
                            tips.add(feedItems.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // The fragment may be detached by the time the result arrives; returning
                        // here skips the adapter, the cache write and the isLoading reset.
                        if (getActivity() == null) {
                            return;
                        }
                        tips = feedItems;
                        adapter = new SafetyTipsAdapter(getActivity(), tips);
                        tipsList.setAdapter(adapter);
                    }


                    // The whole accumulated list is serialized again after every page, not just
                    // the new items.
                    saveTips(tips);
                    tipsList.setOnScrollListener(new OnScrollListener() {


                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                            final boolean isLastItemVisible = ((firstVisibleItem + visibleItemCount) == totalItemCount);
                            if (isLastItemVisible && !isLoading) {
                                isLoading = true;
                                loadNextPage();
                                AppHelper.logError("isLastItemVisible==>", "" + isLastItemVisible);
                            }

                        }


                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }
                    });


                    // Cleared only after the listener is in place, reopening scroll-triggered
                    // loading.
                    isLoading = false;
                } else {
                    // An empty page ends paging
                    isLoading = true;
                }

            } else if (tips.size() > 0) {
                // Example: a scroll load asked for page 3 and failed, so page returns to 2 and the
                // next scroll to the end requests 3 again. When tips is still empty, as after a
                // failed first load, nothing changes and isLoading stays true.
                page = page - 1;
                isLoading = false;
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before every request, including scroll-triggered ones, and dismissed in
            // onPostExecute.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Reported under the name HealthTipsFragment rather than the class name.
        AnalyticsApplication.sendScreenView(getActivity(), "HealthTipsFragment");
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
        }
    }

};
