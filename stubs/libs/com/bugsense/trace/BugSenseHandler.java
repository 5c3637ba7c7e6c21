package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash reporter, written for this project (the library is not served).
 * It only logs the session calls.
 */
public class BugSenseHandler {
    private static final String TAG = "BugSense";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "initAndStartSession");
    }

    public static void startSession(Context context) {
        Log.d(TAG, "startSession");
    }

    public static void closeSession(Context context) {
        Log.d(TAG, "closeSession");
    }
}
