package com.norromex.te;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
		TasksAdapter.batteryLevel = 100;
		TasksAdapter.powerSource = TasksAdapter.POWER_BATTERY;
		ActivityExpressService.running = false;

		app = RuntimeEnvironment.getApplication();
		phone = ActivityExpressStart.phone(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	ActivityExpress launch() {
		return Robolectric.buildActivity(ActivityExpress.class).setup().get();
	}

	/** The rows on screen: "name | process (state) | memory", memory left out while hidden. */
	static List<String> rows(ActivityExpress activity) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			String row = text(list.getChildAt(i), R.id.task_name) + " | " + text(list.getChildAt(i), R.id.task_procname);
			if (list.getChildAt(i).findViewById(R.id.task_memoryinfo).getVisibility() == android.view.View.VISIBLE) {
				row += " | " + text(list.getChildAt(i), R.id.task_meminfo);
			}
			rows.add(row);
		}
		return rows;
	}

	static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
