/*
 * Holds the data for one list row: a running process, its application info, display name and icon,
 * plus memory and selection state that TasksAdapter fills in later. The package manager, icon
 * flags and fallback icon are static and shared by all instances. setPackageManager must run
 * before any construction, and reset before each batch, so that the flags reflect TasksAdapter's
 * current battery and power-saving state. Instances sort by display name.
 */
package com.norromex.te;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class TaskInfo implements Comparable<TaskInfo> {
	private static PackageManager pman = null;
	/**
	 * images chooses the app's real icon over the generic one; bwImages allows idle processes to
	 * be grayed out.
	 */
	private static boolean images, bwImages;
	private static Drawable taskimage;
	
	public Drawable icon = null;
	public String name = "";
	/**
	 * -1 means not measured; TasksAdapter hides the memory row in that case.
	 */
	public long memory = -1;
	public String memoryString = "";
	public boolean selected = false;
	ApplicationInfo ainfo = null;
	ActivityManager.RunningAppProcessInfo proc;
	public Intent intent;
	public String pkg;
	
	public TaskInfo(ActivityManager.RunningAppProcessInfo procInfo, ApplicationInfo appInfo, String pkgName, Intent launchIntent) {
		proc = procInfo;
		pkg = pkgName;
		intent = launchIntent;
		
		if (appInfo != null) {
			ainfo = appInfo; 
		} else {
			try {
				// Without a given ApplicationInfo, the process name is tried as a package name. A
				// failed lookup leaves ainfo null, and the task keeps an empty name and no icon.
				ainfo = pman.getApplicationInfo(procInfo.processName, 0);
			} catch (Exception e) { }
		}
		
		if (ainfo != null) {
			if (images) {
				Drawable appIcon = pman.getApplicationIcon(ainfo);
				if (!(appIcon instanceof BitmapDrawable)) {
					// adaptive and vector icons are drawn into a bitmap
					Bitmap drawn = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					appIcon.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
					appIcon.draw(new Canvas(drawn));
					appIcon = new BitmapDrawable(drawn);
				}
				BitmapDrawable bmpdw = (BitmapDrawable)appIcon;

				Bitmap bmp = bmpdw.getBitmap();
				// Only idle (IMPORTANCE_EMPTY) processes are desaturated, by drawing the icon
				// through a zero-saturation colour matrix into a new bitmap.
				if (bwImages && proc.importance == RunningAppProcessInfo.IMPORTANCE_EMPTY) {
					Bitmap grayscaleBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(grayscaleBitmap);
					Paint paint = new Paint();
					ColorMatrix cm = new ColorMatrix();
					cm.setSaturation(0);
					ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
					paint.setColorFilter(filter);
					c.drawBitmap(bmp, 0, 0, paint);

					icon = new BitmapDrawable(grayscaleBitmap);
				} else {
					icon = bmpdw;
				}
			} else { 
				icon = taskimage;
			}
			
			name = pman.getApplicationLabel(ainfo).toString();
		}
	}
	
	public static void setPackageManager(PackageManager p) {
		pman = p;
	}	
	
	public static void reset(Context context) {
		if (taskimage == null) {
			taskimage = context.getResources().getDrawable(R.drawable.icon);
		}
		
		// With power saving on and running on battery, real icons need at least 14% charge and
		// grayscale needs at least 29%. At 20%, for example, icons show in colour even for idle
		// tasks.
		images = (!TasksAdapter.powerSaving) || (TasksAdapter.powerSource == TasksAdapter.POWER_AC_USB) || (TasksAdapter.batteryLevel >= TasksAdapter.BATTERY_VERY_LOW);
		bwImages = (!TasksAdapter.powerSaving) || (TasksAdapter.powerSource == TasksAdapter.POWER_AC_USB) || (TasksAdapter.batteryLevel >= TasksAdapter.BATTERY_LOW);
	}
	
	@Override
	public int compareTo(TaskInfo other) {
		return name.compareTo(other.name);
	}
	
	/**
	 * Maps importance to a label, returning an empty string for any level not listed.
	 */
	public String getStateString() {
		String spi = "";
		
		switch (proc.importance) {
        case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
        	spi = "Visible";
        	break;
        
        case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
        	spi = "Foreground";
        	break;
        	
        case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
        	spi = "Background";
        	break;
        	
        case RunningAppProcessInfo.IMPORTANCE_SERVICE:
        	spi = "Service";
        	break;
        	
        case RunningAppProcessInfo.IMPORTANCE_EMPTY:
        	spi = "Idle";
        	break;            
		}
		
		return spi;
	}
}
