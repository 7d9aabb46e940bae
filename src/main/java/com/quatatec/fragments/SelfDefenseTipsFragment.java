/*
 * Shows self-defence tips in a ListView, fetched from the server thirty at a time and appended as
 * the user scrolls to the end. Online, the view clears the cached list and requests page 0;
 * offline, it reads the last cached list from the "pref" SharedPreferences under
 * SafetyTipsFeedArray. The fields tips, pageNumber and isLoading are shared by the scroll
 * listeners, loadNextPage and TipsLoadTask's main-thread callbacks. A scroll to the end sets
 * isLoading, loadNextPage advances pageNumber and starts a task, and the task's result appends to
 * tips, rewrites the cache and clears isLoading again.
 */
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

import com.quatatec.adapters.TipsAdapter2;
import com.quatatec.models.SafetyTip;
import com.quatatec.interfaces.FragmentCallback;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.utils.ApiConfig;
import com.quatatec.utils.AppUtils;
import com.quatatec.utils.FeedParser;
import com.quatatec.utils.HttpRequester;
import com.quatatec.utils.ObjectSerializer;
import com.ice.QuataTec.gen.R;

import java.io.IOException;
import java.util.ArrayList;

public class SelfDefenseTipsFragment extends Fragment implements View.OnClickListener {
    FragmentCallback navigator;
    View rootView;
    TextView emptyMessageView;
    ListView tipsList;
    TipsAdapter2 tipsAdapter;
    /**
     * The private "pref" file, read offline and rewritten by saveTips and clearCache.
     */
    SharedPreferences preferences;
    /**
     * The accumulated list of every page received so far, in page order; the adapter is built from
     * it.
     */
    ArrayList<SafetyTip> tips = new ArrayList<>();

