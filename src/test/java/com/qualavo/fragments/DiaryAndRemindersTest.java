/*
 * Drives the signed-in app through its diary and reminders screens under Robolectric, against the
 * test server reached through AppTestBase. Each test signs up its own account whose programme
 * began nine days ago, so the diary shows two weeks. Tests wait on a count of in-flight Volley
 * requests, kept by a listener that is added before each test. The diary test records a day, has
 * one save refused by swapping the stored token, and then checks what the server kept and the mood
 * icon shown. The reminders test follows a weigh-in reminder from its alarm to its notification,
 * through a simulated reboot, to its deletion, and then checks the forgotten-tablets path and the
 * stored reminder types.
 */
package com.qualavo.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.RequestQueue;
import com.qualavo.AppTestBase;
import com.qualavo.R;
import com.qualavo.activities.DailyRecordActivity;
import com.qualavo.activities.LocaleActivity;
import com.qualavo.activities.QualaVoActivity;
import com.qualavo.activities.SplashScreenActivity;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.AppHelper;
import com.qualavo.model.Diary;
import com.qualavo.network.VolleySingleton;
import com.qualavo.services.NotifyService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The diary weeks and a day's record, then the reminders, their alarms and notifications.
 */
public class DiaryAndRemindersTest extends AppTestBase {

    /**
     * This holds the number of requests queued on the shared Volley queue that have not finished
     * yet. It is atomic because the listener updates it from Volley's threads while the test
     * thread reads it.
     */
    private final AtomicInteger mInFlight = new AtomicInteger();
    /**
     * Today's date is held as ISO yyyy-MM-dd, the same form as the day fields the diary entries
     * carry, so the two can be compared as strings.
     */
    private final String mToday = LocalDate.now().toString();

