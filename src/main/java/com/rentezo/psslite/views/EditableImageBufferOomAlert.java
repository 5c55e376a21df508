/*
 * Runnable that shows the out-of-memory alert on the UI thread after EditableImageBufferRenderer
 * fails to load its bitmap on the GL thread. The dialog gets a listener that runs the activity's
 * back handling.
 */
package com.rentezo.psslite.views;

import com.rentezo.psslite.activities.DefaultActivity;
import com.rentezo.psslite1.R;

final class EditableImageBufferOomAlert implements Runnable {

	private final DefaultActivity activity;
	final EditableImageBufferRenderer renderer;
	
	
	
	EditableImageBufferOomAlert(EditableImageBufferRenderer renderer, DefaultActivity activity) {
		this.renderer = renderer;
		this.activity = activity;
	}

	
	
    @Override
    public final void run() {
    	
    	activity.standardAlertDialog(
			
    		activity.getString(R.string.Alert),
    		activity.getString(R.string.OutOfMemoryError),
    		false,
    		new EditableImageBufferOomClickListener(this, activity));
    	
    }
}
