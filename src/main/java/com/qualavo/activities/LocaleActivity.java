/*
 * Chooses the country and language on first launch and applies the stored locale before moving on
 * to SplashScreenActivity. onCreate first forces English through shouldSetLocale when no country
 * is stored. Once a country preference exists, it skips the picker entirely. Otherwise the user
 * picks through CountryFragment and LanguageFragment, and goToSplash(View) checks the session
 * handler's codes, saves them as preferences and continues. initLocale applies the saved codes to
 * the default Locale and to the resource configuration before the splash screen starts.
 */
package com.qualavo.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.qualavo.R;
import com.qualavo.app.AppHelper;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.fragments.CountryFragment;
import com.qualavo.fragments.LanguageFragment;
import com.qualavo.model.StringWithTag;
import com.qualavo.model.Tag;
import com.qualavo.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleActivity extends AppCompatActivity {
    /**
     * Static, so English is forced at most once per process, not once per activity instance.
     */
    static boolean isLocaleSet = false;
    Button mCountryButton;
    Button mLanguageButton;
    SessionHandler mSessionHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the locale is set before the layout is inflated.
        shouldSetLocale();
        setContentView(R.layout.activity_locale);

        Localizer.trackScreen(getApplication(), "Language-selection");

        // Already set by shouldSetLocale; this check keeps the step independent of that call.
        if (mSessionHandler == null) {
            mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        }
        String countryCode = mSessionHandler.getStringPreference(Tag.countryCode.name());
        String langCode = mSessionHandler.getStringPreference(Tag.languageCode.name());
        // True whenever a country code preference is stored. A returning user then goes straight
        // to the splash screen and no picker is shown.
        boolean hasStoredLocale = (mSessionHandler.getStringPreference(Tag.countryCode.name()) != null) ||
                ((mSessionHandler.getStringPreference(Tag.countryCode.name()) != null) &&
                        LocaleHelper.hasLanguageSelection(countryCode) && (langCode != null));
        if (hasStoredLocale) {
            goToSplash();
        } else {
            View actionBarLayout = getLayoutInflater().inflate(
                    R.layout.layout_action_bar, null);
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

            actionBar.setCustomView(actionBarLayout, params);
            actionBar.setDisplayShowCustomEnabled(true);

            mCountryButton = (Button) findViewById(R.id.countryButton);
            mLanguageButton = (Button) findViewById(R.id.languageButton);

            initCountrySpinner();
        }
    }

    void initCountrySpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.countrySpinner);
        // Three fixed entries, each pairing a tag name with its display label.
        List<StringWithTag> list = new ArrayList<>();
        list.add(new StringWithTag(Tag.uk.name(), getString(R.string.great_britain)));
        list.add(new StringWithTag(Tag.no.name(), getString(R.string.norway)));
        list.add(new StringWithTag(Tag.sv.name(), getString(R.string.sweden)));
        ArrayAdapter<StringWithTag> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        spinner.setAdapter(adapter);
    }

    public void goToSplash() {
        initLocale();
        // A delay of 0 still posts to this thread's message queue. The new activity therefore
        // starts, and this one finishes, only after the current callback (for example onCreate)
        // returns.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(LocaleActivity.this, SplashScreenActivity.class));
                finish();
            }
        }, 0);
    }

    public void goToSplash(View view) {
        // Reads the in-memory codes on the session handler, not the stored preferences. They are
        // written as preferences only once the checks pass, which makes onCreate skip the picker
        // next time.
        String countryCode = mSessionHandler.countryCode;
        String langCode = mSessionHandler.languageCode;
        String msg = "";

        // For example, a country that offers a language choice but has no language picked gives
        // the select-language alert. No country at all gives select-country. An empty message
        // means both choices are complete.
        if (countryCode != null) {
            boolean hasLangSelection = LocaleHelper.hasLanguageSelection(countryCode);
            if (hasLangSelection && langCode == null) {
                msg = getString(R.string.select_language);
            }
        } else {
            msg = getString(R.string.select_country);
        }

        if (TextUtils.isEmpty(msg)) {
            mSessionHandler.saveStringPreference(Tag.countryCode.name(), countryCode);
            // langCode may still be null here when the chosen country offers no language choice.
            mSessionHandler.saveStringPreference(Tag.languageCode.name(), langCode);
            goToSplash();
        } else {
            AppHelper.alert(this, null, msg);
        }
    }

    public void showCountryDialog(View v) {
        CountryFragment countryFragment = new CountryFragment();
        // The country dialog is handed both buttons, while the language dialog gets only its own.
        countryFragment.setCountryButton(mCountryButton);
        countryFragment.setLanguageButton(mLanguageButton);
        countryFragment.show(getSupportFragmentManager(), "countryFragment");
    }

    public void showLanguageDialog(View v) {
        LanguageFragment languageFragment = new LanguageFragment();
        languageFragment.setLanguageButton(mLanguageButton);
        languageFragment.show(getSupportFragmentManager(), "languageFragment");
    }

    void initLocale() {
        String countryCode = mSessionHandler.getStringPreference(Tag.countryCode.name());
        String langCode = mSessionHandler.getStringPreference(Tag.languageCode.name());
        // With no stored country nothing changes, so whatever locale shouldSetLocale applied stays
        // in place.
        if (countryCode != null) {
            // The language part comes from LocaleHelper for the country and language pair, and the
            // country code becomes the locale's region.
            String loc = LocaleHelper.getLocale(countryCode, langCode);
            Locale locale = new Locale(loc, countryCode);
            // Sets both the JVM default locale and this context's resource configuration, so
            // formatting and resource lookups follow the same choice.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            // Also sets the weekly weight-loss value for the chosen country.
            LocaleHelper.setWeightLossPerWeek(countryCode);
        }
    }

    protected void shouldSetLocale() {
        if (mSessionHandler == null) {
            mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        }

        if (isLocaleSet == false) {
            // English is forced only for a user with no stored country. Otherwise isLocaleSet
            // stays false, so later instances check again.
            boolean setLocale = (mSessionHandler.getStringPreference(Tag.countryCode.name()) == null);
            if (setLocale) {
                LocaleHelper.setLocale("en", getBaseContext());
                isLocaleSet = true;
            }
        }
    }

    private void refresh() {
        // Finishes this instance and launches a fresh one, so the screen is rebuilt from onCreate.
        finish();
        Intent myIntent = new Intent(this, LocaleActivity.class);
        startActivity(myIntent);
    }
}
