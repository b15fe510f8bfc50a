/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry here serves:
 * each event is written to Logcat under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Returns a new object on each call, unlike Firebase's singleton.
 */
public final class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        // Only writes to Logcat; Firebase would send the event.
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
