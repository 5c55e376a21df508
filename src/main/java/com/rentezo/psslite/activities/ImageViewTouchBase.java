package com.rentezo.psslite.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.rentezo.psslite.util.BitmapRotator;

/**
 * This is the base class for an ImageView widget that supports pan/zoom.
 */
public abstract class ImageViewTouchBase extends ImageView {

	/**
	 * The matrices used to display the image.
	 */
	protected Matrix baseMatrix = new Matrix();
	/**
	 * User pan and zoom, applied after baseMatrix. getScale reads its x scale, so 1 means not
	 * zoomed.
	 */
	protected Matrix supportMatrix = new Matrix();
	/**
	 * Reused by getImageViewMatrix on every call, so a returned reference changes on the next
	 * call.
	 */
	protected final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	protected final BitmapRotator bitmapHolder = new BitmapRotator(null);
	protected Handler handler;
	/**
	 * Holds a bitmap change requested before the view had a width. onLayout runs it once.
	 */
	private Runnable pendingRunnable = null;
	/**
	 * Specifies the view dimensions.
	 */
	int viewWidth = -1;
	/**
	 * Stays -1 until the first layout.
	 */
	int viewHeight = -1;
	float maxZoom;

	private OnImageChangeListener listener;

	/**
	 * Class constructor.
	 *
	 * @param context The Context for this ImageView.
	 * @param attrs   The attributes reference.
	 */
	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.handler = new Handler();
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	/**
	 * Called when the view is layed out.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = right - left;
		viewHeight = bottom - top;
		if (pendingRunnable != null) {
			// Cleared before running because run() calls setBitmapHolder, which may store a new
			// pending runnable. Clearing afterwards would drop that one.
			final Runnable r = pendingRunnable;
			pendingRunnable = null;
			r.run();
		}
		// Refits baseMatrix to the new view size. supportMatrix keeps the user's zoom.
		if (bitmapHolder.getBitmap() != null) {
			configureMatrix(bitmapHolder, baseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Starts tracking a press on the back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first down event starts tracking, so key repeats are ignored. onKeyUp acts only
		// on a tracked press that was not canceled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Resets the zoom when the back button is released on a zoomed image.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			// Back on a zoomed image zooms out to 1 around the view centre and consumes the key.
			// Otherwise the default back handling runs.
			if (getScale() > 1.0f) {
				zoomTo(1.0f, getWidth() / 2f, getHeight() / 2f);
				result = true;
			} else {
				result = super.onKeyUp(keyCode, event);
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * Sets a new picture for the image.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setBitmapInternal(bitmap, 0);
	}

	/**
	 * Internal method to set a new image.
	 */
	private void setBitmapInternal(Bitmap bitmapNew, int rotation) {
		// The superclass is set first so getDrawable returns the new drawable.
		super.setImageBitmap(bitmapNew);
		Drawable d = getDrawable();
		if (d != null) {
			d.setDither(true);
		}
		Bitmap oldBitmap = bitmapHolder.getBitmap();
		bitmapHolder.setBitmap(bitmapNew);
		bitmapHolder.setRotation(rotation);
		if (oldBitmap != null && oldBitmap != bitmapNew && listener != null) {
			OnImageChangeListener currentListener = listener;
		}
	}

	/**
	 * Clears the current view.
	 */
	public final void clear() {
		setBitmap(null);
	}

	/**
	 * Accessor that sets a new image.
	 */
	public final void setBitmap(Bitmap bitmap) {
		setBitmapHolder(new BitmapRotator(bitmap), true);
	}

