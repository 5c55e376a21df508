/*
 * Runnable that counts down the activity's ad counter once per posting and updates the ad view's
 * visibility and counter when the count reaches zero.
 */
package com.rentezo.psslite.activities;

import android.view.View;

final class AdVisibilityTask implements Runnable {
	final AdRefreshTimerTask task;

	AdVisibilityTask(AdRefreshTimerTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.activity.mAdCounter--;
		if (task.activity.mAdCounter == 0) {
			task.activity.mAdMob.setVisibility(task.activity == null ? View.GONE : View.VISIBLE);
			task.activity.mAdCounter = ((task.activity == null) ? 3 : 1);
	    }
	}
}
