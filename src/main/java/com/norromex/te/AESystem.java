/*
 * Closes another app's process in one of several ways, chosen from user preferences, the process's
 * importance and the API level. A lazily built singleton looks up, once and by reflection, an
 * ActivityManager method that takes a package name; close either calls that method or falls back
 * to forceClose. forceClose first tries a root shell kill of the pid, then a reflective force stop
 * of the package. If that throws, it shows a message and opens the system app details screen so
 * the user can stop the app by hand. Preferences and system services come from the context passed
 * on the latest getAESystem call.
 */
package com.norromex.te;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * Provides methods to close running tasks.
 */
public class AESystem {
	/**
	 * Cached SDK level; 0 means not read yet, so the first apiLevel call fills it in.
	 */
	private static int api_level=0;

	public static int apiLevel(){
		if (api_level==0){
			try{
				// Build.VERSION.SDK is a string; if it fails to parse, FROYO is cached as the
				// level instead.
				api_level=Integer.parseInt(Build.VERSION.SDK);
			}catch(Exception ex){
				ex.printStackTrace();
				api_level=Build.VERSION_CODES.FROYO;
			}
		}

		return api_level;
	}
	
	private static AESystem aeSystem;
	Context context;
	private Method close;

	/**
	 * Gets an AESystem object.
	 * 
	 * @param _context a context object.
	 * @return an AESystem object
	 */
	public static AESystem getAESystem(Context _context){
		// Lazy singleton with no locking; each call replaces the stored context, so later close
		// calls use whichever context was passed last.
		if (aeSystem==null) aeSystem=new AESystem();
		aeSystem.context=_context;
		return aeSystem;
	}

	private AESystem(){
		try {
			// killBackgroundProcesses is preferred; if the platform lacks it, restartPackage is
			// tried, and close stays null if neither exists.
			close=ActivityManager.class.getMethod("killBackgroundProcesses",String.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				close=ActivityManager.class.getMethod("restartPackage",String.class);
			} catch (Exception e) {
				close=null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes a running application / task. 
	 * 
	 * @param proc task to be closed.
	 * @param pkg task's package name
	 */
	public void close(ActivityManager.RunningAppProcessInfo proc,String pkg){
		// With enforceRoot set, the importance and API checks are skipped and forceClose is always
		// used.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enforceRoot",false)) {
			forceClose(proc,pkg);
		} else if (proc.importance!=ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
				proc.importance!=ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE &&
				proc.importance!=ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE ||
				apiLevel()<=Build.VERSION_CODES.ECLAIR_MR1 ) {
			// Reached for a process that is not foreground, visible or service, or for any process
			// on ECLAIR_MR1 or lower; a failing invoke is only logged, so the caller gets no sign
			// of it.
			ActivityManager man =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			try {
				close.invoke(man, pkg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Foreground, visible and service processes on levels above ECLAIR_MR1 go to
			// forceClose.
			forceClose(proc,pkg);
		}
	}

	private void forceClose(ActivityManager.RunningAppProcessInfo proc,String packageName) {
		// just "kill -9 [pid]"
		int result=-1;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// gainRoot defaults to true, so the su attempt runs unless the user turned it off or
		// enforceRoot is on.
		if (prefs.getBoolean("gainRoot",true) || prefs.getBoolean("enforceRoot",false)) {
			try {
				// The su shell reads the kill command from its stdin; closing the writer ends that
				// input so waitFor can return the shell's exit code.
				Process p = Runtime.getRuntime().exec(new String[] {"su"});
				PrintWriter cmd = new PrintWriter(p.getOutputStream());
				cmd.println("kill -9 "+proc.pid);
				cmd.close();
				result = p.waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// result stays -1 when su was skipped or threw, so that case and any nonzero exit both
		// lead to the force-stop attempt.
		if (result != 0){
		try {
			// use reflection to get an ActivityManagerNative
			Class c = Class.forName("android.app.ActivityManagerNative");
			Method getDefaultMethod = c.getMethod("getDefault");
	        getDefaultMethod.setAccessible(true);
	        // getDefault is static, hence the null receiver.
	        Object nativeManager = getDefaultMethod.invoke(null);
	        c = nativeManager.getClass();
	        
	        // call the forceStopPackage method
	        Method forceStopPackageMethod = c.getMethod("forceStopPackage", String.class);
	        forceStopPackageMethod.setAccessible(true);
	        forceStopPackageMethod.invoke(nativeManager, packageName);
		} catch (Exception e) {
			// in case of error, tell the user
			Toast.makeText(context, "In Android 2.2 (Froyo) or later running processes cannot be killed directly.\n\nPlease press the Force Stop button on this screen", Toast.LENGTH_LONG).show();
			Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setClassName("com.android.settings",
	                        "com.android.settings.InstalledAppDetails");

	        // use an extra to point to a specific package
	        i.putExtra("pkg", packageName);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is not
	        // an Activity.
	        context.startActivity(i);
		}
		}
	}
}
