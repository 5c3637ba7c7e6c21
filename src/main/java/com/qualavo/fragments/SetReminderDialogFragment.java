/*
 * Shows a dialog with a time picker that creates a reminder of the type passed to newInstance. On
 * OK, setReminder adds a ReminderItemFragment to the reminders container and runs an AlarmTask for
 * the picked time on the current day. It then appends the reminder to the REMINDERS string set,
 * which RemindersFragment reads back when it loads. The picker uses 24-hour mode unless the device
 * language is "en".
 */
package com.qualavo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.qualavo.R;
import com.qualavo.app.AppHelper;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;
import com.qualavo.services.AlarmTask;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

public class SetReminderDialogFragment extends DialogFragment {

	SessionHandler mSessionHandler;
	String mLocale;
	/**
	 * Each dialog is a new instance, so this tag counter starts from zero for every reminder
	 * added.
	 */
	int cnt = 0;

	/**
	 * The type travels in the fragment arguments under the key "type", which onCreateDialog reads
	 * back.
	 */
	public static SetReminderDialogFragment newInstance(int type) {
		SetReminderDialogFragment fragment = new SetReminderDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int type = getArguments().getInt("type");
		mLocale = Locale.getDefault().getLanguage();
		mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_set_reminder, null);
		final TimePicker timePicker = (TimePicker) rootView.findViewById(R.id.timePicker);
		if (!mLocale.equals("en")) {
			timePicker.setIs24HourView(true);
		}
		builder.setView(rootView);
		builder.setTitle(R.string.title_set_reminder);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// TimePicker reports the hour as 0 to 23 in both 12-hour and 24-hour display
				// modes.
				Integer currentHour = timePicker.getCurrentHour();
				Integer currentMinute = timePicker.getCurrentMinute();
				setReminder(type, currentHour, currentMinute);
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}

	public void setReminder(int type, int hourOfDay, int minute) {
		RemindersFragment remindersFragment = (RemindersFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RemindersFragment");
		ReminderItemFragment reminderItemFragment = new ReminderItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(Tag.type.name(), type);
		bundle.putInt(Tag.hourOfDay.name(), hourOfDay);
		bundle.putInt(Tag.minute.name(), minute);
		// The current time in milliseconds is the identifier shared by the item fragment, the
		// AlarmTask and the stored string, so all three refer to the same reminder.
		long identifier = System.currentTimeMillis();
		bundle.putLong(Tag.identifier.name(), identifier);
		reminderItemFragment.setArguments(bundle);
		getActivity().getSupportFragmentManager().beginTransaction().add(remindersFragment.getRemindersViewGroup().getId(), reminderItemFragment, "ReminderItemFragment" + (++cnt)).commit();

		// Builds today's date with the picked hour and minute and zero seconds; milliseconds keep
		// their current value. For example, picking 8:15 gives today at 08:15:00 even if that time
		// has already passed.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);

		int product = mSessionHandler.authenticatedUser.otherProducts;
		// A product value of 1 is treated as 2, but only for choosing the label text.
		if (product == 1) {
			product = 2;
		}
		String msg = AppHelper.getReminderLabel(getActivity().getApplicationContext(), product, type);
		new AlarmTask(getActivity(), calendar, msg, identifier, type, AlarmTask.INSERT).run();
		// Changes a cloned set and saves the whole set back. The entry format
		// type,millis,identifier,message is what RemindersFragment parses.
		Set<String> reminders = mSessionHandler.getClonedStringSetPreference(SessionHandler.REMINDERS);
		reminders.add(type + "," + calendar.getTimeInMillis() + "," + identifier + "," + msg);
		mSessionHandler.saveStringSetPreference(SessionHandler.REMINDERS, reminders);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
