/*
 * Logs screen views to Firebase Analytics through one shared instance; init must run before
 * logScreen, which otherwise drops events without any error.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Logs screen views to Firebase Analytics; Main hands it the application context. */
public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private FirebaseAnalytics analytics;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public void logScreen(String screenName) {
        // Before init has run there is no analytics client, so the screen view is dropped rather
        // than failing.
        if (analytics == null) return;
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        analytics.logEvent("screen_view", params);
    }
}
