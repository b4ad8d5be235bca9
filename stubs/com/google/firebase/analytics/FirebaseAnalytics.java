// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics is not served): keeps the
// collection switch and the logged events in memory instead of uploading them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public boolean collectionEnabled;
    public final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            // Only the name is kept and params are dropped, even with collection switched off,
            // when the real SDK sends nothing.
            events.add(name);
        }
    }
}
