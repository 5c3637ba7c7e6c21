/*
 * Turns each API call into one Volley request built by send. The name/value pairs become a form
 * body for POST or a query for GET, the JSON reply is parsed into the given response class, and a
 * Reply runs on success. Successful replies update the shared SessionHandler before the caller's
 * callback runs: sign-ins store the token and user, user-returning calls replace the authenticated
 * user, and the diary calls store their entries. Failures reach the caller's CallbackReason, or,
 * for Callback users, an adapter that drops the reason.
 */
package com.qualavo.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualavo.app.Constants;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.app.SessionHandler;
import com.qualavo.model.Diary;
import com.qualavo.model.ResponseDiary;
import com.qualavo.model.ResponseDiaryEntry;
import com.qualavo.model.ResponseRegister;
import com.qualavo.model.ResponseTokenUser;
import com.qualavo.model.ResponseUser;
import com.qualavo.model.Tag;
import com.qualavo.model.User;
import com.qualavo.network.VolleyErrorHelper;
import com.qualavo.network.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * XLSApi over Volley: form-encoded requests to the system property qualavo.api.url (default
 * Constants.BASE_API_URL), JSON replies read by Gson; results are kept in the SessionHandler.
 */
public class XLSApiImpl implements XLSApi {

    /**
     * Replies are decoded as UTF-8 whatever charset the response declares.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static XLSApi sInstance;

    private final Context mContext;
    /**
     * Date fields in reply models are parsed with the year-month-day pattern.
     */
    private final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

    /** Receives the parsed reply of a successful request. */
    private interface Reply<T> {
        void run(T response);
    }

