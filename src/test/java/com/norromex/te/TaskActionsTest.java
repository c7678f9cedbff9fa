/*
 * Drives the task list the way a user would: single touch, long touch and its dialog, icon
 * selection, menu items, the welcome dialog and hints, each on a freshly launched activity. With
 * default preferences the list holds Browser at 0 and Calendar at 1, sorted by label. Enabling
 * idle or persistent processes adds rows and shifts positions. Started activities come off the
 * shadow's queue in order, so each expected intent is taken once, and a null means nothing further
 * was started.
 */
package com.norromex.te;

import static com.norromex.te.ActivityExpressStart.rows;
import static com.norromex.te.ActivityExpressStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskActionsTest extends OnPhone {

	@Test
	public void touchSwitchesToTheApplicationAndHides() {
		ActivityExpress activity = launch();
		// The default touch action switches to the app; position 0 is Browser.
		shadowOf(activity.getListView()).performItemClick(0);

		assertEquals("com.example.browser", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closingATaskOpensItsDetailsScreenWhenTheKillIsRefusedAndRereadsTheList() {
		// CLS makes a touch close the task; idle processes are shown so that Music can be reached
		// later.
		prefs.edit().putString("simpleTouch", "CLS").putBoolean("showIdleProcesses", true).commit();
		ActivityExpress activity = launch();
		phone.install("Maps", "com.example.maps", true, 0);
		phone.run("com.example.maps", RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 2000);
		// Browser runs as a service, which killBackgroundProcesses does not end, so the app must
		// warn with a toast and open its details screen.
		shadowOf(activity.getListView()).performItemClick(0);

		assertTrue(ShadowToast.getTextOfLatestToast().contains("Force Stop"));
		assertDetailsScreen(shadowOf(activity).getNextStartedActivity(), "com.example.browser");
		// Closing rereads the list and picks up Maps, started after launch; its 2000 kB shows as 1
		// MB (2000 / 1024, truncated).
		assertTrue(rows(activity).contains("Maps | com.example.maps (Foreground) | 1 MB"));
		assertFalse(activity.isFinishing());

		// an idle one ends in the background
		shadowOf(activity.getListView()).performItemClick(3);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(process("com.example.music"));
		assertEquals(3, rows(activity).size());
	}

	@Test
	public void iconSelectsAndTouchesStaySelectingWhileAnyIsSelected() {
		ActivityExpress activity = launch();
		ListView list = activity.getListView();
		TasksAdapter adapter = TasksAdapter.getAdapter(activity);

		// Touching the icon of row 1 (Calendar) selects it, and getSelected counts the selected
		// rows.
		list.getChildAt(1).findViewById(R.id.task_img).performClick();
		// Called only to idle the looper and redraw, so the selection marks can be checked.
		rows(activity);
		assertEquals(1, adapter.getSelected());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.task_img_selected).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.task_img_selected).getVisibility());

		// While any row is selected, a touch selects too: the count goes to 2 and nothing is
		// started.
		shadowOf(list).performItemClick(0);
		assertEquals(2, adapter.getSelected());
		assertNull(shadowOf(activity).getNextStartedActivity());

		list.getChildAt(1).findViewById(R.id.task_img).performClick();
		list.getChildAt(0).findViewById(R.id.task_img).performClick();
		// Touching both icons again clears the selection, so the next touch switches and finishes
		// the activity.
		assertEquals(0, adapter.getSelected());
		shadowOf(list).performItemClick(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void touchActionSelectTogglesWithoutStickySelect() {
		// SEL without stickySelect makes each touch flip the same row's selection.
		prefs.edit().putString("simpleTouch", "SEL").putBoolean("stickySelect", false).commit();
		ActivityExpress activity = launch();
		shadowOf(activity.getListView()).performItemClick(0);
		assertTrue(TasksAdapter.getTasks().get(0).selected);
		shadowOf(activity.getListView()).performItemClick(0);
		assertFalse(TasksAdapter.getTasks().get(0).selected);
	}

	@Test
	public void longTouchShowsTheDetailsDialogWhoseButtonsAct() throws Exception {
		// showPersistentApplications adds Phone after the two sorted apps, at position 2.
		prefs.edit().putBoolean("showPersistentApplications", true).commit();
		ActivityExpress activity = launch();

		AlertDialog dialog = longTouch(activity, 2);
		View info = shadowOf(dialog).getView();
		assertEquals("Phone", shadowOf(dialog).getTitle().toString());
		assertEquals("com.example.phone", text(info, R.id.taskdialog_procname));
		assertEquals("Visible", text(info, R.id.taskdialog_procstate));
		assertEquals(String.valueOf(process("com.example.phone").pid), text(info, R.id.taskdialog_procpid));
		assertEquals(String.valueOf(activity.getPackageManager().getApplicationInfo("com.example.phone", 0).uid), text(info, R.id.taskdialog_procuser));
		// Both "Yes" answers come from FLAG_SYSTEM and FLAG_PERSISTENT given to Phone in
		// ActivityExpressStart.phone.
		assertEquals("Yes", text(info, R.id.taskdialog_procsystem));
		assertEquals("Yes", text(info, R.id.taskdialog_procpersistent));
		// The negative button only closes the dialog.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog = longTouch(activity, 0);
		assertEquals("No", text(shadowOf(dialog).getView(), R.id.taskdialog_procsystem));
		// The positive button switches to the app, and the neutral button opens its details
		// screen.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("com.example.browser", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		press(longTouch(activity, 1), AlertDialog.BUTTON_NEUTRAL);
		assertDetailsScreen(shadowOf(activity).getNextStartedActivity(), "com.example.calendar");

		dialog = longTouch(activity, 1);
		// The uninstall view asks for ACTION_DELETE on a package: URI and closes the dialog.
		shadowOf(dialog).getView().findViewById(R.id.task_uninstall).performClick();
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.calendar", uninstall.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuRefreshesOpensSettingsAndShowsTheVersion() {
		ActivityExpress activity = launch();
		phone.install("Maps", "com.example.maps", true, 0);
		phone.run("com.example.maps", RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 2000);
		// REFRESH picks up Maps, started after launch, making three rows.
		shadowOf(activity).clickMenuItem(ActivityExpress.REFRESH);
		assertEquals(3, rows(activity).size());

		shadowOf(activity).clickMenuItem(ActivityExpress.SETTINGS);
		assertEquals(ActivityExpressSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(ActivityExpress.ABOUT);
		String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(about.startsWith("Version " + activity.getString(R.string.version) + " (Beta)"));
	}

	@Test
	public void menuClosesTheSelectedApps() {
		ActivityExpress activity = launch();
		// With nothing selected, closing selected apps starts nothing.
		shadowOf(activity).clickMenuItem(ActivityExpress.CLOSE_SELECTED);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.getListView().getChildAt(0).findViewById(R.id.task_img).performClick();
		activity.getListView().getChildAt(1).findViewById(R.id.task_img).performClick();
		shadowOf(activity).clickMenuItem(ActivityExpress.CLOSE_SELECTED);
		// Browser and Calendar are both outside the background, so each close falls back to a
		// details screen; the queue holds Calendar's before Browser's. The selection is cleared
		// afterwards.
		assertDetailsScreen(shadowOf(activity).getNextStartedActivity(), "com.example.calendar");
		assertDetailsScreen(shadowOf(activity).getNextStartedActivity(), "com.example.browser");
		assertEquals(0, TasksAdapter.getAdapter(activity).getSelected());
	}

	@Test
	public void menuClosesTheIdleAppsAndAsksAboutAutoCloseUntilAnswered() {
		phone.install("Notes", "com.example.notes", true, 0);
		// Notes is a second idle process, so one close must end both idle apps.
		phone.run("com.example.notes", RunningAppProcessInfo.IMPORTANCE_EMPTY, 1000);
		ActivityExpress activity = launch();

		shadowOf(activity).clickMenuItem(ActivityExpress.CLOSE_IDLE_APPS);
		assertNull(process("com.example.music"));
		assertNull(process("com.example.notes"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Auto Close IDLE Tasks", shadowOf(ask).getTitle().toString());
		// The neutral answer stores nothing, so the question comes back on the next close.
		press(ask, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(prefs.contains("autoCloseIdleTasks"));

		shadowOf(activity).clickMenuItem(ActivityExpress.CLOSE_IDLE_APPS);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		// The positive answer stores autoCloseIdleTasks as true.
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("autoCloseIdleTasks", false));

		shadowOf(activity).clickMenuItem(ActivityExpress.CLOSE_IDLE_APPS);
		// Once autoCloseIdleTasks is set, no new dialog is shown, so the latest dialog is still
		// the previous one.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void welcomeShowsOnTheFirstStartOnly() {
		launch();
		assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		launch();
		// Only one dialog has been shown across both launches, so the first start is remembered.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void hintShowsUnderTheListUnlessHintsAreOff() {
		ActivityExpress activity = launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hints_display).getVisibility());
		assertFalse(text(activity.findViewById(R.id.hints_display), R.id.hints).isEmpty());

		prefs.edit().putBoolean("showHints", false).commit();
		// Hints are read at launch, so the new setting applies to a new activity.
		assertEquals(View.GONE, launch().findViewById(R.id.hints_display).getVisibility());
	}

	private AlertDialog longTouch(ActivityExpress activity, int position) {
		ListView list = activity.getListView();
		// Calls the long-click listener directly, with both the position and the id equal to the
		// row position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work the button click posts before the test checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private RunningAppProcessInfo process(String name) {
		for (RunningAppProcessInfo proc : ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
			// Phone.run names each process after its package, so a package name finds its process.
			if (proc.processName.equals(name)) return proc;
		}
		return null;
	}

	static void assertDetailsScreen(Intent intent, String pkg) {
		// The details screen is recognised by its component class and the "pkg" extra.
		assertEquals("com.android.settings.InstalledAppDetails", intent.getComponent().getClassName());
		assertEquals(pkg, intent.getStringExtra("pkg"));
	}
}
