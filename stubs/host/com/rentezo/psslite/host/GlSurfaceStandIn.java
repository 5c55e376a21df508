/*
 * Stand-in for the GL surface of a phone (a Robolectric shadow of GLSurfaceView). Robolectric has
 * no GL thread: this keeps the renderer and, once the view is laid out with a size and whenever
 * the size changes, calls the holder's callbacks on the main thread, so the view's own
 * surfaceChanged runs, and the renderer gets onSurfaceCreated, onSurfaceChanged and onDrawFrame
 * with a GL10 stand-in that draws nothing.
 */
package com.rentezo.psslite.host;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class GlSurfaceStandIn extends ShadowSurfaceView {

	/** the largest texture side the GL stand-in reports */
	static final int MAX_TEXTURE_SIZE = 2048;

	/** GL10 stand-in: answers the queries the renderers make; every other call does nothing */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
					String name = method.getName();
					if (name.equals("glGetIntegerv") && (Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
						((int[]) args[1])[(Integer) args[2]] = MAX_TEXTURE_SIZE;
					} else if (name.equals("glGetString")) {
						return "";
					}
					Class<?> type = method.getReturnType();
					if (type == int.class) return 0;
					if (type == boolean.class) return false;
					return null;
				}
			});

	@RealObject
	private GLSurfaceView surfaceView;
	private GLSurfaceView.Renderer renderer;
	private int width;
	private int height;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		surfaceView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
				sizeChanged(right - left, bottom - top));
	}

	private void sizeChanged(int w, int h) {
		if (w <= 0 || h <= 0 || (w == width && h == height)) {
			return;
		}
		boolean created = width > 0;
		width = w;
		height = h;
		SurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
			if (!created) {
				callback.surfaceCreated(holder);
			}
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
		}
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		renderer.onSurfaceCreated(GL, null);
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		renderer.onSurfaceChanged(GL, w, h);
		renderer.onDrawFrame(GL);
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}
}
