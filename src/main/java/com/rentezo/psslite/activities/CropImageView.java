/*
 * Image view that draws crop highlights over the bitmap and lets touches select, move or resize
 * them, keeping the affected highlight zoomed and in view. Each highlight's transform follows the
 * view's image matrix: refreshHighlights and zoomTo copy it, while panBy applies the same
 * translation. onTouchEvent reads touchLocked and selectingHighlight and writes cropHighlight on
 * the hosting CropImageActivity, so the view's context must be that activity. A drag follows one
 * active highlight from touch-down to release, and fitHighlight runs on release.
 */
package com.rentezo.psslite.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

class CropImageView extends ImageViewTouchBase {
    
    /**
     * Drawn in list order; the activity takes index 0 as its crop highlight.
     */
    ArrayList<CropHighlight> highlights = new ArrayList<CropHighlight>();
    CropHighlight activeHighlight = null;
    /**
     * Handle code from hitTest at touch-down, passed to dragBy on each move.
     */
    int dragHandle;
    /**
     * Last touch position, so each move is applied as a delta from it.
     */
    float lastTouchX;
    float lastTouchY;
    
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public final void addHighlight(CropHighlight hl) {
    	try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	// Switches to a software layer on API 11 and later; any exception there is ignored
            	// and the highlight is still added.
            	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
    	} catch (Exception e) {}
        this.highlights.add(hl);
        invalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		if (!((CropImageActivity)getContext()).touchLocked)	{
			//when select tool is active
			if (((CropImageActivity)getContext()).selectingHighlight) {
				 switch (event.getAction()) {
				 	case MotionEvent.ACTION_UP:
				 		//exit from select mode
		            	for (int i = 0; i < this.highlights.size(); i++) {
		            		CropHighlight hl = this.highlights.get(i);
		    		    	if(hl.selected) {
		    		    		((CropImageActivity)getContext()).cropHighlight = hl;
								for (int j = 0; j < this.highlights.size();j++) {
		                    		if (j != i) {
		                    			this.highlights.get(j).locked = true;
		                    		}
								}
		    		    		fitHighlight(hl);
					            ((CropImageActivity)getContext()).selectingHighlight = false;
		    		    		return true;
		    		    	}
		            	}
		            	this.activeHighlight = null;
					break;
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
			            selectHighlightAt(event);
						break;
				 }
			} else {
	            switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
		            	// The first highlight hit, in list order, becomes active; a touch that
		            	// misses all of them starts no drag.
		            	for (int i = 0; i < this.highlights.size(); i++) {
		            		CropHighlight hl = this.highlights.get(i);
		            		int dragHandle = hl.hitTest(event.getX(), event.getY());
		            		if(dragHandle != CropHighlight.GROW_NONE) {
		            			// Handles other than GROW_NONE and MOVE start Grow on that handle.
		            			this.dragHandle = dragHandle;
		            			this.activeHighlight = hl;
		            			this.lastTouchX = event.getX();
		            			this.lastTouchY = event.getY();
		            			
		                        activeHighlight.setDragMode(dragHandle == CropHighlight.MOVE ? CropDragMode.Move : CropDragMode.Grow);
		            			
			            		break;
			            	}
		            	}
	            		break;
	
	                case MotionEvent.ACTION_UP:
	                	if (this.activeHighlight != null)        {
	                		fitHighlight(this.activeHighlight);
	                        this.activeHighlight.setDragMode(CropDragMode.None);
	                	}
	                    this.activeHighlight = null;
	            		break;
	                    
	                case MotionEvent.ACTION_MOVE:
	    	            if(this.activeHighlight != null) {
	    	                // Moves by the delta since the last event, then pans if the highlight
	    	                // has left the view.
	    	                activeHighlight.dragBy(dragHandle, event.getX() - lastTouchX, event.getY() - lastTouchY);
	    	                lastTouchX = event.getX();
	    	                lastTouchY = event.getY();
	    	
		            		keepHighlightInView(this.activeHighlight);
	    	            }
	            		break;
	            }
			}
			
