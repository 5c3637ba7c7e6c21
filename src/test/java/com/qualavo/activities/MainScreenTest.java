/*
 * Drives the main screen end to end under Robolectric: each test signs an account up on the test
 * server, opens the screen and acts on it through the inherited helpers, then checks the views,
 * dialogs, toasts and preferences. It also checks what the server stored, via fetchUser. open
 * starts from the splash so the user is fetched as on a real start. The tests share the session
 * and the server. Changing the account's start date on the server, or weighing in, only shows
 * after the screen is opened again. weighIn and fetchUser call the app's API client directly and
 * wait for its callbacks, so they see the same token and session user the app holds.
 */
package com.qualavo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavo.AppTestBase;
import com.qualavo.R;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.model.User;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's progress, More and settings, keeping going after week 12 and sharing a
 * story.
 */
public class MainScreenTest extends AppTestBase {

    @Test
    public void progressShowsStonesAChartAndATipAndFromWeek12TheFinalOutcome() throws Exception {
        // The units argument is "english", so the progress weights below are read as stones plus
        // pounds.
        signUp("progress@example.com", "Pat", "english");
        QualaVoActivity main = open();
        // 80 kg is 176 lb, the 69.2 kg target 152 lb
        assertEquals("12 st", text(main, R.id.progressStartWeightTextView));
        // 176 lb is 12 × 14 + 8, so it shows as 12 st and 8 lb.
        assertEquals("8 lb", text(main, R.id.progressStartWeightUnitTextView));
        // 152 lb is 10 × 14 + 12, giving 10 st and 12 lb.
        assertEquals("10 st", text(main, R.id.progressTargetWeightTextView));
        assertEquals("12 lb", text(main, R.id.progressTargetWeightUnitTextView));
        // The chart container holds the achartengine view as its first child once the progress tab
        // is drawn.
        assertTrue(((ViewGroup) main.findViewById(R.id.progressChart)).getChildAt(0) instanceof GraphicalView);
        TextView tip = (TextView) main.findViewById(R.id.tipTextView);
        assertTrue(tip.isShown() && tip.length() > 0);

        // With the start date 11 weeks back the account is in week 12, the week the test name
        // gives for the final outcome.
        server.setStartDate("progress@example.com", LocalDate.now().minusWeeks(11).toString());
        // 83 kg against the 80 kg start is a 3 kg gain, about 6.6 lb, which shows as 7 lb under
        // the "You gained" label.
        weighIn(83);
        // The screen already shown keeps the old user, so it is opened again through the splash to
        // fetch the new week and weight.
        main = open();
        assertEquals("Help is at hand!", text(main, R.id.progressFinalHeaderUser));
        assertEquals("You gained", text(main, R.id.progressFinalYouLostLabel));
        assertEquals("7 lb", text(main, R.id.progressCurrentWeightUnitTextView));
        assertTrue(main.findViewById(R.id.tipTextView).isShown());
    }

    @Test
    public void settingsUpdateAboutYouOrMarkAnEmptyNameAndChangeTheCountry() throws Exception {
        signUp("settings@example.com", "Max", "metric");
        QualaVoActivity main = open();
        click(main, R.string.tab_more);
        tap(main, R.string.label_about);
        // The first tap on About shows its container and the second tap hides it again.
        assertTrue(main.findViewById(R.id.moreAboutContainer).isShown());
        tap(main, R.string.label_about);
        assertFalse(main.findViewById(R.id.moreAboutContainer).isShown());

        tap(main, R.string.label_settings);
        tap(main, R.string.label_about_you);
        assertEquals("Max", text(main, R.id.firstNameEditText));
        type(main, R.id.firstNameEditText, "Maxine");
        type(main, R.id.mobileNumberEditText, "0700123456");
        main.findViewById(R.id.dateOfBirthButton).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the stored date of birth
        // becomes 1980-03-05.
        date.updateDate(1980, 2, 5);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        tap(main, R.string.label_update);
        // Waits for a dialog other than the date picker, because the picker can still be the
        // latest dialog while the update request is running.
        waitFor(() -> ShadowDialog.getLatestDialog() != date && latestAlert().isShowing());
        assertEquals(main.getString(R.string.successful_update), alertMessage());
        latestAlert().dismiss();
        User user = fetchUser();
        assertEquals("Maxine", user.firstname);
        assertEquals("1980-03-05", user.dob);

        // This alert was already dismissed; keeping it lets the test prove later that an empty
        // name opens no new one.
        AlertDialog updated = latestAlert();
        type(main, R.id.firstNameEditText, "");
        tap(main, R.string.label_update);
        // An empty first name only swaps the field's background to the error drawable.
        assertEquals(R.drawable.bkg_edittext_error,
                shadowOf(main.findViewById(R.id.firstNameEditText).getBackground()).getCreatedFromResId());
        Thread.sleep(300); // time for an answer, had anything been sent
        idle();
        // No new alert and the unchanged name on the server show that nothing was sent.
        assertSame(updated, latestAlert());
        assertEquals("Maxine", fetchUser().firstname);

        // Saving the country changes the JVM default locale, so the old one is put back before the
        // asserts, which keeps a failing assert from leaking Swedish into later tests.
        Locale locale = Locale.getDefault();
        tap(main, R.string.label_country_and_language);
        click(main, R.string.great_britain);
        // Index 2 of the string picker is the entry that reads Sweden, as the next line checks.
        pick(R.id.stringPicker, 2);
        assertEquals(main.getString(R.string.sweden), text(main, R.id.countryButton));
        click(main, R.string.btn_save);
        // Saving restarts the main screen, so the test waits until an activity start is queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(QualaVoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String language = Locale.getDefault().getLanguage();
        Locale.setDefault(locale);
        assertEquals("sv", language);
        // The country is stored as a code in the session preferences, the same "countryCode" key
        // another test in this class seeds.
        assertEquals("sv", session().getStringPreference("countryCode"));
    }

