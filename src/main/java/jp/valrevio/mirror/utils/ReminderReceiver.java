package jp.valrevio.mirror.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;

/**
 * リマインダー通知
 * Receives the alarm set by Config.setReminder and posts the reminder notification. Only the given
 * Context is used, since the alarm may have started the process with Config not set up. A tap
 * starts MainActivity with the type "notification".
 */
public class ReminderReceiver extends BroadcastReceiver {

	/**
	 * A fixed id, so a new reminder replaces one that is still shown instead of adding a second.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launch = new Intent(context, MainActivity.class);
		launch.setType("notification");
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent for this request, so a tap always
		// uses the intent built here.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_CANCEL_CURRENT);

		// Auto-cancel removes the notification once it is tapped.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.reminder_message))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
