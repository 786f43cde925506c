/*
 * Drives the daily reminder end to end under Robolectric. A first launch, with the tutorial marked
 * as seen, must show the mirror screen, log no hit containing EVENT and leave exactly one
 * scheduled alarm. The test then fires that alarm's pending intent and expects one notification
 * carrying the app name and the reminder text. It sends the notification's content intent and
 * checks that the started intent targets MainActivity with type "notification". Building
 * MainActivity from that intent in a new process must then log EVENT under the Tracker tag.
 */
package jp.valrevio.mirror.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;

/** The daily reminder, from the alarm the start schedules to the launch its notification makes. */
@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {

	/**
	 * This matches the text the Tracker stub writes for a hit. send logs the hit's fields as a
	 * sorted map, whose toString prints key=value pairs, so a category set on an event hit appears
	 * as this substring.
	 */
	private static final String EVENT = "category=ローカルプッシュ経由";

	@Test
	public void alarmPostsNotificationWhoseTapStartsTheApp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppHost.prepare();
		AppHost.tutorialSeen();
		ActivityController<MainActivity> first = AppHost.launch();
		assertTrue(AppHost.waitFor(() -> AppHost.shown(first.get(), MirrorFragment.getFragmentTag())));
		assertFalse("a plain launch is not counted as one from the notification", logged(EVENT));
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		first.pause().stop().destroy();

		alarms.get(0).operation.send(); // the alarm rings
		AppHost.waitFor(() -> true);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals(context.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(context.getString(R.string.reminder_message), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		n.contentIntent.send(); // the user taps it
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("notification", launch.getType());
		AppHost.newProcess();
		Robolectric.buildActivity(MainActivity.class, launch).setup();
		assertTrue(logged(EVENT));
	}

	/**
	 * Scans the log Robolectric captured under the Tracker tag. It returns true as soon as one
	 * message contains field, and false when no message under that tag does, including when
	 * nothing was logged at all.
	 */
	private static boolean logged(String field) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.contains(field)) {
				return true;
			}
		}
		return false;
	}
}
