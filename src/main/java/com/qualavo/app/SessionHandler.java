/*
 * Keeps a user's session state in two forms: values persisted through SharedPreferences, and many
 * public in-memory fields that other code reads and writes directly. Each save method opens an
 * editor, puts one value and commits synchronously. Each get method returns a fixed default when
 * the key is absent. refreshUserSessionData copies profile data from the authenticated user into
 * the in-memory fields, and resetUserSessionData clears most of them to null. Neither of these two
 * methods touches the stored preferences.
 */
package com.qualavo.app;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.qualavo.model.Diary;
import com.qualavo.model.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SessionHandler {
    //region Private Fields
    private final SharedPreferences preferences;
    //endregion

    //region Public Fields
    public User authenticatedUser;
    /**
     * Boxed types let null stand for a value that has not been entered; resetUserSessionData sets
     * these back to null.
     */
    public Double weightTarget;
    public Double weightStart;
    public Double height;
    public Integer stones;
    public Integer pounds;
    public Integer feet;
    public Integer inches;
    public Integer kilograms;
    public Integer centimeters;
    public String heightMeasurementPreference;
    public String weightMeasurementPreference;
    public String selectedDateOfBirth;
    public String gender;
    public String dateOfBirth;
    public String email;
    public String password;
    public String firstName;
    public String lastName;
    public String mobileNumber;
    public String confirmEmail;
    public String confirmPassword;
    public String otherMedication;
    public String otherProducts;
    public String duration;
    public String reason;
    public Bitmap mBitmap;
    public String optinEmailSupport;
    public String securityQuestion;
    public String securityAnswer;
    public String supportOptin;
    public String optinNewsletter;
    public String promotionalCode;
    public String productLabel;
    public String countryCode;
    public String languageCode;
    public String motivation;
    /**
     * Primitive fields such as tablets, diaryLoadRetries, autoReminderIdentifier and bmi are not
     * cleared by resetUserSessionData and keep their values across a reset.
     */
    public int tablets;
    public Diary diaryEntry;
    public List<List<Diary>> diaryEntries;
    /**
     * Starts at zero; nothing in this class changes it afterwards.
     */
    public int diaryLoadRetries = 0;
    public long autoReminderIdentifier;
    public double bmi;
    //endregion

    //region Public Static Fields
    public static final String PUSH_NOTIFICATIONS_KEY = "allow push notifications";
    /**
     * These string values, not the constant names, are the keys actually persisted, so changing
     * one makes previously saved data unreachable under the new key.
     */
    public static final String FIRST_NAME_KEY = "firstName";
    public static final String TOKEN_KEY = "token";
    public static final String TERMS_CONDITIONS_KEY = "terms and condtions";
    public static final String REMINDERS = "REMINDERS";
    public static final String LANGUAGE_CODE = "language_code";
    public static final String COUNTRY_CODE = "country_code";
    public static final String MOTIVATION = "motivation";
    public static final String OWN_PERSONAL_MESSAGE = "own_personal_message";
    public static final String WEEKS = "weeks";
    public static final String USER_WEIGHT_LOSS_PER_WEEK = "user_weight_loss_per_week";
    //endregion

    public SessionHandler(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void saveStringPreference(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread; its boolean result is discarded here.
        editor.commit();
    }

    public void saveBooleanPreference(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveStringSetPreference(String key, Set<String> value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public void saveIntegerPreference(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public boolean getBooleanPreference(String key) {
        // Absent keys read as false, so a stored false and a missing key look the same.
        return preferences.getBoolean(key, false);
    }

    public String getStringPreference(String key) {
        // Returns null when the key is absent.
        return preferences.getString(key, null);
    }

    public int getIntegerPreference(String key) {
        // Absent keys read as 0, so a stored 0 and a missing key look the same.
        return preferences.getInt(key, 0);
    }

    public Set<String> getStringSetPreference(String key) {
        // Returns the set object held by the preference store, or null when absent;
        // getClonedStringSetPreference gives a separate copy to modify.
        return preferences.getStringSet(key, null);
    }

    public Set<String> getClonedStringSetPreference(String key) {
        // Never returns null: an absent key yields a new empty set. Copying lets callers add or
        // remove entries and save the result back without altering the store's own instance.
        Set<String> set = preferences.getStringSet(key, new HashSet<String>());
        return new HashSet<>(set);
    }

    public User getAuthenticatedUser() {
        return authenticatedUser;
    }

    public void setAuthenticatedUser(User authenticatedUser) {
        this.authenticatedUser = authenticatedUser;
    }

    public void refreshUserSessionData() {
        // Does nothing when no user is set, and the fields keep whatever they held.
        if (authenticatedUser != null) {
            lastName = authenticatedUser.lastname;
            firstName = authenticatedUser.firstname;
            dateOfBirth = authenticatedUser.dob;
            mobileNumber = authenticatedUser.mobile;
            gender = authenticatedUser.gender;
            email = authenticatedUser.email;
            // confirmEmail gets the same address, so the two fields match after a refresh.
            confirmEmail = authenticatedUser.email;
            securityQuestion = authenticatedUser.securityQuestion;
            // The boolean becomes the string "1" or "0"; for example, true gives "1".
            optinEmailSupport = authenticatedUser.optinEmailSupport ? String.valueOf(1) : String.valueOf(0);

            otherMedication = authenticatedUser.otherMedication;
        }
    }

    /**
     * Leaves authenticatedUser, countryCode, languageCode, promotionalCode, mBitmap and the diary
     * fields unchanged, and does not touch the stored preferences.
     */
    public void resetUserSessionData() {
        gender = null;
        dateOfBirth = null;
        selectedDateOfBirth = null;
        securityQuestion = null;
        securityAnswer = null;
        optinEmailSupport = null;
        supportOptin = null;
        optinNewsletter = null;
        otherMedication = null;
        email = null;
        confirmEmail = null;
        password = null;
        confirmPassword = null;
        firstName = null;
        lastName = null;
        mobileNumber = null;
        weightMeasurementPreference = null;
        heightMeasurementPreference = null;
        weightStart = null;
        weightTarget = null;
        height = null;
        kilograms = null;
        stones = null;
        pounds = null;
        centimeters = null;
        feet = null;
        inches = null;
        otherProducts = null;
        reason = null;
        duration = null;
        productLabel = null;
        motivation = null;
    }
}
