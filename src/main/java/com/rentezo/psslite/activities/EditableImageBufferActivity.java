/*
 * Runs the image distortion editor on an EditableImageBufferView built from BitmapSaver's original
 * bitmap, with the view's mode, bar sizes and saving reached through static calls. onCreate wires
 * the seek bar, bars and tool buttons, and onClickAction routes each click to a mode change, bar
 * toggle, canvas reset, help page or the save menu. Choosing save or share from that menu calls
 * saveImageAction, which writes the bitmap to BitmapSaver's saved path, wraps it in a
 * SavedImageFile and posts the chosen task 1.5 s later. A Timer runs BufferAdTask every 30 s;
 * onDestroy cancels it and releases the view and BitmapSaver.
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
import com.rentezo.psslite.views.EditableImageBufferView;
import com.rentezo.psslite1.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class EditableImageBufferActivity extends DefaultActivity
{
	/**
	 * period of the ad refresh timer in milliseconds
	 */
	static public int TIMER_AD_PERIOD = 30000;

	/** alpha applied to the background of the bars */
	static public int ALPHA_DEFAULT = 50;

	/**
	 * Stays null if onCreate fails before creating it; every lifecycle method checks for that, but
	 * finishWorks calls it directly.
	 */
	protected EditableImageBufferView mView;
	protected SeekBar mSeekBar;
	protected SeekBar.OnSeekBarChangeListener mSeekbarListener = new EditableImageBufferSeekBarListener(this);
	protected LinearLayout mLayoutBarDeform;
	protected LinearLayout mLayoutBarAction;
	protected LinearLayout mLayoutBarActionMin;
	/**
	 * Updated at the end of onClickAction except for reset; untagged buttons also store it before
	 * their 200 ms task is posted.
	 */
	protected View mButtonSelected;
	protected View mAdMob;

	protected ImageView mGrow;
	protected ImageView mDrag;
	protected ImageView mShrink;
	protected ImageView mZoom;

	/**
	 * Assigned only by saveImageAction, so addToGallery needs a prior save and finish skips the
	 * disconnect until one happens.
	 */
	protected SavedImageFile mFilewrapper;
	protected ProgressDialog mDialogSaving;

	/**
	 * A java.util.Timer refuses new tasks once cancelled, so after onDestroy it cannot be reused.
	 */
	protected Timer mAdTimer = new Timer();
	protected int mAdCounter = 1;
	
	protected Runnable mButtonRetColor = new EditableImageBufferUpdateTask(this);
	/**
	 * Colour modeReset gives every mode button.
	 */
	protected int mTransparentColor = Color.TRANSPARENT;

	// / @cond private
	static public String postToBefaft(String fileUrl, File sourceFile, String fileName) throws Exception
	{

		// Held outside the try so that the finally block disconnects it on success and on every
		// exception alike.
		HttpURLConnection connection = null;
		try
		{
			String boundary = "==================================";
			// construct message
			String contentDisposition = "Content-Disposition: form-data; name=" + "\"userfile\"" + "; filename=\""
					+ fileName + "\"";
			// The file is read whole and the multipart body is assembled in memory, one char per
			// byte (ISO-8859-1) so that writeBytes sends the bytes unchanged, before the
			// connection is opened.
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
			// This boundary has to match the delimiter lines in the body built above.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// send the body
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// writeBytes sends only the low byte of each char, which restores the original file
			// bytes decoded earlier as ISO-8859-1.
			out.writeBytes(body.toString());
			out.flush();
			out.close();

			// check the response
			int responseCode = connection.getResponseCode();
			// assume success on 200
			if (responseCode != HttpURLConnection.HTTP_OK)
			{
				// Only 200 is accepted; any other status, other 2xx codes included, throws with
				// the code and URL in the message.
				throw new Exception(String.format("Received the response code %d from the URL %s", responseCode, url));
			}

			// read the data, it means send process is succesful
			InputStream webData = connection.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Reads the response in 1024-byte chunks until end of stream, then decodes it with the
			// platform default charset as the return value.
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
		// Skipped unless saveImageAction has run, since that is the only place mFilewrapper is
		// assigned.
		if (mFilewrapper != null)
			mFilewrapper.getConnection().disconnect();
		super.finish();
	}

	public void finishWorks()
	{
		// If the view reports changes, EditableImageBufferExitListener receives the confirm
		// dialog's answer; otherwise the activity finishes immediately.
		if (mView.isModified() == true)
		{
			standardConfirmDialog(getString(R.string.Discard), getString(R.string.SureDiscard),
					new EditableImageBufferExitListener(this));
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// onKeyDown consumes the back key before super sees it, so this is reached mostly from the
		// onResume failure path; it always opens MainActivity.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	public void modeReset()
	{
		// All four tool buttons are cleared so that only the one modeSelected paints black stays
		// highlighted.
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
		// Shrink selects 1, drag 2 and zoom 3; grow matches no case and keeps 0.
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

		// Being static, this works before mView exists, as onCreate needs when it selects drag.
		EditableImageBufferView.mode(mode);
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
			// A button without a tag is painted black and mButtonRetColor is queued on that button
			// to run after 200 ms; tagged buttons are left alone.
			mButtonSelected = v;
			v.setBackgroundColor(Color.BLACK);
			v.postDelayed(mButtonRetColor, 200);
		}

		switch (v.getId())
		{
		case R.id.save:
			// The save menu is registered in onCreate and inflated in onCreateContextMenu; with no
			// mounted storage the user gets an alert instead.
			if (isMountedSdCard() == true)
			{
				v.showContextMenu();
				break;
			}
			standardAlertDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);

			break;
		case R.id.reset:
			// The early return skips the final mButtonSelected assignment.
			mView.resetCanvas();
			return;
		// The tag decides which bar shows: "true" shows the full bar, anything else the minimized
		// one, and the view is told the visible bar's size.
		case R.id.maximize:
			/** toggle the visibility of the bar_action bars */
			if (v.getTag().equals("true"))
			{
				mLayoutBarAction.setVisibility(View.VISIBLE);
				mLayoutBarActionMin.setVisibility(View.GONE);
				EditableImageBufferView.actionBar(mLayoutBarAction.getWidth(), mLayoutBarAction.getHeight());
			}
			else
			{
				mLayoutBarAction.setVisibility(View.GONE);
				mLayoutBarActionMin.setVisibility(View.VISIBLE);
				EditableImageBufferView.actionBar(mLayoutBarActionMin.getWidth(), mLayoutBarActionMin.getHeight());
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
			// Clears all highlights before highlighting and selecting the clicked tool.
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
		// Storage is tested again when the item is chosen; the two items differ only in the task
		// handed to saveImageAction.
		case R.id.image_save_to_album:
			if (isMountedSdCard() == true)
				saveImageAction(new EditableImageBufferSaveTask(this));
			else
				standardAlertDialog(getString(R.string.Alert), getString(R.string.NoSdcard), null);
			return true;
		case R.id.image_send_by_email:
			if (isMountedSdCard() == true)
				saveImageAction(new EditableImageBufferShareTask(this));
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
			// The back key always passes through finishWorks and never reaches super, because
			// false is returned directly.
			finishWorks();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onOrientationChanged()
	{
		// Queued on the seek bar so the layout task runs after the UI work already pending.
		mSeekBar.post(new EditableImageBufferLayoutTask(this));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		try
		{
			// Called on focus gain and loss alike, as hasFocus is not read; an exception leads to
			// an alert with EditableImageBufferFinishListener.
			EditableImageBufferView.distortionsBar(mLayoutBarDeform.getWidth(), mLayoutBarDeform.getHeight());
			EditableImageBufferView.actionBar(mLayoutBarAction.getWidth(), mLayoutBarAction.getHeight());
		}
		catch (Exception e)
		{
			standardAlertDialog(getString(R.string.Alert), getString(R.string.TechnicalError),
					new EditableImageBufferFinishListener(this));
		}
	}

	public void saveImageAction(Runnable runnable)
	{
		// A non-cancelable dialog, stored in mDialogSaving so that other code can dismiss it.
		mDialogSaving = ProgressDialog.show(this, "", getString(R.string.Saving), false);
		(new File(CropImageActivity.BASE_DIR)).mkdirs();

		// save the edited image
		EditableImageBufferView.saveBitmap(BitmapSaver.getSavedPath());
		// wrap the saved file
		mFilewrapper = new SavedImageFile(this, BitmapSaver.getSavedPath(), "image/jpeg");
		// Writing the bitmap and wrapping the file happen right away; only the task waits 1500 ms,
		// on a Handler tied to the calling thread's looper.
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

			// Every bar background gets alpha 50 out of 255.
			mLayoutBarDeform.getBackground().setAlpha(ALPHA_DEFAULT);
			mLayoutBarAction.getBackground().setAlpha(ALPHA_DEFAULT);
			mLayoutBarActionMin.getBackground().setAlpha(ALPHA_DEFAULT);
			// Drag is the starting tool, selected before the view is created.
			modeSelected(mDrag);
			
			// Built from BitmapSaver's original bitmap, then added to the renderer layout.
			mView = new EditableImageBufferView(this, BitmapSaver.getOriginalBitmap());

			LinearLayout linearlayout = (LinearLayout) findViewById(R.id.renderer);
			linearlayout.addView(mView);

						
			registerForContextMenu(findViewById(R.id.save));

			initAdmobAlgo();
		} 
		
		catch (Exception e)
		{
			// Any exception is only logged and the activity stays open, partly initialised.
			Log.e(LOG_TAG, "error",e);
		}
	}

	protected void initAdmobAlgo()
	{
		final Handler handler = new Handler();
		TimerTask doAdUpdate = new BufferAdTask(this, handler);

		// BufferAdTask first runs after 30 s and then every 30 s at a fixed rate, holding a
		// Handler created on the thread that runs onCreate.
		mAdTimer.scheduleAtFixedRate(doAdUpdate, TIMER_AD_PERIOD, TIMER_AD_PERIOD);
	}

	@Override
	protected void onDestroy()
	{
		if (mView != null)
			mView.onDestroy();
		// Frees BitmapSaver's static state and cancels the ad timer before super.onDestroy.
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
			// If resuming the view fails, the user is sent to MainActivity and this screen is
			// closed.
			e.printStackTrace();
			onBackPressed();
			finish();
		}
	}
}
