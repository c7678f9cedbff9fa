/*
 * Fallback probe that reports 0; the version-specific subclasses override getMemorySize.
 */
package com.norromex.te;

import android.app.ActivityManager;

public class ProcessMemoryBase {
	public int getMemorySize(int pid, ActivityManager man) {
		return 0;
	}
}