    @Test
    public void moreOpensHealthPlansStartsOverOnTheServerAndLogsOut() throws Exception {
        signUp("more@example.com", "Mo", "metric");
        QualaVoActivity main = open();
        click(main, R.string.tab_more);
        tap(main, R.string.label_health_plans);
        // The Health plans row leaves the main screen for its own activity.
        assertTrue(next(main) instanceof HealthPlansActivity);

        tap(main, R.string.label_start_over);
        // The current weight arrow opens the number picker, where 90 is picked as the new weight.
        main.findViewById(R.id.currentWeightArrow).performClick();
        idle();
        pick(R.id.numberPicker, 90);
        click(main, R.string.btn_start_over);
        assertTrue(next(main) instanceof QualaVoActivity);
        User user = fetchUser();
        // Starting over sets both the start weight and the current weight on the server to the new
        // value.
        assertEquals(90.0, user.getStartWeight(), 0.001);
        assertEquals(90.0, user.getCurrentWeight(), 0.001);

        click(main, R.string.tab_more);
        tap(main, R.string.label_log_out);
        assertTrue(next(main) instanceof HomeActivity);
        // Logging out clears the token preference and the session's user, and returns to the Home
        // screen.
        assertNull(session().getStringPreference("token"));
        assertNull(session().authenticatedUser);
    }

    @Test
    public void keepingGoingAfterWeek12RestartsTheProgrammeOnTheServer() throws Exception {
        signUp("keep@example.com", "Kim", "metric");
        server.setStartDate("keep@example.com", LocalDate.now().minusWeeks(11).toString());
        QualaVoActivity main = open();
        // In week 12 the progress tab offers Keep going, which opens the questionnaire with the
        // startOver extra set.
        click(main, R.string.btn_keep_going);
        Activity lets = next(main);
        assertTrue(lets.getIntent().getBooleanExtra("startOver", false));

        tap(lets, R.string.label_your_target);
        tap(lets, R.string.label_select_weight);
        // Picks 78 as the weight. The server check below shows it becomes the new start weight.
        pick(R.id.numberPicker, 78);
        click(lets, R.string.btn_calculate);
        click(lets, R.string.btn_next);
        click(lets, R.string.btn_next);
        // Chooses the feel-better motivation, since the motivation step needs a choice before Next
        // goes on.
        lets.findViewById(R.id.feelBetterImageView).performClick();
        click(lets, R.string.btn_next);
        click(lets, R.string.btn_next);
        click(lets, R.string.btn_next);
        click(lets, R.string.btn_yes);
        Activity allDone = next(lets);
        assertTrue(allDone instanceof AllDoneActivity);
        click(allDone, R.string.btn_lets_start);
        assertTrue(next(allDone) instanceof QualaVoActivity);
        User user = fetchUser();
        // The restarted programme begins again at week 1, keeps the first name and uses 78 kg as
        // its start weight.
        assertEquals(1, user.week);
        assertEquals(78.0, user.getStartWeight(), 0.001);
        assertEquals("Kim", user.firstname);
    }

