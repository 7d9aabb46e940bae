// Stand-in for Google Analytics (com.google.android.gms.analytics): no analytics service is reachable here.
// Hits are kept in memory, with the screen name and installer id the tracker holds when they are sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        fields.put("exceptionReporting", String.valueOf(enable));
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        fields.put("&aip", String.valueOf(!enable));
    }

    public void enableAutoActivityTracking(boolean enable) {
        fields.put("autoActivityTracking", String.valueOf(enable));
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void setAppInstallerId(String installerId) {
        fields.put("&aiid", installerId);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        sent.put("&tid", trackingId);
        hits.add(sent);
    }

    /** The hits sent so far, oldest first (stand-in only). */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
