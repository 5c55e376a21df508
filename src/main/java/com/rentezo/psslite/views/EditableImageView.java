/*
 * Shows one image for editing in a GLSurfaceView, with the drawing and editing done by native
 * methods. The image arrives as a Bitmap or a file path. On the GL thread, EditableImageRenderer
 * calls initBitmap, which decodes the image, resizes it to power-of-two sides when NPOT textures
 * fail, and hands the pixels to loadBitmap. init draws four text label bitmaps for loadWatermarks.
 * Touch events become setCenter, dragFrom, doubleClick and endTouch calls. onDestroy is not a View
 * callback, so the owner has to call it to run free and recycle the bitmaps.
 */
package com.rentezo.psslite.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import com.rentezo.psslite.activities.EditableImageActivity;
import com.rentezo.psslite1.R;

import javax.microedition.khronos.opengles.GL10;

public class EditableImageView extends GLSurfaceView

{
	private static final boolean DEBUG = false;

    /**
     * Loaded when the class initializes, so the libraries are present before any native method
     * below is called.
     */
    static
    {
        System.loadLibrary("jpegjni");
    	System.loadLibrary("surgeryjni");
    }


    /**
     * Shared with the renderer: it stays false until the first onSurfaceChanged, which tells the
     * renderer whether the bitmap was already loaded.
     */
    boolean mRetained = false;



	/**
	 * Times of the last touch down and of the last tap, used in onTouchEvent to detect double
	 * taps.
	 */
	private long mStartClick;
	private long mLastClick;
    /**
     * Set by the renderer from GL_MAX_TEXTURE_SIZE before initBitmap. getPow reads it, so while it
     * is 0 every side would clamp to 0.
     */
    protected int mTextureMaxSize;
    private PointF mStart = new PointF();
    /**
     * Only one of the two constructors taking an image sets this or mBitmap. initBitmap needs one
     * of them, or it fails on a null mBitmap.
     */
    private String mImagePath;
    private Bitmap mBitmap;
    /**
     * Label bitmaps drawn in init and passed to loadWatermarks; kept so that onDestroy can recycle
     * them.
     */
    private Bitmap mBitmapBefore;
    private Bitmap mBitmapAfter;
    private Bitmap mBitmapMirror;
    private Bitmap mBitmapAppInfo;
    /**
     * Created on first use and reused afterwards.
     */
    private Toast mPopupAnimation;
    private Toast mPopupNoTouchArea;


    private static String TAG = DefaultActivity.LOG_TAG;


    // JNI methods
    public static native void step();
    public static native void setup(EditableImageActivity activity, int width, int height, int orientation, int iRetained);
    public static native void loadBitmap(Bitmap bitmap, int p2Width, int p2Height, int width, int height);
    public static native void free();
    public native boolean isDualViewMode();
    public static native void saveBitmap(String filename);
    public static native void reset();
    public static native void undo();
    public static native void makeSavePoint();
    public native void doubleClick();
    public native boolean isModified();
    public static native void dragFrom(float x, float y);
    public native void endTouch();
    public static native void animation();
    public static native void mode(int mode);
    public static native void watermarks();
    public native void loadWatermarks(Bitmap before, Bitmap after, Bitmap mirror, Bitmap app);
    public static native void seekbar(float factor);

    public static native void distortionsBar(int index, int value);
    public static native float getRadius();

    public static native void deformByFactor();
    public static native void changeBeforeAndAfter();
    public static native void actionBar(int index, int value);
    public native void setCenter(float x, float y);


    /**
     * Must run on the GL thread with a current context. A listed extension is trusted only if a
     * 5x5 upload to the bound texture raises no GL error.
     */
    public static boolean isNpotExt(GL10 gl) {
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        boolean npot = extensions.contains("GL_OES_texture_npot");
        if (npot) {
            Bitmap bmp = Bitmap.createBitmap(5,5,Config.ARGB_8888);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
            int error = gl.glGetError();
            npot = error == GL10.GL_NO_ERROR;
            if (!npot) {
                Log.v(DefaultActivity.LOG_TAG, "found npot extension, but it doesn't work");
            } else {
                Log.v(DefaultActivity.LOG_TAG, "supports npot extension");
            }
            bmp.recycle();
        }
        return npot;
    }




    /**
     * Distance between the first two pointers; the event must carry at least two.
     */
    private static float spacing(MotionEvent event) {
    	float x = event.getX(0) - event.getX(1);
    	float y = event.getY(0) - event.getY(1);
    	return FloatMath.sqrt(x * x + y * y);
    }
    /**
     * Distance from a stored point to the event's first pointer; the tap test uses it.
     */
    private static float dist(PointF a, MotionEvent event) {
    	float x = a.x - event.getX();
    	float y = a.y - event.getY();
    	return FloatMath.sqrt(x * x + y * y);
    }

    public EditableImageView(Context context, Bitmap bitmap) {
        super(context);
        mBitmap = bitmap;
        init(false,0,0);
    }


