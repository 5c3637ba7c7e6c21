package com.qualavo.utils;

import android.content.Context;

import com.qualavo.app.AppHelper;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.services.AlarmTask;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * A helper class that abstracts reminder functionality for
 * setting the recurring reminders and one off reminders.
 */
public class RemindersHelper {

    // Reminder types that identify the reminder type that has to be set.
    public static final int REMINDER_TYPE_FOOD_DIARY = 1;

    // Take a tablets reminder
    public static final int REMINDER_TYPE_TAKE_MY_TABLETS = 2;

    // Weigh in reminder
    public static final int REMINDER_TYPE_WEIGHIN = 3;

    /**
     * In-memory reminders, each stored as "type,timeMillis,requestId,label". Every save or remove
     * first reloads this set from "REMINDERS", then writes it back whole; removing all reminders
     * clears it. No field may contain a comma, since readers split on ','.
     */
    static Set<String> reminders = new HashSet<String>();

    /**
     * Saves a reminder information into the preferences so that we could use it
     * latter to restore
     *
     * @param ctx
     * @param RequestID
     * @param remindertype
     * @param hrToSet
     * @param minToSet
     * @param product
     */
    public static void saveReminder(Context ctx, long RequestID, int remindertype, int hrToSet, int minToSet, int product) {
        // The time is today at the given hour and minute, with seconds zeroed but milliseconds
        // kept. For example, a call at 14:05:12.345 with 8 and 30 gives today 08:30:00.345, which
        // may already be past.
        Calendar currentdate = Calendar.getInstance();
        currentdate.setTimeInMillis(System.currentTimeMillis());

        currentdate.set(Calendar.HOUR_OF_DAY, hrToSet);
        currentdate.set(Calendar.MINUTE, minToSet);
        currentdate.set(Calendar.SECOND, 0);

        SessionHandler sessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        String reminderLabel = AppHelper.getReminderLabel(ctx, product, remindertype);
        reminders = sessionHandler.getClonedStringSetPreference(SessionHandler.REMINDERS);
        // An identical string is stored only once. The same request id with another time or label
        // adds a second entry.
        reminders.add(remindertype + "," + currentdate.getTimeInMillis() + "," + RequestID + "," + reminderLabel);

        sessionHandler.saveStringSetPreference(SessionHandler.REMINDERS, reminders);
    }

    /**
     * Removes the reminder by searching for the alarm identifiable by the request id
     *
     * @param ctx
     * @param requestId
     * @param remindertype
     */
    public static void removeReminder(Context ctx, long requestId, int remindertype) {

        SessionHandler sessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        reminders = sessionHandler.getClonedStringSetPreference(SessionHandler.REMINDERS);

        // Loops over a copy, so removing from the set inside the loop does not throw
        // ConcurrentModificationException. Every entry whose request id matches is removed.
        Object[] entries = reminders.toArray();
        for (Object r : entries) {
            String entry = (String) r;
            String[] remArr = entry.split(",");

            long storedrequestId = Long.parseLong(remArr[2]);

            if (storedrequestId == requestId) {
                reminders.remove(r);
            }
        }

        sessionHandler.saveStringSetPreference(SessionHandler.REMINDERS, reminders);

    }

    /**
     * Copies the reminders to the local shared preferences
     */
    public static void copyToLocalPref() {
        SessionHandler sessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        sessionHandler.saveStringSetPreference(SessionHandler.REMINDERS, reminders);
    }

    /**
     * Removes all the reminders from the app
     */
    public static void removeReminders(Context ctx) {
        // Reads the stored preference rather than the in-memory set, cancels each alarm, then
        // clears the stored entry and the in-memory set.
        SessionHandler sessionHandler = QualaVoApplication.getInstance().getSessionHandler();

        Set<String> reminders = sessionHandler.getStringSetPreference(SessionHandler.REMINDERS);

        if (reminders != null && reminders.size() > 0) {
            for (String r : reminders) {

                String[] remArr = r.split(",");
                int remindertype = Integer.parseInt(remArr[0]);
                long timetoSet = Long.parseLong(remArr[1]);
                long requestId = Long.parseLong(remArr[2]);
                String reminderLabel = remArr[3];

                Calendar cc = Calendar.getInstance();
                cc.setTimeInMillis(timetoSet);

                AlarmTask mAlarmTask = new AlarmTask(ctx, null, reminderLabel, requestId, remindertype, AlarmTask.DELETE);
                mAlarmTask.run();

            }

            sessionHandler.saveStringSetPreference(SessionHandler.REMINDERS, null);
        }
        RemindersHelper.reminders.clear();

    }

    public static void saveAndSetNotifications(Context ctx) {
        SessionHandler sessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        // Writes the in-memory set out first, so the alarms scheduled below match it.
        copyToLocalPref();

        Set<String> reminders = sessionHandler.getStringSetPreference(SessionHandler.REMINDERS);
        if (reminders != null && reminders.size() > 0) {
            for (String r : reminders) {
                String[] remArr = r.split(",");
                int remindertype = Integer.parseInt(remArr[0]);
                long timetoSet = Long.parseLong(remArr[1]);
                long requestId = Long.parseLong(remArr[2]);
                String reminderLabel = remArr[3];

                Calendar cc = Calendar.getInstance();
                cc.setTimeInMillis(timetoSet);

                AlarmTask mAlarmTask = new AlarmTask(ctx, cc, reminderLabel, requestId, remindertype, AlarmTask.INSERT);
                mAlarmTask.run();

            }
        }

    }
}
