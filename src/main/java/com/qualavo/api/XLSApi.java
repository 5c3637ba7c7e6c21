/*
 * Declares every call the app makes to its server. Calls that read or change the signed-in account
 * carry the stored token. login, forgot, getUser, getDiaryEntries and logout report through
 * Callback with only a success flag. The other calls use CallbackReason, so a failure can be shown
 * to the user.
 */
package com.qualavo.api;

import android.graphics.Bitmap;

import com.qualavo.model.Diary;

/**
 * The QualaVo web API. Weights are kilograms and height centimetres, as text; a null argument is
 * left out of the request. Callbacks arrive on the main thread; a failure passes the reason.
 */
public interface XLSApi {

    void login(String email, String password, String countryCode, String deviceToken, Callback callback);

    void forgot(String email, String securityQuestion, String securityAnswer, Callback callback);

    void checkEmail(String email, CallbackReason callback);

    /**
     * In XLSApiImpl a successful register stores the returned token and user, so the caller is
     * signed in afterwards.
     */
    void register(String email, String password, String firstName, String lastName, String gender,
            String dateOfBirth, String mobileNumber, String securityQuestion, String securityAnswer,
            String heightMeasurementPreference, String height, String weightMeasurementPreference,
            String weightStart, String weightTarget, String reason, String duration,
            String optinEmailSupport, String optinNewsletter, String otherMedication,
            String otherProducts, String supportOptin, String promotionalCode, String countryCode,
            String languageCode, CallbackReason callback);

    void getUser(String token, Callback callback);

    void getDiaryEntries(String token, Callback callback);

    void saveDiaryEntry(String token, Diary diary, CallbackReason callback);

    /**
     * Sends new start and target weights for the signed-in account. No height or profile fields go
     * with it.
     */
    void start(String token, String weightMeasurementPreference, String weightStart, String weightTarget, CallbackReason callback);

    void uploadSecondaryImage(String token, Bitmap bitmap, CallbackReason callback);

    void shareStory(String token, String motivation, String story, CallbackReason callback);

    /**
     * Sends the whole profile with the token, plus the current weight that register does not take.
     */
    void status(String token, String email, String password, String firstName, String lastName,
            String gender, String dateOfBirth, String mobileNumber, String securityQuestion,
            String securityAnswer, String heightMeasurementPreference, String height,
            String weightMeasurementPreference, String weightStart, String weightTarget,
            String weightCurrent, String reason, String duration, String optinEmailSupport,
            String optinNewsletter, String otherMedication, String otherProducts,
            String supportOptin, String promotionalCode, String countryCode, CallbackReason callback);

    void logout(String token, Callback callback);
}
