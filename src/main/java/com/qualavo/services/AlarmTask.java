package com.qualavo.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Registers or cancels a daily repeating alarm that starts NotifyService with msg and type.
 */
public class AlarmTask implements Runnable {
	private final Context context;
	private final AlarmManager am;
	private final Calendar date;
	private long id;
	private String msg;
	private int type;
	private int operation;

	public static final int INSERT = 0;
	public static final int DELETE = 1;

	public AlarmTask(Context context, Calendar date, String msg, long id,
			int type, int operation) {
		this.context = context;
		this.am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		this.date = date;
		this.msg = msg;
		this.id = id;
		this.type = type;
		this.operation = operation;
	}

	@Override
	public void run() {
		Intent i = new Intent(context, NotifyService.class);
		i.putExtra("com.qualavo.services.INTENT_NOTIFY", true);
		i.putExtra("msg", msg);
		i.putExtra("type", type);
		// Unique data and action keep pending intents of different alarms apart
		i.setData(Uri.parse("custom://" + id));
		i.setAction(String.valueOf(id));
		// Request code 0 is shared; the id-based data and action let DELETE match the INSERT with
		// the same id.
		PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		if (operation == INSERT) {
			date.setTimeZone(TimeZone.getDefault());
			// The alarm repeats daily, so a time already past, as at boot or for an hour earlier
			// today, starts on its next day rather than firing at once.
			while (date.before(Calendar.getInstance())) {
				date.add(Calendar.DATE, 1);
			}
			// Inexact repeating lets the system shift delivery; it repeats daily from date.
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

		} else if (operation == DELETE) {
			am.cancel(pi);
		}
	}
}
