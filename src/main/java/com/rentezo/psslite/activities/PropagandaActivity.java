package com.rentezo.psslite.activities;

import android.os.Bundle;
import android.view.View;

import com.rentezo.psslite1.R;

/**
 * Offers the full version: its button opens the store page.
 */
public class PropagandaActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.propaganda);
	}

	public void onClickFeature(View view) {
		goWebpage(getString(R.string.FullVersionURL));
	}
}
