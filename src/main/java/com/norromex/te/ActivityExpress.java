/*
 * Shows the list of running apps, backed by a shared TasksAdapter that reads the tasks and keeps
 * the selection count. Short and long taps map through preferences to switch, close, info or
 * select actions. The options menu adds refresh, closing selected or idle apps, settings and
 * about. Every close goes through AESystem, and update refreshes the notification, the free memory
 * text and the task list together. On creation the activity starts ActivityExpressService if it is
 * not running and shows a one-time welcome dialog; onDestroy drops the shared adapter.
 */
package com.norromex.te;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity that displays current running applications.
 *
 * This single activity is the graphic face of the whole application.
 */
public class ActivityExpress extends ListActivity{

	/**
	 * Touch kinds passed to click; LONG has the same value as REFRESH, but each set is only
	 * checked in its own method.
	 */
	public static final int SHORT=1;
	public static final int LONG=2;

	/**
	 * Menu item ids, matched in onOptionsItemSelected.
	 */
	public static final int REFRESH=2;
	public static final int CLOSE_SELECTED=3;
	public static final int CLOSE_IDLE_APPS=4;
	public static final int SETTINGS=5;
	public static final int ABOUT=6;

	private TasksAdapter adapter;
	private ActivityManager man;
	private PackageManager pman;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// start the service if it is not running yet
		if(!ActivityExpressService.running) {
			// running is a static flag on the service class; the service is started only while it
			// is false.
			startService(new Intent(this,ActivityExpressService.class));
		}
		
		setTitle("Running Tasks");

		adapter=TasksAdapter.getAdapter(this);
		setContentView(R.layout.main);

		freememinfo=(TextView)findViewById(R.id.freememinfo);

		hints_display=(LinearLayout)findViewById(R.id.hints_display);
		hints=(TextView)findViewById(R.id.hints);

