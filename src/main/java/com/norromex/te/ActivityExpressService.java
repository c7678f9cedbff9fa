/*
 * Runs as an unbound Android service that listens for battery-change and screen-off broadcasts
 * while it is alive. Battery broadcasts store a percentage and plug state in static fields on
 * TasksAdapter and refresh the shared notification. onCreate resets the notification and registers
 * the receiver, and onDestroy undoes both.
 */
package com.norromex.te;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * The background service: keeps the notification, follows the battery
 * and closes idle tasks when the screen goes off.
 */
public class ActivityExpressService extends Service {
	/**
	 * True from onCreate until onDestroy, so other code can check whether the service is alive.
	 */
	public static boolean running = false;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// Multiplying before dividing keeps integer precision: level 90 with scale 200
				// gives 9000 / 200 = 45.
				TasksAdapter.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Any nonzero plug value counts as AC/USB.
				if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
					TasksAdapter.powerSource = TasksAdapter.POWER_AC_USB;
				} else {
					TasksAdapter.powerSource = TasksAdapter.POWER_BATTERY;
				}
				ActivityExpressNotification.getInstance(ActivityExpressService.this).update();
			} else if (PreferenceManager.getDefaultSharedPreferences(ActivityExpressService.this).getBoolean("autoCloseIdleTasks", false)) {
				ActivityExpress.closeIdleTasks(ActivityExpressService.this);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		ActivityExpressNotification.getInstance(this).reset();

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops broadcasts from refreshing the notification after it closes.
		unregisterReceiver(receiver);
		ActivityExpressNotification.getInstance(this).close();
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service can only be started.
		return null;
	}
}
