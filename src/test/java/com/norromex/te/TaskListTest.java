/*
 * Checks what the task list shows. By default it lists launchable, non-idle, non-persistent apps
 * sorted by label with their memory and leaves out Activity Express itself. Display preferences
 * add further rows, and the process name shows only when asked for.
 */
package com.norromex.te;

import static com.norromex.te.ActivityExpressStart.rows;
import static com.norromex.te.ActivityExpressStart.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;

public class TaskListTest extends OnPhone {

	@Test
	public void listsRunningApplicationsByNameWithTheirMemory() {
		ActivityExpress activity = launch();

		assertEquals("212 MB", text(activity.getWindow().getDecorView(), R.id.freememinfo));
		// Music (idle), Sync (no launcher), Phone (persistent) and Activity Express are left out.
		// Browser's 12000 kB shows as 11 MB and Calendar's 30000 kB as 29 MB.
		assertEquals(Arrays.asList(
				"Browser | com.example.browser (Service) | 11 MB",
				"Calendar | com.example.calendar (Foreground) | 29 MB"), rows(activity));
	}

	@Test
	public void displayOptionsAddIdlePersistentAndOtherProcessesAfterTheSortedApplications() {
		prefs.edit().putBoolean("showIdleProcesses", true).putBoolean("showActivityExpress", true)
				.putBoolean("showOnlyApplicationsTasks", false).putBoolean("showPersistentProcesses", true)
				.putBoolean("showProcessMemory", false).commit();
		// an adaptive icon, as most apps have today
		shadowOf(app.getPackageManager()).setApplicationIcon("com.example.music", app.getDrawable(android.R.drawable.sym_def_app_icon));
		ActivityExpress activity = launch();

		// The applications come sorted by label, Activity Express included, followed by Sync and
		// Phone in the order they were started.
		assertEquals(Arrays.asList(
				"Activity Express | com.norromex.te (Foreground)",
				"Browser | com.example.browser (Service)",
				"Calendar | com.example.calendar (Foreground)",
				"Music | com.example.music (Idle)",
				"Sync | com.example.sync (Background)",
				"Phone | com.example.phone (Visible)"), rows(activity));
	}

	@Test
	public void processNameShowsOnlyWhenAsked() {
		ActivityExpress activity = launch();
		rows(activity);
		assertEquals(View.GONE, activity.getListView().getChildAt(0).findViewById(R.id.task_processname).getVisibility());

		prefs.edit().putBoolean("showProcessName", true).commit();
		// The preference only takes effect after update rebuilds the list; rows then idles the
		// looper so the redrawn row can be checked.
		activity.update();
		rows(activity);
		assertEquals(View.VISIBLE, activity.getListView().getChildAt(0).findViewById(R.id.task_processname).getVisibility());
	}
}
