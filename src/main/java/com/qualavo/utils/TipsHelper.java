/*
 * Loads five pools of tip strings from string resources into maps keyed 1 to n, plus one formatted
 * weight-loss tip, and picks one at random for a given day number and status code. The constructor
 * reads every string once through the stored Resources, so mResources must be set before the init
 * methods run. The maps are not refilled later unless initLostWeighTips is called again, which
 * only overwrites the same keys. getRandomTip chooses a pool from the day, and on day 4 from the
 * status, then draws a key from 1 to that pool's size with a shared Random.
 */
package com.qualavo.utils;

import android.content.Context;
import android.content.res.Resources;

import com.qualavo.R;
import com.qualavo.app.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TipsHelper {

    /**
     * Each pool maps contiguous keys from 1 up to its size to a tip string; getRandomTip draws a
     * key in that range, so a gap or a key above size() would yield null.
     */
    private Map<Integer, String> mStartOfWeekTips = new HashMap<>();
    private Map<Integer, String> mWednesdayTips = new HashMap<>();
    private Map<Integer, String> mEndOfWeekTips = new HashMap<>();
    /**
     * The lost and gained pools are used only on day 4, chosen by status 2 and status 1.
     */
    private Map<Integer, String> mLostWeighTips = new HashMap<>();
    private Map<Integer, String> mGainedWeighTips = new HashMap<>();
    /**
     * Formatted once at construction, so every status 3 pick returns this same text.
     */
    private String tooMuchWeightLossTip;

    /**
     * Kept so the init methods can read strings after the constructor assigns it.
     */
    private Resources mResources;

    public TipsHelper(Context context){
        mResources = context.getResources();
        // getString fills the resource's format placeholder with Constants.WEIGHT_LOSS_PER_WEEK.
        tooMuchWeightLossTip = mResources.getString(R.string.too_much_weight_loss_tip, Constants.WEIGHT_LOSS_PER_WEEK);
        // Resources must already be assigned here, since each init method reads from it.
        initStartOfWeekTips();
        initWednesdayTips();
        initEndOfWeekTips();
        initLostWeighTips();
        initGainedWeighTips();
    }

    /**
     * Fills 14 end-of-week tips, keys 1 to 14; these serve every day value other than 1 to 4.
     */
    private void initEndOfWeekTips() {
        mEndOfWeekTips.put(1, mResources.getString(R.string.end_of_week_tips_1));
        mEndOfWeekTips.put(2, mResources.getString(R.string.end_of_week_tips_2));
        mEndOfWeekTips.put(3, mResources.getString(R.string.end_of_week_tips_3));
        mEndOfWeekTips.put(4, mResources.getString(R.string.end_of_week_tips_4));
        mEndOfWeekTips.put(5, mResources.getString(R.string.end_of_week_tips_5));
        mEndOfWeekTips.put(6, mResources.getString(R.string.end_of_week_tips_6));
        mEndOfWeekTips.put(7, mResources.getString(R.string.end_of_week_tips_7));
        mEndOfWeekTips.put(8, mResources.getString(R.string.end_of_week_tips_8));
        mEndOfWeekTips.put(9, mResources.getString(R.string.end_of_week_tips_9));
        mEndOfWeekTips.put(10, mResources.getString(R.string.end_of_week_tips_10));
        mEndOfWeekTips.put(11, mResources.getString(R.string.end_of_week_tips_11));
        mEndOfWeekTips.put(12, mResources.getString(R.string.end_of_week_tips_12));
        mEndOfWeekTips.put(13, mResources.getString(R.string.end_of_week_tips_13));
        mEndOfWeekTips.put(14, mResources.getString(R.string.end_of_week_tips_14));
    }

    /**
     * Fills 12 Wednesday tips, used on day 3 and on day 4 when status is 0.
     */
    private void initWednesdayTips() {
        mWednesdayTips.put(1, mResources.getString(R.string.wednesday_tips_1));
        mWednesdayTips.put(2, mResources.getString(R.string.wednesday_tips_2));
        mWednesdayTips.put(3, mResources.getString(R.string.wednesday_tips_3));
        mWednesdayTips.put(4, mResources.getString(R.string.wednesday_tips_4));
        mWednesdayTips.put(5, mResources.getString(R.string.wednesday_tips_5));
        mWednesdayTips.put(6, mResources.getString(R.string.wednesday_tips_6));
        mWednesdayTips.put(7, mResources.getString(R.string.wednesday_tips_7));
        mWednesdayTips.put(8, mResources.getString(R.string.wednesday_tips_8));
        mWednesdayTips.put(9, mResources.getString(R.string.wednesday_tips_9));
        mWednesdayTips.put(10, mResources.getString(R.string.wednesday_tips_10));
        mWednesdayTips.put(11, mResources.getString(R.string.wednesday_tips_11));
        mWednesdayTips.put(12, mResources.getString(R.string.wednesday_tips_12));
    }

    /**
     * Fills 37 start-of-week tips for days 1 and 2; from key 34 on, each key maps to the resource
     * numbered one higher.
     */
    private void initStartOfWeekTips() {
        mStartOfWeekTips.put(1, mResources.getString(R.string.start_of_week_tips_1));
        mStartOfWeekTips.put(2, mResources.getString(R.string.start_of_week_tips_2));
        mStartOfWeekTips.put(3, mResources.getString(R.string.start_of_week_tips_3));
        mStartOfWeekTips.put(4, mResources.getString(R.string.start_of_week_tips_4));
        mStartOfWeekTips.put(5, mResources.getString(R.string.start_of_week_tips_5));
        mStartOfWeekTips.put(6, mResources.getString(R.string.start_of_week_tips_6));
        mStartOfWeekTips.put(7, mResources.getString(R.string.start_of_week_tips_7));
        mStartOfWeekTips.put(8, mResources.getString(R.string.start_of_week_tips_8));
        mStartOfWeekTips.put(9, mResources.getString(R.string.start_of_week_tips_9));
        mStartOfWeekTips.put(10, mResources.getString(R.string.start_of_week_tips_10));
        mStartOfWeekTips.put(11, mResources.getString(R.string.start_of_week_tips_11));
        mStartOfWeekTips.put(12, mResources.getString(R.string.start_of_week_tips_12));
        mStartOfWeekTips.put(13, mResources.getString(R.string.start_of_week_tips_13));
        mStartOfWeekTips.put(14, mResources.getString(R.string.start_of_week_tips_14));
        mStartOfWeekTips.put(15, mResources.getString(R.string.start_of_week_tips_15));
        mStartOfWeekTips.put(16, mResources.getString(R.string.start_of_week_tips_16));
        mStartOfWeekTips.put(17, mResources.getString(R.string.start_of_week_tips_17));
        mStartOfWeekTips.put(18, mResources.getString(R.string.start_of_week_tips_18));
        mStartOfWeekTips.put(19, mResources.getString(R.string.start_of_week_tips_19));
        mStartOfWeekTips.put(20, mResources.getString(R.string.start_of_week_tips_20));
        mStartOfWeekTips.put(21, mResources.getString(R.string.start_of_week_tips_21));
        mStartOfWeekTips.put(22, mResources.getString(R.string.start_of_week_tips_22));
        mStartOfWeekTips.put(23, mResources.getString(R.string.start_of_week_tips_23));
        mStartOfWeekTips.put(24, mResources.getString(R.string.start_of_week_tips_24));
        mStartOfWeekTips.put(25, mResources.getString(R.string.start_of_week_tips_25));
        mStartOfWeekTips.put(26, mResources.getString(R.string.start_of_week_tips_26));
        mStartOfWeekTips.put(27, mResources.getString(R.string.start_of_week_tips_27));
        mStartOfWeekTips.put(28, mResources.getString(R.string.start_of_week_tips_28));
        mStartOfWeekTips.put(29, mResources.getString(R.string.start_of_week_tips_29));
        mStartOfWeekTips.put(30, mResources.getString(R.string.start_of_week_tips_30));
        mStartOfWeekTips.put(31, mResources.getString(R.string.start_of_week_tips_31));
        mStartOfWeekTips.put(32, mResources.getString(R.string.start_of_week_tips_32));
        mStartOfWeekTips.put(33, mResources.getString(R.string.start_of_week_tips_33));
        // Keys stay contiguous so every random key from 1 to size() finds a tip
        mStartOfWeekTips.put(34, mResources.getString(R.string.start_of_week_tips_35));
        mStartOfWeekTips.put(35, mResources.getString(R.string.start_of_week_tips_36));
        mStartOfWeekTips.put(36, mResources.getString(R.string.start_of_week_tips_37));
        mStartOfWeekTips.put(37, mResources.getString(R.string.start_of_week_tips_38));
    }

    /**
     * Public, so it can run again after construction; a second call rewrites keys 1 to 12 with
     * fresh strings and the size stays 12.
     */
    public void initLostWeighTips(){
        mLostWeighTips.put(1, mResources.getString(R.string.lost_weigh_tips_1));
        mLostWeighTips.put(2, mResources.getString(R.string.lost_weigh_tips_2));
        mLostWeighTips.put(3, mResources.getString(R.string.lost_weigh_tips_3));
        mLostWeighTips.put(4, mResources.getString(R.string.lost_weigh_tips_4));
        mLostWeighTips.put(5, mResources.getString(R.string.lost_weigh_tips_5));
        mLostWeighTips.put(6, mResources.getString(R.string.lost_weigh_tips_6));
        mLostWeighTips.put(7, mResources.getString(R.string.lost_weigh_tips_7));
        mLostWeighTips.put(8, mResources.getString(R.string.lost_weigh_tips_8));
        mLostWeighTips.put(9, mResources.getString(R.string.lost_weigh_tips_9));
        mLostWeighTips.put(10, mResources.getString(R.string.lost_weigh_tips_10));
        mLostWeighTips.put(11, mResources.getString(R.string.lost_weigh_tips_11));
        mLostWeighTips.put(12, mResources.getString(R.string.lost_weigh_tips_12));
    }

    /**
     * Fills 12 gained-weight tips, picked on day 4 when status is 1.
     */
    private void initGainedWeighTips() {
        mGainedWeighTips.put(1, mResources.getString(R.string.gained_weigh_tips_1));
        mGainedWeighTips.put(2, mResources.getString(R.string.gained_weigh_tips_2));
        mGainedWeighTips.put(3, mResources.getString(R.string.gained_weigh_tips_3));
        mGainedWeighTips.put(4, mResources.getString(R.string.gained_weigh_tips_4));
        mGainedWeighTips.put(5, mResources.getString(R.string.gained_weigh_tips_5));
        mGainedWeighTips.put(6, mResources.getString(R.string.gained_weigh_tips_6));
        mGainedWeighTips.put(7, mResources.getString(R.string.gained_weigh_tips_7));
        mGainedWeighTips.put(8, mResources.getString(R.string.gained_weigh_tips_8));
        mGainedWeighTips.put(9, mResources.getString(R.string.gained_weigh_tips_9));
        mGainedWeighTips.put(10, mResources.getString(R.string.gained_weigh_tips_10));
        mGainedWeighTips.put(11, mResources.getString(R.string.gained_weigh_tips_11));
        mGainedWeighTips.put(12, mResources.getString(R.string.gained_weigh_tips_12));
    }

    /**
     * One Random is shared by every pick; the field initializer runs before the constructor body,
     * so it is ready whenever getRandomTip is called.
     */
    private Random rand = new Random();

    // Tip keys start at 1, so the result lies in 1..max
    private int getRandomNumber(int max){
        // nextInt(max) gives 0 to max-1; with a pool of 12, a draw of 11 becomes key 12. A max of
        // 0 would make nextInt throw, but the pools passed in are filled in the constructor and
        // never cleared.
        return rand.nextInt(max) + 1;
    }

    /**
     * Returns a tip for a day number and status: days 1 and 2, day 3, day 4 and every other value
     * each map to a different pool, and on day 4 the status picks the pool instead.
     */
    public String getRandomTip(int currentDay, int status){
        String tip = null;
        if(currentDay == 1 || currentDay == 2){
           // Days 1 and 2 share the 37-entry start-of-week pool, so each draw is uniform over keys
           // 1 to 37.
           tip = mStartOfWeekTips.get(getRandomNumber(mStartOfWeekTips.size()));
        } else if (currentDay == 3) {
            tip = mWednesdayTips.get(getRandomNumber(mWednesdayTips.size()));

        } else if(currentDay == 4){
            // The four status checks are separate ifs, but since the values differ at most one
            // matches; a status outside 0 to 3 matches none and the method returns null.
            if(status == 3){
                // Status 3 bypasses randomness and returns the fixed formatted tip.
                tip = tooMuchWeightLossTip;
            }
            if(status == 2){
                tip = mLostWeighTips.get(getRandomNumber(mLostWeighTips.size()));
            }
            if(status == 1){
                tip = mGainedWeighTips.get(getRandomNumber(mGainedWeighTips.size()));
            }
            if(status == 0){
                // Status 0 reuses the Wednesday pool rather than a pool of its own.
                tip = mWednesdayTips.get(getRandomNumber(mWednesdayTips.size()));
            }
        } else {
            // Any day value not handled above lands here, including 0, negatives and values of 5
            // or more.
            tip = mEndOfWeekTips.get(getRandomNumber(mEndOfWeekTips.size()));
        }
        return tip;
    }
}