    private XLSApiImpl(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized makes concurrent first callers share one instance. The context passed by later
     * calls is ignored.
     */
    public static synchronized XLSApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XLSApiImpl(context);
        }
        return sInstance;
    }

    @Override
    public void login(String email, String password, String countryCode, String deviceToken, final Callback callback) {
        // failure(callback) turns any error into run(false), so the caller never learns why
        // sign-in failed.
        send(Request.Method.POST, "login", ResponseTokenUser.class, new Reply<ResponseTokenUser>() {
            @Override
            public void run(ResponseTokenUser r) {
                // The token is saved before the callback runs, so the next screen can read it from
                // preferences.
                signIn(r.token, r.user);
                callback.run(true);
            }
        }, failure(callback), Tag.email.name(), email, Tag.password.name(), password,
                "country_code", countryCode, "device_token", deviceToken);
    }

    @Override
    public void forgot(String email, String securityQuestion, String securityAnswer, final Callback callback) {
        send(Request.Method.POST, "forgot", ResponseTokenUser.class, new Reply<ResponseTokenUser>() {
            @Override
            public void run(ResponseTokenUser r) {
                // A successful forgot signs the user in just like login, with the reply's token
                // and user.
                signIn(r.token, r.user);
                callback.run(true);
            }
        }, failure(callback), Tag.email.name(), email, Tag.security_question.name(), securityQuestion,
                Tag.security_answer.name(), securityAnswer);
    }

    @Override
    public void checkEmail(String email, final CallbackReason callback) {
        // Any JSON object reply counts as success and its contents are ignored. A refusal arrives
        // as the failure reason.
        send(Request.Method.GET, Tag.checkEmail.name(), JsonObject.class, new Reply<JsonObject>() {
            @Override
            public void run(JsonObject r) {
                callback.run(true, null);
            }
        }, callback, Tag.email.name(), email);
    }

    @Override
    public void register(String email, String password, String firstName, String lastName, String gender,
            String dateOfBirth, String mobileNumber, String securityQuestion, String securityAnswer,
            String heightMeasurementPreference, String height, String weightMeasurementPreference,
            String weightStart, String weightTarget, String reason, String duration,
            String optinEmailSupport, String optinNewsletter, String otherMedication,
            String otherProducts, String supportOptin, String promotionalCode, String countryCode,
            String languageCode, final CallbackReason callback) {
        // Tag.reqister.name() is the path segment, and the reply's token and user sign the new
        // account in.
        send(Request.Method.POST, Tag.reqister.name(), ResponseRegister.class, new Reply<ResponseRegister>() {
            @Override
            public void run(ResponseRegister r) {
                signIn(r.token, r.user);
                callback.run(true, null);
            }
        }, callback, Tag.email.name(), email, Tag.password.name(), password, "firstname", firstName,
                "lastname", lastName, "gender", gender, "dob", dateOfBirth, "mobile", mobileNumber,
                Tag.security_question.name(), securityQuestion, Tag.security_answer.name(), securityAnswer,
                "height_measurement_preference", heightMeasurementPreference, "height", height,
                "weight_measurement_preference", weightMeasurementPreference, "weight_start", weightStart,
                "weight_target", weightTarget, "reason", reason, "duration", duration,
                "optin_email_support", optinEmailSupport, "optin_newsletter", optinNewsletter,
                "othermedication", otherMedication, "otherproducts", otherProducts,
                "support_optin", supportOptin, "promotional_code", promotionalCode,
                "country_code", countryCode, "language_code", languageCode);
    }

    @Override
    public void getUser(String token, final Callback callback) {
        send(Request.Method.GET, "user", ResponseUser.class, new Reply<ResponseUser>() {
            @Override
            public void run(ResponseUser r) {
                // Only the user is replaced; the stored token stays as it was.
                session().setAuthenticatedUser(r.user);
                callback.run(true);
            }
        }, failure(callback), Tag.token.name(), token);
    }

    @Override
    public void getDiaryEntries(String token, final Callback callback) {
        send(Request.Method.GET, "diary", ResponseDiary.class, new Reply<ResponseDiary>() {
            @Override
            public void run(ResponseDiary r) {
                // The whole list is replaced by the reply's entries, which DailyRecordActivity
                // indexes by week and day.
                session().diaryEntries = r.entries;
                callback.run(true);
            }
        }, failure(callback), Tag.token.name(), token);
    }

    @Override
    public void saveDiaryEntry(String token, Diary diary, final CallbackReason callback) {
        send(Request.Method.POST, "diary", ResponseDiaryEntry.class, new Reply<ResponseDiaryEntry>() {
            @Override
            public void run(ResponseDiaryEntry r) {
                // The saved entry from the reply replaces diaryEntry, and diaryEntries is left as
                // it was.
                session().diaryEntry = r.entry;
                callback.run(true, null);
            }
        }, callback, Tag.token.name(), token, "day", diary.day, "breakfast", diary.breakfast,
                "lunch", diary.lunch, "dinner", diary.dinner,
                "breakfast_product", text(diary.breakfastProduct), "lunch_product", text(diary.lunchProduct),
                "dinner_product", text(diary.dinnerProduct), "mood", text(diary.mood),
                "feelings", diary.feelings, "type", diary.type);
    }

    @Override
    public void start(String token, String weightMeasurementPreference, String weightStart, String weightTarget,
            CallbackReason callback) {
        // refresh stores the returned user, so the new weights are in authenticatedUser by the
        // time the callback runs.
        send(Request.Method.POST, "start", ResponseUser.class, refresh(callback), callback,
                Tag.token.name(), token, "weight_measurement_preference", weightMeasurementPreference,
                "weight_start", weightStart, "weight_target", weightTarget);
    }

    @Override
    public void uploadSecondaryImage(String token, Bitmap bitmap, CallbackReason callback) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The picture is compressed to JPEG at quality 90, then Base64-encoded without line breaks
        // so it fits one form field.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        send(Request.Method.POST, "image", ResponseUser.class, refresh(callback), callback,
                Tag.token.name(), token, "image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
    }

    @Override
    public void shareStory(String token, String motivation, String story, final CallbackReason callback) {
        send(Request.Method.POST, "story", JsonObject.class, new Reply<JsonObject>() {
            @Override
            public void run(JsonObject r) {
                callback.run(true, null);
            }
        }, callback, Tag.token.name(), token, "motivation", motivation, "story", story);
    }

    @Override
    public void status(String token, String email, String password, String firstName, String lastName,
            String gender, String dateOfBirth, String mobileNumber, String securityQuestion,
            String securityAnswer, String heightMeasurementPreference, String height,
            String weightMeasurementPreference, String weightStart, String weightTarget,
            String weightCurrent, String reason, String duration, String optinEmailSupport,
            String optinNewsletter, String otherMedication, String otherProducts,
            String supportOptin, String promotionalCode, String countryCode, CallbackReason callback) {
        // The token comes first, then the full profile. Fields passed as null are dropped from the
        // form.
        send(Request.Method.POST, "status", ResponseUser.class, refresh(callback), callback,
                Tag.token.name(), token, Tag.email.name(), email, Tag.password.name(), password,
                "firstname", firstName, "lastname", lastName, "gender", gender, "dob", dateOfBirth,
                "mobile", mobileNumber, Tag.security_question.name(), securityQuestion,
                Tag.security_answer.name(), securityAnswer,
                "height_measurement_preference", heightMeasurementPreference, "height", height,
                "weight_measurement_preference", weightMeasurementPreference, "weight_start", weightStart,
                "weight_target", weightTarget, "weight_current", weightCurrent, "reason", reason,
                "duration", duration, "optin_email_support", optinEmailSupport,
                "optin_newsletter", optinNewsletter, "othermedication", otherMedication,
                "otherproducts", otherProducts, "support_optin", supportOptin,
                "promotional_code", promotionalCode, "country_code", countryCode);
    }

    @Override
    public void logout(String token, final Callback callback) {
        // The reply body is ignored; only success matters.
        send(Request.Method.POST, Tag.logout.name(), JsonObject.class, new Reply<JsonObject>() {
            @Override
            public void run(JsonObject r) {
                callback.run(true);
            }
        }, failure(callback), Tag.token.name(), token);
    }

    private static SessionHandler session() {
        return QualaVoApplication.getInstance().getSessionHandler();
    }

    private static void signIn(String token, User user) {
        session().saveStringPreference(SessionHandler.TOKEN_KEY, token);
        session().setAuthenticatedUser(user);
    }

    /**
     * Shared success handler for the calls whose reply is a user: it stores the user, then reports
     * success with no reason.
     */
    private static Reply<ResponseUser> refresh(final CallbackReason callback) {
        return new Reply<ResponseUser>() {
            @Override
            public void run(ResponseUser r) {
                session().setAuthenticatedUser(r.user);
                callback.run(true, null);
            }
        };
    }

    /**
     * Adapts a Callback to the CallbackReason that send expects, dropping the reason. It is passed
     * only in the failure position.
     */
    private static CallbackReason failure(final Callback callback) {
        return new CallbackReason() {
            @Override
            public void run(boolean success, String reason) {
                callback.run(false);
            }
        };
    }

    private static String text(Object value) {
        // Booleans and the mood number become text such as true or 3. Null stays null, so send
        // leaves that field out.
        return value == null ? null : value.toString();
    }

    /**
     * Sends one request with the given name/value pairs (null values left out), as a form for
     * POST or a query for GET. Failures pass VolleyErrorHelper's message, the server's own for
     * a refusal.
     */
    private <T> void send(int method, String path, final Class<T> type, final Reply<T> reply,
            final CallbackReason failure, String... params) {
        // params alternate name and value and must have an even length, or params[i + 1] reads
        // past the end. A null value skips its name: (email, a, mobile, null) gives only email=a.
        final Map<String, String> form = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.put(params[i], params[i + 1]);
            }
        }
        // The qualavo.api.url system property overrides the base address, and appendPath encodes
        // path as a single segment.
        Uri.Builder url = Uri.parse(System.getProperty("qualavo.api.url", Constants.BASE_API_URL))
                .buildUpon().appendPath(path);
        // For GET the pairs go into the query, because Volley sends getParams as a body only for
        // methods that have one, such as POST.
        if (method == Request.Method.GET) {
            // HashMap iteration decides the query order, which is therefore unspecified.
            for (Map.Entry<String, String> e : form.entrySet()) {
                url.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request<T> request = new Request<T>(method, url.build().toString(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs alike for network failures, timeouts, parse errors and the wrapped server
                // refusals from parseNetworkError.
                failure.run(false, VolleyErrorHelper.getMessage(error, mContext));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Null cache headers keep the reply out of Volley's cache, as does
                    // setShouldCache(false) below.
                    return Response.success(mGson.fromJson(new String(response.data, UTF_8), type), null);
                } catch (JsonParseException e) {
                    // Malformed JSON becomes a ParseError, which Volley passes to the error
                    // listener above.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                // Volley delivers on the main thread, so replies may touch views and the session
                // directly.
                reply.run(response);
            }

            /** A 4xx reply's JSON message becomes the error's message (VolleyErrorHelper shows it). */
            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // With no response, as after a timeout or with no network, or with a 5xx reply,
                // Volley's own error is kept.
                if (response == null || response.statusCode >= 500) {
                    return error;
                }
                try {
                    // Expects a body like {"message": "Wrong password"}. For a 401 with that body,
                    // the caller's reason becomes that text.
                    final String message = mGson.fromJson(new String(response.data, UTF_8), JsonObject.class)
                            .get("message").getAsString();
                    return new ServerError(response) {
                        @Override
                        public String getMessage() {
                            return message;
                        }
                    };
                } catch (RuntimeException e) {
                    // A body that is not JSON or has no message field throws above, and the
                    // original error is kept.
                    return error;
                }
            }
        };
        request.setShouldCache(false);
        // A 10 s timeout with no retries and a backoff multiplier of 1: each request is sent once,
        // so Volley never repeats a POST.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        // Requests go on the shared queue from VolleySingleton, and send returns before any reply
        // arrives.
        VolleySingleton.getRequestQueue().add(request);
    }
}
