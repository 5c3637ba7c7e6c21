package com.qualavo.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.qualavo.R;
import com.qualavo.activities.LocaleActivity;

/**
 * Started by the alarms that AlarmTask sets: posts the reminder's message as a notification that
 * opens the app. One notification is kept per reminder type.
 */
public class NotifyService extends IntentService {

	public static final String INTENT_NOTIFY = "com.qualavo.services.INTENT_NOTIFY";

	public NotifyService() {
		super("NotifyService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.getBooleanExtra(INTENT_NOTIFY, false)) {
			PendingIntent openApp = PendingIntent.getActivity(this, 0,
					new Intent(this, LocaleActivity.class), 0);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(intent.getStringExtra("msg"))
					.setContentIntent(openApp)
					.setAutoCancel(true);
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.notify(intent.getIntExtra("type", 0), builder.build());
		}
	}
}
