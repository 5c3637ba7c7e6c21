/*
 * Drives the first run the way a user would. The first test checks that continuing is refused with
 * an alert until both a country and, for Belgium, a language are chosen; that each picker reopens
 * at the index already picked; and that the chosen codes are saved before the splash screen opens.
 * The second test checks the splash screen's routing.
 */
package com.qualavo.activities;

import android.app.Activity;
import android.widget.NumberPicker;

import com.qualavo.AppTestBase;
import com.qualavo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The country and language choice, then the splash screen's routing.
 */
public class FirstRunTest extends AppTestBase {

    @Test
    public void belgiumNeedsALanguageBeforeTheSplash() throws Exception {
        LocaleActivity activity = launch(LocaleActivity.class);
        click(activity, R.string.btn_continue);
        assertEquals(activity.getString(R.string.select_country), alertMessage());

        click(activity, R.string.choose_country);
        pick(R.id.stringPicker, 4);
        click(activity, R.string.btn_continue);
        assertEquals(activity.getString(R.string.select_language), alertMessage());
        // Once a country is picked, its button shows the country's name, so clicking that text
        // reopens the picker.
        click(activity, R.string.belgium);
        assertEquals(4, ((NumberPicker) latestAlert().findViewById(R.id.stringPicker)).getValue());
        pick(R.id.stringPicker, 4);

        click(activity, R.string.choose_language);
        pick(R.id.stringPicker, 1);
        click(activity, R.string.dutch);
        assertEquals(1, ((NumberPicker) latestAlert().findViewById(R.id.stringPicker)).getValue());
        pick(R.id.stringPicker, 1);
        click(activity, R.string.btn_continue);
        assertEquals("be", session().getStringPreference("countryCode"));
        assertEquals("nl", session().getStringPreference("languageCode"));
        assertTrue(next(activity) instanceof SplashScreenActivity);
    }

    @Test
    public void splashOpensTheIntroWithoutAValidTokenAndTheMainScreenWithOne() throws Exception {
        Activity intro = next(launch(SplashScreenActivity.class));
        assertTrue(intro instanceof StartScreenActivity);
        click(intro, R.string.btn_lets_go);
        assertTrue(next(intro) instanceof HomeActivity);

        // A token the server never issued has to be routed the same way as having no token.
        session().saveStringPreference("token", "forged");
        assertTrue(next(launch(SplashScreenActivity.class)) instanceof StartScreenActivity);

        signUp("splash@example.com", "Sam", "metric");
        // Clearing the cached user means the name check proves that the splash screen loads the
        // user again itself.
        session().authenticatedUser = null;
        assertTrue(next(launch(SplashScreenActivity.class)) instanceof QualaVoActivity);
        assertEquals("Sam", session().authenticatedUser.firstname);
    }
}
