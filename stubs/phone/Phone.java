/*
 * Stand-in for the phone that Activity Express runs on; a device is not rebuilt.
 * Robolectric is the Android host: this puts on it what a phone holds, the apps
 * installed (label, package, bitmap icon, launcher entry) and running (pid,
 * importance, memory), its free memory, its battery and its screen.
 * Every pid is above 5000000, beyond any Linux pid_max: closing a task that is not
 * in the background runs a real "kill -9 <pid>" on the machine that hosts the phone.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Phone {
	/** Memory (PSS, in kB) of each running process, by pid. */
	static final Map<Integer, Integer> pss = new HashMap<Integer, Integer>();
	private static int nextPid = 5000001;
	private static int nextUid = 10001;
	/** Icon colours, one after the other, so that neighbouring apps look apart. */
	private static final int[] COLOURS = {0xff3366cc, 0xffcc3333, 0xff339933, 0xffcc8800, 0xff8844aa, 0xff666666};
	private int icons;

	/** The running processes. */
	static final List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
	private final Context context;

	public Phone(Context context) {
		this.context = context;
		pss.clear();
		processes.clear();
	}

	/** Installs an app with a bitmap icon; a launchable one gets a launcher entry. */
	public void install(String label, String pkg, boolean launchable, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		info.applicationInfo.uid = nextUid++;
		shadowOf(context.getPackageManager()).installPackage(info);
		icon(pkg);

		if (launchable) {
			ResolveInfo resolve = new ResolveInfo();
			resolve.activityInfo = new ActivityInfo();
			resolve.activityInfo.packageName = pkg;
			resolve.activityInfo.name = pkg + ".Main";
			resolve.activityInfo.applicationInfo = info.applicationInfo;
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
			// getLaunchIntentForPackage asks for the launcher entries of one package
			shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(launcher).setPackage(pkg), resolve);
		}
	}

	/** Gives an installed app a bitmap icon, as a phone's launcher draws it. */
	public void icon(String pkg) {
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(COLOURS[icons++ % COLOURS.length]);
		shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(context.getResources(), bitmap));
	}

	/** Starts a process for a package, with its importance and its memory in kB. */
	public RunningAppProcessInfo run(String pkg, int importance, int memoryKb) {
		// A process here always holds one package under its own package name. A real phone can run
		// several packages in one process, or name the process otherwise.
		RunningAppProcessInfo proc = new RunningAppProcessInfo(pkg, nextPid++, new String[] {pkg});
		proc.importance = importance;
		processes.add(proc);
		pss.put(proc.pid, memoryKb);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		return proc;
	}

	/** Sets the free memory, in bytes. */
	public void freeMemory(long bytes) {
		ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
		meminfo.availMem = bytes;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(meminfo);
	}

	/** The battery reports its level out of scale; plugged is 0 on battery, else a BatteryManager.BATTERY_PLUGGED_* value. */
	public void battery(int level, int scale, int plugged) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
		intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		context.sendStickyBroadcast(intent);
	}

	/** The screen goes off. */
	public void screenOff() {
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
	}
}
