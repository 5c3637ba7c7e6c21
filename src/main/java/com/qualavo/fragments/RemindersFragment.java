/*
 * Builds the reminders screen. A header row opens or closes a panel of three buttons, and each
 * button opens SetReminderDialogFragment for one reminder type. initReminders fetches diary
 * entries and then adds one ReminderItemFragment to the reminders container for each reminder
 * saved in preferences. When today's diary entry shows no product at breakfast, lunch or dinner,
 * it shows a button that opens DailyRecordActivity and schedules an automatic tablet reminder
 * through RemindersHelper, replacing any earlier one by the identifier kept in the session.
 * Otherwise it hides that button and removes the reminder.
 */
package com.qualavo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavo.R;
import com.qualavo.activities.DailyRecordActivity;
import com.qualavo.activities.Localizer;
import com.qualavo.api.Callback;
import com.qualavo.api.XLSApi;
import com.qualavo.api.XLSApiImpl;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.model.Diary;
import com.qualavo.model.Tag;
import com.qualavo.utils.RemindersHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RemindersFragment extends Fragment {
	/**
	 * Reminder type codes. They are passed to SetReminderDialogFragment and RemindersHelper, and
	 * they are stored as the first comma-separated field of each saved reminder string.
	 */
	public static final int REMINDER_TYPE_FOOD_DIARY = 1;
	public static final int REMINDER_TYPE_TAKE_MY_TABLETS = 2;
	public static final int REMINDER_TYPE_WEIGHIN = 3;

	/**
	 * Container that ReminderItemFragments are added into. SetReminderDialogFragment and
	 * initReminders reach it through getRemindersViewGroup.
	 */
	ViewGroup sRemindersViewGroup;
	/**
	 * Shown or hidden only by the diary callback in initReminders, and given its click handler
	 * there.
	 */
	Button sForgotMyTabletsButton;
	SessionHandler sSessionHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_reminders, container, false);
		if (getActivity() != null) {
			Localizer.trackScreen(getActivity().getApplication(), "Reminders");
		}
		sForgotMyTabletsButton = (Button) rootView.findViewById(R.id.forgotMyTabletsButton);
		sRemindersViewGroup = (ViewGroup) rootView.findViewById(R.id.remindersViewGroup);
		final ViewGroup buttonsViewGroup = (ViewGroup) rootView.findViewById(R.id.buttonsViewGroup);
		final ImageView remindersRightImageView = (ImageView) rootView.findViewById(R.id.remindersRightImageView);
		TextView selectTimeLabel = (TextView) rootView.findViewById(R.id.remindersSelectTimeLabel);

		sSessionHandler = QualaVoApplication.getInstance().getSessionHandler();

		// Toggles the panel of reminder-type buttons. The arrow points down while the panel is
		// open and right while it is closed.
		rootView.findViewById(R.id.newReminderViewGroup).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonsViewGroup.getVisibility() == View.GONE) {
					buttonsViewGroup.setVisibility(View.VISIBLE);
					remindersRightImageView.setImageResource(R.drawable.ic_arrow_down);
				} else {
					buttonsViewGroup.setVisibility(View.GONE);
					remindersRightImageView.setImageResource(R.drawable.ic_arrow_right);
				}
			}
		});

		rootView.findViewById(R.id.foodDiaryButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the child fragment manager, so the dialog is owned by this fragment.
				SetReminderDialogFragment fragment = SetReminderDialogFragment.newInstance(REMINDER_TYPE_FOOD_DIARY);
				fragment.show(getChildFragmentManager(), "SetReminderDialogFragment");
			}
		});

		rootView.findViewById(R.id.takeMyTabletsButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetReminderDialogFragment fragment = SetReminderDialogFragment.newInstance(REMINDER_TYPE_TAKE_MY_TABLETS);
				fragment.show(getChildFragmentManager(), "SetReminderDialogFragment");
			}
		});

		rootView.findViewById(R.id.weighinButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetReminderDialogFragment fragment = SetReminderDialogFragment.newInstance(REMINDER_TYPE_WEIGHIN);
				fragment.show(getChildFragmentManager(), "SetReminderDialogFragment");
			}
		});

		// Starts an asynchronous fetch, so the reminder items and the tablets button appear only
		// after this method has returned.
		initReminders();
		// The label is made visible only when the device language equals the name of Tag.el;
		// otherwise it keeps the visibility set in the layout.
		String locale = Locale.getDefault().getLanguage();
		if (locale.equals(Tag.el.name())) {
			selectTimeLabel.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	void initReminders() {
		String token = sSessionHandler.getStringPreference(SessionHandler.TOKEN_KEY);
		XLSApi xlsApi = XLSApiImpl.getInstance(getActivity());
		xlsApi.getDiaryEntries(token, new Callback() {
			@Override
			public void run(boolean success) {
				// The callback can arrive after the fragment has detached. In that case it returns
				// early, so neither the diary check nor the saved reminders are processed.
				if (getActivity() == null) {
					return;
				}
				if (success) {
					// Reads the week lists from the session, not from the callback. The outer loop
					// stops at the first empty week and the inner loop stops at the first null
					// entry.
					List<List<Diary>> entriesWeekList = sSessionHandler.diaryEntries;
					for (List<Diary> diaries : entriesWeekList) {
						if (diaries.isEmpty()) {
							break;
						}
						for (Diary diary : diaries) {
							if (diary != null) {
								Date currentDate = Calendar.getInstance().getTime();
								// The current date is formatted as yyyy-MM-dd in the default
								// locale, so it matches only a diary.day string in that exact
								// form.
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								String formattedCurrentDate = simpleDateFormat.format(currentDate);
								if (diary.day != null && formattedCurrentDate.equals(diary.day)) {
									// lunchProduct is a nullable Boolean. An entry where it is
									// null is skipped entirely, leaving the button and any
									// automatic reminder as they were.
									if (diary.lunchProduct == null) {
										continue;
									}
									// No product taken today: offer the daily record and schedule an evening tablet reminder
									if (diary.lunchProduct == false && diary.breakfastProduct == false && diary.dinnerProduct == false) {
										// Today's entry is stored in the session before the button
										// that starts DailyRecordActivity is shown.
										sSessionHandler.diaryEntry = diary;
										sForgotMyTabletsButton.setVisibility(View.VISIBLE);
										sForgotMyTabletsButton.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(getActivity(), DailyRecordActivity.class);
												startActivity(intent);
											}
										});
										// otherProducts is passed to saveReminder unchanged,
										// unlike SetReminderDialogFragment, which maps 1 to 2
										// before building its label.
										int product = sSessionHandler.authenticatedUser.otherProducts;
										// The identifier is kept in the session so a later pass
										// replaces this reminder, or removes it once a product is
										// taken.
										if (sSessionHandler.autoReminderIdentifier != 0) {
											RemindersHelper.removeReminder(getActivity(), sSessionHandler.autoReminderIdentifier, REMINDER_TYPE_TAKE_MY_TABLETS);
										}
										// The new identifier is the current time plus 3 ms. It is
										// stored before saving so the next pass can remove this
										// reminder.
										long autoReminderIdentifier = System.currentTimeMillis() + 3;
										sSessionHandler.autoReminderIdentifier = autoReminderIdentifier;
										RemindersHelper.saveReminder(getActivity(), autoReminderIdentifier, REMINDER_TYPE_TAKE_MY_TABLETS, 21, 30, product);
									} else {
										sForgotMyTabletsButton.setVisibility(View.GONE);
										if (sSessionHandler.autoReminderIdentifier != 0) {
											RemindersHelper.removeReminder(getActivity(), sSessionHandler.autoReminderIdentifier, REMINDER_TYPE_TAKE_MY_TABLETS);
										}
									}
								}
							} else {
								break;
							}
						}
					}
				}
				// Runs after the diary check whether or not the fetch succeeded. Each stored
				// string is type,millis,identifier,message, and only the first three fields are
				// read here.
				Set<String> reminders = sSessionHandler.getStringSetPreference(SessionHandler.REMINDERS);
				if (reminders != null) {
					// Numbers the tags ExistingReminderItemFragment1, 2 and so on. The count
					// restarts at zero on each call, and existing items are not removed first.
					int cnt = 0;
					for (String reminder : reminders) {
						String[] remArr = reminder.split(",");
						int type = Integer.parseInt(remArr[0]);
						long millisTime = Long.parseLong(remArr[1]);
						long identifier = Long.parseLong(remArr[2]);
						Calendar calendar = Calendar.getInstance();
						// Only the hour and minute are recovered from the stored time, in the
						// default time zone; the date part is dropped.
						calendar.setTimeInMillis(millisTime);
						int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						// The container comes from the fragment registered under the tag
						// "RemindersFragment", so the host must add this fragment with that exact
						// tag.
						RemindersFragment remindersFragment = (RemindersFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RemindersFragment");
						ReminderItemFragment reminderItemFragment = new ReminderItemFragment();
						Bundle bundle = new Bundle();
						bundle.putInt(Tag.type.name(), type);
						bundle.putInt(Tag.hourOfDay.name(), hourOfDay);
						bundle.putInt(Tag.minute.name(), minute);
						bundle.putLong(Tag.identifier.name(), identifier);
						reminderItemFragment.setArguments(bundle);
						getActivity().getSupportFragmentManager().beginTransaction().add(remindersFragment.getRemindersViewGroup().getId(), reminderItemFragment, "ExistingReminderItemFragment" + (++cnt)).commit();
					}
				}
			}
		});
	}

	/**
	 * Used by SetReminderDialogFragment and by initReminders to find the container id for new
	 * reminder items.
	 */
	public ViewGroup getRemindersViewGroup() {
		return sRemindersViewGroup;
	}
}
