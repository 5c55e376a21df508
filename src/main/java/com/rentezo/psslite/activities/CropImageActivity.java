/*
 * Lets the user pick a gallery image or take a camera photo, shows it in a crop view with one
 * highlight, and saves either the highlighted region or the whole image before opening the editing
 * activity. onCreate calls startImageSource, which launches the picker (request 100) or the camera
 * with an output file (request 200). onActivityResult decodes the chosen file downsampled to the
 * screen, applies the EXIF rotation, and installs the highlight. The buttons in onClickFeature
 * then turn the preview, cancel, or crop and save, and the rotation field carries the user's
 * quarter turns from the rotate buttons to the save step.
 */
package com.rentezo.psslite.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.rentezo.psslite.util.BitmapRotator;
import com.rentezo.psslite.util.BitmapSaver;
import com.rentezo.psslite.util.ErrorLogger;
import com.rentezo.psslite1.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropImageActivity extends MonitoredActivity {

	/**
	 * Root folder on external storage, created in onCreate; results are saved here under the
	 * source image's base name without an extension.
	 */
	public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/Plastic Surgery/";
	/**
	 * Camera photos are written here under a timestamped .jpg name; the folder is created in
	 * onCreate.
	 */
	public static final String CAMERA_DIR = BASE_DIR + "/Camera/";
	private CropImageView cropView;
	/**
	 * Highlight whose crop rectangle is cut on crop; set in onActivityResult and replaced by
	 * CropImageView when the user selects another highlight.
	 */
	public CropHighlight cropHighlight;
	private Bitmap bitmap;
	/**
	 * When true, CropImageView returns false from touch events and does nothing with them.
	 */
	public boolean touchLocked;
	/**
	 * When true, touches in CropImageView select a highlight instead of dragging one.
	 */
	public boolean selectingHighlight;
	private Uri imageUri;
	private String imageName;
	private String imagePath;
	/**
	 * Non-null only for a camera capture; onActivityResult uses it to choose between this file's
	 * path and a MediaStore lookup of imageUri.
	 */
	private File cameraFile;
	
    /**
     * Degrees the user has turned the preview, in steps of 90 and possibly negative or beyond 360;
     * applied to the pixels only when saving.
     */
    protected int rotation;
    /**
     * Identity matrix handed to the highlight's setup.
     */
    protected Matrix imageMatrix = new Matrix();
    
	@Override
	public void finish() {
		super.finish();
	}
	

	/**
	 * Dispatches the crop screen's buttons by view id.
	 */
	public void onClickFeature(View view){
		
		switch(view.getId()) {
			case R.id.action_cancel:
				// Leaves the activity first, then frees the bitmap and drops the crop view.
				this.onBackPressed();
				if (bitmap != null) {
					bitmap.recycle();
				}
				cropView.clear();
				cropView = null;
				bitmap = null;
				break;
			case R.id.action_crop:
				// The crop rectangle is used as source pixels of the decoded bitmap, truncated
				// here to whole pixels.
				Rect croprect = new Rect((int)(cropHighlight.cropRect.left), (int)(cropHighlight.cropRect.top), (int)(cropHighlight.cropRect.right), (int)(cropHighlight.cropRect.bottom));
				// crop to rect
				int w = croprect.width();
				int h = croprect.height();
				// dimensions must be even
				if(w%2 > 0) w++;
				if(h%2 > 0) h++;
				try {
					Bitmap croppedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(croppedBitmap);
					Rect dstRect = new Rect(0, 0, w, h);
					canvas.drawBitmap(bitmap, croprect, dstRect, null);
					cropView.clear();
					// The crop is taken from the unrotated bitmap, so the user's rotation is
					// applied afterwards to the smaller result.
					bitmap.recycle();
					
					if (rotation != 0) croppedBitmap = BitmapRotator.rotate(croppedBitmap, rotation);
					BitmapSaver.save(croppedBitmap, BASE_DIR + imageName);
					bitmap = null;
					cropView = null;
					
					// Picks the editor activity by API level; in both cases this activity finishes
					// afterwards.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						startActivity(new Intent(this,EditableImageActivity.class));
					} else {
						startActivity(new Intent(this,EditableImageBufferActivity.class));
					}
					
					finish();
				} catch (OutOfMemoryError e) {
					ErrorLogger.log(e);
					standardAlertDialog(getString(R.string.Alert), getString(R.string.OutOfMemoryError), null);
				}
				break;
			case R.id.action_transform_cw:
				rotation = rotation + 90;
				// Only the displayed image is turned, through a new holder; bitmap keeps its
				// pixels unrotated, and highlights are reset to the new image matrix.
				cropView.setBitmapHolder(new BitmapRotator(bitmap, rotation), false);
				cropView.refreshHighlights();
				// Flashes the button blue and hands it to a runnable posted 400 ms later.
				view.setBackgroundColor(Color.BLUE);
            	view.postDelayed(new CropImageBackgroundClear(this,view), 400);
				break;
			case R.id.action_transform_ccw:
				rotation = rotation - 90;
				cropView.setBitmapHolder(new BitmapRotator(bitmap, rotation), false);
				cropView.refreshHighlights();
				view.setBackgroundColor(Color.BLUE);
            	view.postDelayed(new CropImageBackgroundReset(this,view), 400);
				break;
			case R.id.action_selectall:
				// Saves the whole image with the accumulated rotation, ignoring the crop
				// rectangle.
				if (rotation != 0) bitmap = BitmapRotator.rotate(bitmap, rotation);
				
				BitmapSaver.save(bitmap, BASE_DIR + imageName);
				cropView.clear();
				bitmap = null;
				cropView = null;
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					startActivity(new Intent(this,EditableImageActivity.class));
				} else {
					startActivity(new Intent(this,EditableImageBufferActivity.class));
				}
				
				finish();
				break;
			default:
				break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//controllo che l'immagine abbia una risposta
		if (!(data == null && resultCode != Activity.RESULT_OK)){
			switch (requestCode) {
	            case 100: //galleria
	                // Gallery results carry a content uri; camera requests keep the file uri set
	                // in startImageSource.
	                imageUri = data.getData();
	                break;
				default:
					break;
			}
			
			setContentView(R.layout.image_crop);
			try {
				if (cameraFile == null) {
					// Gallery uris are resolved to a file path through MediaStore, since
					// ExifInterface and decodeFile below take a path.
					imagePath = getRealPathFromURI(imageUri);
					if (imagePath == null) throw new Exception("There is no path uri");
				} else {
					imagePath = cameraFile.getAbsolutePath();
				}
				
				ExifInterface exif = new ExifInterface(imagePath);
		        String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		        // images without an orientation tag are not rotated
		        switch (exifOrientation == null ? ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(exifOrientation)) {
		            case ExifInterface.ORIENTATION_NORMAL:
		                break;
		            // Each EXIF orientation maps to the clockwise turn that shows the image
		            // upright; other values, such as flips, leave rotation unchanged.
		            case ExifInterface.ORIENTATION_ROTATE_90:
		            	rotation = 90;
		                break;
		            case ExifInterface.ORIENTATION_ROTATE_180:
		            	rotation = 180;
		                break;
		            case ExifInterface.ORIENTATION_ROTATE_270:
		            	rotation = 270;
		                break;
		        }
				
				File file = new File(imagePath);
				// Keeps the name without its last extension, e.g. IMG_01.jpg becomes IMG_01, which
				// is later used as the save name.
				imageName = file.getName();
				int index = imageName.lastIndexOf(".");
				if (index != -1) imageName = imageName.substring(0, index);
				
				// read the dimensions of the image on disk
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads only the dimensions, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				int imageWidth = options.outWidth;
				int imageHeight = options.outHeight;

		    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		    	int screenWidth = display.getWidth();
		    	int screenHeight = display.getHeight();
		    	
		        // decode the image scaled down to the screen size
		        BitmapFactory.Options workfactory = new BitmapFactory.Options();
		        workfactory.inScaled = false;
		        workfactory.inTempStorage = new byte[16 * 1024];
		        workfactory.inJustDecodeBounds = false;
		        workfactory.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        workfactory.inSampleSize = 1;
		        // Smallest whole factor that fits both sides on the screen: a 3264×2448 image on
		        // an 800×480 screen gives max(ceil(4.08)=5, ceil(5.1)=6) = 6.
		        int scale = Math.max((int) Math.ceil(((float) imageWidth) / screenWidth), (int) Math.ceil(((float) imageHeight) / screenHeight));
		        if (scale > 1) workfactory.inSampleSize = scale;
		        Log.v(LOG_TAG,"bitmap sample size "+workfactory.inSampleSize);
		        
				//decodifica il bitmap
				try {
					bitmap = BitmapFactory.decodeFile(imagePath,workfactory);
				} catch (OutOfMemoryError e) {
					Log.e(LOG_TAG,"error", e);
					// One retry with the sample size raised by one; a second failure goes to the
					// outer catch.
					workfactory.inSampleSize++;
					Log.v(LOG_TAG,"try again with increased sample size "+workfactory.inSampleSize);
					bitmap = BitmapFactory.decodeFile(imagePath,workfactory);
				}
				
				if (rotation != 0) {
					bitmap = BitmapRotator.rotate(bitmap, rotation);
					// The EXIF turn is now in the pixels, so rotation is cleared and from here
					// counts only the user's turns.
					rotation = 0;
				}
				
				//setto le caratteristiche di base dell'imageview (una volta impostati i bitmap parte il layout
				cropView = (CropImageView)findViewById(R.id.image);
			    cropView.setBitmap(bitmap);
			    
				CropHighlight hilite = new CropHighlight(cropView);
		    	int imgWidth = bitmap.getWidth();
		    	int imgHeight = bitmap.getHeight();
		    	Rect imageRect = new Rect(0, 0, imgWidth, imgHeight);
		    	// make default highlight match the screen ratio
		    	float displayRatio = (float)screenWidth/screenHeight;
		    	
		    	// image is wider
		    	if((float)imgWidth/imgHeight > displayRatio) {
		    		imgWidth = (int)(imgHeight * displayRatio);
		    	} else {
		    		imgHeight = (int)(imgWidth/displayRatio);
		    	}
		    	int x = (bitmap.getWidth()-imgWidth)/2;
		    	int y = (bitmap.getHeight()-imgHeight)/2;
		        RectF initialRect = new RectF(x, y, x + imgWidth, y + imgHeight);
		        hilite.setup(imageMatrix, imageRect, initialRect);
		        cropView.addHighlight(hilite);
		        // setContentView above creates a fresh view, so the highlight just added is at
		        // index 0.
		        cropHighlight = cropView.highlights.get(0);
				cropHighlight.selected = true;
			
			} catch (final Throwable e) {
				//the cropped image can ran out of memory
				if (requestCode != 100 || e instanceof OutOfMemoryError){
					ErrorLogger.log(e);
					onBackPressed();
					Toast.makeText(this, getString(R.string.TechnicalError)+ " " +e.getClass().getName(), Toast.LENGTH_LONG).show();
				} else {
					Log.e(LOG_TAG, "loading bitmap error", e);
					//try to recover from the error
					startImageSource();
					Toast.makeText(this, R.string.UnableToLoadAnImage, Toast.LENGTH_LONG).show();
				}
			}
			
		} else {
			this.onBackPressed();
			// Request 200 is the camera capture, whose output file may exist even though no image
			// was returned.
			if (200 == requestCode) {
				//c'è la possibilità che l'utente elimini l'immagine creata
				try {
					// imageUri is the camera's file uri, which no content provider serves, so the
					// file itself is deleted. Errors here are ignored.
					new File(imageUri.getPath()).delete();
				} catch (Exception e) {}
			}
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launches the picker or camera at once, so there is no content until onActivityResult
		// calls setContentView.
		startImageSource();
		new File(BASE_DIR).mkdirs();
		new File(CAMERA_DIR).mkdirs();
	}
	
	private void startImageSource() {
		cameraFile = null;
		Bundle extras = getIntent().getExtras();
		// The "type" extra chooses the source; when it matches neither value, nothing is launched.
		if (extras.get("type") == ImageSource.GALLERY) {
			startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK , MediaStore.Images.Media.EXTERNAL_CONTENT_URI), getString(R.string.GalleryPicker)), 100);
		} else if (extras.get("type") == ImageSource.CAMERA) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss"); 
			// Names the photo after the current time, to the second.
			cameraFile = new File(CAMERA_DIR + dateFormat.format(new Date()) + ".jpg");
			
			imageUri = Uri.fromFile(cameraFile);
			Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			
			startActivityForResult(pictureIntent, 200);
		}
	}
}
