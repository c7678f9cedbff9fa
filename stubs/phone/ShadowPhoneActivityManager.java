/*
 * Stand-in for the phone's ActivityManager service, as a Robolectric shadow.
 * ShadowActivityManager already keeps the running processes and the memory info;
 * this adds the answer to getProcessMemoryInfo, from the memory of the processes
 * that Phone runs, and ends the processes that killBackgroundProcesses may end.
 */
package phone;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Debug;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowPhoneActivityManager extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			// Only otherPss is set, unlike Android, which also reports dalvik and native PSS.
			infos[i].otherPss = Phone.pss.getOrDefault(pids[i], 0);
		}
		return infos;
	}

	/** Ends the package's processes that are neither in the foreground, visible nor a service. */
	@Implementation
	protected void killBackgroundProcesses(String packageName) {
		Phone.processes.removeIf(proc -> proc.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE
				&& Arrays.asList(proc.pkgList).contains(packageName));
		setProcesses(Phone.processes);
	}
}
