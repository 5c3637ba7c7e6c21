/*
 * Sends the gathered answers when the final button is pressed: a new account through register, or,
 * for a start over, new start and target weights through start under the stored token. Both paths
 * share one callback. On success it sets the reminders and opens the main screen as a fresh task.
 * On failure it shows the server's reason and stays here, so the user can press again.
 */
package com.qualavo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.qualavo.R;
import com.qualavo.api.CallbackReason;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.AppHelper;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.app.SessionHandler;
import com.qualavo.model.Tag;
import com.qualavo.utils.RemindersHelper;

/**
 * Last step of the questions: creates the account from everything the flow gathered, or, when
 * starting over, sends the new start; then sets the reminders and opens the main screen.
 */
public class AllDoneActivity extends AppCompatActivity {

    boolean startOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_done);
        Localizer.trackScreen(getApplication(), "All-done");

        // Defaults to false, so a launch without the extra registers a new account.
        startOver = getIntent().getBooleanExtra(Tag.startOver.name(), false);
    }

    /**
     * Reads every answer from the SessionHandler at the moment of the press, so the earlier
     * screens must have stored them there first.
     */
    public void finishRegistration(View view) {
        SessionHandler s = QualaVoApplication.getInstance().getSessionHandler();
        XLSApi xlsApi = XLSApiImpl.getInstance(getApplicationContext());
        CallbackReason callback = new CallbackReason() {
            @Override
            public void run(boolean success, String reason) {
                if (success) {
                    RemindersHelper.saveAndSetNotifications(AllDoneActivity.this);
                    Intent intent = new Intent(AllDoneActivity.this, QualaVoActivity.class);
                    // Clearing the task drops the question screens, so Back from the main screen
                    // cannot return into the finished flow.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    AppHelper.alert(AllDoneActivity.this, null, reason);
                }
            }
        };

        if (startOver) {
            xlsApi.start(s.getStringPreference(SessionHandler.TOKEN_KEY), s.weightMeasurementPreference,
                    String.valueOf(s.weightStart), String.valueOf(s.weightTarget), callback);
        } else {
            xlsApi.register(s.email, s.password, s.firstName, s.lastName, s.gender, s.dateOfBirth,
                    s.mobileNumber, s.securityQuestion, s.securityAnswer,
                    s.heightMeasurementPreference, String.valueOf(s.height),
                    s.weightMeasurementPreference, String.valueOf(s.weightStart),
                    String.valueOf(s.weightTarget), s.reason, s.duration, s.optinEmailSupport,
                    s.optinNewsletter, s.otherMedication, s.otherProducts, s.supportOptin,
                    s.promotionalCode, Localizer.getCountryCode(), s.languageCode, callback);
        }
    }
}
