/*
 * Builds the settings screen from the settings resource and links it to the shared notification. A
 * change to the notification, icon or memory options resets the notification at once, using the
 * new value together with the others as stored. The touch action lists show a readable summary of
 * the chosen code, both on open and after each change.
 */
package com.norromex.te;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;

/**
 * The "Settings" activity.
 */
public class ActivityExpressSettings extends PreferenceActivity{
	Preference notificationIcon,showmeminfo,notification,simpleTouch,simpleLongTouch;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		prefs=getPreferenceManager().getSharedPreferences();

		notification=findPreference("notification");
		notificationIcon=findPreference("notificationIcon");

		// The icon option only matters while the notification is on, so its enabled state follows
		// that setting.
		notificationIcon.setEnabled(prefs.getBoolean("notification",true));
		showmeminfo=findPreference("showmeminfo");
		simpleTouch=findPreference("simpleTouch");
		simpleLongTouch=findPreference("simpleLongTouch");

		// Summaries are set from the stored codes on open; the listeners below refresh them, since
		// a change listener runs before the new value is saved.
		simpleTouch.setSummary(clickString(prefs.getString("simpleTouch", "SW")));
		simpleLongTouch.setSummary(clickString(prefs.getString("simpleLongTouch", "SW")));

		notification.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,Object newValue) {
						// newValue is not saved yet, so it is passed directly while the other
						// options are read from prefs; returning true lets the change be stored.
						ActivityExpressNotification.getInstance(ActivityExpressSettings.this).reset(((Boolean)newValue),prefs.getBoolean("showmeminfo", true));
						notificationIcon.setEnabled((Boolean)newValue);
						return true;
					}
				}
		);
		notificationIcon.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						ActivityExpressNotification.getInstance(ActivityExpressSettings.this).reset(prefs.getBoolean("notification",true),((Boolean)newValue),prefs.getBoolean("showmeminfo", true));
						return true;
					}
				}
		);
		showmeminfo.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						ActivityExpressNotification.getInstance(ActivityExpressSettings.this).reset(prefs.getBoolean("notification",true),((Boolean)newValue));
						return true;
					}
				}
		);
		simpleTouch.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						simpleTouch.setSummary(clickString(newValue.toString()));
						return true;
					}
				}
		);
		simpleLongTouch.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						simpleLongTouch.setSummary(clickString(newValue.toString()));
						return true;
					}
				}
		);
	}
	/**
	 * Any unmatched code reads "Do nothing", just as click does nothing for codes it does not
	 * know.
	 */
	public String clickString(String todo){
		String summary="Do nothing";
		if (todo.equals("SW")) summary="Switch to the application";
		else if (todo.equals("CLS")) summary="Close the application";
		else if (todo.equals("NFO")) summary="Show information about the application";
		else if (todo.equals("SEL")) summary="Select / unselect application";
		return summary;
	}
	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
	}
}