	/**
	 * Accessor that sets a new image.
	 */
	public final void setBitmapHolder(BitmapRotator holder, boolean reset) {
		// With no width yet, configureMatrix would get a 0 scale. Only the latest deferred request
		// is kept.
		if (getWidth() <= 0) {
			pendingRunnable = new ImageViewDeferredSet(this, holder, reset);
		} else {
			if (holder.getBitmap() != null) {
				configureMatrix(holder, baseMatrix);
				setBitmapInternal(holder.getBitmap(), holder.getRotation());
			} else {
				baseMatrix.reset();
				// Goes through setBitmapInternal, which stores null in bitmapHolder.
				setImageBitmap(null);
			}
			if (reset) {
				supportMatrix.reset();
			}
			setImageMatrix(getImageViewMatrix());
			// Example: a 2000x1000 bitmap in a 500x500 view gives max(4, 2) * 4 = 16. With no
			// bitmap, or one under a quarter of the view, the limit is 1, so no zoom goes below
			// the fit.
			maxZoom = bitmapHolder.getBitmap() == null ? 1 : Math.max(1, Math.max((float) bitmapHolder.getWidth() / (float) viewWidth,
					(float) bitmapHolder.getHeight() / (float) viewHeight) * 4);
		}
	}

	/**
	 * Center the image in the view.
	 */
	protected final void center() {
		if (bitmapHolder.getBitmap() != null) {
			Matrix m = getImageViewMatrix();
			RectF rect = new RectF(0, 0,	bitmapHolder.getBitmap().getWidth(), bitmapHolder.getBitmap().getHeight());
			m.mapRect(rect);
			float height = rect.height();
			float width = rect.width();
			float deltaX = 0, deltaY = 0;
			int vHeight = getHeight();
			// If the image is shorter than the view it is centred. Otherwise a gap at the top or
			// bottom is closed. Example: view 800, height 400, top 100 gives deltaY = 200 - 100 =
			// 100.
			if (height < vHeight) {
				deltaY = (vHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < vHeight) {
				deltaY = getHeight() - rect.bottom;
			}
			int vWidth = getWidth();
			if (width < vWidth) {
				deltaX = (vWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < vWidth) {
				deltaX = vWidth - rect.right;
			}
			panBy(deltaX, deltaY);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Retrieves the current scale value.
	 */
	protected final float getScale() {
		// Only scales and translations are posted to supportMatrix, so MSCALE_X is the zoom
		// factor.
		supportMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Set up the matrix.
	 */
	private void configureMatrix(BitmapRotator holder, Matrix matrix) {
		float vwidth = getWidth();
		float vheight = getHeight();
		float width = holder.getWidth();
		float height = holder.getHeight();
		matrix.reset();
		// Fit-inside scale, capped at 3. Example: view 1080x1920, bitmap 400x300 gives min(2.7, 3)
		// = 2.7.
		float scale = Math.min(Math.min(vwidth / width, 3.0f), Math.min(vheight / height, 3.0f));
		// Order matters: holder matrix first, then scale, then the centring translate.
		matrix.postConcat(holder.getMatrix());
		matrix.postScale(scale, scale);
		// Example: (1080 - 400 * 2.7) / 2 = 0 horizontally.
		matrix.postTranslate((vwidth - width * scale) / 2F, (vheight - height * scale) / 2F);
	}

	/**
	 * Returns the base matrix combined with the support matrix.
	 */
	private Matrix getImageViewMatrix() {
		// Base first, then support, so pan and zoom act in view coordinates after fitting.
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(supportMatrix);
		return displayMatrix;
	}

	/**
	 * Zoom to a certain position.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		// Only the upper bound is clamped.
		if (scale > maxZoom) {
			scale = maxZoom;
		}
		float oldScale = getScale();
		// postScale is relative, so the target is turned into a ratio. Example: current 2, target
		// 1 gives 0.5.
		float deltaScale = scale / oldScale;
		supportMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center();
	}

	/**
	 * Pans the image.
	 * <p></p>
	 * This is performed directly on the support matrix.
	 */
	protected void panBy(float x, float y) {
		// Does not refresh the display. Callers must call setImageMatrix, as center and
		// panByAndRefresh do.
		supportMatrix.postTranslate(x, y);
	}

	/**
	 * Pans the image and refreshes the displayed matrix.
	 */
	protected final void panByAndRefresh(float x, float y) {
		panBy(x, y);
		setImageMatrix(getImageViewMatrix());
	}
}
