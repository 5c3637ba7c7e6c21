/*
 * Walks the flows that start on the Home screen. These are signing in, password recovery and the
 * whole registration from the terms through the questionnaire to the main screen. Around them, the
 * tests check reminders and alarms, the product pack defaults, and dialogs that must survive
 * recreation. Accounts are made with signUpAndSignOut, which keeps the account on the server but
 * clears the token and user, so Home behaves as on a device where nobody is signed in. answer
 * turns an API callback into a blocking boolean, so a test can check the server's state after the
 * app has written it. mealHours and pickTime read and set the meal reminders that registration
 * stores in the REMINDERS preference.
 */
package com.qualavo.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualavo.AppTestBase;
import com.qualavo.R;
import com.qualavo.api.Callback;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.model.Diary;
import com.qualavo.utils.TabletsDialogHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in, forgot password and the whole registration, from the Home screen.
 */
public class SignInAndRegistrationTest extends AppTestBase {

    /** An account exists, but nobody is signed in on this device. */
    private static void signUpAndSignOut(String email, String firstName) throws Exception {
        // The account stays on the server, and only this device forgets who is signed in.
        signUp(email, firstName, "metric");
        session().saveStringPreference("token", null);
        session().authenticatedUser = null;
    }

    /** Taps the header row whose title shows the given text. */
    private static void tapRow(Activity activity, int textId) {
        ((View) find(activity, textId).getParent()).performClick();
        // The row, not the title text, takes the click, so the title's direct parent is clicked.
        idle();
    }

    private static void waitForAlert(Activity activity, int messageId) throws Exception {
        // Waits for any alert to show, then checks its message and closes it with OK so the form
        // can be used again.
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        assertEquals(activity.getString(messageId), alertMessage());
        click(activity, R.string.btn_ok);
    }

