/*
 * Runs Activity Express under Robolectric on a phone set up with six running processes, and prints
 * the title, free memory, list rows, hint and notification text. The other tests reuse its static
 * helpers. phone builds the device state, startedService creates the service the activity queued,
 * rows and text read the views, and notificationText waits for the notification. In start the
 * phone is filled before the activity is built, and the service is created after it, because
 * getNextStartedService only returns a start request the activity has already made.
 */
package com.norromex.te;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import phone.Phone;

/**
 * Starts Activity Express on the stand-in phone, with Robolectric as the Android host,
 * and prints what its screen shows. Run it with: mvn -q test -Dtest=ActivityExpressStart
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityExpressStart {

	/** The phone: a handful of apps, one of them idle, one a service, one in the foreground. */
	static Phone phone(Context context) {
		Phone phone = new Phone(context);
		// 212 * 1024 * 1024 bytes is what the screen and notification show as "212 MB"; the L
		// suffix keeps the product in long arithmetic.
		phone.freeMemory(212L * 1024 * 1024);
		phone.install("Calendar", "com.example.calendar", true, 0);
		phone.run("com.example.calendar", RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 30000);
		phone.install("Browser", "com.example.browser", true, 0);
		phone.run("com.example.browser", RunningAppProcessInfo.IMPORTANCE_SERVICE, 12000);
		phone.install("Music", "com.example.music", true, 0);
		phone.run("com.example.music", RunningAppProcessInfo.IMPORTANCE_EMPTY, 8000);
		// Sync gets no launcher entry, so the tests only see it when showOnlyApplicationsTasks is
		// off.
		phone.install("Sync", "com.example.sync", false, 0);
		phone.run("com.example.sync", RunningAppProcessInfo.IMPORTANCE_BACKGROUND, 4000);
		// With FLAG_SYSTEM and FLAG_PERSISTENT set, the tests show this app only after a
		// persistent-display preference is turned on, and its details dialog answers "Yes" to
		// both.
		phone.install("Phone", "com.example.phone", true, ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_PERSISTENT);
		phone.run("com.example.phone", RunningAppProcessInfo.IMPORTANCE_VISIBLE, 6000);
		// Activity Express's own package gets only an icon and a process, not an install; it is
		// the sixth process behind the notification's "6 processes".
		phone.icon("com.norromex.te");
		phone.run("com.norromex.te", RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 9000);
		return phone;
	}

	/** Android creates the service that the activity asked for. */
	static ServiceController<ActivityExpressService> startedService(Application app) {
		// Each call takes the next queued start request, so this must follow the activity's setup.
		return Robolectric.buildService(ActivityExpressService.class, shadowOf(app).getNextStartedService()).create();
	}

	static String notificationText(Context context) throws InterruptedException {
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Gives the notification up to 50 polls of 100 ms, about five seconds, and returns null if
		// none has appeared by then.
		for (int i = 0; i < 50 && shadowOf(mgr).getAllNotifications().isEmpty(); i++) Thread.sleep(100);
		if (shadowOf(mgr).getAllNotifications().isEmpty()) return null;
		// Only the first notification's EXTRA_TEXT is read; String.valueOf turns a missing text
		// into the string "null".
		return String.valueOf(shadowOf(mgr).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The rows on screen: "name | process (state) | memory", memory left out while hidden. */
	static List<String> rows(ActivityExpress activity) {
		// Runs pending main-looper work so the list has laid out its current rows before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<String>();
		// Only the children attached to the ListView are read, so only the rows actually laid out
		// are included.
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			String row = text(view, R.id.task_name) + " | " + text(view, R.id.task_procname);
			// Memory is appended only while the task_memoryinfo group is visible, so rows shown
			// under power saving or with showProcessMemory off have two fields.
			if (view.findViewById(R.id.task_memoryinfo).getVisibility() == View.VISIBLE) {
				row += " | " + text(view, R.id.task_meminfo);
			}
			rows.add(row);
		}
		return rows;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		phone(app);
		ActivityExpress activity = Robolectric.buildActivity(ActivityExpress.class).setup().get();
		startedService(app);
		// Drains the looper so the service start and the adapter updates have landed before
		// anything is printed.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getTitle() + " ==");
		System.out.println("Free memory: " + text(screen, R.id.freememinfo));
		for (String row : rows(activity)) System.out.println("  " + row);
		if (screen.findViewById(R.id.hints_display).getVisibility() == View.VISIBLE) {
			System.out.println("Hint: " + text(screen, R.id.hints));
		}
		System.out.println("Notification: " + notificationText(app));
	}
}
