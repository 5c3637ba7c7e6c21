/*
 * Maps a stored country code, and for two countries a chosen language code, to display names,
 * locale language tags and a weekly weight-loss value, and applies a locale to an Android
 * Resources configuration. Country codes are compared against Tag constant names, mostly ignoring
 * case, while the is...Locale checks compare exactly. setLocale(Context) reads both codes from the
 * application's SessionHandler, turns Belgium and Switzerland plus a language into combined tags,
 * and falls back to English when no country is stored. setWeightLossPerWeek writes a shared field
 * in Constants, so its choice holds for every later reader until it is called again.
 */
package com.qualavo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qualavo.R;
import com.qualavo.app.Constants;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;

import java.util.Locale;

/**
 * Helper class that handles localisation.
 */
public class LocaleHelper {


    /**
     * Starts from the Great Britain string, so a null or unrecognised code (for example "nl" or
     * "gb") yields that name; "CH" matches regardless of case and yields the Switzerland string.
     */
    public static String getCountryName(Context ctx, String countryCode) {

        Resources res = ctx.getResources();
        String ret = res.getString(R.string.great_britain);

        if (countryCode != null) {

            if (countryCode.equalsIgnoreCase(Tag.no.name())) {
                ret = res.getString(R.string.norway);

            } else if (countryCode.equalsIgnoreCase(Tag.sv.name())) {
                ret = res.getString(R.string.sweden);


            } else if (countryCode.equalsIgnoreCase(Tag.ch.name())) {
                ret = res.getString(R.string.switzerland);

            } else if (countryCode.equalsIgnoreCase(Tag.be.name())) {
                ret = res.getString(R.string.belgium);
            } else if (countryCode.equalsIgnoreCase(Tag.gr.name())) {
                ret = res.getString(R.string.greece);
            } else if (countryCode.equalsIgnoreCase(Tag.da.name())) {
                ret = res.getString(R.string.denmark);
            } else if (countryCode.equalsIgnoreCase(Tag.tr.name())) {
                ret = res.getString(R.string.turkey);
            }
        }
        return ret;
    }


    /**
     * True only for Switzerland and Belgium, the two countries that getLocale and
     * setLocale(Context) combine with a separate language code; null gives false.
     */
    public static boolean hasLanguageSelection(String countryCode) {
        boolean ret = false;

        if (countryCode != null &&
                (countryCode.equalsIgnoreCase(Tag.ch.name()) || countryCode.equalsIgnoreCase(Tag.be.name()))) {
            ret = true;
        }
        return ret;
    }

    /**
     * Example: ("be", "fr") returns "fr", while ("be", null) and ("no", "fr") fall back to
     * mapCountryCodeToLang; countryCode must not be null, since that call dereferences it first.
     */
    public static String getLocale(String countryCode, String language) {
        String ret = mapCountryCodeToLang(countryCode);

        if (language != null &&
                (countryCode.equalsIgnoreCase(Tag.ch.name()) || countryCode.equalsIgnoreCase(Tag.be.name()))) {
            ret = language;
        }
        return ret;
    }

    /**
     * Returns null for any code other than fr, de, nl or tr; languageCode must not be null.
     */
    public static String getLanguageName(Context ctx, String languageCode) {

        Resources res = ctx.getResources();
        String ret = null;

        if (languageCode.equalsIgnoreCase(Tag.fr.name())) {
            ret = res.getString(R.string.french);

        } else if (languageCode.equalsIgnoreCase(Tag.de.name())) {
            ret = res.getString(R.string.german);

        } else if (languageCode.equalsIgnoreCase(Tag.nl.name())) {
            ret = res.getString(R.string.dutch);

        } else if (languageCode.equalsIgnoreCase(Tag.tr.name())) {
            ret = res.getString(R.string.turkish);
        }

        return ret;
    }

    /**
     * Countries whose language code differs are translated (Tag.no to Tag.nb, Tag.gr to Tag.el);
     * sv, da and tr map to themselves, and every other code, including be, ch and gb, maps to
     * Tag.en.
     */
    public static String mapCountryCodeToLang(String countryCode) {
        String ret = Tag.en.name();

        if (countryCode.equalsIgnoreCase(Tag.no.name())) {
            ret = Tag.nb.name();

        } else if (countryCode.equalsIgnoreCase(Tag.sv.name())) {
            ret = Tag.sv.name();
        } else if (countryCode.equalsIgnoreCase(Tag.da.name())) {
            ret = Tag.da.name();
        } else if (countryCode.equalsIgnoreCase(Tag.gr.name())) {
            ret = Tag.el.name();
        } else if (countryCode.equalsIgnoreCase(Tag.tr.name())) {
            ret = Tag.tr.name();
        }

        return ret;
    }

