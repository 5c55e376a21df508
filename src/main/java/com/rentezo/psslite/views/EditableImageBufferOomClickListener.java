/*
 * Click listener for the out-of-memory alert. Whichever button is pressed, it ignores the dialog
 * and button index and calls the activity's back handling, so the user does not stay on a view
 * whose image never loaded.
 */
package com.rentezo.psslite.views;

import android.content.DialogInterface;

import com.rentezo.psslite.activities.DefaultActivity;

final class EditableImageBufferOomClickListener implements DialogInterface.OnClickListener {

	private final DefaultActivity activity;
	final EditableImageBufferOomAlert runnable;

	
	
	EditableImageBufferOomClickListener(EditableImageBufferOomAlert runnable, DefaultActivity activity) {
		this.runnable = runnable;
		this.activity = activity;
	}

	
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	activity.onBackPressed();
    }
}
