// Stands in for Tracker of the Google Analytics client. Plain stand-in: send(hit) logs the hit and keeps
// the last MAX_HITS hits in memory (lastHits(), package-private, for tests); nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "AnalyticsStandIn";
    private static final int MAX_HITS = 100;

    private final String trackingId;
    private final Deque<Map<String, String>> hits = new ArrayDeque<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = hit != null ? new HashMap<>(hit) : new HashMap<String, String>();
        Log.i(TAG, trackingId + " hit " + copy);
        synchronized (hits) {
            if (hits.size() == MAX_HITS) {
                hits.removeFirst();
            }
            hits.addLast(copy);
        }
    }

    /** The last hits sent, oldest first. */
    List<Map<String, String>> lastHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
