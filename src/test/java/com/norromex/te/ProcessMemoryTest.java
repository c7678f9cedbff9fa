/*
 * Checks the process memory readers. ProcessMemory3 is compared against /proc/<pid>/statm of the
 * JVM running the test. ProcessMemory and ProcessMemory4 are checked against the ActivityManager,
 * whose shadow reports the kB passed to Phone.run.
 */
package com.norromex.te;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ProcessMemoryTest extends OnPhone {

	@Test
	public void apiThreeReadsTheDataPagesOfProcStatm() throws Exception {
		int pid = (int) ProcessHandle.current().pid();
		// The data size is read before and after, since it can change between reads; the reader's
		// answer must lie between the two.
		int before = dataBytes(pid);
		int size = ProcessMemory3.getInstance().getMemorySize(pid, null);
		int after = dataBytes(pid);
		assertTrue(size + " within " + before + ".." + after, Math.min(before, after) <= size && size <= Math.max(before, after));
		// No process has pid Integer.MAX_VALUE, so the reader must return -1.
		assertEquals(-1, ProcessMemory3.getInstance().getMemorySize(Integer.MAX_VALUE, null));
	}

	@Test
	public void newerApisAskTheActivityManager() {
		ActivityManager man = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		RunningAppProcessInfo proc = phone.run("com.example.maps", RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 2000);
		// 2000 kB given to Phone.run comes back as 2000 * 1024 = 2048000 bytes.
		assertEquals(2000 * 1024, ProcessMemory.getMemorySize(proc.pid, man));
		// With no ActivityManager to ask, this reader returns -1.
		assertEquals(-1, ProcessMemory4.getInstance().getMemorySize(proc.pid, null));
	}

	private static int dataBytes(int pid) throws Exception {
		// The sixth field of statm counts data pages; multiplying by 4096 assumes 4 KiB pages.
		return Integer.parseInt(new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/statm"))).trim().split(" ")[5]) * 4096;
	}
}
