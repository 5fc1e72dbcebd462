/*
 * Builds an AlertDialog whose positive button calls finish() on the activity passed in, which need
 * not be the context the dialog is built on.
 */
package com.elletra.schedule.ohmygirl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks before quitting. Yes finishes the given activity; a tab's activity finishing closes its
 * TabActivity too, so the whole app. No only closes the dialog.
 */
public class DialogAppExit extends AlertDialog
{
	public DialogAppExit(Context context, final Activity activity)
	{
		super(context);
		setMessage(context.getText(R.string.exit_message));
		setButton(BUTTON_POSITIVE, context.getText(R.string.yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				activity.finish();
			}
		});
		// The cast picks the listener overload of setButton; a bare null would also match the
		// Message overload. A null listener leaves only the default dismissal.
		setButton(BUTTON_NEGATIVE, context.getText(R.string.no), (DialogInterface.OnClickListener) null);
	}
}
