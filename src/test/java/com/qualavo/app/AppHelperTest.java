/*
 * Checks the unit conversions, weight-target arithmetic, reminder labels and time formats, and
 * password rules of AppHelper and PasswordValidator, running under Robolectric so that string
 * resources can be read from a Context.
 */
package com.qualavo.app;

import android.content.Context;

import com.qualavo.utils.RemindersHelper;
import com.qualavo.validators.PasswordValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the weight, reminder and password screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void everyPickedWeightAndHeightReadsBackAsPicked() {
        // The pickers store (stones * 14 + pounds) / 2.2 kg and (feet * 12 + inches) * 2.54 cm
        for (int stones = 6; stones <= 23; stones++) {
            // Pounds stop at 13 because 14 pounds make a stone, so each stones and pounds pair is
            // written only one way.
            for (int pounds = 0; pounds < 14; pounds++) {
                // For example, 10 st 3 lb is 143 lb, and 143 / 2.2 gives 65.0 kg; converting that
                // back must give {10, 3} exactly, with no rounding drift.
                Integer[] english = AppHelper.convertToEnglish((stones * 14 + pounds) / 2.2);
                assertArrayEquals(new Integer[]{stones, pounds}, english);
            }
        }
        for (int feet = 4; feet <= 7; feet++) {
            for (int inches = 0; inches <= 10; inches++) {
                // For example, 5 ft 6 in is 66 in, and 66 * 2.54 gives 167.64 cm, which must read
                // back as {5, 6}.
                assertArrayEquals(new Integer[]{feet, inches}, AppHelper.convertHeightToEnglish((feet * 12 + inches) * 2.54));
            }
        }
    }

    @Test
    public void targetLosesTheWeeklyRateButStopsAtAHealthyBmi() {
        // WEIGHT_LOSS_PER_WEEK is a static field, so the value set here stays for the rest of the
        // run. It is set before the target calls because the expected numbers below depend on it.
        Constants.WEIGHT_LOSS_PER_WEEK = 0.9;
        // The expected value is 80 / (1.75 * 1.75) = 80 / 3.0625 = 26.12, which is within 0.05 of
        // 26.1.
        assertEquals(26.1, AppHelper.getBmi(80, 175), 0.05);
        // Twelve weeks at 0.9 kg a week is 10.8 kg, and 80 - 10.8 = 69.2, still above the BMI
        // floor checked below.
        assertEquals(69.2, AppHelper.getTargetWeightInKilos(12, 80, 175), 0.001);
        // The expected rate matches (80 - 69.2) / 12 = 0.9, the rate set above.
        assertEquals(0.9, AppHelper.lossTargetPerWeekKilos(12, 80, 69.2), 0.001);
        // 18.5 * 1.75 * 1.75 = 56.7 kg, above 60 - 10.8
        assertEquals(56.7, AppHelper.getTargetWeightInKilos(12, 60, 175), 0.001);
    }

    @Test
    public void reminderLabelsNameTheProductAndHoldNoComma() {
        // The Robolectric application gives the Context from which labels are read out of the
        // app's resources.
        Context context = RuntimeEnvironment.getApplication();
        // Reminders are stored as comma-separated fields with the label last
        for (int product : new int[]{-1, 1, 2, 3, 4, 5, 6}) {
            // Each product value, including -1, is checked against reminder types 1 to 3.
            for (int type = 1; type <= 3; type++) {
                // A comma inside a label would change the stored reminder's fields.
                assertFalse(AppHelper.getReminderLabel(context, product, type).contains(","));
            }
        }
        int tablets = RemindersHelper.REMINDER_TYPE_TAKE_MY_TABLETS;
        // Products 1 and 2 must share one tablets label.
        assertEquals(AppHelper.getReminderLabel(context, 2, tablets), AppHelper.getReminderLabel(context, 1, tablets));
        // For product 3, the tablets label must include that product's own label.
        assertTrue(AppHelper.getReminderLabel(context, 3, tablets).contains(AppHelper.getProductLabel(context, 3)));
        // On the 12-hour clock, hour 0 reads as 12 AM, and minutes are padded to two digits.
        assertEquals("12:05 AM", AppHelper.getFormatedHourTime(0, 5));
        // Hour 12 is noon, so it reads 12 PM and not 12 AM.
        assertEquals("12:30 PM", AppHelper.getFormatedHourTime(12, 30));
        // The 24-hour form keeps the hour as given and adds no AM or PM suffix.
        assertEquals("21:30", AppHelper.getFormated24HourTime(21, 30));
    }

    @Test
    public void anEmptyPasswordPassesOnlyOnUpdate() {
        PasswordValidator validator = new PasswordValidator();
        // An empty password fails a full validation.
        assertFalse(validator.validate(""));
        // Five characters are too few; the six-character case below passes.
        assertFalse(validator.validate("abc12"));
        assertTrue(validator.validate("abc123"));
        // On update an empty password is accepted, while the length rule still holds for any text
        // that is given.
        assertTrue(validator.validateForUpdate(""));
        assertFalse(validator.validateForUpdate("abc12"));
    }
}
