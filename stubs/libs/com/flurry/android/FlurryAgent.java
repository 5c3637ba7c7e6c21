package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the old Flurry analytics agent, written for this project (no served version has
 * onStartSession(Context, String)). It only logs.
 */
public class FlurryAgent {
    private static final String TAG = "Flurry";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession");
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "logEvent " + eventId);
    }
}
