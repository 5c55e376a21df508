package com.rentezo.psslite.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.rentezo.psslite.util.ErrorLogger;
import com.rentezo.psslite1.R;

import net.pushad.ad.poster.AppPosterManager;

/**
 * Main activity.
 */
public class MainActivity extends DefaultActivity {
	/**
	 * Called when the activity is first created.
	 * 
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// An OutOfMemoryError while building the screen is logged. An alert then shows, and its
		// button leaves through onBackPressed.
		try {
			setContentView(R.layout.main);
			new AppPosterManager(this);

			findViewById(R.id.menu_company).setOnClickListener(new
					CompanyButtonListener(this));
			findViewById(R.id.menu_dislaimer).setOnClickListener(new
					DisclaimerButtonListener(this));
			findViewById(R.id.menu_url).setOnClickListener(new
					AboutUrlListener(this));

			// The camera picker is disabled on devices without a camera.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				findViewById(R.id.camera_picker).setEnabled(false);
			}
		} catch (OutOfMemoryError e) {
			ErrorLogger.log(e);
			standardAlertDialog(getString(R.string.Alert),
					getString(R.string.OutOfMemoryError),
					false,
					new ExitOnErrorListener(this));			
		}
	}

	/**
	 * Called when the activity comes to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.marketRater();
	}

	/**
	 * Moves the task to the back, then lets the default back handling run.
	 */
	@Override
	public void onBackPressed() {
		// The task goes to the back first, then the default back handling still runs.
		moveTaskToBack(true);
		super.onBackPressed();
	}

	/**
	 * Method called when one user click on one element on the menu.
	 * 
	 * @param view
	 *            the clicked view.
	 */
	public void onClickFeature(View view) {
		Intent intentFile;

		// Both pickers open CropImageActivity with the "type" extra set to an ImageSource. Each
		// needs a mounted SD card, otherwise an alert is shown.
		switch (view.getId()) {
		case R.id.camera_picker:
			if (isMountedSdCard()) {
				intentFile = new Intent(this, CropImageActivity.class);
				startActivity(intentFile.putExtra("type", ImageSource.CAMERA));
			} else {
				standardAlertDialog(getString(R.string.Alert),
						getString(R.string.NoSdcard), null);
			}
			break;
		case R.id.gallery_picker:
			if (isMountedSdCard()) {
				intentFile = new Intent(this, CropImageActivity.class);
				startActivity(intentFile.putExtra("type", ImageSource.GALLERY));
			} else {
				standardAlertDialog(getString(R.string.Alert),
						getString(R.string.NoSdcard), null);
			}
			break;
		case R.id.user_pictures:
			this.goWebpage(this.getString(R.string.BefaftSiteURL));
			break;
		case R.id.full_version:
			startActivity(new Intent(this, PropagandaActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a dialog containing a textview, the Disclaimer or Company Information, according to the precised type.
	 * <p></p>
	 * type = 0 : "Disclaimer"
	 * type = 1 : "Company Information"
	 * @param type
	 * 		the type of the information.
	 */
	final public void showInfoDialog(int type) {
		AlertDialog.Builder builderBoxDisclaimer = new AlertDialog.Builder(this);
		builderBoxDisclaimer.setNegativeButton(this.getString(R.string.Done),
				new MainDialogCancelListener(this));
		// Any type other than 0 or 1 shows a dialog with only the Done button.
		switch(type) {
		case 0 :
			builderBoxDisclaimer.setMessage(this.getString(R.string.DisclaimerText));
			break;
		case 1 :
			builderBoxDisclaimer.setMessage(this.getString(R.string.CompanyText));
			break;
		default:
			break;
		}
		builderBoxDisclaimer.create().show();
	}
}