    /** Sends a request through the app's API client and waits for its answer. */
    private static boolean answer(Consumer<Callback> request) throws Exception {
        // Null until the callback runs, so waitFor can tell a pending request from one that
        // answered false.
        final Boolean[] result = new Boolean[1];
        request.accept(ok -> result[0] = ok);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    private static int background(View view) {
        // Gives the drawable resource the view's background was created from, which is how the
        // tests check the error backgrounds.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The hours of the stored meal reminders, in order. */
    private static List<Integer> mealHours() {
        List<Integer> hours = new ArrayList<>();
        // Each stored reminder is a comma-separated string whose first part is a type and second
        // part a time in milliseconds.
        for (String reminder : session().getStringSetPreference("REMINDERS")) {
            String[] parts = reminder.split(",");
            // Only type "2" entries are kept. Registration stores four reminders, and this list
            // holds three hours.
            if (parts[0].equals("2")) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(Long.parseLong(parts[1]));
                // Reads the hour in the default time zone, so a time stored for 14:00 gives 14.
                hours.add(time.get(Calendar.HOUR_OF_DAY));
            }
        }
        // Sorted because the stored set has no order of its own.
        Collections.sort(hours);
        return hours;
    }

    /** Taps the time button, sets the shown time picker and presses its positive button. */
    private static String pickTime(Activity activity, int buttonId, int hour, int minute) {
        activity.findViewById(buttonId).performClick();
        idle();
        // The time button opens a TimePickerDialog, which is the latest alert at this point.
        TimePickerDialog dialog = (TimePickerDialog) latestAlert();
        dialog.updateTime(hour, minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Returns the button's text, which shows the picked time in 12-hour form.
        return ((TextView) activity.findViewById(buttonId)).getText().toString();
    }

    @Test
    public void wrongPasswordAlertsAndTheRightOneOpensTheMainScreen() throws Exception {
        signUpAndSignOut("signin@example.com", "Sid");
        HomeActivity home = launch(HomeActivity.class);
        type(home, R.id.emailEditText, "signin@example.com");
        type(home, R.id.passwordEditText, "wrong1");
        click(home, R.string.btn_sign_in);
        // A wrong password gives the unable to login alert, and the user stays on Home.
        waitForAlert(home, R.string.alert_unable_to_login);

        type(home, R.id.passwordEditText, "secret1");
        click(home, R.string.btn_sign_in);
        // With the right password the main screen opens and the session holds the user's name and
        // a token.
        assertTrue(next(home) instanceof QualaVoActivity);
        assertEquals("Sid", session().authenticatedUser.firstname);
        assertNotNull(session().getStringPreference("token"));
    }

    @Test
    public void forgotPasswordMarksTheEmptyFormThenOpensYourAccountSettings() throws Exception {
        signUpAndSignOut("forgot@example.com", "Fay");
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.string.label_forgot_password);
        EditText email = (EditText) home.findViewById(R.id.forgotPasswordEmailEditText);
        EditText answer = (EditText) home.findViewById(R.id.securityAnswerEditText);
        Spinner question = (Spinner) home.findViewById(R.id.securityQuestionSpinner);
        // The error colour is read from resources, since the empty fields are marked by their text
        // colour.
        int error = home.getResources().getColor(R.color.text_error);

        // Submitting the empty form marks the email, the answer and the question spinner together.
        click(home, R.string.btn_submit);
        assertEquals(error, email.getCurrentTextColor());
        assertEquals(error, answer.getCurrentTextColor());
        assertEquals(R.drawable.error_spinner_button, background(question));

        // With email and answer typed, the spinner's "select" entry still holds the form back
        type(home, R.id.forgotPasswordEmailEditText, "forgot@example.com");
        type(home, R.id.securityAnswerEditText, "Rex");
        click(home, R.string.btn_submit);
        // Once typed, the email field gets back its normal background, while the spinner stays
        // marked.
        assertEquals(R.drawable.bkg_edit_text, background(email));
        assertEquals(R.drawable.error_spinner_button, background(question));

        click(home, R.string.btn_pick_question);
        // The spinner's first entry is the "select" item, so picker index 1 becomes spinner
        // position 2.
        pick(R.id.questionPicker, 1);
        assertEquals(2, question.getSelectedItemPosition());
        click(home, R.string.btn_submit);

        Activity main = next(home);
        assertTrue(main instanceof QualaVoActivity);
        // A valid recovery opens the main screen on the More tab with the your account view shown.
        assertEquals("more", main.getIntent().getStringExtra("menuItem"));
        assertTrue(main.findViewById(R.id.yourAccountView).isShown());
    }

    @Test
    public void aUserRegistersThroughEveryScreenAndLandsOnTheMainScreen() throws Exception {
        signUpAndSignOut("taken@example.com", "Tom");
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.string.btn_register);

        // Terms: the push question, then the three ticks
        Activity terms = next(home);
        click(terms, R.string.btn_ok);
        // OK on the push question stores the allow flag before anything is ticked.
        assertTrue(session().getBooleanPreference("allow push notifications"));
        click(terms, R.string.btn_continue);
        // Continuing without the ticks brings up the over-18 alert.
        waitForAlert(terms, R.string.alert_over18);
        for (int box : new int[]{R.id.over18CheckBox, R.id.adultCheckbox, R.id.asDirectedCheckBox}) {
            ((CheckBox) terms.findViewById(box)).performClick();
        }
        click(terms, R.string.btn_continue);

        // GetStarted: about you (once empty), your account (once with a taken email), settings
        Activity form = next(terms);
        click(form, R.string.btn_next);
        // Next on the empty about you step shows the validation errors and stays on that step.
        assertTrue(form.findViewById(R.id.aboutYouValidationErrors).isShown());
        type(form, R.id.firstNameEditText, "Ann");
        type(form, R.id.lastNameEditText, "Lee");
        click(form, R.string.btn_next);
        type(form, R.id.emailEditText, "taken@example.com");
        type(form, R.id.confirmEmaiEditText, "taken@example.com");
        type(form, R.id.passwordEditText, "secret2");
        type(form, R.id.confirmPasswordEditText, "secret2");
        click(form, R.string.btn_next);
        // The email check goes to the server, so a taken email gives an alert and keeps the user
        // on the account step.
        waitForAlert(form, R.string.label_email_taken);
        type(form, R.id.emailEditText, "ann@example.com");
        type(form, R.id.confirmEmaiEditText, "ann@example.com");
        click(form, R.string.btn_next);
        // The settings step only shows after the server has answered for the new email.
        waitFor(() -> form.findViewById(R.id.settingsView).isShown());
        ((Spinner) form.findViewById(R.id.securityQuestionSpinner)).setSelection(2);
        type(form, R.id.securityAnswerEditText, "Rex");
        click(form, R.string.btn_register);

        Activity nice = next(form);
        assertEquals(nice.getString(R.string.label_nice_to_meet_you, "Ann"),
                ((TextView) nice.findViewById(R.id.niceToMeetYouTextView)).getText().toString());
        click(nice, R.string.btn_next);

        // LetsGetToKnowYou: weight and height, BMI, target; motivation; product; support
        Activity steps = next(nice);
        tapRow(steps, R.string.label_your_target);
        click(steps, R.string.label_kg);
        tapRow(steps, R.string.label_select_weight);
        pick(R.id.numberPicker, 80);
        tapRow(steps, R.string.label_select_height);
        pick(R.id.numberPicker, 175);
        click(steps, R.string.btn_calculate);
        // BMI is the weight over the height squared: 80 / 1.75² = 26.122…, shown to two decimals
        // as 26.12.
        assertEquals("26.12", ((TextView) steps.findViewById(R.id.bmiTextView)).getText().toString());
        click(steps, R.string.btn_next);
        // The current weight step takes the weight picked for the BMI, shown as 80.0.
        assertEquals("80.0", ((TextView) steps.findViewById(R.id.currentWeightTextView)).getText().toString());
        click(steps, R.string.btn_next);
        steps.findViewById(R.id.feelBetterImageView).performClick();
        click(steps, R.string.btn_next);
        click(steps, R.string.btn_next);
        tapRow(steps, R.string.label_choose_product);
        click(steps, R.string.product_fat_binder);
        // Picks index 1 in the fat binder's tablets picker, which the server check below reads as
        // duration "60".
        pick(R.id.tabletsNumberPicker, 1);
        tapRow(steps, R.string.label_meal_reminders);
        assertTrue(steps.findViewById(R.id.remindersView).isShown());
        // Lunch unticked and ticked again stays at 14:00; picked noon and midnight hours read right
        steps.findViewById(R.id.lunchReminderCheckbox).performClick();
        steps.findViewById(R.id.lunchReminderCheckbox).performClick();
        // Unticking lunch and ticking it again gives back the 14:00 default beside 8 and 20.
        assertEquals(Arrays.asList(8, 14, 20), mealHours());
        // 12:30 shows as 12:30 PM and hour 0 as 12:15 AM.
        assertEquals("12:30 PM", pickTime(steps, R.id.setLunchHourButton, 12, 30));
        assertEquals("12:15 AM", pickTime(steps, R.id.setBreakfastHourButton, 0, 15));
        // The new breakfast hour 0 and lunch hour 12 replace 8 and 14, while dinner stays at 20.
        assertEquals(Arrays.asList(0, 12, 20), mealHours());
        click(steps, R.string.btn_next);
        click(steps, R.string.btn_yes);

        Activity allDone = next(steps);
        click(allDone, R.string.btn_lets_start);
        Activity main = next(allDone);
        assertTrue(main instanceof QualaVoActivity);

        // This device keeps the server's token, and the server has the account as filled in
        XLSApi api = XLSApiImpl.getInstance(RuntimeEnvironment.getApplication());
        String token = session().getStringPreference("token");
        // Cleared so the next read of the session user can only come from the server's answer.
        session().authenticatedUser = null;
        assertTrue(answer(callback -> api.getUser(token, callback)));
        assertEquals("Ann", session().authenticatedUser.firstname);
        assertEquals("2", session().authenticatedUser.securityQuestion);
        assertEquals(80.0, session().authenticatedUser.getStartWeight(), 0.01);
        // The fat binder choice and the picked pack size are stored on the server as these values.
        assertEquals(2, session().authenticatedUser.otherProducts);
        assertEquals("60", session().authenticatedUser.duration);
        // Logging in with the new email and password proves the server stored the credentials.
        assertTrue(answer(callback -> api.login("ann@example.com", "secret2", null, null, callback)));

        // The four default reminders are stored and their alarms set
        Set<String> reminders = session().getStringSetPreference("REMINDERS");
        // Four reminders are stored, one more than the three meal hours counted above.
        assertEquals(4, reminders.size());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Each stored reminder has an alarm scheduled.
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
        // The 00:15 breakfast is already past, so it starts tomorrow instead of firing at once
        shadowOf(alarms).getScheduledAlarms().forEach(alarm ->
                assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis()));