    @Before
    public void countRequests() {
        // The listener is added before each test's requests are sent, so settle counts every one
        // of them.
        VolleySingleton.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                mInFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                // A finished event counts down whether the request succeeded, failed or was
                // cancelled, so a refused save still lets settle return.
                mInFlight.decrementAndGet();
            }
        });
    }

    /** Waits until every request sent so far has had its answer handled. */
    private void settle() throws Exception {
        // This returns only once every queued request has also finished. A request that is never
        // queued is not waited for.
        waitFor(() -> mInFlight.get() == 0);
    }

    private QualaVoActivity signedIn(String email) throws Exception {
        signUp(email, "Dee", "metric");
        // With the start nine days back, days 0 to 9 fall into a full week 1 and three days of
        // week 2, with today being the third of those days.
        server.setStartDate(email, LocalDate.now().minusDays(9).toString());
        // The splash screen is expected to hand over to QualaVoActivity, and settle then lets its
        // opening requests complete.
        QualaVoActivity main = (QualaVoActivity) next(launch(SplashScreenActivity.class));
        settle();
        return main;
    }

    /** The shown day rows of a diary week. */
    private static List<ViewGroup> dayRows(QualaVoActivity main, int week) {
        // Fragment tags count from 0, so week 1 is WeekFragment0 and week 2 is WeekFragment1.
        ViewGroup days = (ViewGroup) main.getSupportFragmentManager()
                .findFragmentByTag("WeekFragment" + (week - 1)).getView().findViewById(R.id.diaryWeekContainer);
        List<ViewGroup> rows = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++) {
            // Only visible RelativeLayout children count as days, so other children and hidden
            // rows are left out of the list.
            if (days.getChildAt(i) instanceof RelativeLayout && days.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add((ViewGroup) days.getChildAt(i));
            }
        }
        return rows;
    }

    private ViewGroup todayRow(QualaVoActivity main) {
        // Today's row is found by matching the formatted date in its first child, and only week 2
        // is searched because today falls there.
        String date = AppHelper.convertToDayDate(main, mToday);
        for (ViewGroup row : dayRows(main, 2)) {
            if (date.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                return row;
            }
        }
        // This fails the test with the date that was looked for, rather than returning null.
        throw new AssertionError("no row for " + date);
    }

    @Test
    public void diaryShowsTheWeeksSoFarAndARecordedDayShowsItsMood() throws Exception {
        QualaVoActivity main = signedIn("diary@example.com");
        click(main, R.string.tab_diary);
        settle();
        // With the programme in its second week, week 2 is shown and week 3 is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.diaryWeek2Layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.diaryWeek3Layout).getVisibility());
        // The nine-day start gives seven rows in week 1 and three in week 2.
        assertEquals(7, dayRows(main, 1).size());
        assertEquals(3, dayRows(main, 2).size());

        // Week 2's item layout is clicked before today's row is looked up and clicked.
        main.getSupportFragmentManager().findFragmentByTag("WeekFragment1").getView()
                .findViewById(R.id.diaryWeekItemLayout).performClick();
        todayRow(main).performClick();
        // Tapping the row opens DailyRecordActivity, whose heading must show today's formatted
        // date.
        DailyRecordActivity record = (DailyRecordActivity) next(main);
        assertEquals(AppHelper.convertToDayDate(main, mToday),
                ((TextView) record.findViewById(R.id.dailyRecordDayTextView)).getText().toString());
        type(record, R.id.breakfastEditText, "Porridge");
        type(record, R.id.lunchEditText, "Soup");
        type(record, R.id.dinnerEditText, "Fish");
        // Only lunch's product box is ticked, which is why the stored flags below read false true
        // false.
        record.findViewById(R.id.lunchProductCheckBox).performClick();
        // Choosing the third mood is stored as mood 3 and shown as ic_mood_three.
        click(record, R.string.label_mood_3);
        type(record, R.id.feelingsEditText, "Lighter");

        // A save the server refuses alerts its reason and keeps the day open
        String token = session().getStringPreference("token");
        // "forgotten" matches no issued token, so the server refuses the save with 401 and "Not
        // signed in".
        session().saveStringPreference("token", "forgotten");
        click(record, R.string.btn_save);
        settle();
        assertEquals("Not signed in", alertMessage());
        // A refused save leaves the record open, so the typed values are still there to retry.
        assertFalse(record.isFinishing());

        // The alert is dismissed and the real token is restored before the second save.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        session().saveStringPreference("token", token);
        click(record, R.string.btn_save);
        settle();
        // A save that succeeds closes the record.
        assertTrue(record.isFinishing());

        // Reopening the diary tab makes the app fetch the entries again, so the check reads what
        // the server returned.
        click(main, R.string.tab_diary);
        settle();
        // diaryEntries is indexed from 0, so index 1 holds week 2, the week containing today.
        Diary stored = session().diaryEntries.get(1).stream().filter(d -> mToday.equals(d.day)).findFirst().get();
        // Joining the fields gives a single message that shows every stored value if any of them
        // differs.
        assertEquals("Porridge Soup Fish Lighter 3", stored.breakfast + " " + stored.lunch + " "
                + stored.dinner + " " + stored.feelings + " " + stored.mood);
        assertEquals("false true false", stored.breakfastProduct + " " + stored.lunchProduct + " " + stored.dinnerProduct);
        ImageView mood = (ImageView) todayRow(main).getChildAt(1);
        // The drawable's resource id shows which mood icon the row now shows.
        assertEquals(R.drawable.ic_mood_three, shadowOf(mood.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void remindersAreSetNotifiedReArmedDeletedAndForgottenTabletsOpenToday() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow lets the test list and inspect the alarms the app has scheduled.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        QualaVoActivity main = signedIn("reminders@example.com");
        click(main, R.string.tab_reminders);
        settle();

        main.findViewById(R.id.newReminderViewGroup).performClick();
        click(main, R.string.btn_weigh_in);
        TimePicker picker = (TimePicker) latestAlert().findViewById(R.id.timePicker);
        // This sets 20:15, which the row shows on the 12-hour clock as 08:15 PM.
        picker.setCurrentHour(20);
        picker.setCurrentMinute(15);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the main looper's pending work, so the row and the alarm exist before they are
        // checked.
        idle();
        String label = main.getString(R.string.label_reminder_weighin);
        assertEquals(label, ((TextView) main.findViewById(R.id.reminderTypeTextView)).getText().toString());
        assertEquals(main.getString(R.string.label_reminder_prefix_weighin) + ", 08:15 PM",
                ((TextView) main.findViewById(R.id.dayTimeTextView)).getText().toString());
        // One reminder gives exactly one scheduled alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // The alarm's service start posts the reminder, which opens the app
        Robolectric.buildService(NotifyService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait allows for the notification being posted after startCommand returns.
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification text is the reminder's label.
        assertEquals(label, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens LocaleActivity.
        assertEquals(LocaleActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A reboot two days on loses the alarms; the boot broadcast re-arms the stored reminder
        // at its next time, not at the past one
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        // Cancelling the alarm stands for the alarms a reboot loses, while the stored reminder
        // stays in preferences.
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The stored reminder reads type, time in milliseconds, then the rest; the limit of 3
        // keeps any commas in the last field.
        String[] stored = session().getStringSetPreference("REMINDERS").iterator().next().split(",", 3);
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(Long.parseLong(stored[1]));
        // For example, a reminder saved for 20:15 today is moved to 20:15 two days ago, so its
        // stored time is in the past.
        saved.add(Calendar.DATE, -2);
        session().saveStringSetPreference("REMINDERS", Collections.singleton(stored[0] + "," + saved.getTimeInMillis() + "," + stored[2]));
        // The boot broadcast is what re-arms the stored reminders.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar armed = Calendar.getInstance();
        armed.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        // The hour and minute are joined unpadded; 20 and 15 are both two digits, so the text
        // matches "20:15".
        assertEquals("20:15", armed.get(Calendar.HOUR_OF_DAY) + ":" + armed.get(Calendar.MINUTE));
        // The trigger must be later than now, yet one day earlier must already be past, so it is
        // the next 20:15 within the coming day.
        assertTrue(armed.after(Calendar.getInstance()));
        armed.add(Calendar.DATE, -1);
        assertTrue(armed.before(Calendar.getInstance()));

        main.findViewById(R.id.removeReminder).performClick();
        idle();
        // Removing the reminder asks for confirmation, and only the delete button acts on it.
        click(main, R.string.label_delete);
        // Deleting the reminder cancels its alarm, removes its row and empties the stored set.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertNull(main.findViewById(R.id.removeReminder));
        assertTrue(session().getStringSetPreference("REMINDERS").isEmpty());

        // Today recorded with no product taken offers the day's record
        Diary today = new Diary();
        // This records a day for today with every product flag false.
        today.day = mToday;
        today.breakfastProduct = today.lunchProduct = today.dinnerProduct = false;
        // The entry is saved straight through the API, with its result ignored, and settle waits
        // for the request to finish.
        XLSApiImpl.getInstance(app).saveDiaryEntry(session().getStringPreference("token"), today, (ok, reason) -> { });
        settle();
        // Revisiting the tab makes the screen read today's entry, which offers the
        // forgotten-tablets option.
        click(main, R.string.tab_reminders);
        settle();
        click(main, R.string.label_forgot_my_tablets_title);
        // That option opens the record for today.
        DailyRecordActivity record = (DailyRecordActivity) next(main);
        assertEquals(AppHelper.convertToDayDate(main, mToday),
                ((TextView) record.findViewById(R.id.dailyRecordDayTextView)).getText().toString());

        // A new weigh-in reminder is kept, and the next visit replaces the evening reminder
        main.findViewById(R.id.newReminderViewGroup).performClick();
        click(main, R.string.btn_weigh_in);
        // The dialog is confirmed without setting a time, so the picker's own time is used.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(main, R.string.tab_reminders);
        settle();
        List<String> types = new ArrayList<>();
        // Each stored reminder's first field is its type.
        session().getStringSetPreference("REMINDERS").forEach(r -> types.add(r.split(",")[0]));
        // The reminders are kept in a set, whose order is not fixed, so the types are sorted
        // before they are compared.
        Collections.sort(types);
        assertEquals("[2, 3]", types.toString());
    }
}
