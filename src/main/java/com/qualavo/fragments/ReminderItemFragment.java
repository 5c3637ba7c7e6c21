/*
 * Shows one saved reminder as a row with its label and its day-and-time text, and deletes it after
 * the user confirms. The reminder details come from the fragment's arguments. On delete, matching
 * entries are dropped from the REMINDERS string set and the set is saved back. The fragment then
 * removes itself, and an AlarmTask runs in DELETE mode for the same identifier.
 */
package com.qualavo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavo.R;
import com.qualavo.api.Callback;
import com.qualavo.app.AppHelper;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Tag;
import com.qualavo.services.AlarmTask;

import java.util.Locale;
import java.util.Set;

public class ReminderItemFragment extends Fragment {

	ImageView removeReminder;
	Integer type;
	Integer hourOfDay;
	Integer minute;
	long identifier;
	SessionHandler sSessionHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_reminder, container,
				false);

		sSessionHandler = QualaVoApplication.getInstance()
				.getSessionHandler();
		// getArguments() must be set. A missing key reads as 0, so an absent identifier matches
		// stored entries whose id is 0.
		type = getArguments().getInt(Tag.type.name());
		hourOfDay = getArguments().getInt(Tag.hourOfDay.name());
		minute = getArguments().getInt(Tag.minute.name());
		identifier = getArguments().getLong(Tag.identifier.name());
		removeReminder = (ImageView) rootView.findViewById(R.id.removeReminder);
		if (sSessionHandler.authenticatedUser != null) {
			int product = sSessionHandler.authenticatedUser.otherProducts;
			// An otherProducts value of 1 is looked up as 2, so both values share the same
			// reminder label.
			if (product == 1)
				product = 2;

			String msg = AppHelper.getReminderLabel(getActivity()
					.getApplicationContext(), product, type);
			setRemoveListener(removeReminder, msg);

			TextView reminderTypeTextView = (TextView) rootView
					.findViewById(R.id.reminderTypeTextView);
			reminderTypeTextView.setText(msg);
		}

		TextView dayTimeTextView = (TextView) rootView
				.findViewById(R.id.dayTimeTextView);

		// English locales get getFormatedHourTime and every other language gets
		// getFormated24HourTime. Both are joined as "prefix, time".
		if (Locale.getDefault().getLanguage().equals("en")) {
			String[] tokens = new String[] {
					AppHelper.getReminderHeaderPrefix(getActivity()
							.getApplicationContext(), type),
					AppHelper.getFormatedHourTime(hourOfDay, minute) };

			dayTimeTextView.setText(TextUtils.join(", ", tokens));
		} else {

			String[] tokens = new String[] {
					AppHelper.getReminderHeaderPrefix(getActivity()
							.getApplicationContext(), type),
					AppHelper.getFormated24HourTime(hourOfDay, minute) };
			dayTimeTextView.setText(TextUtils.join(", ", tokens));
		}

		return rootView;
	}

	void setRemoveListener(ImageView removeReminder, final String msg) {

		String info = this.getResources().getString(
				R.string.label_do_you_want, msg);

		removeReminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppHelper.alert(getActivity(),
						getResources().getString(R.string.label_are_you_sure),
						info, getResources()
								.getString(R.string.label_delete),
						getResources().getString(R.string.label_cancel),
						new Callback() {
							public void run(boolean deletePressed) {
								if (deletePressed) {
									Set<String> reminders = sSessionHandler
											.getClonedStringSetPreference(SessionHandler.REMINDERS);
									// Iterating over a toArray snapshot lets the loop remove from
									// the set without a ConcurrentModificationException. Each
									// entry is a comma-separated string whose third field is the
									// id. An entry with fewer than three fields, or a non-numeric
									// id, throws.
									Object[] entries = reminders.toArray();
									for (Object rem : entries) {
										long itemId = Long
												.parseLong(((String) rem)
														.split(",")[2]);
										if (itemId == identifier)
											reminders.remove(rem);
									}
									sSessionHandler.saveStringSetPreference(
											SessionHandler.REMINDERS, reminders);
									getActivity().getSupportFragmentManager()
											.beginTransaction()
											.remove(ReminderItemFragment.this)
											.commit();

									new AlarmTask(getActivity(), null, msg,
											identifier, type, AlarmTask.DELETE)
											.run();

								}
							}
						});
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns the id read from the arguments, the value compared with each stored entry's third
	 * field.
	 */
	public long getIdentifier() {
		return identifier;
	}

}