        // Logging out removes them for good: signed in again, a day without the product stores
        // its evening reminder alone
        click(main, R.string.tab_more);
        click(main, R.string.label_log_out);
        Activity home2 = next(main);
        // Logging out cancels every scheduled alarm.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        type(home2, R.id.emailEditText, "ann@example.com");
        type(home2, R.id.passwordEditText, "secret2");
        click(home2, R.string.btn_sign_in);
        Activity main2 = next(home2);
        Diary today = new Diary();
        today.day = LocalDate.now().toString();
        today.breakfastProduct = today.lunchProduct = today.dinnerProduct = false;
        // The Callback takes only the success flag, so the diary call's reason is dropped when its
        // answer is passed on.
        assertTrue(answer(callback -> api.saveDiaryEntry(session().getStringPreference("token"), today,
                (ok, reason) -> callback.run(ok))));
        click(main2, R.string.tab_reminders);
        // The reminders tab rebuilds the stored reminders from the saved diary.
        waitFor(() -> session().getStringSetPreference("REMINDERS") != null);
        assertEquals(1, session().getStringSetPreference("REMINDERS").size());
    }

    @Test
    public void aCountryWithoutPacksOfTheChosenProductIsOfferedTheDefaultPacks() {
        // Switzerland has packs for the fat binder alone
        session().saveStringPreference("countryCode", "ch");
        // "6" names the chosen product, for which this country has no packs of its own.
        session().otherProducts = "6";
        TabletsDialogHelper packs = new TabletsDialogHelper();
        packs.init(session());
        // The helper falls back to the four default pack sizes.
        assertArrayEquals(new String[]{"30", "60", "120", "180"}, packs.displayedValues);
        // maxValue is the last picker index over the four values, so 3.
        assertEquals(3, packs.maxValue);
    }

    @Test
    public void openDialogsAndTheWeightStepSurviveRecreation() throws Exception {
        // Terms: the push question is answered after the screen is recreated
        ActivityController<TermsConditionsActivity> terms = Robolectric.buildActivity(TermsConditionsActivity.class).setup();
        // The push question is shown after setup, and idle lets its fragment attach.
        idle();
        terms.recreate();
        idle();
        // After recreation only the restored push dialog fragment is attached, and no second copy
        // is added.
        assertEquals(1, terms.get().getSupportFragmentManager().getFragments().size());
        click(terms.get(), R.string.btn_ok);
        assertTrue(session().getBooleanPreference("allow push notifications"));

        // Home: the question picker
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        click(home.get(), R.string.label_forgot_password);
        click(home.get(), R.string.btn_pick_question);
        // Recreates while the question picker is open, and the picker still sets the spinner
        // afterwards.
        home.recreate();
        idle();
        pick(R.id.questionPicker, 1);
        // Picker index 1 gives spinner position 2 here as well, after the restore.
        assertEquals(2, ((Spinner) home.get().findViewById(R.id.securityQuestionSpinner)).getSelectedItemPosition());

        // GetStarted: the date picker
        ActivityController<GetStartedActivity> form = Robolectric.buildActivity(GetStartedActivity.class).setup();
        // Calls the button handler directly. The view argument is not needed to open the picker.
        form.get().showDatePickerDialog(null);
        idle();
        form.recreate();
        idle();
        // The date picker shown after recreation is the latest alert and still writes into the new
        // activity.
        DatePickerDialog date = (DatePickerDialog) latestAlert();
        date.updateDate(1990, 2, 5);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Month index 2 is March, so the button shows "05 March 1990".
        assertEquals("05 March 1990", ((TextView) form.get().findViewById(R.id.dateOfBirthButton)).getText().toString());

        // LetsGetToKnowYou: the current weight step, its weight picker and its BMI link
        ActivityController<LetsGetToKnowYouActivity> steps = Robolectric.buildActivity(LetsGetToKnowYouActivity.class).setup();
        tapRow(steps.get(), R.string.label_your_target);
        steps.recreate();
        idle();
        click(steps.get(), R.string.label_kg);
        tapRow(steps.get(), R.string.label_select_weight);
        pick(R.id.numberPicker, 80);
        // The weight step is still shown after the recreated activity took the weight.
        assertTrue(steps.get().findViewById(R.id.weightView).isShown());
        TextView link = (TextView) steps.get().findViewById(R.id.targetWeightDescrTextView);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        idle();
        // The link shows the BMI dialog as a fragment with this tag.
        assertNotNull(steps.get().getSupportFragmentManager().findFragmentByTag("BMIDialogFragment"));
    }
}
