/*
 * Base activity with no title bar that gathers shared helpers: alert and confirm dialogs, opening
 * a web page, network and storage checks, resolving a MediaStore uri to a file path, and a rating
 * prompt. marketRater keeps a launch count and first-launch time in private preferences and shows
 * the rating dialog once both the launch and day thresholds from string resources are met. The
 * dialog's three listeners receive the same preferences editor along with the activity and the
 * dialog.
 */
package com.rentezo.psslite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;

import com.rentezo.psslite1.R;

public abstract class DefaultActivity extends Activity {

	/**
	 * Log tag shared by subclasses.
	 */
	public static String LOG_TAG = "VPSJNI";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses call
		// super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected void goHome() {
		startActivity(new Intent(this,MainActivity.class));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void goWebpage(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	/**
	 * Queries the DATA column for the uri and returns the first row's value; managedQuery ties the
	 * cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
	
	/**
	 * Single OK button; a null listener just dismisses the dialog.
	 */
	public AlertDialog standardAlertDialog(String title, String message, DialogInterface.OnClickListener yesbtn){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setTitle(title);
    	alertDialog.setButton("OK", yesbtn);
    	alertDialog.setMessage(message);
    	alertDialog.show();

    	return alertDialog;
	}
	
	/**
	 * Same as above, but the caller decides whether back can cancel it.
	 */
	public AlertDialog standardAlertDialog(String title, String message, boolean cancelable, DialogInterface.OnClickListener yesbtn){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setTitle(title);
    	alertDialog.setButton("OK", yesbtn);
    	alertDialog.setMessage(message);
    	alertDialog.setCancelable(cancelable);
    	alertDialog.show();

    	return alertDialog;
	}
	
	/**
	 * NO has no listener and only dismisses.
	 */
	public AlertDialog standardConfirmDialog(String title, String message, DialogInterface.OnClickListener yesbtn){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setPositiveButton("YES",yesbtn);
		adb.setNegativeButton("NO",null);
		adb.setMessage(message);
		return adb.show();
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // No active network counts as offline.
	    return cm.getActiveNetworkInfo() == null ? false : cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	
	public boolean isMountedSdCard () {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Does nothing once "dontshowagain" is true.
	 */
	protected void marketRater() {
		final SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
		Log.v(LOG_TAG,"Rater: do not show again "+prefs.getBoolean("dontshowagain", false));
		if (!prefs.getBoolean("dontshowagain", false)){
			SharedPreferences.Editor editor = prefs.edit();

			// Increment launch counter
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
			Log.v(LOG_TAG,"Rater: lauch count "+launch_count+", required "+Integer.parseInt(getString(R.string.RaterLaunchesUntilPrompt)));
			
			// Get date of first launch
			long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
			// The first-launch time is stored once and kept on later calls.
			if (date_firstLaunch==0){
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}
			Log.v(LOG_TAG,"Rater: current millis "+System.currentTimeMillis()+", date first lauch "+date_firstLaunch+", required days "+Integer.parseInt(getString(R.string.RaterDaysUntilPrompt)));
			Log.v(LOG_TAG,"Rater: date condition is "+(System.currentTimeMillis() >= date_firstLaunch + (Integer.parseInt(getString(R.string.RaterDaysUntilPrompt)) * 24 * 60 * 60 * 1000)));
			// Wait at least n days before opening
			if (launch_count >= Integer.parseInt(getString(R.string.RaterLaunchesUntilPrompt))) {
				if (System.currentTimeMillis() >= date_firstLaunch + (Integer.parseInt(getString(R.string.RaterDaysUntilPrompt)) * 24 * 60 * 60 * 1000)) {
					showRateDialog(editor);
				}
			}
			
			// Commits the new count and date whether or not the dialog appeared.
			editor.commit();
		}
	}
	
	/**
	 * Builds the dialog from the apprater layout and wires its rate, remind and never buttons to
	 * listeners.
	 */
	public void showRateDialog(final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.iRateMessageTitle));
		dialog.setContentView(R.layout.apprater);
		dialog.findViewById(R.id.RateDo).setOnClickListener(new RaterRateListener(this, editor, dialog));
		dialog.findViewById(R.id.RateRemind).setOnClickListener(new RaterLaterListener(this, dialog, editor));
		dialog.findViewById(R.id.RateCancel).setOnClickListener(new RaterNeverListener(this, editor, dialog));
		dialog.show();
	}
}
