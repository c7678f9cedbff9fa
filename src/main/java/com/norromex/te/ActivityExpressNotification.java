/*
 * Keeps one ongoing status bar notification that opens the app when tapped and, with memory
 * display on, shows the process count and free memory. reset stores the show flags and icon, stops
 * any timer, then either starts a timer that calls update every minute or runs update once. update
 * reposts the memory text only when the count or the amount changed; it posts a fixed text when
 * memory display is off or power saving applies, and cancels notifications when hidden. Methods
 * touching shared fields are synchronized on the single instance.
 */
package com.norromex.te;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class dealing with the notification icon.
 */
public class ActivityExpressNotification extends Notification{

	private static ActivityExpressNotification note=null;
	private SharedPreferences prefs=null;
	private boolean started=false;
	/**
	 * Last values shown; they are zeroed whenever the text is not the memory line, so the next
	 * memory update always posts.
	 */
	private long memsize=0;
	private int procnr=0;
	private boolean screen=true;
	private boolean shownotif=false,showmem=false;

	private Intent activityIntent;
	private Context context;
	private NotificationManager mgr;
	private Timer timer;
	private TimerTask timertask;
	private PendingIntent intent;
	private ActivityManager man;

	private ActivityExpressNotification(Context context){
		super(R.drawable.icon,"Activity Express Started",System.currentTimeMillis());
		activityIntent = context.getPackageManager().getLaunchIntentForPackage("com.norromex.te");
		this.context = context;
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		mgr=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		man=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		intent=PendingIntent.getActivity(context, 0, activityIntent, 0);
		// FLAG_NO_CLEAR keeps the notification when the user clears all notifications.
		flags=FLAG_NO_CLEAR;
		timer=new Timer();
	}

	private synchronized void showNotification(String s){
		setLatestEventInfo(context,"Activity Express",s,intent);
		mgr.notify(0,this);
	}

	private synchronized void hideNotification(){
		procnr=0;
		memsize=0;
		// cancelAll removes every notification this app posted, not only id 0.
		mgr.cancelAll();
	}

	public synchronized static ActivityExpressNotification getInstance(Context context){
		if (note==null){
			note=new ActivityExpressNotification(context);
		}
		return note;
	}

	public synchronized void reset(boolean shownotif,boolean showicon,boolean showmem){
		// icon is the inherited Notification field; the empty drawable keeps the notification but
		// with a blank icon.
		if (showicon) icon=R.drawable.icon;
		else icon=R.drawable.empty;

		this.shownotif=shownotif;
		this.showmem=showmem;

		stop();
		if (screen && shownotif){
			if (showmem) start();
			else update();
		}
	}
	public void reset(boolean shownotif,boolean showmem){
		reset(shownotif,prefs.getBoolean("notificationIcon",true),showmem);
	}
	public void reset(){
		reset(prefs.getBoolean("notification",true),prefs.getBoolean("showmeminfo", true));
	}

	public synchronized void update(){
		boolean showMemPowerSaving=true;
		// Power saving hides the memory line only when it is enabled, the device is not on AC/USB
		// power and the battery is at or below BATTERY_VERY_LOW; on battery at that level the text
		// becomes "Power saving ...".
		if (prefs.getBoolean("powerSaving", true) && TasksAdapter.powerSource != TasksAdapter.POWER_AC_USB && TasksAdapter.batteryLevel<=TasksAdapter.BATTERY_VERY_LOW) showMemPowerSaving=false;

		if (shownotif){
			if (showmem && showMemPowerSaving){
				StringBuffer sb=new StringBuffer();
				List<ActivityManager.RunningAppProcessInfo> ps=man.getRunningAppProcesses();

				ActivityManager.MemoryInfo meminfo=new ActivityManager.MemoryInfo();
				man.getMemoryInfo(meminfo);
				String su="B";
				long mem=meminfo.availMem;
				long mb=meminfo.availMem/(1024*1024);
				if (mb>0) {
					mem=mb;
					su="MB";
				} else {
					long kb=meminfo.availMem/1024;
					if (kb>0){
						mem=kb;
						su="KB";
					}
				}

				if (ps.size()!=procnr || memsize!=mem){
					procnr=ps.size();
					memsize=mem;

					sb.append(ps.size()).append(" processes / ");
					sb.append(mem).append(" ").append(su).append(" free memory");
					showNotification(sb.toString());
				}

			}else{
				procnr=0;
				memsize=0;
				if (showMemPowerSaving) showNotification("Tap here to view tasks");
				else showNotification("Power saving ...");
			}
		}else{
			hideNotification();
		}
	}

	private synchronized void start(){
		if (! started){
			// timertask is null before the first start, so failures here are ignored.
			try{timertask.cancel();}catch(Exception ex){}
			try{timer.cancel();}catch(Exception ex){}

			timer=new Timer();
			timertask=new TimerTask(){
				public synchronized void run() {
					update();
				}
			};
			// Runs update at once and then every 60 seconds; a cancelled Timer cannot schedule
			// again, so a new one is made above.
			timer.scheduleAtFixedRate(timertask, 0, 60000);

			started=true;
		}
	}

	private synchronized void stop(){
		if (started){
			// The timer is cancelled only if started, but the notification is hidden either way;
			// reset reposts it afterwards if still wanted.
			timer.cancel();
			started=false;
		}
		hideNotification();
	}

	public void close(){
		stop();
	}
}