    public EditableImageView(Context context, String imagePath) {
        super(context);
        mImagePath = imagePath;
        init(false,0,0);
    }


    /**
     * Leaves both mBitmap and mImagePath unset, so initBitmap needs one of them set some other way
     * first.
     */
    public EditableImageView(Context context, boolean dualView, int widthToScale, int heightToScale) {

    	super(context);
    	init(dualView, widthToScale, heightToScale);

    }


    /**
     * Returns {width, height} rounded up to powers of two, starting at 2 and clamped to
     * mTextureMaxSize. When hasNPOT is true, a side above 512 drops back one power if it exceeds
     * that power by at most half. Example with max 2048 and an image of 600x400: 600 rounds to
     * 1024, and (600-512)/512 ≈ 0.17 brings it back to 512; 400 rounds to 512 and is not over 512,
     * so it stays. The result is 512x512. A width of 800 gives 0.5625 and keeps 1024.
     */
    public int[] getPow(int width, int height, boolean hasNPOT) {
        int p2Width = 1;
        int p2Height = 1;
        int nPow2;
        int[] out = new int[2];
        if (width < mTextureMaxSize) {
            nPow2 = 1;
            do {
                p2Width = (int)Math.pow(2, nPow2);
                nPow2++;
            } while (p2Width < width);
            out[0] = p2Width;
        } else {
            out[0] = mTextureMaxSize;
        }
        if (height < mTextureMaxSize) {
            nPow2 = 1;
            do {
                p2Height = (int)Math.pow(2, nPow2);
                nPow2++;
            } while (p2Height < height);
            out[1] = p2Height;
        } else {
            out[1] = mTextureMaxSize;
        }
        if (hasNPOT) {
            int prev = out[0] / 2;
            if (width > 512) {
                float per = (float) (width-prev)/prev;
                if (per <= 0.5)
                    out[0] = prev;
            }
            prev = out[1] / 2;
            if (height > 512) {
                float per = (float) (height-prev)/prev;
                if (per <= 0.5)
                    out[1] = prev;
            }
        }
        return out;
    }


    /**
     * Called by the renderer on the GL thread. The pixels must reach loadBitmap as an ARGB_8888
     * bitmap; without NPOT support its sides come from getPow.
     */
    public void initBitmap(boolean hasNPOT) {

        if (mImagePath != null) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            // The first decode reads only the dimensions, so the sample size can be chosen before
            // any pixels are allocated.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImagePath, op);
            int width = Math.max(op.outWidth, op.outHeight);

            Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int displayWidth = Math.max(display.getWidth(), display.getHeight());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inTempStorage = new byte[16 * 1024];
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Config.ARGB_8888;
            // The longer image side is compared with the longer screen side. Example: 4000x3000 on
            // 1280x720 gives 4000/1280 = 3; integer division truncates, so the decoded side can
            // still exceed the screen.
            if (displayWidth < width) {
                options.inSampleSize = width / displayWidth;
            }
            mBitmap = BitmapFactory.decodeFile(mImagePath, options);
        }


        // Captured before any rescaling; loadBitmap receives these first and the texture size
        // last.
        int origWidth = mBitmap.getWidth();
        int origHeight = mBitmap.getHeight();


       	if (!hasNPOT) {
            // Passing true lets getPow shrink an oversized side by one power, so the scaled copy
            // can be smaller than the original.
            int[] out = getPow(mBitmap.getWidth(), mBitmap.getHeight(), true);
            Bitmap bmp;
            try {
                bmp = Bitmap.createScaledBitmap(mBitmap, out[0], out[1], true);
            } catch (OutOfMemoryError e) {
                // One retry at half of each side. A second OutOfMemoryError propagates to the
                // renderer, which shows the alert.
                out[0] = out[0] / 2;
                out[1] = out[1] / 2;
                Log.e(DefaultActivity.LOG_TAG, "error", e);
                Log.v(DefaultActivity.LOG_TAG,
                        "try to load with smaller memory " + out[0] + "x" + out[1]);
                bmp = Bitmap.createScaledBitmap(mBitmap, out[0], out[1], true);
            }
            // An immutable bitmap whose sides are already powers of two comes back as is.
            if (bmp != mBitmap) mBitmap.recycle();
            mBitmap = bmp;
            Log.v(DefaultActivity.LOG_TAG, "non power of two enabled");
        }


        if (!mBitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
            // The copy is made mutable in ARGB_8888, and the source is recycled once replaced.
            Bitmap bmp = mBitmap.copy(Config.ARGB_8888, true);
            mBitmap.recycle();
            mBitmap = bmp;
            Log.v(DefaultActivity.LOG_TAG, "copied to argb 8888 format");
        }