    /**
     * Gate for paging. It starts true so scroll callbacks do nothing before a list exists, and it
     * is reset to false after a page with tips is shown, and after a failed or offline load. It
     * stays true after an empty page or an empty response, so paging stops for good.
     */
    Boolean isLoading = true;
    /**
     * Zero-based index of the last page requested; with 30 tips a page, page 2 covers items 60 to
     * 89.
     */
    int pageNumber = 0;

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.self_defense_video_main, container, false);
        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        navigator = (FragmentCallback) getActivity();
        tipsList = (ListView) rootView.findViewById(R.id.uVideoList);
        emptyMessageView = (TextView) rootView.findViewById(R.id.uEmptyScreenMsg);
        navigator.setScreenTitle(getActivity().getResources().getString(R.string.selefdefence));
        if (AppUtils.isNetworkAvailable((Context) getActivity())) {
            // The cache is rebuilt as pages arrive, because saveTips stores the whole accumulated
            // list each time.
            // A view built again for this instance starts over from page 0 with an empty list.
            tips = new ArrayList<>();
            pageNumber = 0;
            clearCache();
            // The path is built now from pageNumber 0 and handed to the task. Since the cache was
            // just cleared, a later offline open shows the empty message unless this load
            // succeeds.
            new TipsLoadTask(getActivity(), buildPageUrl()).execute(new String[]{ApiConfig.BASE_URL});
            // Hidden at once, before any result arrives.
            emptyMessageView.setVisibility(View.GONE);
        } else {
            try {
                tips = (ArrayList<SafetyTip>) ObjectSerializer.deserialize(preferences.getString("SafetyTipsFeedArray", null));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (tips != null && tips.size() > 0) {
                // The cache holds whole pages of 30 from page 0 on, so the next scroll asks for
                // the page after the last one cached.
                pageNumber = (tips.size() - 1) / 30;
                // showTips clears isLoading, which is what turns on paging for the cached list.
                showTips(tips);
                emptyMessageView.setVisibility(View.GONE);
            } else {
                // Offline with nothing cached, no adapter or scroll listener is set, so no paging
                // can start from this view.
                emptyMessageView.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    /**
     * Used for the cached list. Once isLoading is cleared, scrolling to the end fetches the page
     * after the cached ones from the network.
     */
    public void showTips(ArrayList<SafetyTip> tips) {
        tipsAdapter = new TipsAdapter2(getActivity(), tips);
        tipsList.setAdapter(tipsAdapter);
        tipsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last item is on screen: with 30 items, a first visible index of 22
                // and 8 visible rows, 22 + 8 = 30.
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
                if (loadMore && !isLoading) {
                    // Set before loadNextPage because scroll callbacks keep arriving while the end
                    // stays visible; the flag stops them from starting a second request.
                    isLoading = true;
                    loadNextPage();
                }

            }
        });
        isLoading = false;
    }

    /**
     * Stores the whole list as one serialized string and commits synchronously on the calling
     * thread. If serializing throws, the old value is left and the commit writes nothing new.
     */
    public void saveTips(ArrayList<SafetyTip> list) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString("SafetyTipsFeedArray", ObjectSerializer.serialize(list));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public void clearCache() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("SafetyTipsFeedArray");
        editor.commit();
    }

    // path of the current page, appended to the base url
    private String buildPageUrl() {
        String url = "";
        try {
            String page = pageNumber + "";
            // With pageNumber 2 this yields "selfdefence/30/2/"; the 30 here is the page size that
            // the cache and pageNumber arithmetic assume.
            url += "" + "" + "selfdefence/" + 30 + "/" + page + "/";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * Takes its path at construction, so later changes to pageNumber do not alter a request
     * already started.
     */
    private class TipsLoadTask extends AsyncTask {
        ProgressDialog progressDialog;
        String url;
        Activity context;


        public TipsLoadTask(Activity context, String url) {
            this.context = context;
            this.url = url;
        }

        /**
         * Passes the base url and the page path to HttpRequester.get. Any exception is logged and
         * an empty string is returned, which handleResponse treats as an empty response, not as
         * the null case that steps the page back.
         */
        protected String postRequest(String... uri) {
            String response = "";
            try {
                HttpRequester httpRequester = new HttpRequester();
                AppUtils.logDebug("url==", uri[0] + url);
                response = httpRequester.get(uri[0], url);
                AppUtils.logDebug("url result==", response + "");
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }


            return response;
        }

        protected void handleResponse(String result) {
            super.onPostExecute(result);

            if (progressDialog != null)
                progressDialog.dismiss();

            if (result != null) {
                if (!result.equalsIgnoreCase("")) {
                    AppUtils.logDebug("result==", result + "");
                    // This local tips shadows the field, so the accumulated list is reached
                    // through SelfDefenseTipsFragment.this.
                    ArrayList<SafetyTip> tips = FeedParser.parseTips(result, getActivity());
                    if (tips != null && tips.size() > 0) {
                        // A non-empty list means an adapter already shows it, so the page is
                        // appended in place and the adapter notified. Otherwise this is the first
                        // page and a new adapter is set.
                        if (SelfDefenseTipsFragment.this.tips.size() > 0) {
                            for (int i = 0; i < tips.size(); i++) {
                                SelfDefenseTipsFragment.this.tips.add(tips.get(i));
                            }
                            tipsAdapter.notifyDataSetChanged();
                        } else {
                            // If the fragment has left its activity, the page is dropped before
                            // any view or cache is touched, and isLoading stays true.
                            if (getActivity() == null)
                                return;
                            SelfDefenseTipsFragment.this.tips = tips;
                            tipsAdapter = new TipsAdapter2(getActivity(), SelfDefenseTipsFragment.this.tips);
                            tipsList.setAdapter(tipsAdapter);
                        }
                        // The whole accumulated list is saved after every page, so the cache
                        // always starts at page 0.
                        saveTips(SelfDefenseTipsFragment.this.tips);
                        // Replaces the listener set by showTips or by an earlier page; it behaves
                        // the same apart from the debug log.
                        tipsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                 int totalItemCount) {
                                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
                                if (loadMore && !isLoading) {
                                    isLoading = true;
                                    loadNextPage();
                                    AppUtils.logDebug("isLastItemVisible==>", loadMore + "");
                                }

                            }
                        });
                        isLoading = false;
                    } else isLoading = true;
                }
            } else if (tips.size() > 0) {
                // A failed request: the page is stepped back so the next scroll to the end asks
                // for it again.
                pageNumber--;
                isLoading = false;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return postRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception while building or showing the dialog is caught and the load still
            // runs; handleResponse checks progressDialog for null before dismissing it.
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


    private void loadNextPage() {
        // Offline, pageNumber stays and isLoading is cleared, so scrolling to the end again once
        // online asks for the same page.
        if (AppUtils.isNetworkAvailable((Context) getActivity())) {
            // Advanced before the path is built, so a scroll to the end after page 1 requests page
            // 2.
            pageNumber++;
            new TipsLoadTask(getActivity(), buildPageUrl()).execute(new String[]{ApiConfig.BASE_URL});
        } else {
            isLoading = false;
            Toast.makeText(getActivity(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reported each time the fragment is started.
        AnalyticsApplication.trackScreen(getActivity(), "SelfDefenseTips");
    }

    public void refreshTips() {
        // tipsAdapter is null until showTips or a first page has set it, so calling this earlier
        // throws NullPointerException.
        tipsAdapter.refresh();
    }

}
