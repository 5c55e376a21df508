/*
 * Starts ACRA crash reporting, configured by the class annotation, when the application is created
 * and before the base setup runs.
 */
package com.rentezo.psslite.activities;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey="YOUR_ACRA_FORM_KEY")
public class DefaultApplication extends Application {

	@Override
	public void onCreate() {
		//avvia la gestione del crash report
		ACRA.init(this);
		super.onCreate();
	}
}
