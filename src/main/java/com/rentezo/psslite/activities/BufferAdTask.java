/*
 * On each timer tick, posts a BufferAdVisibilityTask through the handler, so the ad counter and ad
 * view change on the handler's thread, not the timer's.
 */
package com.rentezo.psslite.activities;

import android.os.Handler;

import java.util.TimerTask;

final class BufferAdTask extends TimerTask {
	final EditableImageBufferActivity activity;
	private final Handler handler;
	
	BufferAdTask(EditableImageBufferActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		handler.post(new BufferAdVisibilityTask(this));
	}
}
