/*
 * Shows a paged list of self-defense video entries that are fetched from a remote API thirty at a
 * time and cached in shared preferences for offline use. On creation, if the device is online, it
 * drops the cache and loads page 0. If it is offline, it restores the cached list instead. When
 * the last row becomes visible and no load is running, a scroll listener calls loadNextPage.
 * FeedLoadTask then fetches that page off the main thread, parses it, appends it to tips and saves
 * the whole list again. The isLoading flag and the page counter are shared by the listener,
 * loadNextPage and the task, and together they let only one page request run at a time.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quatatec.adapters.SelfDefenseVideosAdapter;
import com.quatatec.callbacks.MenuListener;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.model.Notifier;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.FeedParser;
import com.quatatec.utils.ObjectCodec;
import com.ice.QuataTec.gen.R;

import java.io.IOException;
import java.util.ArrayList;

public class SelfDefenseFragment extends Fragment implements View.OnClickListener {

    View rootView;
    MenuListener host;
    /**
     * Starts true so that no scroll event starts a request before the first page arrives. showTips
     * and a successful page clear it, while an empty page leaves it true, which ends paging.
     */
    Boolean isLoading = true;
    ListView feedList;
    SelfDefenseVideosAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so appending to it and then calling
     * notifyDataSetChanged updates the rows on screen.
     */
    ArrayList<Notifier> tips = new ArrayList<Notifier>();
    /**
     * Zero-based page number placed in the request path. loadNextPage raises it and a failed fetch
     * lowers it again.
     */
    int page = 0;
    SharedPreferences prefs;
    TextView emptyMessage;

    /**
     * Builds the relative path with 30 items per page, for example page 2 gives
     * "selfdefence/30/2/". The task receives the API root separately as its execute argument.
     */
    private String buildPageUrl() {
        String url = "";
        try {
            String pageNumber = page + "";
            url = "selfdefence/30/" + pageNumber + "/";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private void loadNextPage() {
        // The page counter advances before the URL is built, so the first load uses page 0 and
        // each scroll request uses 1, 2 and so on. Offline it stays and isLoading is cleared, so
        // scrolling to the end again once online asks for the same page.
        if (AppHelper.isNetworkAvailable(getActivity())) {
            page++;
            new FeedLoadTask(getActivity(),
                            buildPageUrl()
            ).execute(new String[]{AppConstants.apiRootUrl});
        } else {
            isLoading = false;
            Toast.makeText(
                            getActivity(),
                            getResources().getString(R.string.noInternetConnection),
                            Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.self_defense_video_main, viewGroup, false);
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The host activity must implement MenuListener, otherwise this cast throws
        // ClassCastException.
        host = (MenuListener) getActivity();
        feedList = (ListView) rootView.findViewById(R.id.uVideoList);
        emptyMessage = (TextView) rootView.findViewById(R.id.uEmptyScreenMsg);
        host.onTitleChanged(getActivity().getResources().getString(
                R.string.selefdefence));
        if (AppHelper.isNetworkAvailable(getActivity())) {
            // Online, the cache is dropped before reloading, so it ends up holding only the pages
            // fetched in this session. A view built again for this instance also starts over from
            // page 0 with an empty list.
            tips = new ArrayList<Notifier>();
            page = 0;
            clearSavedTips();
            new FeedLoadTask(getActivity(), buildPageUrl()).execute(new String[]{AppConstants.apiRootUrl});
            emptyMessage.setVisibility(View.GONE);
        } else {
            // Offline: fall back to the last cached feed
            try {
                // Reads back the whole list that saveTips serialized under the same key.
                tips = (ArrayList<Notifier>) ObjectCodec.deserialize(prefs
                        .getString("SafetyTipsFeedArray", null));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (tips != null && tips.size() > 0) {

                // The cache holds whole pages of 30 from page 0 on, so the next scroll asks for
                // the page after the last one cached.
                page = (tips.size() - 1) / 30;
                // showTips also clears isLoading, so scrolling to the end of the restored list can
                // request more pages.
                showTips(tips);
                emptyMessage.setVisibility(View.GONE);
            } else {
                emptyMessage.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    /**
     * Delegates to the adapter built by showTips or by the first loaded page.
     */
    public void releaseAdapter() {
        adapter.releasePlayers();
    }

    /**
     * Binds a fresh adapter over the given list and installs the listener that pages forward when
     * the end is reached.
     */
    public void showTips(ArrayList<Notifier> result) {
        adapter = new SelfDefenseVideosAdapter(getActivity(), result);
        feedList.setAdapter(adapter);
        feedList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, rows 20 to 29 of 30 are visible, and 20 + 10 == 30. An empty list
                // also passes, because 0 + 0 == 0.
                boolean isLastItemVisible = (firstVisibleItem
                        + visibleItemCount == totalItemCount);
                if (isLastItemVisible && !isLoading) {
                    // Set before the call so that further onScroll events during the same scroll
                    // do not start a second request.
                    isLoading = true;
                    loadNextPage();
                }
            }
        });
        isLoading = false;
    }

    /**
     * Removes the cached list. apply writes to disk asynchronously.
     */
    public void clearSavedTips() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("SafetyTipsFeedArray");
        editor.apply();
    }

    /**
     * Stores the full accumulated list, replacing the previous entry, so the cache grows with each
     * page that is appended.
     */
    public void saveTips(ArrayList<Notifier> result) {
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putString("SafetyTipsFeedArray", ObjectCodec.serialize(result));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.apply();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to analytics each time the fragment starts.
        AnalyticsApplication.sendScreenView(getActivity(), "SelfDefenseTips");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * A raw AsyncTask. doInBackground runs fetchPage on a worker thread, then onPostExecute passes
     * the response to showResult on the UI thread, and a progress dialog is shown from
     * onPreExecute until then.
     */
    private class FeedLoadTask extends AsyncTask {
        ProgressDialog progressDialog;
        Activity context;
        String url;

        public FeedLoadTask(Activity context, String url) {
            this.context = context;
            this.url = url;

        }

        /**
         * params[0] is the API root. Any exception is logged and turns into an empty string, which
         * showResult treats as a failed request.
         */
        protected String fetchPage(String... params) {
            String result = "";
            try {
                ApiClient apiCall = new ApiClient();
                AppHelper.logError("url==", params[0] + url);
                String strResponse = apiCall.getRequest(params[0], url);
                result = strResponse;
                AppHelper.logError("url result==", result + "");
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return result;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, so it closes whether or not the response parses.
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result != null && !result.equalsIgnoreCase("")) {
                AppHelper.logError("result==", result + "");
                ArrayList<Notifier> tipsList = FeedParser.parse(
                        result, getActivity());
                // A null or empty parse result means the server has no more entries.
                if (tipsList != null && tipsList.size() > 0) {
                    // A non-empty tips means this is a later page, so its entries go at the end of
                    // the list the current adapter already shows.
                    if (tips.size() > 0) {
                        for (int i = 0; i < tipsList.size(); i++) {
                            tips.add(tipsList.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {

                        // Only the first-page path checks getActivity() before building the adapter.
                        // Appending reuses the adapter that already exists.
                        if (getActivity() == null)
                            return;
                        tips = tipsList;
                        adapter = new SelfDefenseVideosAdapter(getActivity(), tips);
                        feedList.setAdapter(adapter);
                    }
                    // Saved after every successful page, so an offline start can restore every
                    // page loaded in this session.
                    saveTips(tips);
                    // Installed here as well because the first page arrives without showTips
                    // having run. For later pages it replaces the existing listener with an
                    // equivalent one.
                    feedList
                            .setOnScrollListener(new AbsListView.OnScrollListener() {

                                @Override
                                public void onScrollStateChanged(AbsListView view,
                                                                 int scrollState) {
                                }

                                @Override
                                public void onScroll(AbsListView view,
                                                     int firstVisibleItem, int visibleItemCount,
                                                     int totalItemCount) {
                                    boolean isLastItemVisible = (firstVisibleItem
                                            + visibleItemCount == totalItemCount);
                                    if (isLastItemVisible && !isLoading) {
                                        isLoading = true;
                                        loadNextPage();
                                        AppHelper.logError("isLastItemVisible==>",
                                                isLastItemVisible + "");
                                    }
                                }
                            });
                    // Cleared only after the page is in the list, so the next scroll to the end
                    // can ask for the following page.
                    isLoading = false;

                } else {
                    // Nothing more to load: stop paging
                    isLoading = true;
                }

            } else if (tips.size() > 0) {
                // A failed request: the page is stepped back so the next scroll to the end asks
                // for it again.
                page--;
                // Clearing the flag lets the next scroll to the end retry the same page.
                isLoading = false;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute was given a String[], so the varargs array arriving here is that same array
            // and the cast holds.
            return fetchPage((String[]) params);

        }

        @Override
        protected void onPostExecute(Object result) {
            // fetchPage always returns a String, which may be empty, so this cast matches what
            // doInBackground produced.
            showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Failures are swallowed so the fetch still runs when the dialog cannot be shown.
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please Wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
