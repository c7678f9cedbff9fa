/*
 * Stand-in for the phone's ActivityManager service, as a Robolectric shadow.
 * ShadowActivityManager already keeps the running processes and the memory info;
 * this adds the answer to getProcessMemoryInfo, from the memory of the processes
 * that Phone runs.
 */
package phone;

import android.app.ActivityManager;
import android.os.Debug;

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
			infos[i].otherPss = Phone.pss.getOrDefault(pids[i], 0);
		}
		return infos;
	}
}