    public static void setWeightLossPerWeek(String countryCode) {

        // Order matters: the UK value is the baseline, any non-gb code then switches to the shared
        // value, and the three checks below overwrite that for Greece, Switzerland and Belgium.
        // Example: "gr" passes the non-gb test, then ends with WEIGHT_LOSS_PER_WEEK_GR, while "tr"
        // keeps WEIGHT_LOSS_PER_WEEK_NO_SE_DE.
        Constants.WEIGHT_LOSS_PER_WEEK = Constants.WEIGHT_LOSS_PER_WEEK_EN;//UK

        if (!countryCode.equalsIgnoreCase(Tag.gb.name())) {

            Constants.WEIGHT_LOSS_PER_WEEK = Constants.WEIGHT_LOSS_PER_WEEK_NO_SE_DE;

        }
        if (countryCode.equalsIgnoreCase(Tag.gr.name())) {
            Constants.WEIGHT_LOSS_PER_WEEK = Constants.WEIGHT_LOSS_PER_WEEK_GR;
        }
        if (countryCode.equalsIgnoreCase(Tag.ch.name())) {
            Constants.WEIGHT_LOSS_PER_WEEK = Constants.WEIGHT_LOSS_PER_WEEK_CH;
        }
        if (countryCode.equalsIgnoreCase(Tag.be.name())) {
            Constants.WEIGHT_LOSS_PER_WEEK = Constants.WEIGHT_LOSS_PER_WEEK_BE;
        }
    }

    /**
     * Unlike the lookups above, these checks use case-sensitive equals, so "NO" does not count as
     * Norway, and a null code throws NullPointerException.
     */
    public static boolean isNorwayOrSwedenLocale(String countryCode) {
        return countryCode.equals(Tag.no.name()) || countryCode.equals(Tag.sv.name());
    }

    public static boolean isGreekLocale(String countryCode) {
        return countryCode.equals(Tag.gr.name());
    }

    public static boolean isNetherlandsLocale(String countryCode) {
        return countryCode.equals(Tag.nl.name());
    }

    public static boolean isBelgiumLocale(String countryCode) {
        return countryCode.equals(Tag.be.name());
    }

    public static boolean isGBLocale(String countryCode) {
        return countryCode.equals(Tag.gb.name());
    }

    public static boolean isSwitzerlandLocale(String countryCode) {
        return countryCode.equals(Tag.ch.name());
    }

    public static void setLocale(String lang, Context c) {
        // Sets the process-wide default Locale as well as the resources configuration; the applied
        // Configuration is newly created, so only its locale field is filled in.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        c.getResources().updateConfiguration(config,
                c.getResources().getDisplayMetrics());
    }

    /**
     * Sets the language of the app based on the stored country and language codes.
     *
     * @param context
     */
    public static void setLocale(Context context) {

        SessionHandler sessionHandler = QualaVoApplication.getInstance().getSessionHandler();

        String countryCode = sessionHandler.getStringPreference(Tag.countryCode.name());
        String languageCode = sessionHandler.getStringPreference(Tag.languageCode.name());
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        String language = null;

        // Without a stored country, language stays null and the English fallback below applies.
        // Otherwise the country code itself is the tag, except Belgium and Switzerland with a
        // matching language, e.g. be plus fr gives Tag.fr_be; Belgium compares the language
        // exactly, Switzerland ignoring case.
        if (!TextUtils.isEmpty(countryCode)) {
            language = countryCode;

            if (countryCode.equalsIgnoreCase(Tag.be.name())) {
                if (languageCode.equals(Tag.fr.name())) {
                    language = Tag.fr_be.name();

                } else if (languageCode.equals(Tag.nl.name())) {
                    language = Tag.nl_be.name();
                }
            }
            if (countryCode.equalsIgnoreCase(Tag.ch.name())) {

                if (languageCode.equalsIgnoreCase(Tag.fr.name())) {
                    language = Tag.fr_ch.name();

                } else if (languageCode.equalsIgnoreCase(Tag.de.name())) {
                    language = Tag.de_ch.name();
                }
            }
        }

        if (TextUtils.isEmpty(language))
        {
            language = Locale.ENGLISH.getLanguage();
        }
        // The tag is uppercased before building the Locale, e.g. fr_be becomes "FR_BE"; unlike
        // setLocale(String, Context), this edits the configuration the resources already hold and
        // leaves the default Locale unchanged.
        config.locale = new Locale(language.toUpperCase());
        resources.updateConfiguration(config, dm);
    }

}
