/*
 * Every method is native, so each throws UnsatisfiedLinkError until the library holding it is
 * loaded.
 */
package com.minelor.engine.utils.gl;

/**
 * The engine's GL entry points. getViewSettings fills the static view settings below.
 */
public class GL2JNILib {
	/**
	 * All five stay 0 until getViewSettings has run, so read them only afterwards.
	 */
	public static int mPixelSize = 0;
	public static int mDepthSize = 0;
	public static int mStencilSize = 0;
	public static int mCSAA = 0;
	public static int mDepthNonLinear = 0;

	public static native void initGL();
	public static native void getViewSettings();
	public static native int getNumExtraContext();
	public static native void setNumExtraContext(int num);
	public static native void stateChanged(boolean created);
	public static native void step();
	public static native void resize(int width, int height);
	public static native void touchEvent(int state, int x, int y, int id);
}
