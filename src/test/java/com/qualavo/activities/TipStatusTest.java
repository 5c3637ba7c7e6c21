package com.qualavo.activities;

import com.qualavo.app.Constants;
import com.qualavo.model.User;
import com.qualavo.model.Weight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The weight status that picks the progress tab's tip.
 */
@RunWith(RobolectricTestRunner.class)
public class TipStatusTest {

    @Test
    public void tipStatusFollowsTheLastWeeklyChangeInWeekOrder() {
        Constants.WEIGHT_LOSS_PER_WEEK = 0.9;
        User user = new User();
        // The progress screen reverses the list in place, so it may come latest week first
        user.weights = Arrays.asList(new Weight(3, 78.5), new Weight(1, 80), new Weight(2, 79));
        assertEquals(2, QualaVoActivity.getWeightStatus(user));
        user.weights = Arrays.asList(new Weight(2, 79), new Weight(3, 77.5));
        assertEquals(3, QualaVoActivity.getWeightStatus(user));
        user.weights = Arrays.asList(new Weight(1, 79), new Weight(2, 79.5));
        assertEquals(1, QualaVoActivity.getWeightStatus(user));
        user.weights = Arrays.asList(new Weight(1, 79));
        assertEquals(0, QualaVoActivity.getWeightStatus(user));
    }
}
