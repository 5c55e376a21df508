/*
 * Runs the image distortion editor. onCreate inflates the layout, wires the seek bar, tool buttons
 * and bars, and adds an EditableImageView built from BitmapSaver's original bitmap. Button clicks
 * go through onClickAction, which selects a tool mode, toggles the action bar, resets the canvas
 * or opens the save menu. A menu choice runs saveImageAction, which writes the bitmap to
 * BitmapSaver's saved path and posts a save or share task 1.5 s later. Bar sizes reach the view
 * through static calls on focus changes, and an ad refresh task runs every 30 s until onDestroy
 * cancels the timer and releases the view and BitmapSaver.
 */
package com.rentezo.psslite.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.rentezo.psslite.util.BitmapSaver;
import com.rentezo.psslite.util.ErrorLogger;
import com.rentezo.psslite.util.SavedImageFile;
import com.rentezo.psslite.views.EditableImageView;
import com.rentezo.psslite1.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class EditableImageActivity extends DefaultActivity
{
	/**
	 * period of the ad refresh timer in milliseconds
	 */
	static public int TIMER_AD_PERIOD = 30000;

	/** alpha applied to the background of the bars */
	static public int ALPHA_DEFAULT = 50;

	/**
	 * Created in onCreate; it stays null if onCreate throws before that point, which is why
	 * finishWorks is the only method that uses it without a null check.
	 */
	protected EditableImageView mView;
	protected SeekBar mSeekBar;
	protected SeekBar.OnSeekBarChangeListener mSeekbarListener = new EditableImageSeekBarListener(this);
	protected LinearLayout mLayoutBarDeform;
	protected LinearLayout mLayoutBarAction;
	protected LinearLayout mLayoutBarActionMin;
	/**
	 * Set at the end of onClickAction for every button except reset, which returns early; untagged
	 * buttons also set it before the 200 ms task is posted.
	 */
	protected View mButtonSelected;
	protected View mAdMob;

	protected ImageView mGrow;
	protected ImageView mDrag;
	protected ImageView mShrink;
	protected ImageView mZoom;

	/**
	 * Null until the first saveImageAction, so addToGallery needs a save first and finish skips
	 * the disconnect when nothing was saved.
	 */
	protected SavedImageFile mFilewrapper;
	protected ProgressDialog mDialogSaving;

	/**
	 * Cancelled in onDestroy; a cancelled java.util.Timer rejects new tasks, so initAdmobAlgo can
	 * only schedule on it once per instance.
	 */
	protected Timer mAdTimer = new Timer();
	protected int mAdCounter = 1;
	
	protected Runnable mButtonRetColor = new EditableImageUpdateTask(this);
	/**
	 * Background given to all four mode buttons by modeReset.
	 */
	protected int mTransparentColor = Color.TRANSPARENT;

	// / @cond private
	static public String postToBefaft(String fileUrl, File sourceFile, String fileName) throws Exception
	{

		// Declared outside the try so that the finally block can disconnect it on every exit,
		// including the exception thrown for a non-200 status.
		HttpURLConnection connection = null;
		try
		{
			String boundary = "==================================";
			// construct message
			String contentDisposition = "Content-Disposition: form-data; name=" + "\"userfile\"" + "; filename=\""
					+ fileName + "\"";
			// The whole source file is read into memory and the multipart body is built as one
			// string, one char per byte (ISO-8859-1) so that writeBytes sends the bytes unchanged,
			// before any connection is opened.
			StringBuffer body = new StringBuffer().append("--").append(boundary).append('\n')
					.append(contentDisposition).append('\n').append("Content-Type: application/octet-stream")
					.append('\n').append('\n').append(new String(ErrorLogger.readBytes(sourceFile), "ISO-8859-1")).append("--")
					.append(boundary).append("--");

			// encode uri
			URL url = new URL(fileUrl);
			connection = (HttpURLConnection) url.openConnection();

			// configure connection
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			// This boundary must match the delimiter lines already written into the body.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// send the body
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// writeBytes keeps only the low byte of each char; since the file was decoded as
			// ISO-8859-1, each char maps back to its original byte.
			out.writeBytes(body.toString());
			out.flush();
			out.close();

			// check the response
			int responseCode = connection.getResponseCode();
			// assume success on 200
			if (responseCode != HttpURLConnection.HTTP_OK)
			{
				// Any status but 200 counts as failure, other 2xx codes included; the exception
				// message carries the code and the URL.
				throw new Exception(String.format("Received the response code %d from the URL %s", responseCode, url));
			}

			// read the data, it means send process is succesful
			InputStream webData = connection.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies the response in 1024-byte chunks until read returns -1; the bytes are then
			// decoded with the platform default charset and returned.
			while ((len = webData.read(buffer)) != -1)
				output.write(buffer, 0, len);
			byte[] imageData = output.toByteArray();
			output.close();
			webData.close();
			return new String(imageData);
		}

		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}
	
	/**
	 * method to add the saved image to the gallery so that it can be immediately viewed.
	 */
	public void addToGallery()
	{
		mFilewrapper.register();
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + CropImageActivity.BASE_DIR)));
	}

	@Override
	public void finish()
	{
		// mFilewrapper is set only by saveImageAction, so an activity that never saved goes
		// straight to super.finish.
		if (mFilewrapper != null)
			mFilewrapper.getConnection().disconnect();
		super.finish();
	}

	public void finishWorks()
	{
		// An unmodified image closes at once; a modified one shows a confirm dialog whose listener
		// is EditableImageExitListener.
		if (mView.isModified() == true)
		{
			standardConfirmDialog(getString(R.string.Discard), getString(R.string.SureDiscard),
					new EditableImageExitListener(this));
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The back key is consumed in onKeyDown without reaching super, so this runs mainly from
		// the onResume failure path; it always returns to MainActivity.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	public void modeReset()
	{
		// Clearing all four buttons first leaves modeSelected's black highlight on exactly one
		// button.
		mDrag.setBackgroundColor(mTransparentColor);
		mGrow.setBackgroundColor(mTransparentColor);
		mShrink.setBackgroundColor(mTransparentColor);
		mZoom.setBackgroundColor(mTransparentColor);
	}

	public void modeSelected(View v)
	{
		// mode codes understood by the image view; other buttons select 0
		int mode = 0;
		v.setBackgroundColor(Color.BLACK);
		// Maps the button id to a mode: shrink gives 1, drag 2, zoom 3; grow falls through with 0.
		switch (v.getId())
		{
		case R.id.drag:
			mode = 2;
			break;
		case R.id.zoom:
			mode = 3;
			break;
		case R.id.shrink:
			mode = 1;
			break;
		}

		// The call is static, which lets onCreate select drag mode before mView has been created.
		EditableImageView.mode(mode);
	}

	/**
	 * this method hanldes the click event for all the buttons in the layout
	 * 
	 * @param v
	 *            the view of the clicked button
	 */
	public void onClickAction(View v)
	{
		/**
		 * set the backgroud color of a button and its default when its clicked
		 * */
		if (v.getTag() == null)
		{
			// An untagged button turns black and mButtonRetColor is posted on the button's own
			// queue to run 200 ms later; tagged buttons skip this.
			mButtonSelected = v;
			v.setBackgroundColor(Color.BLACK);
			v.postDelayed(mButtonRetColor, 200);
		}

		switch (v.getId())
		{
		case R.id.save:
			// Shows the menu registered in onCreate and inflated in onCreateContextMenu; without
			// mounted storage an alert is shown instead.
			if (isMountedSdCard() == true)
			{
				v.showContextMenu();
				break;
			}
			standardAlertDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);

			break;
		case R.id.reset:
			// Returns before the final assignment, so mButtonSelected only changes here if the
			// button had no tag.
			mView.resetCanvas();
			return;
		// A "true" tag shows the full action bar and hides the minimized one, any other tag does
		// the reverse; either way the view receives the size of the bar just made visible.
		case R.id.maximize:
			/** toggle the visibility of the bar_action bars */
			if (v.getTag().equals("true"))
			{
				mLayoutBarAction.setVisibility(View.VISIBLE);
				mLayoutBarActionMin.setVisibility(View.GONE);
				EditableImageView.actionBar(mLayoutBarAction.getWidth(), mLayoutBarAction.getHeight());
			}
			else
			{
				mLayoutBarAction.setVisibility(View.GONE);
				mLayoutBarActionMin.setVisibility(View.VISIBLE);
				EditableImageView.actionBar(mLayoutBarActionMin.getWidth(), mLayoutBarActionMin.getHeight());
			}

			break;
		case R.id.cancel:
			finishWorks();
			break;
		case R.id.help:
			goWebpage(getString(R.string.HelpURL));
			break;
		case R.id.drag:
		case R.id.zoom:
		case R.id.grow:
		case R.id.shrink:
			// Clears every highlight, then highlights and selects the clicked tool.
			modeReset();
			modeSelected(v);
			break;
		case R.id.action_fullversion:
			startActivity(new Intent(this, PropagandaActivity.class));
			break;
		}

		mButtonSelected = v;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Storage is checked again at the moment of choice; save and share differ only in the task
		// saveImageAction posts.
		case R.id.image_save_to_album:
			if (isMountedSdCard() == true)
				saveImageAction(new EditableImageSaveTask(this));
			else
				standardAlertDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);
			return true;
		case R.id.image_send_by_email:
			if (isMountedSdCard() == true)
				saveImageAction(new EditableImageShareTask(this));
			else
				standardAlertDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);
			return true;
		// if none of those catch, maybe it belongs to the super
		default:
			return super.onContextItemSelected(item);
		}
	}

	// / @endcond

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.image_savescreen, menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finishWorks();
			// Every back press goes through finishWorks, so a modified image asks before closing;
			// false is returned without calling super.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onOrientationChanged()
	{
		// Posting to the seek bar's queue runs the layout task after the UI work already queued.
		mSeekBar.post(new EditableImageLayoutTask(this));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		try
		{
			// Runs on every focus change, gained or lost, since hasFocus is ignored; any exception
			// shows an alert with EditableImageFinishListener.
			EditableImageView.distortionsBar(mLayoutBarDeform.getWidth(), mLayoutBarDeform.getHeight());
			EditableImageView.actionBar(mLayoutBarAction.getWidth(), mLayoutBarAction.getHeight());
		}
		catch (Exception e)
		{
			standardAlertDialog(getString(R.string.Alert), getString(R.string.TechnicalError),
					new EditableImageFinishListener(this));
		}
	}

	public void saveImageAction(Runnable runnable)
	{
		// Not cancelable; it is kept in mDialogSaving so that other code can dismiss it.
		mDialogSaving = ProgressDialog.show(this, "", getString(R.string.Saving), false);
		(new File(CropImageActivity.BASE_DIR)).mkdirs();

		// save the edited image
		EditableImageView.saveBitmap(BitmapSaver.getSavedPath());
		// wrap the saved file
		mFilewrapper = new SavedImageFile(this, BitmapSaver.getSavedPath(), "image/jpeg");
		// The bitmap write and wrapper creation run synchronously here; only the task is delayed
		// by 1500 ms, on a Handler bound to the calling thread's looper.
		new Handler().postDelayed(runnable, 1500);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.image);
			
		    
			mSeekBar = (SeekBar) findViewById(R.id.seekbar);
			mSeekBar.setOnSeekBarChangeListener(mSeekbarListener);
			mLayoutBarDeform = (LinearLayout) findViewById(R.id.bar_deform);
			mLayoutBarAction = (LinearLayout) findViewById(R.id.bar_action);
			mLayoutBarActionMin = (LinearLayout) findViewById(R.id.bar_action_min);
			mAdMob = findViewById(R.id.adView);
			mGrow = (ImageView) findViewById(R.id.grow);
			mDrag = (ImageView) findViewById(R.id.drag);
			mShrink = (ImageView) findViewById(R.id.shrink);
			mZoom = (ImageView) findViewById(R.id.zoom);

			// Each bar background is drawn at alpha 50 out of 255.
			mLayoutBarDeform.getBackground().setAlpha(ALPHA_DEFAULT);
			mLayoutBarAction.getBackground().setAlpha(ALPHA_DEFAULT);
			mLayoutBarActionMin.getBackground().setAlpha(ALPHA_DEFAULT);
			// Drag is the starting tool, selected before mView exists.
			modeSelected(mDrag);
			
			// The editor view is built from BitmapSaver's original bitmap and added to the
			// renderer layout.
			mView = new EditableImageView(this, BitmapSaver.getOriginalBitmap());

			LinearLayout linearlayout = (LinearLayout) findViewById(R.id.renderer);
			linearlayout.addView(mView);

						
			registerForContextMenu(findViewById(R.id.save));

			initAdmobAlgo();
		} 
		
		catch (Exception e)
		{
			// Failures are only logged; the activity stays open with whatever fields were assigned
			// before the exception.
			Log.e(LOG_TAG, "error",e);
		}
	}

	protected void initAdmobAlgo()
	{
		final Handler handler = new Handler();
		TimerTask doAdUpdate = new AdRefreshTimerTask(this, handler);

		// First run after 30 s, then every 30 s at a fixed rate; the Handler, created on the
		// thread running onCreate, is passed to the task.
		mAdTimer.scheduleAtFixedRate(doAdUpdate, TIMER_AD_PERIOD, TIMER_AD_PERIOD);
	}

	@Override
	protected void onDestroy()
	{
		if (mView != null)
			mView.onDestroy();
		// Releases BitmapSaver's static state and stops the ad timer so no further ad task runs
		// after destruction.
		BitmapSaver.release();
		mAdTimer.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mView != null)
			mView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			if (mView != null)
				mView.onResume();
		}
		catch (Exception e)
		{
			// Any failure while resuming the view sends the user to MainActivity and closes this
			// screen.
			e.printStackTrace();
			onBackPressed();
			finish();
		}
	}
}
