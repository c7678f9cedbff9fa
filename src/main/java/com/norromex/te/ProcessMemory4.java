/*
 * Reads a process's total PSS through ActivityManager and converts it to bytes, returning -1 if
 * the query fails.
 */
package com.norromex.te;

import android.app.ActivityManager;

public class ProcessMemory4 extends ProcessMemoryBase {
	private static ProcessMemory4 instance;
	public static int PAGESIZE = 4096;

	public static ProcessMemory4 getInstance() {
		if (instance == null) {
			instance = new ProcessMemory4();
		}
		return instance;
	}

	public int getMemorySize(int pid, ActivityManager man) {
		int memsize = -1;
		try {
			// getTotalPss is in kilobytes, so 2048 becomes 2,097,152 bytes.
			memsize = man.getProcessMemoryInfo(new int[] {pid})[0].getTotalPss() * 1024;
		} catch (Exception e) {

		}

		return memsize;
	}
}
