/*
 * Base for the Activity Express tests. Before each test it resets the static state held by
 * ActivityExpressNotification, TasksAdapter and ActivityExpressService, rebuilds the phone through
 * ActivityExpressStart.phone and fetches the default shared preferences. Tests change prefs before
 * calling launch, which builds and sets up a fresh ActivityExpress, so each launch reads the
 * settings the test just stored.
 */
package com.norromex.te;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

/** Activity Express on the start's stand-in phone, in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnPhone {
	Application app;
	Phone phone;
	SharedPreferences prefs;

	@Before
	public void freshProcess() throws Exception {
		// the singletons outlive a test inside one Robolectric sandbox
		Field note = ActivityExpressNotification.class.getDeclaredField("note");
		note.setAccessible(true);
		if (note.get(null) != null) ((ActivityExpressNotification) note.get(null)).close();
		note.set(null, null);
		TasksAdapter.deleteAdapter();
		// Full level on battery power is the starting state, so memory shows until a test sends a
		// battery broadcast.
		TasksAdapter.batteryLevel = 100;
		TasksAdapter.powerSource = TasksAdapter.POWER_BATTERY;
		ActivityExpressService.running = false;

		app = RuntimeEnvironment.getApplication();
		// The phone must be filled before any test launches the activity.
		phone = ActivityExpressStart.phone(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	ActivityExpress launch() {
		return Robolectric.buildActivity(ActivityExpress.class).setup().get();
	}
}
