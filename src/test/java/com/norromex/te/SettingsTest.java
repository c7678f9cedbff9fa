/*
 * Builds the settings screen and checks that each of the twenty keys has a preference. It also
 * checks that the touch and long-touch summaries start with their default labels and follow each
 * value the listener is given.
 */
package com.norromex.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends OnPhone {

	@Test
	public void holdsEveryPreferenceAndTouchSummariesFollowTheValue() {
		ActivityExpressSettings settings = Robolectric.buildActivity(ActivityExpressSettings.class).setup().get();
		for (String key : new String[] {"notification", "notificationIcon", "showmeminfo", "simpleTouch", "simpleLongTouch",
				"stickySelect", "hideAfterSwitchTo", "powerSaving", "gainRoot", "enforceRoot", "autoCloseIdleTasks",
				"showActivityExpress", "showIdleProcesses", "showOnlyApplicationsTasks", "showPersistentApplications",
				"showPersistentProcesses", "sortApplications", "showProcessMemory", "showProcessName", "showHints"}) {
			assertNotNull(key, settings.findPreference(key));
		}

		Preference touch = settings.findPreference("simpleTouch");
		Preference longTouch = settings.findPreference("simpleLongTouch");
		assertEquals("Switch to the application", touch.getSummary());
		assertEquals("Show information about the application", longTouch.getSummary());

		// The two arrays are parallel: choosing values[i] must show labels[i]. The loop assumes
		// labels is at least as long as values.
		String[] values = settings.getResources().getStringArray(R.array.taskOptions);
		String[] labels = settings.getResources().getStringArray(R.array.taskOptionsText);
		for (int i = 0; i < values.length; i++) {
			// The listener is called directly and nothing is stored, so the summary can only come
			// from the listener itself.
			touch.getOnPreferenceChangeListener().onPreferenceChange(touch, values[i]);
			assertEquals(labels[i], touch.getSummary());
		}
		// "CLS" is one of the taskOptions values; on long touch it must show its paired label.
		longTouch.getOnPreferenceChangeListener().onPreferenceChange(longTouch, "CLS");
		assertEquals("Close the application", longTouch.getSummary());
	}
}
