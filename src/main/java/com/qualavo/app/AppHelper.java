package com.qualavo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.qualavo.R;
import com.qualavo.api.Callback;
import com.qualavo.model.User;
import com.qualavo.utils.RemindersHelper;
import com.qualavo.utils.UnitsHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: alerts, unit conversions, weight targets, dates, times and
 * reminder labels. Weights are in kilograms and heights in centimetres unless named otherwise.
 */
public class AppHelper {

    public static void alert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.btn_ok, null).show();
    }

    /**
     * The callback runs with true when the positive button is pressed and false otherwise.
     */
    public static void alert(Activity activity, String title, String message, String positiveLabel,
                             String negativeLabel, final Callback callback) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.run(true);
                    }
                })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.run(false);
                    }
                }).show();
    }

    /**
     * Returns {stones, pounds}, at the 2.2 pounds per kilogram the weight pickers use.
     */
    public static Integer[] convertToEnglish(double kilograms) {
        int pounds = (int) Math.round(kilograms * 2.2);
        int stones = (int) UnitsHelper.poundsToStones(pounds);
        return new Integer[]{stones, pounds - stones * 14};
    }

    /**
     * Returns {feet, inches}, at the 2.54 centimetres per inch the height pickers use.
     */
    public static Integer[] convertHeightToEnglish(double centimeters) {
        int inches = (int) Math.round(centimeters / 2.54);
        return new Integer[]{inches / 12, inches % 12};
    }

    public static double getBmi(double weight, double height) {
        double meters = height / 100;
        return weight / (meters * meters);
    }

    /**
     * The weight reached after the given weeks at Constants.WEIGHT_LOSS_PER_WEEK, but not below
     * the weight of a BMI of 18.5 at this height.
     */
    public static double getTargetWeightInKilos(int weeks, double weightStart, double height) {
        double meters = height / 100;
        double target = Math.max(weightStart - weeks * Constants.WEIGHT_LOSS_PER_WEEK, 18.5 * meters * meters);
        return round(target, 1);
    }

    public static double lossTargetPerWeekKilos(int weeks, double weightStart, double weightTarget) {
        return round((weightStart - weightTarget) / weeks, 2);
    }

    public static double getWeightLossPerWeekInStones(double kilograms) {
        return round(kilograms * 2.2 / 14, 2);
    }

    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("d MMMM yyyy").format(new Date());
    }

    /**
     * Formats a "yyyy-MM-dd" day, for example "Monday 14 December".
     */
    public static String convertToDayDate(Context context, String day) {
        return formatDay(context, day, "EEEE d MMMM");
    }

    /**
     * Formats a "yyyy-MM-dd" day the Nordic way, for example "Monday 14.12.".
     */
    public static String convertToNordicDayDate(Context context, String day) {
        return formatDay(context, day, "EEEE d.M.");
    }

    private static String formatDay(Context context, String day, String pattern) {
        Locale locale = context.getResources().getConfiguration().locale;
        try {
            return new SimpleDateFormat(pattern, locale).format(new SimpleDateFormat("yyyy-MM-dd").parse(day));
        } catch (ParseException e) {
            return day;
        }
    }

    public static String getFormated24HourTime(int hourOfDay, int minute) {
        return String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
    }

    /**
     * 12-hour time, for example "02:05 PM".
     */
    public static String getFormatedHourTime(int hourOfDay, int minute) {
        int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        return String.format(Locale.US, "%02d:%02d %s", hour, minute, hourOfDay < 12 ? "AM" : "PM");
    }

    public static String getReminderHeaderPrefix(Context context, int type) {
        if (type == RemindersHelper.REMINDER_TYPE_FOOD_DIARY) {
            return context.getString(R.string.label_reminder_prefix_food_diary);
        } else if (type == RemindersHelper.REMINDER_TYPE_WEIGHIN) {
            return context.getString(R.string.label_reminder_prefix_weighin);
        }
        return context.getString(R.string.label_reminder_prefix_tablets);
    }

    /**
     * The food diary and weigh-in reminders have their own text; the tablets reminder names the
     * product. Product codes: 1 and 2 fat binder, 3 carb blocker, 4 direct, 5 max strength, 6
     * capsules; any other code, such as -1, gives a general text.
     */
    public static String getReminderLabel(Context context, int product, int type) {
        if (type == RemindersHelper.REMINDER_TYPE_FOOD_DIARY) {
            return context.getString(R.string.label_reminder_food_diary);
        } else if (type == RemindersHelper.REMINDER_TYPE_WEIGHIN) {
            return context.getString(R.string.label_reminder_weighin);
        } else if (product == 4) {
            return context.getString(R.string.label_remind_to_take_sachets);
        } else if (product == 5) {
            return context.getString(R.string.label_remind_to_take_max_strength);
        } else if (product == 1 || product == 2 || product == 3 || product == 6) {
            return context.getString(R.string.label_remind_to_take_tablets, getProductLabel(context, product));
        }
        return context.getString(R.string.label_reminder_take_product);
    }

    public static String getProductLabel(Context context, int product) {
        switch (product) {
            case 3:
                return context.getString(R.string.product_carb_blocker);
            case 4:
                return context.getString(R.string.product_direct);
            case 5:
                return context.getString(R.string.product_maxstrength);
            case 6:
                return context.getString(R.string.product_capsules);
            default:
                return context.getString(R.string.product_fat_binder);
        }
    }

    /**
     * Shows the BMI category of the current weight at the signed-in user's height.
     */
    public static void setProgressWeightStatusImage(LinearLayout layout, double currentWeight) {
        User user = QualaVoApplication.getInstance().getSessionHandler().authenticatedUser;
        double bmi;
        try {
            bmi = getBmi(currentWeight, Double.parseDouble(user.height));
        } catch (NullPointerException | NumberFormatException e) {
            // With no usable height no BMI category is shown
            return;
        }
        if (bmi >= 30.0) {
            layout.setBackgroundResource(R.drawable.ic_obese);
        } else if (bmi >= 25.0) {
            layout.setBackgroundResource(R.drawable.ic_overweight);
        } else if (bmi >= 18.5) {
            layout.setBackgroundResource(R.drawable.ic_healthy);
        } else {
            layout.setBackgroundResource(R.drawable.ic_underweight);
        }
    }
}
