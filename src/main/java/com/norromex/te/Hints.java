/*
 * Keeps a lazily built, process-wide list of usage tips and hands out one at random. getHint
 * builds the list on first use, so callers need not call init first. init only fills the list
 * while it is still null, so repeated calls keep the same 19 entries.
 */
package com.norromex.te;

import java.util.Vector;

public class Hints {
	/**
	 * Null until init runs; after that it is never cleared or replaced.
	 */
	private static Vector<Hint> hints;
	
	public static void init() {
		if (hints == null) {
			hints = new Vector<Hint>();
			
			// Every tip before the final donation tip has a null link; only that last entry
			// carries one.
			hints.add(new Hint("Please be careful, closing certain tasks might impact the functioning of your phone.", null));
			hints.add(new Hint("Activity Express' task is not displayed by default. If you whish to display it, hit Menu, select Settings -> Display Options -> Show Activity Express.", null));
			hints.add(new Hint("You may stop Activity Express from starting automatically. Hit Menu, got Settings -> Autostart on Boot", null));
			hints.add(new Hint("Once you select a task, selecting the next task simply requires that you touch it's name. You may change this behavior by hitting Menu, Settings -> Sticky Select.", null));
			hints.add(new Hint("You may change the default behavior when touching tasks. Hit Menu, Settings -> Touch Action.", null));
			hints.add(new Hint("You may hide the notification icon on the status bar. Hit Menu, Settings -> Show Notification Icon.", null));
			hints.add(new Hint("You may hide Activity Express from the notification bar. Hit Menu, Settings -> Show In Notification Icon.", null));
			hints.add(new Hint("To save power when your battery is low, Activity Express will reduce it's user CPU usage. This also means not displaying some information. To change this, hit Menu, Settings -> Use Power Saving.", null));
			hints.add(new Hint("Not all tasks are displayed by default. To change this, hit Menu, Settings -> Display Options.", null));
			hints.add(new Hint("You may hide these tipos by hitting Menu, Settings -> Display Options -> Show Hints and Tips.", null));
			hints.add(new Hint("For more options, just hit the Menu button on your phone.", null));
			hints.add(new Hint("You may select more than one task by clicking the tasks' icon.", null));
			hints.add(new Hint("To see more options for a task, just touch it and keep your finger on it a longer time (long touch).", null));
			hints.add(new Hint("You may also uninstall a task (careful, this will delete it and it's data!). Go to task details (default: touch and hold your finger).", null));
			hints.add(new Hint("IDLE tasks can be closed automatically. To enable the feature, hit Menu, Settings -> Auto Close IDLE Tasks.", null));
			hints.add(new Hint("The task's process name is currently hidden. To enable it's display, hit Menu, Settings -> Display Options -> Show Process Name.", null));
			hints.add(new Hint("To change the way the tasks are displayed, hit Menu, Settings -> Display Options.", null));			
			hints.add(new Hint("Froyo (2.2 or later) does not allow anymore closing running tasks. Activity Express will try to gain root access on rooted devices. To prevent this, hit Menu, Settings -> Root Users.", null));

			hints.add(new Hint("If you like the software, please consider donnating. Thank you.", "https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=YOUR_PAYPAL_MERCHANT_ID&lc=US&item_name=Jane%20Doe&item_number=ActivityExpress&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donate_SM%2egif%3aNonHosted"));
		}
	}
	
	/**
	 * Runs init on first use, so the list is never null when it is indexed.
	 */
	public static Hint getHint() {
		if (hints == null) {
			init();
		}
		
		// Math.random() times 100, truncated, gives 0 to 99, and the modulo turns that into a
		// valid index: 0.734 gives 73, and 73 % 19 = 16, the seventeenth tip. Since 100 = 5 × 19 +
		// 5, indices 0 to 4 come from six of the hundred values and the others from five.
		int hintId = (int)(Math.random() * 100) % hints.size();
		return hints.get(hintId);
	}
}
