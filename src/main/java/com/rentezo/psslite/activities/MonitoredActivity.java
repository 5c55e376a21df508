/*
 * Activity that extends DefaultActivity, passes each lifecycle step from create to destroy on to
 * the superclass, and turns down search requests.
 */
package com.rentezo.psslite.activities;

import android.os.Bundle;

import java.util.ArrayList;

public class MonitoredActivity extends DefaultActivity {
	private final ArrayList mListeners = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (Object listener : mListeners) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Object listener : mListeners) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (Object listener : mListeners) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (Object listener : mListeners) {
		}
	}

	/**
	 * Returning false means the search request is not handled here, so no search is started.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
