package com.qualavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.qualavo.activities.LetsGetToKnowYouActivity;
import com.qualavo.api.CallbackReason;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.app.SessionHandler;
import com.qualavo.stubs.ApiServer;
import com.qualavo.utils.RemindersHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API server stand-in, and drives it the way a user
 * does: by the texts on screen, the dialogs and the fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty("qualavo.api.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startLikeANewProcess() throws Exception {
        // The Facebook SDK binds to Google's ad-id service, which Robolectric cannot connect
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Robolectric keeps the app's statics from one test to the next; a new process has these
        setStatic(RemindersHelper.class, "reminders", new HashSet<String>());
        setStatic(LetsGetToKnowYouActivity.class, "isInitialized", false);
        setStatic(LetsGetToKnowYouActivity.class, "startOver", false);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static SessionHandler session() {
        return QualaVoApplication.getInstance().getSessionHandler();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            idle();
        }
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits until the activity starts another one, then launches that one from its intent. */
    @SuppressWarnings("unchecked")
    protected static Activity next(final Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The shown view whose text is the given string, in the activity or its latest dialog. */
    protected static View find(Activity activity, int textId) {
        String text = activity.getString(textId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = find(activity.getWindow().getDecorView(), text);
        }
        assertNotNull("no view shows " + text, view);
        return view;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(Activity activity, int textId) {
        find(activity, textId).performClick();
        idle();
    }

    protected static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String alertMessage() {
        return shadowOf(latestAlert()).getMessage().toString();
    }

    /** Sets the picker of the shown dialog and presses its positive button. */
    protected static void pick(int pickerId, int... values) {
        AlertDialog dialog = latestAlert();
        NumberPicker picker = (NumberPicker) dialog.findViewById(pickerId);
        picker.setValue(values[0]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Creates an account with the app's API client, as the end of registration does, and leaves
     * it signed in: 80 kg for a 175 cm, target 69.2 kg, fat binder.
     */
    protected static void signUp(String email, String firstName, String units) throws Exception {
        final String[] result = new String[1];
        XLSApiImpl.getInstance(RuntimeEnvironment.getApplication()).register(email, "secret1",
                firstName, "Tester", "FEMALE", "1900-1-1", "0000", "2", "Rex", units, "175.0",
                units, "80.0", "69.2",
                RuntimeEnvironment.getApplication().getString(R.string.label_feel_better_about_myself), "60", "1", "0", "no", "2",
                "1", null, "gb", null, new CallbackReason() {
                    @Override
                    public void run(boolean success, String reason) {
                        result[0] = success + " " + reason;
                    }
                });
        waitFor(() -> result[0] != null);
        assertTrue(result[0], result[0].startsWith("true"));
    }
}
