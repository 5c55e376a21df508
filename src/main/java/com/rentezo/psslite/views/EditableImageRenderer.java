/*
 * Renderer for EditableImageView that runs on the GL thread and forwards frames and size changes
 * to the view's static native step and setup. The first onSurfaceCreated reads GL_MAX_TEXTURE_SIZE
 * into the view before initBitmap, because getPow clamps to that value. onSurfaceChanged sets
 * mRetained after setup, so a recreated surface skips reloading and setup gets 1 instead of 0.
 */
package com.rentezo.psslite.views;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.rentezo.psslite.util.ErrorLogger;
import com.rentezo.psslite.activities.DefaultActivity;
import com.rentezo.psslite.activities.EditableImageActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class EditableImageRenderer implements GLSurfaceView.Renderer {

	final EditableImageView view;
	
	
	
	EditableImageRenderer(EditableImageView view) {
		this.view = view;
	}




	@Override
	public final void onDrawFrame(GL10 unused) {
        
		EditableImageView.step();
        
  	} 

	
	
	
	
    @Override
    public final void onSurfaceChanged(GL10 unused, int w, int h) {
    	
        EditableImageView.setup((EditableImageActivity)view.getContext(), w, h, view.getContext().getResources().getConfiguration().orientation, view.mRetained? 1 : 0);
        view.mRetained = true;
    } 
    
    
    
    
    
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	
    	try {
        	
        	if (!view.mRetained) {
	            int[] maxTextureSize = new int[1];
	            gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
	            view.mTextureMaxSize = maxTextureSize[0];
	            
	            try {
	            	view.initBitmap(EditableImageView.isNpotExt(gl));
	            } catch (OutOfMemoryError e) {
	            	ErrorLogger.log(e);
	            	DefaultActivity activity = (DefaultActivity)view.getContext();
	                activity.runOnUiThread(new EditableImageOomAlert(this, activity));
	            }
        	}


        } 
        catch (Exception e) {
            
        	ErrorLogger.log(e);
        	((Activity)view.getContext()).finish();
        
        }
		
	}
}