		// TaskInfo keeps the package manager in static state; it is set here before the adapter is
		// attached to the list.
		TaskInfo.setPackageManager(getPackageManager());
		pman=adapter.getPackageManager();
		man=adapter.getActivityManager();
		setListAdapter(adapter);
		// Long presses go through the same click method with LONG, which selects the
		// simpleLongTouch preference; returning true consumes the press so no short click fires as
		// well.
		getListView().setOnItemLongClickListener(
				new OnItemLongClickListener(){
					public boolean onItemLongClick(AdapterView<?> list, View item, int position, long id) {
						click(position,LONG);
						return true;
					}
				}
		);
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		// Only the key's presence is checked, so the welcome dialog shows once per preferences
		// store.
		if (! prefs.contains("firstRun")){
			showFirstRun();
			prefs.edit().putBoolean("firstRun", true).commit();
		}
	}
	private LinearLayout hints_display;
	private TextView hints,freememinfo;	

	/**
	 * Welcome dialog: Donate and Share open web pages through ACTION_VIEW, and OK only dismisses.
	 */
	private void showFirstRun(){
		// first run dialog
		AlertDialog.Builder welcome=new AlertDialog.Builder(this)
		.setTitle("Welcome")
		.setIcon(R.drawable.info)
		.setNeutralButton("Donate", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_ACCOUNT_ID&lc=US&item_name=John%20Smith&item_number=ActivityExpress&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donate_SM%2egif%3aNonHosted"));
                startActivity(intent);
			}
		})
		.setPositiveButton("OK", null)
		.setNegativeButton("Share", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://social.example/pages/app-page"));
                startActivity(intent);
			}
		})
		;
		welcome.setMessage(
				"Activity Express tries to give you a hand in managing the running tasks on your device.\n\n"+
				"1. You'll find Activity Express in your notification area.\n\n"+
				"2. To switch to a tasks, simply touch it.\n\n"+
				"3. For detalis, touch and keep (long touch) your finger on it.\n\n"+
				"4. For more options, hit the Menu button on your device.\n\n"+
				"5. Please be careful, closing some applications might impact the functioning of your phone.\n"+
		"\nThank you for using it, suggestions are always welcome.\n"+
				"\nIf you like it, please consider donating. Thank you very much.\n\n"
				);
		welcome.show();
	}
	/**
	 * Same buttons as the welcome dialog; the message includes the version string resource.
	 */
	private void showAbout(){
		AlertDialog.Builder about=new AlertDialog.Builder(this)
		.setTitle("ActivityExpress")
		.setIcon(R.drawable.icon)
		.setNeutralButton("Donate", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_ACCOUNT_ID&lc=US&item_name=John%20Smith&item_number=ActivityExpress&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donate_SM%2egif%3aNonHosted"));
				startActivity(intent);
			}
		})
		.setPositiveButton("OK", null)
		.setNegativeButton("Share", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://social.example/pages/app-page"));
                startActivity(intent);
			}
		})
		;
		about.setMessage("Version "+getResources().getString(R.string.version)+" (Beta)\n\nWritten by John Smith\nhttp://www.dev-site.example\n\nThank you for using it, suggestions are always welcome.\n\nIf you like it, please consider donating. Thank you very much.\n\nPlease be carefull, closing some applications might impact the functioning of your phone.");
		about.show();
	}
	public void onResume() {
		super.onResume();
		// Hints show by default; a hint is fetched on every resume, and update reloads tasks so
		// the list is current when the user returns.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showHints", true)){
			hints_display.setVisibility(View.VISIBLE);
			hints.setText(Hints.getHint().text);
		}else{
			hints_display.setVisibility(View.GONE);
		}
		update();
	}
	public void onPause() {
		super.onPause();
	}
	public void onListItemClick(ListView l, View v, int position, long id) {
		click(position,SHORT);
	}

	// switch to / close task  - depending on "type" (SHORT/LONG) and current settings
	public void click(int position,int type){
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		TasksAdapter adapter=TasksAdapter.getAdapter(this);

		String todo;
		if (type==SHORT) todo=prefs.getString("simpleTouch", "SW");
		else todo=prefs.getString("simpleLongTouch", "NFO");

		if ( 
				(type==SHORT && adapter.getSelected()>0 && prefs.getBoolean("stickySelect", true)) ||
				(todo.equals("SEL")) ){

			TaskInfo t=adapter.getItem(position);
			t.selected=!t.selected;
			// select and unselect keep the adapter's count in step with the toggled flag, and the
			// sticky-select check above reads that count through getSelected.
			if (t.selected) adapter.select();
			else adapter.unselect();
			adapter.notifyDataSetChanged();

		} else if (todo.equals("SW")) {
			TaskInfo t=adapter.getItem(position);
			switchToTask(t);
			// By default the list activity finishes after switching to the app.
			if (prefs.getBoolean("hideAfterSwitchTo", true)) finish();
		} else if (todo.equals("CLS")){
			TaskInfo t=adapter.getItem(position);
			closeTask(t);
		} else if (todo.equals("NFO")){
			TaskInfo t=adapter.getItem(position);
			new ApplicationInfoDialog(this,t).show();
		}
	}

	// about, settings...
	public boolean onCreateOptionsMenu(Menu menu){
		// existing tasks
		menu.add(0, REFRESH, 0, "Refresh").setIcon(R.drawable.reload);

		menu.add(0,CLOSE_SELECTED,0,"Close Selected Apps").setIcon(R.drawable.close);
		menu.add(0,CLOSE_IDLE_APPS,0,"Close IDLE Apps").setIcon(R.drawable.close_idle);
		menu.add(0, SETTINGS, 0, "Settings").setIcon(R.drawable.configure);
		menu.add(0, ABOUT, 0, "About").setIcon(R.drawable.run);

		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem menu){
		switch(menu.getItemId()){
		case REFRESH:
			update();
			return true;

		case CLOSE_SELECTED:
			// Each selected task is closed without its own refresh, then one update runs if any
			// close was attempted.
			ArrayList<TaskInfo> tasks=TasksAdapter.getTasks();
			long n=tasks.size();
			boolean closed=false;
			for(int i=0;i<n;i++){
				TaskInfo t=tasks.get(i);
				if (t.selected){
					closeTask(t,false);
					closed=true;
				}
			}
			if (closed) update();
			return true;

		case CLOSE_IDLE_APPS:
			// Idle apps close at once; the question about automatic closing appears while
			// autoCloseIdleTasks has no stored value, so "Ask later", which stores nothing, brings
			// it back next time.
			if (closeIdleTasks(this)) update();
			// final so the button listeners below can use it.
			final SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);

			if (! prefs.contains("autoCloseIdleTasks")){
				AlertDialog.Builder autoClose=new AlertDialog.Builder(this)
				.setTitle("Auto Close IDLE Tasks")
				.setIcon(R.drawable.close_idle)
				.setPositiveButton("Yes", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("autoCloseIdleTasks", true).commit();
					}
				})
				.setNegativeButton("No", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("autoCloseIdleTasks", false).commit();
					}
				})
				.setNeutralButton("Ask later", null)
				;
				autoClose.setMessage("IDLE tasks can be closed automatically. Do you whish to enable this feature?\n\nPlease be aware that doing so might cause problems on some devices. You can always disable this feature from the Settings panel.");
				autoClose.show();
			}

			return true;
			
		case SETTINGS:
			startActivity(new Intent(this,ActivityExpressSettings.class));
			return true;

		case ABOUT:
			showAbout();
			return true;
		}
		return super.onOptionsItemSelected(menu);
	}
	/**
	 * Opens the system uninstall screen for the package; update runs right away, before the user
	 * confirms, and any exception is swallowed.
	 */
	public void uninstallPackage(TaskInfo t){
		try{
			Uri packageURI = Uri.parse("package:"+t.pkg);
			Intent uninstallIntent =
				new Intent(Intent.ACTION_DELETE, packageURI);
			startActivity(uninstallIntent);
			update();
		}catch(Exception ex){}
	}
	public void switchToTask(TaskInfo t){
		try{
			// The launch intent is null for packages with no launcher activity; then nothing
			// happens.
			Intent startintent=pman.getLaunchIntentForPackage(t.pkg);
			if (startintent!=null){
				startActivity(startintent);
			}
		}catch(Exception ex){}
	}
	public void closeTask(TaskInfo t){
		closeTask(t,true);
	}
	/**
	 * update is false for batch closes so the list refreshes once after the loop and not per task.
	 */
	public void closeTask(TaskInfo t,boolean update){
		AESystem.getAESystem(this).close(t.proc,t.pkg);
		if (update) update();
	}
	/**
	 * Static so it can run with any context, and synchronized on the class so two calls do not
	 * interleave. Only processes of importance EMPTY are considered; for each, the first package
	 * in pkgList found in TasksAdapter.apps is closed and the rest of that process's packages are
	 * skipped. The result is true if at least one close was attempted, not whether it worked.
	 */
	public static synchronized boolean closeIdleTasks(Context context){
		boolean closed=false;
		ActivityManager man=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> ps=man.getRunningAppProcesses();
		for (int i=0;i<ps.size();i++){
			RunningAppProcessInfo proc=ps.get(i);
			if (proc.importance==RunningAppProcessInfo.IMPORTANCE_EMPTY){
				for(int p=0; p<proc.pkgList.length; p++){
					if (TasksAdapter.apps.get(proc.pkgList[p])!=null){
						AESystem.getAESystem(context).close(proc,proc.pkgList[p]);
						closed=true;
						break;
					}
				}
				
			}
		}
		return closed;
	}

	public void update(){
		ActivityExpressNotification.getInstance(this).update();
		ActivityManager.MemoryInfo meminfo=new ActivityManager.MemoryInfo();
		man.getMemoryInfo(meminfo);
		String su="B";
		long mem=meminfo.availMem;
		// Picks the largest unit giving a nonzero whole number, dropping the remainder: 1,572,864
		// bytes shows as 1 MB, 512,000 bytes as 500 KB, and under 1024 bytes stays in B.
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
		freememinfo.setText(mem+" "+su);

		TasksAdapter.getAdapter(this).readTasks();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The shared adapter is dropped along with this activity.
		TasksAdapter.deleteAdapter();
	}
}
