/*
 * Application subclass that sets up the Facebook SDK, the Volley singleton, a BugSense session and
 * a SessionHandler backed by private preferences, then exposes itself through a static accessor.
 * getInstance returns null until the platform has called onCreate.
 */
package com.qualavo.app;

import android.app.Application;
import android.content.Context;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.FacebookSdk;
import com.qualavo.network.VolleySingleton;

public class QualaVoApplication extends Application {
    //region Private Static Fields
    private static QualaVoApplication sInstance;
    //endregion

    //region Private Fields
    private SessionHandler mSessionHandler;
    //endregion

    public static QualaVoApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Assigned before initializeInstance runs, so code reached during initialization can
        // already get the instance through getInstance.
        sInstance = this;
        sInstance.initializeInstance();
    }

    protected void initializeInstance() {
        // Initialize Volley Singleton
        VolleySingleton.init(this);

        // Runs after VolleySingleton.init and before the SessionHandler is built, following the
        // order of the steps in this method.
        BugSenseHandler.initAndStartSession(this, Constants.BUGSENSE_API_KEY);

        // Initialize a new SessionHandler instance
        mSessionHandler = new SessionHandler(this.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE));
    }

    /**
     * Returns null if called before initializeInstance has run.
     */
    public SessionHandler getSessionHandler() {
        return mSessionHandler;
    }
}
