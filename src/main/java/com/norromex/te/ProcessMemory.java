/*
 * Picks a memory probe for the running Android version once per process and forwards each request
 * to it. Returns -1 when no probe could be loaded.
 */
package com.norromex.te;

import android.app.ActivityManager;
import android.os.Build;

import java.lang.reflect.Method;

public class ProcessMemory {
	private static ProcessMemoryBase mem;

	public static int getMemorySize(int pid, ActivityManager man) {
		if (mem == null) {
			// DONUT and older use the statm-based probe; anything newer uses the
			// ActivityManager-based one.
			if (AESystem.apiLevel() <= Build.VERSION_CODES.DONUT) {
				try {
					Class tmem = Class.forName("com.norromex.te.ProcessMemory3");
					Method getInstanceMethod = tmem.getMethod("getInstance");
					// getInstance is static, so the object passed to invoke is ignored.
					mem = (ProcessMemoryBase) getInstanceMethod.invoke(tmem);
				} catch (Exception e) {
					e.printStackTrace();					
				}
			} else {
				try {
					Class<?> tmem = Class.forName("com.norromex.te.ProcessMemory4");
					Method getInstanceMethod = tmem.getMethod("getInstance");
					getInstanceMethod.setAccessible(true);
					mem = (ProcessMemoryBase) getInstanceMethod.invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if (mem != null) {
			return mem.getMemorySize(pid, man);
		}

		return -1;
	}	
}
