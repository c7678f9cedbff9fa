/*
 * Backs the task list with one shared adapter over a static list of TaskInfo rows. readTasks
 * rebuilds that list from the running processes, filtered by user preferences and the battery
 * state. getView binds each row to a reused holder, and TaskViewData toggles selection when a
 * row's icon is tapped, keeping a running count. The static battery, power-source and power-saving
 * fields are read here and by TaskInfo.reset, so they must be set before readTasks to take effect.
 */
package com.norromex.te;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

class TasksAdapter extends ArrayAdapter<TaskInfo> {
	/**
	 * Static, so it outlives deleteAdapter. The ArrayAdapter is built directly on this list, so
	 * clearing and refilling it changes what the list shows.
	 */
	private static ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
	private static TasksAdapter adapter = null;
	private PackageManager pman;
	private ActivityManager man;
	private final Context context;
	
	/**
	 * Used as a set of launchable package names; every value is an empty string and only the
	 * presence of a key is checked.
	 */
	public static TreeMap<String, String> apps = new TreeMap<String, String>();	
	
	public static int batteryLevel = 100;
	public static final int BATTERY_FULL = 89;
	public static final int BATTERY_MEDIUM = 49;
	public static final int BATTERY_LOW = 29;
	public static final int BATTERY_VERY_LOW = 14;

	public static final int POWER_AC_USB = 0;
	public static final int POWER_BATTERY = 1;
	public static int powerSource = POWER_BATTERY; 
	public static boolean powerSaving = true;
	
	/**
	 * Row view holder stored as the row's tag; task is repointed on every getView so that clicks
	 * act on the row's current item.
	 */
	class TaskViewData implements View.OnClickListener {
		public TaskInfo task = null;
		public ImageView img;
		public View selected;
		public TextView name; 
		public TextView procinfo;
		public TextView procname;
		public TextView meminfo;
		public View processname;
		public View taskinfo;
		
		public TaskViewData(ImageView img, View selected, TextView name, TextView procinfo, TextView procname, TextView meminfo, View processname, View taskinfo) {
			this.img = img;
			this.selected = selected;
			this.name = name;
			this.procinfo = procinfo;
			this.procname = procname;
			this.meminfo = meminfo;
			this.processname = processname;
			this.taskinfo = taskinfo;
			
			this.img.setOnClickListener(this);
		}
		
