/*
 * Every callback runs on GLSurfaceView's render thread and passes straight into native code,
 * dropping the GL10 and EGLConfig arguments; onDrawFrame is called once per frame, after
 * onSurfaceCreated and after onSurfaceChanged reports the new size in pixels.
 */
package com.renvelio.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's surface events and frames to the engine, which does all the drawing.
 */
public class RCatRenderer implements GLSurfaceView.Renderer {

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeOnSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeOnSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeOnDrawFrame();
	}

	private static native void nativeOnSurfaceCreated();

	private static native void nativeOnSurfaceChanged(int width, int height);

	private static native void nativeOnDrawFrame();
}
