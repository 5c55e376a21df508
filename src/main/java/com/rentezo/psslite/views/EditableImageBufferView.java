/*
 * An OpenGL surface view that decodes a photo, shrinks and converts it into a 32-bit pixel buffer,
 * and hands the pixels and four rendered text labels to native code, which does the editing and
 * drawing. A constructor draws the labels into direct buffers, passes them to loadWatermarks and
 * installs the renderer; initBitmap later decodes, scales and uploads the image through
 * loadBitmap. Touches are turned into native calls: setCenter on press, dragFrom on single-finger
 * moves, and endTouch on release, with doubleClick on a second quick tap. Most editing state lives
 * in the native libraries and is shared through static native methods, and onDestroy calls free
 * before dropping the Java buffers.
 */
package com.rentezo.psslite.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.rentezo.psslite.activities.DefaultActivity;
import com.rentezo.psslite.activities.EditableImageBufferActivity;
import com.rentezo.psslite1.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class EditableImageBufferView extends GLSurfaceView{

	/**
	 * Upper bound in pixels for the uploaded image width; getPow and initBitmap clamp to it and to
	 * IMAGE_MAX_HEIGHT.
	 */
	public static final int IMAGE_MAX_WIDTH = 512;
	// The max height of a picture
	public static final int IMAGE_MAX_HEIGHT = 512;
	
	static {
		// Runs once when the class is initialised, so both libraries are loaded before any native
		// method below can be called.
		System.loadLibrary("jpegjni");
		System.loadLibrary("surgeryjnibuffers");
	}
	
	/**
	 * Direct buffer holding a copy of the final ARGB_8888 pixels, passed to loadBitmap; it stays
	 * referenced after the bitmap itself is recycled.
	 */
	ByteBuffer mBitmapBuffer;
	boolean mRetained = false;
	private Bitmap mBitmap;
	private Bitmap mBitmapBefore;
	private Buffer mBitmapBeforeBuffer;
	private Bitmap mBitmapAfter;
	private Buffer mBitmapAfterBuffer;
	private Bitmap mBitmapMirror;
	private Buffer mBitmapMirrorBuffer;
	private Bitmap mBitmapAppInfo;
	private Buffer mBitmapAppinfoBuffer;
	private String mImagePath;
	
	protected int mTextureMaxSize;
	private static final boolean DEBUG = false;
	private static String TAG = DefaultActivity.LOG_TAG;
	
	
	/**
	 * Press position, press time and time of the last tap, used together by onTouchEvent to tell
	 * taps and double taps from drags.
	 */
	private PointF	mStart = new PointF();
	private long mLastClick;
	private long mStartClick;
	
	// To check if npot textures are available. 
	public static boolean isNpotExt(GL10 gl) {
		
		// Returns true only if the extension is listed and a test 5x5 upload raises no GL error;
		// it needs a current GL context, so it is called on the GL thread.
		boolean result = gl.glGetString(GL10.GL_EXTENSIONS)
				.contains("GL_OES_texture_npot");
		if (result) {
			Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			result = (gl.glGetError() == GL10.GL_NO_ERROR);
			if (!result) {
				Log.v(TAG, "found npot extension, but it doesn't work");
			} else {
				Log.v(TAG, "supports npot extension");
			}
			bitmap.recycle();
		}
		return result;
	}
	
	/**
	 * Straight-line distance from the stored press point to the event's primary pointer, used to
	 * decide whether a release counts as a tap.
	 */
	private static float dist(PointF p, MotionEvent event) {
		float x = p.x - event.getX();
		float y = p.y - event.getY();
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Distance between the first two pointers, so the event must carry at least two.
	 */
	private static float spacing(MotionEvent event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return FloatMath.sqrt(x * x + y * y);
	 }

	/**
	 * Uses the caller's bitmap as is; initBitmap later scales, converts and recycles it.
	 */
	public EditableImageBufferView(final Context context, final Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
		init(false, 0, 0);
		
	}
	
	/**
	 * Only stores the path; the file is decoded later by initBitmap.
	 */
	public EditableImageBufferView(final Context context, final String imagePath) {
		super(context);
		mImagePath = imagePath;
		init(false, 0, 0);
	}
	
	public EditableImageBufferView(final Context context, 
								   final boolean retained, 
								   final int x, final int y) {
    	super(context);
    	init(retained, x, y);
    }
    
    

	/**
	 * Rounds each side up to a power of two of at least 2, e.g. width 300 gives 2,4,...,512, so
	 * out[0] is 512. Sides at or above mTextureMaxSize take that value instead. With doLimitSize,
	 * a side above 512 may drop to half its power, e.g. width 600 gives 1024, size 512, and
	 * integer (600-512)/512 is 0, so 512. Both sides are finally capped at IMAGE_MAX_WIDTH and
	 * IMAGE_MAX_HEIGHT.
	 */
	public int[] getPow(final int width, final int height, final boolean doLimitSize) {
		final int[] out = new int[2];
		if (width < mTextureMaxSize) {
			int count = 1;
			int pow;
			do {
				pow = (int) Math.pow(2.0f, count);
				count++;
			} while (pow < width);
			out[0] = pow;
		} else {
			out[0] = mTextureMaxSize ;
		}
		if (height < mTextureMaxSize) {
			int count = 1;
			int pow;
			do {
				pow = (int) Math.pow(2.0f, count);
				count++;
			} while (pow < height);
			out[1] = pow;
		} else {
			out[1] = mTextureMaxSize;
		}
		if (doLimitSize ) {	
			int size = out[0] / 2;
			if (width > IMAGE_MAX_WIDTH) {
				final float decrement = (width - size) / size;
				out[0] = (decrement <= 0.5) ? size : out[0] ;
			}

			size = out[1] / 2;
			if (height > IMAGE_MAX_HEIGHT) {
				final float decrement = (height - size) / size;
				out[1] = (decrement <= 0.5) ? size : out[1] ;
			}
		}

		if (out[0] > IMAGE_MAX_WIDTH) {
			out[0] = IMAGE_MAX_WIDTH;
		}
		if (out[1] > IMAGE_MAX_HEIGHT) {
			out[1] = IMAGE_MAX_HEIGHT;
		}

		return out;
	}
	
	public void initBitmap(boolean hasNPOT) {
		int[] powerOfTwo;
		if (mImagePath != null) {
			// file is defined

			// decode the file with inJustDecodeBounds = true to estimate the
			// size of the scaled bitmap to avoid memory problems
			final BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
			// allocated, so the longest side is known before the real decode.
			BitmapFactory.decodeFile(mImagePath, o);
			final int w = Math.max(o.outWidth, o.outHeight);
			WindowManager wm = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			final int windowSize = Math.max(display.getWidth(),
					display.getHeight());
			


			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			options.inTempStorage = new byte[16*1024];
			// decode the full bitmap after estimating the scale
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if (windowSize < w) {
				// Integer ratio of longest image side to longest screen side, e.g. 3000 over 1280
				// gives 2, so the file is decoded at reduced size; images no larger than the
				// screen are decoded at full size.
				options.inSampleSize = w / windowSize;
			}
			
			mBitmap = BitmapFactory.decodeFile(mImagePath, options);
			
		}
		
		// Size before any power-of-two or max-size scaling, passed to loadBitmap alongside the
		// final texture size.
		int originalWidth = mBitmap.getWidth();
		int originalHeight = mBitmap.getHeight();
		
		if (!hasNPOT) {
		
			// Without non-power-of-two texture support the image is stretched to power-of-two
			// sides; if that runs out of memory, one retry uses half of each side.
			powerOfTwo = getPow(mBitmap.getWidth(), mBitmap.getHeight(), true);
			
			Bitmap scaledBitmap;
			
			try {
				scaledBitmap = Bitmap.createScaledBitmap(mBitmap, powerOfTwo[0], powerOfTwo[1], true);
			} catch (OutOfMemoryError e) {
				powerOfTwo[0] /= 2;
				powerOfTwo[1] /= 2;
				Log.e(DefaultActivity.LOG_TAG, "error", e);
				Log.v(DefaultActivity.LOG_TAG, "try to load with smaller memory "+ powerOfTwo[0] +"x"+ powerOfTwo[1]);
				scaledBitmap = Bitmap.createScaledBitmap(mBitmap, powerOfTwo[0], powerOfTwo[1], true);
			}

			// The source is recycled only after the scaled copy exists, and only when it is a copy:
			// an immutable bitmap whose sides are already powers of two comes back as is.
			if (scaledBitmap != mBitmap) mBitmap.recycle();
			mBitmap = scaledBitmap;
			Log.v(DefaultActivity.LOG_TAG, "non power of two enabled");
		}
		
		
		// Check if the bitmap exceeds IMAGE_MAX*IMAGE_MAX
		if (mBitmap.getWidth() > IMAGE_MAX_WIDTH || mBitmap.getHeight() > IMAGE_MAX_HEIGHT) {
			Bitmap scaledBitmap;
			try {
				scaledBitmap = Bitmap.createScaledBitmap(mBitmap, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, true);
			} catch (OutOfMemoryError e) {
				Log.e(DefaultActivity.LOG_TAG, "error", e);
				Log.v(DefaultActivity.LOG_TAG, "try to load with smaller memory "+ IMAGE_MAX_WIDTH/2 +"x"+ IMAGE_MAX_HEIGHT/2);
				scaledBitmap = Bitmap.createScaledBitmap(mBitmap, IMAGE_MAX_WIDTH/2, IMAGE_MAX_HEIGHT/2, true);
			}
			
			mBitmap.recycle();
			mBitmap = scaledBitmap;
			Log.v(DefaultActivity.LOG_TAG, "bitmap exceeds max width or max height. resample the bitmap");
		}

		// The bitmap conversion has to use the argb8888 format
		if (mBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap newBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			mBitmap.recycle();
			mBitmap = newBitmap;
			Log.v(DefaultActivity.LOG_TAG, "copied to argb 8888 format");
		}
		
		// Row bytes times height covers every pixel; at 4 bytes per ARGB_8888 pixel a 512x512
		// image takes 1,048,576 bytes.
		mBitmapBuffer = ByteBuffer.allocateDirect(mBitmap.getRowBytes() * mBitmap.getHeight());
		mBitmap.copyPixelsToBuffer(mBitmapBuffer);
		
		// The pixels now live in mBitmapBuffer, so the bitmap can be recycled once native code has
		// them.
		loadBitmap(originalWidth,originalHeight ,mBitmap.getWidth(), mBitmap.getHeight(), mBitmapBuffer);
		mBitmap.recycle();
		
	}
	
	
	public void onDestroy() {
		// Native state is released first; the Java buffers are then cleared and dropped so their
		// memory can be collected.
		free();

		if (mBitmapBuffer != null) {
			mBitmapBuffer.clear();

		}
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		
		if (mBitmapBeforeBuffer != null) {
			mBitmapBeforeBuffer.clear();
			mBitmapBeforeBuffer = null;
			
			
		}
		if (mBitmapAfterBuffer != null) {
			mBitmapAfterBuffer.clear();
			mBitmapAfterBuffer = null;
		}
		if (mBitmapMirrorBuffer != null) {
			mBitmapMirrorBuffer.clear();
			mBitmapMirrorBuffer = null;
		}

	}
	
	
	@Override
 	public boolean onTouchEvent(final MotionEvent event) {
   	
 		// Masking strips the pointer index so secondary-pointer events map onto the plain action
 		// codes.
 		switch (event.getAction() & MotionEvent.ACTION_MASK) {
 		 case MotionEvent.ACTION_DOWN:
 			mStart.set(event.getX(), event.getY());
 			mStartClick = System.currentTimeMillis();
 			// Native code is given the press point as the centre of the touch.
 			setCenter( event.getX(), event.getY());
 			break;
 			 
 		 case MotionEvent.ACTION_UP:
			 final long duration  = System.currentTimeMillis() - mStartClick;
 			 // Used to check for tap.
			 final boolean isTap =( (dist(mStart, event) < 20f) && duration < 1000) ;
			 if (isTap && (System.currentTimeMillis() - mLastClick) < 500) {
				 doubleClick();
			 }
			 // Only taps update mLastClick, so a drag between two taps breaks the double tap.
			 mLastClick = isTap ? System.currentTimeMillis() : mLastClick;
			endTouch();
 			 break;
 		 case MotionEvent.ACTION_MOVE:
 			 // Moves with two or more fingers are ignored here.
 			 if (event.getPointerCount() == 1) {
	   			 dragFrom( event.getX(), event.getY());
			 } 
 			 break;
 			 
 		 default:
 			 break;
 		}
 
    	
		// Consuming every event keeps the later MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}

	
 
 	private Toast mPopupAnimation;
 	/**
 	 * The Toast is created once and reused, so repeated calls show the same message rather than
 	 * stacking new ones.
 	 */
 	public void popupAnimationInProgress() {

  		if (mPopupAnimation == null) {
  			mPopupAnimation = Toast.makeText(getContext(), getContext().getString(R.string.NoTouchAppAnimating), Toast.LENGTH_SHORT);
  		}
  	   	mPopupAnimation.show();
  	   	
   	}
 	
 	
 	private Toast mPopupNoTouchArea;
 	public void popupNoTouchArea() {

  		if (mPopupNoTouchArea == null) {
  			mPopupNoTouchArea = Toast.makeText(getContext(), getContext().getString(R.string.NoTouchArea), Toast.LENGTH_SHORT);
  		}
  		mPopupNoTouchArea.show();
  	   	
   	}
 	
 	
	/**
	 * Delegates to the native reset.
	 */
	public void resetCanvas(){
		
		reset();
		
	}
	
	/**
	 * Does nothing here; called after init and on every surface change, so a subclass can override
	 * it to hide the before/after controls.
	 */
	protected void removeBeforeAndAfterButton() {
		
	}

	
	
	/*
	 * Native functions for the canvas
	 */
	
	public void undoCanvas() {
		undo();
	}
	
	
	/**
	 * Native entry points from the two loaded libraries; the static ones act on state shared by
	 * every instance rather than on this view.
	 */
	public static native void setup(EditableImageBufferActivity dualViewActivity, int x, int y, int maxX, int maxY);
	public static native void loadBitmap(int x, int y, int textureSizeX, int textureSizeY, Buffer pixelBuffer);
	public native void loadWatermarks(Buffer bitmapBeforeBuffer, int widthBitmapBefore, int heightBitmapBefore,
			Buffer bitmapAfterBuffer, int wideBitmapAfter, int heightBitmapAfter,
			Buffer bitmapMirrorBuffer, int wideBitmapMirror, int heightBitmapMirror,
			Buffer bitmapAppinfoBuffer, int widthBitmapAppinfo, int heightBitmapAppinfo);
	public static native void mode(int mode);
	public static native void step();
	
	public static native void dragFrom(float x, float y);

	public static native void actionBar(int x, int y);
	
	
	
	public static native void animation();
	public static native void deformByFactor();
	
	
	public static native void seekbar(float f);
	public static native void changeBeforeAndAfter();
	public static native void watermarks();
	public static native void saveBitmap(String fileName);
	public static native void reset();
	public static native void free();
	public static native void undo();
	public static native void distortionsBar(int x, int y);
	public static native float getRadius();
	public static native void makeSavePoint();
	
	
	public native boolean isModified();
	
	public native void setCenter(float x, float y);
	public native void endTouch();
	public native void doubleClick();
	public native boolean isDualViewMode();
	
	
	

	
	
	/**
	 * Each label is drawn in yellow into a 128x32 ARGB_8888 bitmap with baseline 30, copied into a
	 * 16,384-byte direct buffer, and recycled. The title uses 19-point text in a 256x32 bitmap
	 * (32,768 bytes). The renderer is set only after the labels reach native code. Any exception
	 * shows the corrupted-image message instead.
	 */
	private void init(final boolean askForMemory, final int x, final int y) {
		try {
			mBitmapBefore = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmapBefore);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.YELLOW);
			paint.setTextSize(20);
			paint.setShadowLayer(1.5F, 0.5F, 0.5F, Color.YELLOW);
			
			canvas.drawText(getContext().getString(R.string.Before), 0.0F, 30.0F, paint);
			
			mBitmapBeforeBuffer = ByteBuffer.allocateDirect(mBitmapBefore.getWidth() * mBitmapBefore.getHeight() * 4);
			mBitmapBefore.copyPixelsToBuffer(mBitmapBeforeBuffer);
			mBitmapBefore.recycle();
			
			mBitmapAfter = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(mBitmapAfter);
			// The same Paint is reused, so the After and Mirror labels keep the 20-point yellow
			// style.
			canvas.drawText(getContext().getString(R.string.After), 0.0F, 30.0F, paint);
			mBitmapAfterBuffer = ByteBuffer.allocateDirect(mBitmapAfter.getWidth() * mBitmapAfter.getHeight() * 4);
			mBitmapAfter.copyPixelsToBuffer(mBitmapAfterBuffer);
			mBitmapAfter.recycle();
			
			mBitmapMirror = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(mBitmapMirror);
			canvas.drawText(getContext().getString(R.string.Mirror), 0.0F, 30.0F, paint);
			mBitmapMirrorBuffer = ByteBuffer.allocateDirect(mBitmapMirror.getWidth() * mBitmapMirror.getHeight() * 4);
			mBitmapMirror.copyPixelsToBuffer(mBitmapMirrorBuffer);
			mBitmapMirror.recycle();
			
			
			paint.setTextSize(19);
			mBitmapAppInfo = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(mBitmapAppInfo);
			
			canvas.drawText(getContext().getString(R.string.WatermarkTitle), 4.0F, 20.0F, paint);
			mBitmapAppinfoBuffer = ByteBuffer.allocateDirect(mBitmapAppInfo.getWidth() * mBitmapAppInfo.getHeight() * 4);
			mBitmapAppInfo.copyPixelsToBuffer(mBitmapAppinfoBuffer);
			mBitmapAppInfo.recycle();
				
			
			
			
			loadWatermarks(mBitmapBeforeBuffer, mBitmapBefore.getWidth(), mBitmapBefore.getHeight(),
					mBitmapAfterBuffer, mBitmapAfter.getWidth(), mBitmapAfter.getHeight(),
					mBitmapMirrorBuffer, mBitmapMirror.getWidth(), mBitmapMirror.getHeight(),
					mBitmapAppinfoBuffer, mBitmapAppInfo.getWidth(), mBitmapAppInfo.getHeight());
			mBitmapBefore = null;
			mBitmapAfter = null;
			mBitmapMirror = null;
			mBitmapAppInfo = null;
			
			// GLSurfaceView accepts setRenderer only once, before its GL thread starts, which is
			// why it sits in init.
			setRenderer(new EditableImageBufferRenderer(this));
			
			
			removeBeforeAndAfterButton();
		} catch (Exception e) {
			Toast.makeText(getContext(), getContext().getString(R.string.ImageCorrupted), Toast.LENGTH_SHORT).show();
		}
		
	}



	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The parent must handle the new size first; removeBeforeAndAfterButton then runs again so
		// its effect holds after each surface change.
		super.surfaceChanged(holder, format, w, h);
		removeBeforeAndAfterButton();
	}

	
}