		public void onClick(View v) {
			// Toggles the flag and adjusts the adapter's count to match, then redraws so that
			// getView applies the selection colour and marker.
			task.selected = !task.selected;
			if (task.selected) {
				select();
			} else {
				unselect();
			}
			
			notifyDataSetChanged();
		}
	}
	
 	
	private TasksAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1, tasks);
		this.context = context;
		
		pman = context.getPackageManager();		
		man = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public static ArrayList<TaskInfo> getTasks() {
		return tasks;
	}
	
	public void readTasks() {
		TaskInfo.reset(context);
		// New TaskInfo objects start unselected, so the count starts over with them.
		numSelected = 0;
		apps.clear();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean showActivityExpress = prefs.getBoolean("showActivityExpress", false);
		powerSaving = prefs.getBoolean("powerSaving", true);
		// Memory is measured unless power saving applies and the battery is at or below 29%;
		// sorting continues down to 15%. At 25% on battery, for example, tasks are sorted but
		// memory is not read.
		boolean showMemPowerSaving = (!powerSaving) || (powerSource == POWER_AC_USB) || (batteryLevel > BATTERY_LOW);
		boolean sortTasksPowerSaving = (!powerSaving) || (powerSource == POWER_AC_USB) || (batteryLevel > BATTERY_VERY_LOW);

		// Read launchable applications
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = pman.queryIntentActivities(mainIntent, 0);

		if (list != null) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				ResolveInfo info = list.get(i);
				apps.put(info.activityInfo.packageName, "");
			}			
		}
		
		tasks.clear();
		ArrayList<TaskInfo> otherTasks = new ArrayList<TaskInfo>();
		
		// Read running applications
		List<RunningAppProcessInfo> ps = man.getRunningAppProcesses();
		for (int i = 0; i < ps.size(); i++) {
			RunningAppProcessInfo proc = ps.get(i);
			// Each package hosted by a process becomes its own entry, so a shared process can
			// appear more than once.
			for (int pkgIndex = 0; pkgIndex < proc.pkgList.length; pkgIndex++) {
				boolean show = false;
				
				if (apps.get(proc.pkgList[pkgIndex]) != null) {
					show = true;
				}
				
				// Any exception, such as an unknown package in getApplicationInfo, skips just that
				// package.
				try {
					// Do we show idle processes ?
					if (!prefs.getBoolean("showIdleProcesses", false)) {
						if (proc.importance == RunningAppProcessInfo.IMPORTANCE_EMPTY) {
							// This continue moves on to the next package of the same process, and
							// those packages have the same importance, so they are skipped too.
							continue;
						}
					}
					
					// Do we need to only show processes representing applications ?
					if (show || !prefs.getBoolean("showOnlyApplicationsTasks", true)) {
						ApplicationInfo ainfo = pman.getApplicationInfo(proc.pkgList[pkgIndex], PackageManager.GET_META_DATA);
						if (ainfo != null) {
							// A persistent application without showPersistentApplications goes to
							// the unsorted tail only if showPersistentProcesses is set, even when
							// it is launchable.
							if (prefs.getBoolean("showPersistentApplications", false) || ((ainfo.flags & ApplicationInfo.FLAG_PERSISTENT) == 0)) {
								if (show) {
									// Leaves out this app's own package unless the preference asks
									// for it.
									if ((!showActivityExpress) && (proc.pkgList[pkgIndex].equals("com.norromex.te"))) {
										continue;
									}

									tasks.add(new TaskInfo(proc, ainfo, proc.pkgList[pkgIndex], null));
								} else {
									if (!prefs.getBoolean("showOnlyApplicationsTasks", true)) {
										otherTasks.add(new TaskInfo(proc, ainfo, proc.pkgList[pkgIndex], null));
									}
								}		
							} else {
								if (prefs.getBoolean("showPersistentProcesses", false)) {
									otherTasks.add(new TaskInfo(proc, ainfo, proc.pkgList[pkgIndex], null));
								}
							}
						}						
					}
				} catch (Exception e) {
					
				}
			}
		}

		// Only launchable tasks are sorted by name; the others are appended afterwards in the
		// order they were found.
		if (prefs.getBoolean("sortApplications", true) && sortTasksPowerSaving) {
			Collections.sort(tasks);			
		}
			
		tasks.addAll(otherTasks);
		// Memory figures are written after this notification, so they show up when rows are next
		// drawn.
		notifyDataSetInvalidated();

		if (prefs.getBoolean("showProcessMemory", true) && showMemPowerSaving) {
			long n = tasks.size();
			for (int i = 0; i < n; i++) {
				TaskInfo task = tasks.get(i);
				
				task.memory = ProcessMemory.getMemorySize(task.proc.pid, man);
				String su = "B";
				long mem = task.memory;
				// Integer division picks the largest unit with a nonzero whole part: 5,500,000
				// bytes gives 5 MB, 3,000 gives 2 KB, and 900 stays 900 B. A failed probe's -1
				// becomes "-1 B", which getView hides.
				long mb = task.memory / (1024 * 1024);
				if (mb > 0) {
					mem = mb;
					su = "MB";
				} else {
					long kb = task.memory / 1024;
					if (kb > 0) {
						mem = kb;
						su = "KB";
					}
				}
				
				task.memoryString = mem + " " + su;
			}
		}
	}
	
	public PackageManager getPackageManager() {
		return pman;
	}
	
	public ActivityManager getActivityManager() {
		return man;
	}
	
	/**
	 * The first caller's context is kept; later calls return the same adapter whatever context
	 * they pass, until deleteAdapter clears it.
	 */
	public static TasksAdapter getAdapter(Context context) {
		if (adapter == null) {
			adapter = new TasksAdapter(context);
		}
		
		return adapter;
	}
	
	public static void deleteAdapter() {
		adapter = null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			// The stored context must be a ListActivity for this cast to work.
			LayoutInflater inflater = ((ListActivity)context).getLayoutInflater();
			row = inflater.inflate(R.layout.task, null);

			// Views are looked up once per inflated row and cached in the tag, so recycled rows
			// reuse them.
			row.setTag(new TaskViewData((ImageView)row.findViewById(R.id.task_img), (ImageView)row.findViewById(R.id.task_img_selected), (TextView)row.findViewById(R.id.task_name), (TextView)row.findViewById(R.id.task_procinfo), (TextView)row.findViewById(R.id.task_procname), (TextView)row.findViewById(R.id.task_meminfo), row.findViewById(R.id.task_processname), row.findViewById(R.id.task_memoryinfo)));
		}

		TaskInfo t = tasks.get(position);
		TaskViewData tvd = (TaskViewData)row.getTag();
		tvd.task = t;
		
		tvd.name.setText(t.name);
		
		// Service processes are shown in italic, foreground and visible ones in bold, and all
		// others in normal type.
		if (t.proc.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
			tvd.name.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		} else {
			if (t.proc.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || t.proc.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) { 
				tvd.name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			} else {
				tvd.name.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			}
		}
		
		tvd.img.setImageDrawable(t.icon);
		
		if (t.selected) {
			tvd.name.setTextColor(Color.BLUE);			
			tvd.selected.setVisibility(View.VISIBLE);
		} else {
			tvd.name.setTextColor(Color.BLACK);
			tvd.selected.setVisibility(View.INVISIBLE);
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean showProcessName = prefs.getBoolean("showProcessName", false);		
						
		if (showProcessName) {
			tvd.processname.setVisibility(View.VISIBLE);
		} else {
			tvd.processname.setVisibility(View.GONE);
		}
		
		// memory stays -1 unless readTasks measured it, so the memory row shows only for measured
		// tasks.
		if (t.memory > -1) {
			tvd.taskinfo.setVisibility(View.VISIBLE);
			tvd.meminfo.setText(t.memoryString);
		} else {
			tvd.taskinfo.setVisibility(View.GONE);
		}
				
		String spi = t.getStateString();
		
		StringBuffer sb = new StringBuffer();
		sb.append(t.proc.processName);
		sb.append(" (");
		sb.append(spi);
		sb.append(")");
		tvd.procname.setText(sb.toString());

		return row;
	}
	
	/**
	 * Count of selected rows, changed only through select and unselect and reset to zero by
	 * readTasks.
	 */
	private int numSelected = 0;
	
	public void select() {
		numSelected++;
	}
	
	public void unselect() {
		numSelected--;
	}
	
	public int getSelected() {
		return numSelected;
	}	
}
