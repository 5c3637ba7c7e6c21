package com.qualavo.activities;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.qualavo.R;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.app.SessionHandler;

/**
 * Country-dependent settings and screen tracking shared by the screens.
 */
public class Localizer {

    /**
     * Whether the registration form offers the promotional code field.
     */
    public static boolean shouldShowPromotionalCode = false;

    public static void trackScreen(Application application, String screenName) {
        FlurryAgent.logEvent(screenName);
    }

    public static String getTermsAndConditionsUrl(Context context) {
        return context.getString(R.string.url_terms_and_conditions);
    }

    public static String getPrivacyPolicyUrl(Context context) {
        return context.getString(R.string.url_privacy_policy);
    }

    /**
     * The country last chosen in the country dialog.
     */
    public static String getCountryCode() {
        return QualaVoApplication.getInstance().getSessionHandler()
                .getStringPreference(SessionHandler.COUNTRY_CODE);
    }
}
