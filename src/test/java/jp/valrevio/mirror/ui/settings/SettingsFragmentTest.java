/*
 * Exercises the settings screen reached from the navigation drawer: the daily reminder switch, its
 * time picker, the official account link, the help row and the version label. setUp forces the US
 * locale so the drawer's settings row sits at position 4, starts at the mirror and taps that row.
 * tearDown restores the saved locale. The reminder is checked through the AlarmManager shadow.
 * alarm requires exactly one repeating alarm aimed at ReminderReceiver with a one-day interval.
 * pick sets a time through the dialog and returns the alarm's trigger time.
 */
package jp.valrevio.mirror.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.ui.help.HelpFragment;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.utils.ReminderReceiver;

/** The settings screen, opened from the drawer as its user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFragmentTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test object is built, before setUp changes the default, so tearDown can
	 * put the original back.
	 */
	private final Locale locale = Locale.getDefault();
	private ShadowAlarmManager alarms;
	private MainActivity activity;

	@Before
	public void setUp() {
		Locale.setDefault(Locale.US); // the drawer's settings row is at 4 outside JP
		AppHost.prepare();
		AppHost.tutorialSeen();
		// Taken before the activity starts, so alarms scheduled during startup are seen too.
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		activity = AppHost.startTo(MirrorFragment.getFragmentTag());
		ListView drawer = (ListView) activity.findViewById(R.id.slide_menu_list);
		shadowOf(drawer).performItemClick(4);
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, SettingsFragment.getFragmentTag())));
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void reminderSwitchHelpTwitterAndVersion() throws Exception {
		AppHost.settle(activity);
		AppHost.screenshot(activity, new File("target/a17-settings.png"));
		assertEquals("1.0.0", text(R.id.text_app_version));
		// With no setting changed, the reminder reads 13:00 and the alarm rings at hour 13.
		assertEquals("13:00", text(R.id.text_set_reminder));
		assertEquals(13, hourOf(alarm()));

		click(R.id.togglebtn_reminder); // off
		// Turning the switch off cancels the alarm and hides the time row; turning it back on
		// schedules the same hour again.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_set_reminder).getVisibility());
		click(R.id.togglebtn_reminder); // on again
		assertEquals(13, hourOf(alarm()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_set_reminder).getVisibility());

		click(R.id.layout_official_twitter);
		Intent twitter = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals(context.getString(R.string.twitter_uri), twitter.getDataString());

		click(R.id.layout_help_and_inquiry);
		assertTrue(AppHost.waitFor(() -> AppHost.shown(activity, HelpFragment.getFragmentTag())));
	}

	@Test
	public void reminderRowAndTimePicker() {
		// a tap on the row moves the switch with the setting
		click(R.id.layout_reminder);
		// A tap on the row itself toggles the switch and cancels or reschedules the alarm, just as
		// the switch does.
		assertFalse(((ToggleButton) activity.findViewById(R.id.togglebtn_reminder)).isChecked());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		click(R.id.layout_reminder);
		assertEquals(1, alarms.getScheduledAlarms().size());

		// a time already past today rings tomorrow, across midnight; a later one today
		Calendar now = Calendar.getInstance();
		Calendar earlier = (Calendar) now.clone();
		// One minute before now has already passed today, so the alarm must land between 23 and 24
		// hours ahead. For example, at 10:30:20 the pick is 10:29, which rings at 10:29:00
		// tomorrow, 23h59m40s later.
		earlier.add(Calendar.MINUTE, -1);
		long at = pick(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
		assertTrue(at > now.getTimeInMillis() + 23 * 3600_000L && at <= now.getTimeInMillis() + 24 * 3600_000L);
		assertEquals(String.format("%02d:%02d", earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE)), text(R.id.text_set_reminder));
		Calendar later = (Calendar) now.clone();
		// An hour ahead rings within the next hour. This holds across midnight because the check
		// compares absolute milliseconds: at 23:30:20 the pick is 00:30, which is 59m40s away.
		later.add(Calendar.HOUR_OF_DAY, 1);
		at = pick(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
		assertTrue(at > now.getTimeInMillis() && at <= now.getTimeInMillis() + 3600_000L);
		// Picking again replaces the alarm instead of adding a second one.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	private long pick(int hour, int minute) {
		click(R.id.layout_set_reminder);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the picker as a user would before pressing the positive button.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> true);
		ScheduledAlarm alarm = alarm();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarm.triggerAtTime);
		// Hour and minute are read back in the default time zone, the same one the picked values
		// came from.
		assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, c.get(Calendar.MINUTE));
		return alarm.triggerAtTime;
	}

	private ScheduledAlarm alarm() {
		List<ScheduledAlarm> all = alarms.getScheduledAlarms();
		// Exactly one alarm must exist, so both zero alarms and a duplicate fail here.
		assertEquals(1, all.size());
		ScheduledAlarm alarm = all.get(0);
		assertEquals(ReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm repeats daily.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		return alarm;
	}

	private static int hourOf(ScheduledAlarm alarm) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarm.triggerAtTime);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		AppHost.waitFor(() -> true);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
