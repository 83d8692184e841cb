/*
 * Builds a two-button AlertDialog for an Activity's managed dialogs. Both buttons close the dialog
 * by calling dismissDialog with the given id, so id must be the one the dialog was shown under. OK
 * then runs okAction, and Cancel runs cancelAction when one was given. The two shorter overloads
 * call the full one with no cancel action; one of them first looks up the message from a string
 * resource.
 */
package com.pelvara.oa.mail.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class ConfirmationDialog {
	
	public static Dialog create(final Activity activity, final int id, final int titleId, 
            String msg, final int okId, final int cancelId, final Runnable okAction) {
		return create(activity, id, titleId, msg, okId, cancelId, okAction, null);
	}

	public static Dialog create(final Activity activity, final int id, final int titleId, 
						String msg, final int okId, final int cancelId, final Runnable okAction,
						final Runnable cancelAction) {
		
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(titleId);
		b.setMessage(msg);
		b.setPositiveButton(okId, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int whichButton) {
				// Dismisses before running the action, so the action runs with the dialog already
				// closed.
				activity.dismissDialog(id);
				// okAction is run without a null check, unlike cancelAction, so callers must
				// supply one.
				okAction.run();
			}
		});
		b.setNegativeButton(cancelId, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int whichButton) {
				activity.dismissDialog(id);
				if (cancelAction != null) {
				    cancelAction.run();
				}
			}
		});
		return b.create();
	}

	public static Dialog create(final Activity activity, final int id, final int titleId, 
                final int msgId, final int okId, final int cancelId, final Runnable okAction) {

		// Resolves the message resource into text before delegating.
		return create(activity, id, titleId, activity.getString(msgId), okId, 
		        cancelId, okAction, null);
	}
}