        	// Runs after either mode: a release recenters the image, and a move recenters it only
        	// when not zoomed.
        	switch (event.getAction()) {
        		case MotionEvent.ACTION_UP:
		            center();
		            break;
		        case MotionEvent.ACTION_MOVE:
		        	// if we're not zoomed then there's no point in allowing movement
		            if (getScale() == 1f) {
		                center();
		            }
		            break;
		    }

        	return true;
		} else {
			return false;
		}
    }

    @Override
    protected void onDraw(Canvas canvas)      {
        super.onDraw(canvas);
        for (CropHighlight hl : highlights) {
            hl.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        refreshHighlights();
    }

    public final void refreshHighlights(){
    	// Does nothing until a bitmap is set, since onLayout can run before that.
    	if(this.bitmapHolder.getBitmap() != null) {
			for (CropHighlight hl : highlights) {
				// Each highlight is reset from the image matrix, then a selected one is zoomed and
				// panned into view.
				hl.transform.set(getImageMatrix());
				hl.update();
				if(hl.selected) {
					fitHighlight(hl);
				}
			}
    	}
    }
    
    @Override
    protected final void panBy(float x, float y) {
    	super.panBy(x, y);
		for (CropHighlight hl : highlights) {
			// Translates each transform by the same amount the base class just panned, instead of
			// copying the matrix.
			hl.transform.postTranslate(x, y);
			hl.update();
		}
    }
    
    @Override
    protected final void zoomTo(float scale, float centerX, float centerY) {
    	super.zoomTo(scale, centerX, centerY);
		for (CropHighlight hl : highlights) {
			hl.transform.set(getImageMatrix());
			hl.update();
		}
    }

    /**
     * Zooms so the highlight fills about 60% of the view's tighter fit, never below scale 1, and
     * only when the scale would change by more than 10%. E.g. a 480×800 view, a 240×200 highlight
     * at scale 1: min(2,4)=2, new scale max(1, 2·0.6·1)=1.2, change 0.2/1.2≈0.17, so it zooms
     * about the highlight's center.
     */
    private void fitHighlight(CropHighlight hl) {
        Rect r = hl.imageRect;
        float w = r.width();
        float h = r.height();
        float minScale = Math.min(getWidth()/w, getHeight()/h);
        float padding = 0.6f;
        float newScale = Math.max(1f, minScale * padding * getScale());
        float scaleDiff = Math.abs(newScale - getScale());
        if((scaleDiff/newScale) > 0.1) {
            float[] highlightPoint = {hl.cropRect.centerX(), hl.cropRect.centerY()};
            getImageMatrix().mapPoints(highlightPoint);
            zoomTo(newScale, highlightPoint[0], highlightPoint[1]);
        }
        keepHighlightInView(hl);
    }

    private void keepHighlightInView(CropHighlight hl) {
        Rect r = hl.imageRect;
        // Positive when the highlight passes the left or top edge, negative when it passes the
        // right or bottom; the left or top correction wins when both apply.
        int deltaX = Math.max(0, getLeft() - r.left);
        int minDeltaX = Math.min(0, getRight() - r.right);

        int deltaY = Math.max(0, getTop() - r.top);
        int minDeltaY = Math.min(0, getBottom() - r.bottom);

        if(deltaX == 0) deltaX = minDeltaX;
        if(deltaY == 0) deltaY = minDeltaY;
        if(deltaX != 0 || deltaY != 0){
        	panByAndRefresh(deltaX, deltaY);
        }
    }

    private void selectHighlightAt(MotionEvent event) {
    	// Clears every selection first, so at most one highlight is selected afterwards.
    	for (int i = 0; i < this.highlights.size(); i++) {
    		CropHighlight hl = this.highlights.get(i);
	    	hl.selected = false;
	    	hl.update();
    	}
    	
		// select the first highlight under the touch
		for (int i = 0; i < this.highlights.size(); i++) {
			CropHighlight hl = this.highlights.get(i);
			if (hl.hitTest(event.getX(), event.getY()) != CropHighlight.GROW_NONE) {
		    	if (!(hl.selected)) {
			    	hl.selected = true;
			    	hl.update();
		    	}
		    	break;
			}
		}
    }
}
