/*
 * Shows a static health-plans screen under the shared custom action bar, and opens an eating-tips
 * page from a string resource when its hint text is tapped. BugSense and Flurry sessions follow
 * the activity's start and stop, and each resume logs an app activation with Facebook's
 * AppEventsLogger.
 */
package com.qualavo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.qualavo.R;
import com.qualavo.app.Constants;

public class HealthPlansActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_plans);
        Localizer.trackScreen(getApplication(), "Healthplans");

        LayoutInflater inflater = getLayoutInflater();
        View actionBarLayout = inflater.inflate(R.layout.layout_action_bar, null);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(actionBarLayout, params);
        actionBar.setDisplayShowCustomEnabled(true);

        findViewById(R.id.moreHintsTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW passes the URL to whatever app handles it; if none is installed,
                // startActivity throws ActivityNotFoundException.
                Uri uri = Uri.parse(getResources().getString(R.string.url_eating_tips));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, Constants.FACEBOOK_API_ID);
    }

    /**
     * Paired with onStop so every session opened here is closed when the activity stops.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BugSenseHandler.startSession(this);
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BugSenseHandler.closeSession(this);
        FlurryAgent.onEndSession(this);
    }

}
