/*
 * Estimates a process's memory from /proc/<pid>/statm, returning bytes, or -1 if the file cannot
 * be read or parsed.
 */
package com.norromex.te;

import android.app.ActivityManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

public class ProcessMemory3 extends ProcessMemoryBase {
	private static ProcessMemory3 instance;
	public static int PAGESIZE = 4096;

	public static ProcessMemory3 getInstance() {
		if (instance == null) {
			instance = new ProcessMemory3();
		}
		return instance;
	}

	public int getMemorySize(int pid, ActivityManager man) {
		int memsize = -1;
		try {
			BufferedReader bf = new BufferedReader(new FileReader("/proc/" + pid + "/statm"), 1024);
			String statm = bf.readLine();
			StringTokenizer st = new StringTokenizer(statm, " ");
			// Skips the first five statm fields so that the next token is the sixth, data plus
			// stack in pages; for example, 250 pages times 4096 gives 1,024,000 bytes.
			for (int i = 1; i < 6; i++) {
				st.nextToken();
			}

			memsize = Integer.parseInt(st.nextToken()) * PAGESIZE;
		} catch (Exception e) {

		}

		return memsize;
	}
}
