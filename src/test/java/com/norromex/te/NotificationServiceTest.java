/*
 * Checks the notification posted for Activity Express, and how the settings screen, battery and
 * screen-off broadcasts, and the service lifecycle change it and the task list. Each test calls
 * start, which launches the activity and then creates the queued service. Both then use the static
 * TasksAdapter and notification state that OnPhone resets before every test. notifications reads
 * what is posted right now, while ActivityExpressStart.notificationText waits for the text to
 * appear.
 */
package com.norromex.te;

import static com.norromex.te.ActivityExpressStart.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class NotificationServiceTest extends OnPhone {
	ActivityExpress activity;
	ServiceController<ActivityExpressService> service;

	private void start() {
		activity = launch();
		service = ActivityExpressStart.startedService(app);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void notificationCountsProcessesAndFreeMemoryAndOpensTheTaskList() throws Exception {
		start();
		// Six is every running process on the phone, idle, persistent and Activity Express
		// included, and 212 MB is the free memory set in ActivityExpressStart.phone.
		assertEquals("6 processes / 212 MB free memory", ActivityExpressStart.notificationText(app));
		Notification notification = notifications().get(0);
		assertEquals(R.drawable.icon, notification.icon);
		// Tapping the notification must open the ActivityExpress task list.
		assertEquals(ActivityExpress.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void settingsReapplyTheNotificationAtOnce() throws Exception {
		start();
		ActivityExpressSettings settings = Robolectric.buildActivity(ActivityExpressSettings.class).setup().get();

		// Turning the notification off removes it at once and disables the notificationIcon
		// preference that depends on it; turning it back on re-posts the full text.
		change(settings, "notification", false);
		assertTrue(notifications().isEmpty());
		assertFalse(settings.findPreference("notificationIcon").isEnabled());

		change(settings, "notification", true);
		assertEquals("6 processes / 212 MB free memory", ActivityExpressStart.notificationText(app));
		assertTrue(settings.findPreference("notificationIcon").isEnabled());

		// With showmeminfo off, the count and memory text gives way to the tap hint.
		change(settings, "showmeminfo", false);
		assertEquals("Tap here to view tasks", ActivityExpressStart.notificationText(app));

		// With notificationIcon off, the icon becomes R.drawable.empty while the text stays
		// unchanged.
		change(settings, "notificationIcon", false);
		assertEquals(R.drawable.empty, notifications().get(0).icon);
		assertEquals("Tap here to view tasks", ActivityExpressStart.notificationText(app));
	}

	/** What the preference does when touched: asks its listener, then stores the value. */
	private static void change(ActivityExpressSettings settings, String key, boolean value) {
		CheckBoxPreference preference = (CheckBoxPreference) settings.findPreference(key);
		// A listener that returns false leaves the stored value untouched, so the test only sees
		// changes the settings screen accepts.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) preference.setChecked(value);
	}

	@Test
	public void lowBatteryTurnsOffIconsMemoryAndSortingUntilPluggedIn() throws Exception {
		// showIdleProcesses puts Music into the list, so its icon can be compared at index 2.
		prefs.edit().putBoolean("showIdleProcesses", true).commit();
		start();
		PackageManager pm = app.getPackageManager();

		// At 10 of 100 on battery, power saving hides memory and leaves the rows in run order,
		// Calendar before Browser; one shared icon replaces each app's own.
		battery(10, 100, 0);
		assertEquals(TasksAdapter.POWER_BATTERY, TasksAdapter.powerSource);
		assertEquals("Power saving ...", ActivityExpressStart.notificationText(app));
		assertEquals(Arrays.asList(
				"Calendar | com.example.calendar (Foreground)",
				"Browser | com.example.browser (Service)",
				"Music | com.example.music (Idle)"), rows(activity));
		assertNotSame(pm.getApplicationIcon("com.example.calendar"), TasksAdapter.getTasks().get(0).icon);
		assertSame(TasksAdapter.getTasks().get(0).icon, TasksAdapter.getTasks().get(2).icon);

		// 40 of 200 is stored as a level of 20, i.e. 40 * 100 / 200. Still on battery, the rows
		// are sorted by label and the real icons return, but memory stays hidden.
		battery(40, 200, 0);
		assertEquals(20, TasksAdapter.batteryLevel);
		assertEquals(Arrays.asList(
				"Browser | com.example.browser (Service)",
				"Calendar | com.example.calendar (Foreground)",
				"Music | com.example.music (Idle)"), rows(activity));
		assertSame(pm.getApplicationIcon("com.example.music"), TasksAdapter.getTasks().get(2).icon);

		// On AC power, memory and the full notification text come back even at level 20. 12000 kB
		// shows as 11 MB (12000 / 1024 = 11.7, truncated), 30000 as 29 and 8000 as 7.
		battery(40, 200, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals(TasksAdapter.POWER_AC_USB, TasksAdapter.powerSource);
		assertEquals("6 processes / 212 MB free memory", ActivityExpressStart.notificationText(app));
		assertEquals(Arrays.asList(
				"Browser | com.example.browser (Service) | 11 MB",
				"Calendar | com.example.calendar (Foreground) | 29 MB",
				"Music | com.example.music (Idle) | 7 MB"), rows(activity));
		assertSame(pm.getApplicationIcon("com.example.browser"), TasksAdapter.getTasks().get(0).icon);
		assertNotSame(pm.getApplicationIcon("com.example.music"), TasksAdapter.getTasks().get(2).icon);
	}

	/** The phone reports its battery, then the list is refreshed from the menu. */
	private void battery(int level, int scale, int plugged) {
		phone.battery(level, scale, plugged);
		// Delivers the sticky battery broadcast to the app's receiver before the list is
		// refreshed.
		shadowOf(Looper.getMainLooper()).idle();
		// REFRESH rebuilds the rows, so they reflect the power state just sent.
		shadowOf(activity).clickMenuItem(ActivityExpress.REFRESH);
	}

	@Test
	public void screenOffClosesAnIdleAppOnlyWithAutoClose() {
		start();
		ActivityManager man = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		phone.screenOff();
		shadowOf(Looper.getMainLooper()).idle();
		// Without autoCloseIdleTasks, a screen-off leaves all six processes running.
		assertEquals(6, man.getRunningAppProcesses().size());

		prefs.edit().putBoolean("autoCloseIdleTasks", true).commit();
		phone.screenOff();
		shadowOf(Looper.getMainLooper()).idle();
		// With autoCloseIdleTasks set, exactly one process ends: Music, the only IMPORTANCE_EMPTY
		// one. No details screen is opened for it.
		assertEquals(5, man.getRunningAppProcesses().size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serviceStartsOnceAndStoppingRemovesTheNotification() throws Exception {
		start();
		assertTrue(ActivityExpressService.running);
		assertEquals("6 processes / 212 MB free memory", ActivityExpressStart.notificationText(app));
		// The service is already marked running, so a second launch must not queue another start.
		launch();
		assertNull(shadowOf(app).getNextStartedService());

		// Destroying the service clears running and removes the notification.
		service.destroy();
		assertFalse(ActivityExpressService.running);
		assertTrue(notifications().isEmpty());
	}
}
