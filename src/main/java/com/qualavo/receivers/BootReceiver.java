/*
 * After the device boots, rebuilds each stored reminder from its comma-separated fields and hands
 * it to an AlarmTask with INSERT, which schedules it again as a daily alarm.
 */
package com.qualavo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.services.AlarmTask;

import java.util.Calendar;
import java.util.Set;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		SessionHandler mSessionHandler = QualaVoApplication.getInstance()
				.getSessionHandler();

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			Set<String> reminders = mSessionHandler
					.getStringSetPreference(SessionHandler.REMINDERS);

			// A null or empty set leaves nothing to schedule.
			if (reminders != null && reminders.size() > 0) {
				// Each reminder is stored as "type,millis,identifier,msg"
				for (String reminder : reminders) {
					String[] remArr = reminder.split(",");
					int type = Integer.parseInt(remArr[0]);
					long millisTime = Long.parseLong(remArr[1]);
					long identifier = Long.parseLong(remArr[2]);
					String msg = remArr[3];
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(millisTime);
					// INSERT pushes a past time forward by whole days before scheduling, so a time
					// saved days ago still fires at its next daily occurrence.
					Runnable alarmTask = new AlarmTask(context, cal, msg,
							identifier, type, AlarmTask.INSERT);
					alarmTask.run();
				}
			}
		}
	}
}
