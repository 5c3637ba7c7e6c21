/*
 * Decides the first screen at launch. The country and language codes are first copied from
 * preferences into the SessionHandler. With no stored token StartScreenActivity opens at once.
 * Otherwise getUser checks the token, and its reply, which on success also stores the user,
 * chooses the screen.
 */
package com.qualavo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.qualavo.R;
import com.qualavo.api.Callback;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.app.SessionHandler;
import com.qualavo.model.Tag;

/**
 * Loads the stored country and language, then opens the main screen when the stored token still
 * signs the user in, or the intro otherwise.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        SessionHandler sessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        sessionHandler.countryCode = sessionHandler.getStringPreference(Tag.countryCode.name());
        sessionHandler.languageCode = sessionHandler.getStringPreference(Tag.languageCode.name());

        String token = sessionHandler.getStringPreference(SessionHandler.TOKEN_KEY);
        if (token == null) {
            open(StartScreenActivity.class);
        } else {
            XLSApiImpl.getInstance(getApplicationContext()).getUser(token, new Callback() {
                @Override
                public void run(boolean isAuthenticated) {
                    // Any failure, whether a refused token or no network, leads to
                    // StartScreenActivity.
                    open(isAuthenticated ? QualaVoActivity.class : StartScreenActivity.class);
                }
            });
        }
    }

    void open(Class<?> activity) {
        startActivity(new Intent(this, activity));
        // finish removes the splash screen, so Back does not return to it.
        finish();
    }
}