    @Test
    public void sharingAStoryNeedsBothTextsAndSendsThemWithThePicture() throws Exception {
        signUp("story@example.com", "Sue", "metric");
        server.setStartDate("story@example.com", LocalDate.now().minusWeeks(11).toString());
        // Recorded before opening, so the main screen reads a week-12 account with a current
        // weight on the server.
        weighIn(70);
        QualaVoActivity main = open();
        click(main, R.string.btn_share_story);

        type(main, R.id.motivationEditText, "My wedding");
        click(main, R.string.btn_send_story);
        // Sending with only the motivation typed is refused with a toast, and nothing goes on.
        assertEquals(main.getString(R.string.toast_motivation_story), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.avatarImageView).performClick();
        idle();
        // Item 0 of the avatar's choice dialog starts the camera intent checked next.
        shadowOf(latestAlert()).clickOnItem(0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Returns the picture in the "data" extra, the way the camera answers ACTION_IMAGE_CAPTURE
        // with a thumbnail.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The same Bitmap instance is shown in the avatar, so the result is used as received.
        assertSame(picture, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.avatarImageView)).getDrawable()).getBitmap());
        click(main, R.string.btn_post_picture);
        waitFor(() -> latestAlert().isShowing()
                && main.getString(R.string.picture_uploaded).equals(alertMessage()));
        // Posting the picture alone shows the uploaded alert but does not end the story flow.
        assertFalse(visible(main, "ShareYourStoryFinalFragment"));
        latestAlert().dismiss();

        type(main, R.id.storyEditText, "I lost ten kilos.");
        click(main, R.string.btn_send_story);
        // With both texts filled in, sending moves on to the final fragment, which thanks the user
        // by first name.
        waitFor(() -> visible(main, "ShareYourStoryFinalFragment"));
        assertEquals("Thanks Sue", text(main, R.id.shareFinalThanksTextView));

        click(main, R.string.tab_progress);
        click(main, R.string.btn_share_story);
        // Keeps the current session user so the test can tell when the app replaces it after the
        // upload.
        User before = session().authenticatedUser;
        find(main, R.string.btn_post_picture).performClick();
        find(main, R.string.tab_more).performClick(); // leaves before the upload ends
        // The test only ends once the session holds a different user object than before the tap,
        // which happens after the screen was left.
        waitFor(() -> session().authenticatedUser != before);
    }

    @Test
    public void restoredWithoutUnitsTheMainScreenTakesDutchAndAStartOverHeightOf11Inches() throws Exception {
        signUp("restored@example.com", "Ray", null);
        // Country and language are preset in the preferences, while the account was signed up with
        // no units.
        session().saveStringPreference("countryCode", "be");
        session().saveStringPreference("languageCode", "fr");
        // A null height makes start over show the missing height and weight toast checked below.
        session().authenticatedUser.height = null; // as for an account with no height stored
        // Android restores the main screen without the splash, so no country is in memory
        QualaVoActivity main = launch(QualaVoActivity.class);
        // Without units the start weight shows as a plain decimal, 80 kg as "80.0".
        assertEquals("80.0", text(main, R.id.progressStartWeightTextView));
        click(main, R.string.tab_more);
        tap(main, R.string.label_settings);
        tap(main, R.string.label_country_and_language);
        click(main, R.string.french);
        // In the language picker opened from the French button, index 1 is the entry that reads
        // Dutch.
        pick(R.id.stringPicker, 1);
        assertEquals(main.getString(R.string.dutch), text(main, R.id.languageButton));

        tap(main, R.string.label_start_over);
        assertEquals(main.getString(R.string.label_missing_height_weight), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.currentHeightArrow).performClick();
        idle();
        // Only the inches wheel is moved, and 11 inches beside 5 feet reads "5 ft, 11 in".
        pick(R.id.inchesNumberPicker, 11);
        assertEquals("5 ft, 11 in", text(main, R.id.heightTextView));
    }

    /** Opens the main screen as the app does on start: the splash fetches the user. */
    private static QualaVoActivity open() throws Exception {
        // Works only when the splash goes on to the main screen, since next returns the activity
        // it started.
        return (QualaVoActivity) next(launch(SplashScreenActivity.class));
    }

    /** Clicks the view that handles taps on the shown text: the text or its nearest clickable parent. */
    private static void tap(Activity activity, int textId) {
        // Looks the view up by its shown text, which is often a label inside a clickable row.
        View view = find(activity, textId);
        // Climbs through the parents until a view takes clicks. A clickable text view is clicked
        // itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Lets the click's posted work, such as fragment changes, run before the test goes on.
        idle();
    }

    private static String text(Activity activity, int viewId) {
        // The view must be a TextView or a subclass such as EditText or Button, and its text is
        // copied to a String.
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private static boolean visible(QualaVoActivity activity, String tag) {
        // False when no fragment has the tag and also when it is added but not shown.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /** Records a weigh-in of this week on the server, through the app's API client. */
    private static void weighIn(double kg) throws Exception {
        // A one-element array lets the lambda set a flag that the enclosing method reads.
        final boolean[] done = new boolean[1];
        // Only the weight argument is set, and the nulls leave the other status fields unsent. The
        // weight goes as text, 83.0 for 83.
        XLSApiImpl.getInstance(RuntimeEnvironment.getApplication()).status(session().getStringPreference("token"),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                String.valueOf(kg), null, null, null, null, null, null, null, null, null,
                (success, reason) -> done[0] = success);
        // done is only set true by a successful answer, so a failed call does not end the wait.
        waitFor(() -> done[0]);
    }

    /** The user as the server returns it now. */
    private static User fetchUser() throws Exception {
        // The boxed Boolean stays null until an answer comes, which tells "no answer yet" apart
        // from a failed answer.
        final Boolean[] done = new Boolean[1];
        XLSApiImpl.getInstance(RuntimeEnvironment.getApplication())
                .getUser(session().getStringPreference("token"), success -> done[0] = success);
        waitFor(() -> done[0] != null);
        // getUser stores the fetched user in the session, so the session user is what this method
        // returns, not the callback's value.
        assertTrue(done[0]);
        assertNotNull(session().authenticatedUser);
        return session().authenticatedUser;
    }
}