        loadBitmap(mBitmap, origWidth, origHeight, mBitmap.getWidth(), mBitmap.getHeight());
    }


	/**
	 * release all opengl resources and bitmap
	 */
	public void onDestroy() {

        // Native resources are released before the Java bitmaps that were handed to them are
        // recycled.
        free();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        if (mBitmapBefore != null) {
            mBitmapBefore.recycle();
        }
        if (mBitmapAfter != null) {
            mBitmapAfter.recycle();
        }
        if (mBitmapMirror != null) {
            mBitmapMirror.recycle();
        }
        if (mBitmapAppInfo != null) {
            mBitmapAppInfo.recycle();
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Masking removes the pointer-index bits, so the switch matches on the bare action.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {

            case MotionEvent.ACTION_DOWN:
            {
                mStart.set(event.getX(), event.getY());
                mStartClick = System.currentTimeMillis();
                setCenter(event.getX(), event.getY());
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {

                // Moves with two or more fingers are ignored; only single-finger drags reach
                // native code.
                if (event.getPointerCount() == 1)
                {
                    dragFrom(event.getX(), event.getY());
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                long upTime = System.currentTimeMillis();
                long timeTaken = upTime - mStartClick;

                // A tap moves less than 20 pixels and lasts under 1000 ms from down to up.
                boolean isSmall = dist(mStart, event) < 20 && timeTaken < 1000;

                if (isSmall)
                {
                    // Example: a tap ends at t=100 ms and the next ends at t=400 ms, 300 ms apart
                    // (under 500), so this is a double tap. mLastClick starts at 0, so the first
                    // tap never qualifies.
                    long lastClick = System.currentTimeMillis() - mLastClick;
                    if (lastClick < 500)
                    {
                        doubleClick();
                    }
                }

                // This update must come after the double-tap check, which needs the previous tap's
                // time.
                if (isSmall)
                {
                    mLastClick = System.currentTimeMillis();
                }

                // Runs for every lift, whether it was a tap or a drag.
                endTouch();
            }
            break;

        }

        // Returning true claims the gesture, so the later move and up events of this gesture reach
        // this view.
        return true;

    }


    public void undoCanvas() {
        undo();
    }


    public void popupAnimationInProgress()
    {


        if (mPopupAnimation == null)
        {
            mPopupAnimation = Toast.makeText(getContext(), getContext().getString(R.string.NoTouchAppAnimating), Toast.LENGTH_SHORT);
        }
        mPopupAnimation.show();
    }


    public void popupNoTouchArea()
    {


        if (mPopupNoTouchArea == null)
        {
            mPopupNoTouchArea = Toast.makeText(getContext(), getContext().getString(R.string.NoTouchArea), Toast.LENGTH_SHORT);
        }
        mPopupNoTouchArea.show();
    }


    /**
     * Does nothing here; it runs after every surface change and at the end of init, so subclasses
     * can override it.
     */
    protected void removeBeforeAndAfterButton() {
    }


    public void resetCanvas() { reset(); }




    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // GLSurfaceView needs the super call to pass the new size to the renderer's
        // onSurfaceChanged.
        super.surfaceChanged(holder, format, w, h);
        removeBeforeAndAfterButton();
    }


    private void init(boolean dualView, int widthToScale, int heightToScale) {

        try {


            Paint paint = new Paint();

            // The Paint is reused for all four labels, so the fill, color and shadow set here
            // apply to each; text is drawn at baseline 30 in a 32-pixel-high bitmap.
            mBitmapBefore = Bitmap.createBitmap(128, 32, Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmapBefore);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);
            paint.setTextSize(20);
            paint.setShadowLayer(1.5f, 0.5f, 0.5f, Color.YELLOW);
            canvas.drawText(getContext().getString(R.string.Before), 0, 30, paint);


            mBitmapAfter = Bitmap.createBitmap(128, 32, Config.ARGB_8888);
            canvas = new Canvas(mBitmapAfter);
            canvas.drawText(getContext().getString(R.string.After), 0, 30, paint);


            mBitmapMirror = Bitmap.createBitmap(128, 32, Config.ARGB_8888);
            canvas = new Canvas(mBitmapMirror);
            canvas.drawText(getContext().getString(R.string.Mirror), 0, 30, paint);

            // The title label is wider (256) and uses a smaller text size at baseline 20.
            paint.setTextSize(19);
            mBitmapAppInfo = Bitmap.createBitmap(256, 32, Config.ARGB_8888);
            canvas = new Canvas(mBitmapAppInfo);
            canvas.drawText(getContext().getString(R.string.WatermarkTitle), 4, 20, paint);

            // Runs before setRenderer, so the labels reach native code before the GL thread starts
            // calling step.
            loadWatermarks(mBitmapBefore, mBitmapAfter, mBitmapMirror, mBitmapAppInfo);



            // GLSurfaceView accepts setRenderer only once per view, which is why it happens in
            // init, called once from each constructor.
            setRenderer(new EditableImageRenderer(this));
            removeBeforeAndAfterButton();


        } catch (Exception e) {
			// An exception here skips setRenderer, so the view never renders. An OutOfMemoryError
			// from createBitmap is not an Exception and is not caught.
			Toast.makeText(getContext(),
    			getContext().getString(R.string.ImageCorrupted),
    			Toast.LENGTH_SHORT).show();
        }
    }

}
