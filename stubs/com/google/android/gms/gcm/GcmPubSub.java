// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm, not served): no push service here.
// Subscriptions are kept in memory.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {
    private static final GcmPubSub instance = new GcmPubSub();
    private final Set<String> topics = new HashSet<>();

    public static GcmPubSub getInstance(Context context) {
        return instance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) {
        if (!topic.startsWith("/topics/")) throw new IllegalArgumentException("Invalid topic name: " + topic);
        topics.add(topic);
    }
}
