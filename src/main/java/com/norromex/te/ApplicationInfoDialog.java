/*
 * Builds a details dialog for one TaskInfo. It inflates a layout and fills it with the process
 * name, state, pid, uid and the system and persistent flags. The uninstall button and the Switch
 * To and Close buttons pass the task to the hosting ActivityExpress when the context is one, then
 * dismiss the dialog; Back only dismisses.
 */
package com.norromex.te;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ApplicationInfoDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private Context context;
	TaskInfo task;
	
	public ApplicationInfoDialog(Context _context, TaskInfo taskInfo) {
		super(_context);
		
		context = _context;
		task = taskInfo;
		
		setTitle(taskInfo.name);
		setIcon(taskInfo.icon);
		
		// The context is cast to Activity to get its inflater, so the dialog must be created with
		// an Activity context, not an application context.
		View info = ((Activity) context).getLayoutInflater().inflate(R.layout.taskinfodialog, null);
		setView(info);
		
		TextView procname = (TextView)info.findViewById(R.id.taskdialog_procname);
		procname.setText(taskInfo.proc.processName);
		
		TextView procstate = (TextView)info.findViewById(R.id.taskdialog_procstate);
		procstate.setText(taskInfo.getStateString());
		
		TextView procpid = (TextView)info.findViewById(R.id.taskdialog_procpid);
		// Joining with an empty string passes text; an int on its own would be taken by setText as
		// a string resource id.
		procpid.setText("" + taskInfo.proc.pid);
		
		TextView procuser = (TextView)info.findViewById(R.id.taskdialog_procuser);
		procuser.setText("" + taskInfo.ainfo.uid);
		
		TextView procsystem = (TextView)info.findViewById(R.id.taskdialog_procsystem);
		// FLAG_SYSTEM is one bit of the flags word, so it is masked out rather than compared.
		if ((taskInfo.ainfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			procsystem.setText("Yes");
		} else {
			procsystem.setText("No");
		}
		
		TextView procpersistent = (TextView)info.findViewById(R.id.taskdialog_procpersistent);
		if ((taskInfo.ainfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
			procpersistent.setText("Yes");
		} else {
			procpersistent.setText("No");
		}
		
		Button task_uninstall = (Button)info.findViewById(R.id.task_uninstall);
		task_uninstall.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (context instanceof ActivityExpress) {
					((ActivityExpress)context).uninstallPackage(task);
				}				
				ApplicationInfoDialog.this.dismiss();
			}
		});
		
		// setButton, setButton3 and setButton2 register BUTTON1, BUTTON3 and BUTTON2, which
		// onClick maps to switch, close and back.
		setButton("Switch To", this);
		setButton3("Close", this);
		setButton2("Back", this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON1:
			// Switch to
			if (context instanceof ActivityExpress) {
				((ActivityExpress)context).switchToTask(task);
			}
			
			dismiss();
			break;
			
		case DialogInterface.BUTTON2:
			// Back
			dismiss();
			break;
			
		case DialogInterface.BUTTON3:
			// Close
			if (context instanceof ActivityExpress) {
				((ActivityExpress)context).closeTask(task);
			}
			
			dismiss();
			break;			
		}
	}
}
