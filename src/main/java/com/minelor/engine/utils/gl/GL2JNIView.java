/*
 * Sets up an Android GL view that runs a native renderer on one OpenGL ES 2.0 main context, plus
 * extra contexts that share objects with it. Each extra context is bound to its own 1x1 pbuffer.
 * The config chooser reads its sizes from GL2JNILib settings, and the context factory builds the
 * main and extra contexts. The window surface factory keeps slot 0 of the surface array on the
 * live window. The renderer forwards frames and resizes to GL2JNILib, and touch input is queued
 * onto the GL thread. mEgl, mDisplay, mContexts and mSurfaces are shared by the factories and
 * setCurrentContext, which rebinds any stored context on the calling thread.
 */
package com.minelor.engine.utils.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Both constructors keep the context on pause and install the same factories, chooser and
 * renderer, so every path shares the EGL fields declared further down.
 */
public class GL2JNIView extends GLSurfaceView {

	static final private boolean DEBUG = false;
	static final private boolean DEBUG_TOUCH_EVENT = false;

	/**
	 * Reports the main context to GLSurfaceView and keeps the extras only in mContexts and
	 * mSurfaces. It trims both arrays to the extras that could really be made current, and tells
	 * the native side the final count.
	 */
	private class ContextFactory implements GLSurfaceView.EGLContextFactory {
		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			Log.w(TAG, "creating OpenGL ES 2.0 context(s)");
			checkEglError("Before eglCreateContext", egl);
			// Requests client version 2; the same list is reused for every extra context.
			int[] contextAttribs = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
			EGLContext context0 = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
			// Stored before the extras are built because the extra loop and setCurrentContext both
			// go through mEgl and mDisplay.
			mDisplay = display;
			mEgl = egl;

			// Starts as the count the native side asks for and is only ever lowered below.
			int extraContexts = GL2JNILib.getNumExtraContext();

			// When the main context fails or is null, no arrays are built and context0 is returned
			// unchanged.
			if (checkEglError("After eglCreateContext", egl) && context0 != null) {
				mContexts = new EGLContext[extraContexts + 1];
				mSurfaces = new EGLSurface[extraContexts + 1];
				mContexts[0] = context0;
				// mSurface holds whatever the window surface factory last stored, possibly null;
				// that factory overwrites this slot once the window surface exists.
				mSurfaces[0] = mSurface;

				int[] configValue = new int[1];

				// The zero slots are filled from the main config below; the surface type is preset
				// to the pbuffer bit and is the first non-zero value.
				int[] configSpec = new int[] {
						EGL10.EGL_ALPHA_SIZE, 0,
						EGL10.EGL_RED_SIZE, 0,
						EGL10.EGL_GREEN_SIZE, 0,
						EGL10.EGL_BLUE_SIZE, 0,
						EGL10.EGL_DEPTH_SIZE, 0,
						EGL10.EGL_STENCIL_SIZE, 0,
						EGL10.EGL_RENDERABLE_TYPE, 0,
						EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
						EGL10.EGL_NONE
				};
				// Copy the main config's values into every zero slot; stops at the first preset value
				int specIndex;
				// With these eight pairs the loop fills value indices 1 to 13 and exits at 15 with
				// specIndex at 15; a queried value of 0, such as alpha on a 5-6-5 config, just
				// stays 0.
				for (specIndex = 1; configSpec[specIndex] == 0 ; specIndex += 2) {
					egl.eglGetConfigAttrib(display, config, configSpec[specIndex-1], configValue);
					configSpec[specIndex] = configValue[0];
				}

				EGLConfig matchedConfig = null;
				// A null array makes this call only count the matches into configValue[0].
				egl.eglChooseConfig(display, configSpec, null, 0, configValue);
				if (checkEglError("After count config for extra", egl) && (configValue[0] > 0)) {
					EGLConfig[] configs = new EGLConfig[configValue[0]];
					// The second call fills the array sized by the first; a different count is
					// treated as fatal just below.
					egl.eglChooseConfig(display, configSpec, configs, configs.length, configValue);
					if (!checkEglError("After choose config for extra", egl) || (configValue[0] != configs.length)) {
						throw new RuntimeException("something is terribly wrong");
					}

					// Select a config whose color, depth and stencil sizes equal the main config's
					// and whose renderable type shares at least one bit with it
					int maxAttrib = specIndex - 2;
					for (int i = 0; i < configs.length; ++i) {
						boolean found = true;
						for (int att = 1; att < maxAttrib; att += 2) {
							egl.eglGetConfigAttrib(display, configs[i], configSpec[att-1], configValue);
							// Requires exact equality, whereas eglChooseConfig treats sizes as
							// minimums, so larger configs it returned are skipped here.
							if (configValue[0] != configSpec[att]) {
								found = false;
								break;
							}
						}
						if (found) {
							egl.eglGetConfigAttrib(display, configs[i], configSpec[maxAttrib-1], configValue);
							// Renderable type is a bit mask, so any shared bit counts as a match.
							if ((configSpec[maxAttrib] & configValue[0]) != 0) {
								matchedConfig = configs[i];
								break;
							}
						}
					}

					if (matchedConfig == null) {
						// Without a config matching the main one, no pbuffer can be made for the
						// extras.
						extraContexts = 0;
					}
				} else {
					extraContexts = 0;
				}
				// A failed attempt is retried at the same index with one extra context less
				for (int i = 0; i < extraContexts; ) {
					int errorCount = 0;
					EGLSurface surface;
					EGLContext context;

					// The pbuffer uses matchedConfig while the context below uses the main config,
					// which is why matchedConfig had to mirror the main config's sizes.
					surface = egl.eglCreatePbufferSurface(display, matchedConfig, s_extraSurfaceAttribs);

					if (checkEglError("After eglCreatePbufferSurface for extra " + i, egl) && (surface != null) && (surface != EGL10.EGL_NO_SURFACE)) {
						// Passing context0 makes the new context share textures and buffers with
						// the main one.
						context = egl.eglCreateContext(display, config, context0, contextAttribs);
						if ((!checkEglError("After eglCreateContext extra " + i, egl)) || (context == null) || (context == EGL10.EGL_NO_CONTEXT)) {
							errorCount += 1;
						} else {
							// Binding once checks that the pair really works together before it is
							// stored.
							boolean r =mEgl.eglMakeCurrent(mDisplay, surface, surface, context);
							if ((!checkEglError("After try eglMakeCurrent for extra " + i, egl)) || (! r)) {
								errorCount += 1;
							} else {
								// Slots are filled only after a successful bind, so every stored
								// extra has been current at least once.
								mContexts[i + 1] = context;
								mSurfaces[i + 1] = surface;
								++i;
							}
						}
					} else {
						context = null;
						errorCount += 1;
					}
					if (errorCount != 0) {
						if (surface != null) {
							egl.eglDestroySurface(display, surface);
						}
						if (context != null) {
							egl.eglDestroyContext(display, context);
						}
						--extraContexts;
					}
				}
				// For example, if 3 were requested and 2 succeeded, both arrays shrink to length 3
				// and the native side learns 2.
				if (extraContexts != (mContexts.length - 1)) {
					EGLContext[] contexts = new EGLContext[extraContexts + 1];
					EGLSurface[] surfaces = new EGLSurface[extraContexts + 1];
					System.arraycopy(mContexts, 0, contexts, 0, extraContexts + 1);
					System.arraycopy(mSurfaces, 0, surfaces, 0, extraContexts + 1);
					mContexts = contexts;
					mSurfaces = surfaces;
					GL2JNILib.setNumExtraContext(extraContexts);
				}
				// Unbinds this thread, because the last successful check left an extra context
				// current here.
				mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			}

			Log.w(TAG, String.format("created 1 main OpenGL ES 2.0 context and %d extra OpenGL ES 2.0 context(s)", extraContexts));

			return context0;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			GL2JNILib.stateChanged(false);
			for (int i = 1; i < mContexts.length; i++)
			{
				Log.w(TAG, String.format("destroying extra OpenGL ES 2.0 context number %d / %d", i, mContexts.length - 1));
				egl.eglDestroyContext(display, mContexts[i]);
				egl.eglDestroySurface(display, mSurfaces[i]);
			}
			Log.w(TAG, "destroying main OpenGL ES 2.0 context");
			egl.eglDestroyContext(display, context);
			// With these fields cleared, a later setCurrentContext throws inside its try and
			// returns false.
			mContexts = null;
			mSurfaces = null;
			mDisplay = null;
			mEgl = null;
			Log.w(TAG, "Done destroying contexts");

			CommonUtils.killSelf();
		}

	}

	/**
	 * Runs on the GL thread; width and height are kept only for screen capture.
	 */
	private class Renderer implements GLSurfaceView.Renderer {

		private int width = 0;
		private int height = 0;

		@Override
		public void onDrawFrame(GL10 gl) {
			GL2JNILib.step();
			// Capture comes after step, so it reads the frame the native side just drew.
			captureScreen(gl);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			DebugUtil.LogDebug(TAG, String.format("Renderer::onSurfaceChanged(%d, %d)", w, h));
			width = w;
			height = h;
			GL2JNILib.resize(width, height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			DebugUtil.LogInfo(TAG, String.format("Renderer::onSurfaceCreated()"));
			// Paired with the stateChanged(false) sent from destroyContext.
			GL2JNILib.stateChanged(true);
		}

		/**
		 * This is a one-shot request. The flag and listener are taken and cleared together before
		 * the capture, so a request made during it waits for the next frame, and the pixels are
		 * still read when the listener is null. width and height are 0 until onSurfaceChanged has
		 * run.
		 */
		private void captureScreen(GL10 gl){
			// This read is outside the lock; volatile makes a request from another thread visible
			// here.
			if (needCaptureScreen){
				ScreenCaptureListener listener;
				synchronized (GL2JNIView.this) {
					listener = mScreenCaptureListener;
					needCaptureScreen = false;
					mScreenCaptureListener = null;
				}
				Bitmap bitmap = GraphicUtils.savePixels(width, height, gl);
				if (listener != null)
					listener.onScreenCaptured(bitmap);

				System.gc();
			}
		}
	}

	/**
	 * Keeps mSurface and slot 0 of mSurfaces on the current window surface, so
	 * setCurrentContext(0) binds the main context to the live window.
	 */
	private class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {

		@Override
		public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
			checkEglError("Before create window", egl);
			EGLSurface surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			checkEglError("After create window", egl);
			mSurface = surface;
			// mSurfaces is null before the context factory builds it and after destroyContext
			// clears it.
			if (mSurfaces != null) {
				mSurfaces[0] = surface;
			}
			return surface;
		}

		@Override
		public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
			egl.eglDestroySurface(display, surface);
			mSurface = null;
			if (mSurfaces != null) {
				mSurfaces[0] = null;
			}
		}
	}

	/**
	 * Color sizes come from GL2JNILib.mPixelSize; depth, stencil and coverage targets are copied
	 * from the other GL2JNILib settings in chooseConfig.
	 */
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

		protected int mRedSize;
		protected int mGreenSize;
		protected int mBlueSize;
		protected int mAlphaSize;
		protected int mDepthSize;
		protected int mStencilSize;
		protected int mCSAA;

		/**
		 * Both lists ask for at least 4 bits per color channel and ES 2 rendering; this one also
		 * requires the NV nonlinear depth encoding.
		 */
		private static int[] s_configAttribs_nonlinear = {
			EGL10.EGL_RED_SIZE, 4,
			EGL10.EGL_GREEN_SIZE, 4,
			EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			EGL_DEPTH_ENCODING_NV, EGL_DEPTH_ENCODING_NONLINEAR_NV,
			EGL10.EGL_NONE
		};

		private static int[] s_configAttribs_default = {
			EGL10.EGL_RED_SIZE, 4,
			EGL10.EGL_GREEN_SIZE, 4,
			EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE
		};

		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

			// These native calls come before any GL2JNILib settings field is read below.
			GL2JNILib.initGL();
			GL2JNILib.getViewSettings();

			boolean enable_coverage = false;

			Log.w(TAG, "EGL Vendor" + egl.eglQueryString(display, EGL10.EGL_VENDOR));
			Log.w(TAG, "EGL Version: " + egl.eglQueryString(display, EGL10.EGL_VERSION));
			String s = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
			Log.w(TAG, "EGL Extensions:");
			StringTokenizer st = new StringTokenizer(s);
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				Log.w(TAG, "\t" + token);
				// Coverage sampling is considered only when this exact extension token is listed.
				if (token.equals("EGL_NV_coverage_sample")) {
					enable_coverage = true;
				}
			}

			checkEglError("chooseConfig (init)", egl);

			// For example, 24 gives 8/8/8 with no alpha, 32 adds 8 alpha bits, and any unlisted
			// value falls through to 5/6/5.
			switch (GL2JNILib.mPixelSize) {
				case 16:
				default:
					mRedSize = 5;
					mGreenSize = 6;
					mBlueSize = 5;
					mAlphaSize = 0;
					break;
				case 24:
					mRedSize = 8;
					mGreenSize = 8;
					mBlueSize = 8;
					mAlphaSize = 0;
					break;
				case 32:
					mRedSize = 8;
					mGreenSize = 8;
					mBlueSize = 8;
					mAlphaSize = 8;
					break;
			}

			mDepthSize = GL2JNILib.mDepthSize;
			mStencilSize = GL2JNILib.mStencilSize;
			mCSAA = GL2JNILib.mCSAA;
			boolean use_nonlinear = false;
			// Only the value 1 turns on nonlinear depth.
			if (GL2JNILib.mDepthNonLinear == 1) {
				use_nonlinear = true;
			}

			int[] configValue = new int[1];
			EGLConfig[] configs;

			// try to select a config with nonlinear depth encoding
			egl.eglChooseConfig(display, s_configAttribs_nonlinear, null, 0, configValue);
			checkEglError("chooseConfig (get)", egl);

			// Nonlinear is kept only when it was asked for and at least one such config exists;
			// otherwise the default list is counted.
			if ((!use_nonlinear) || (configValue[0] <= 0)) {
				use_nonlinear = false;
				egl.eglChooseConfig(display, s_configAttribs_default, null, 0, configValue);
				checkEglError("chooseConfig (get)", egl);
			}

			if (configValue[0] <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			configs = new EGLConfig[configValue[0]];

			if (use_nonlinear) {
				egl.eglChooseConfig(display, s_configAttribs_nonlinear, configs, configs.length, configValue);
			} else {
				egl.eglChooseConfig(display, s_configAttribs_default, configs, configs.length, configValue);
			}

			checkEglError("chooseConfig (list)", egl);

			// Can return null when no config has the exact color sizes; that null is returned to
			// GLSurfaceView as is.
			EGLConfig config = chooseConfig(egl, display, configs, enable_coverage);
			checkEglError("chooseConfig (end)", egl);
			return config;
		}

		/**
		 * First keeps configs with exact color sizes and at least the wanted depth and stencil,
		 * then picks by coverage sample count against mCSAA.
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs, boolean use_coverage) {

			EGLConfig[] matching = new EGLConfig[configs.length];
			int count = 0;
			int curr;

			for (EGLConfig config : configs) {

				int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

				// Depth and stencil are minimums, so a wanted depth of 16 accepts a 24-bit config.
				if ((d >= mDepthSize) && (s >= mStencilSize)) {

					int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
					int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
					int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
					int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

					if ((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize) && (a == mAlphaSize)) {
						matching[count] = config;
						++count;
					}
				}
			}

			if (count == 0) {
				return null;
			}

			int minDiff = Integer.MAX_VALUE;
			EGLConfig config = matching[0];

			for (int i = 0; i < count; ++i) {
				EGLConfig current = matching[i];

				// Without the coverage extension curr is 0, so with mCSAA 0 the first match wins
				// at once, and with mCSAA above 0 matching[0] is kept.
				curr = 0;
				if (use_coverage) {
					int coverage_buffers = findConfigAttrib(egl, display, current, GL2JNIView.EGL_COVERAGE_BUFFERS_NV, 0);
					int coverage_samples = findConfigAttrib(egl, display, current, GL2JNIView.EGL_COVERAGE_SAMPLES_NV, 0);
					curr = coverage_buffers * coverage_samples;
				}

				// An exact match stops the search; otherwise the closest positive count wins, and
				// ties keep the earlier one. For mCSAA 4 with counts 2 and 8, the diffs are 2 and
				// 4, so 2 is chosen.
				if (mCSAA == curr) {
					config = current;
					break;
				} else if ((curr > 0) && (Math.abs(curr - mCSAA) < minDiff)) {
					minDiff = Math.abs(curr - mCSAA);
					config = current;
				}

			}

			return config;
		}

		private int[] mValue = new int[1];

		/**
		 * defaultValue is returned when the query fails. mValue is a scratch buffer reused by every
		 * call.
		 */
		private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
			if (egl.eglGetConfigAttrib(display, config, attribute, this.mValue)) {
				return this.mValue[0];
			}
			return defaultValue;
		}

		/**
		 * This array runs parallel to s_names by index. Both must keep the same length and order.
		 */
		private static final int[] s_configAttributes = {EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID, EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS, EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE, EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE, 12336, EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_TRANSPARENT_RED_VALUE, EGL10.EGL_TRANSPARENT_GREEN_VALUE, EGL10.EGL_TRANSPARENT_BLUE_VALUE, EGL14.EGL_BIND_TO_TEXTURE_RGB, EGL14.EGL_BIND_TO_TEXTURE_RGBA, EGL14.EGL_MIN_SWAP_INTERVAL, EGL14.EGL_MAX_SWAP_INTERVAL, EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE, EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_CONFORMANT, GL2JNIView.EGL_COVERAGE_BUFFERS_NV, GL2JNIView.EGL_COVERAGE_SAMPLES_NV };
		private static final String[] s_names = { "EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE", "EGL_GREEN_SIZE", "EGL_RED_SIZE", "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT", "EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES", "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE", "EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA", "EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE", "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT", "EGL_COVERAGE_BUFFERS_NV", "EGL_COVERAGE_SAMPLES_NV" };

		private void printConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
			int i = configs.length;
			Log.w(TAG, String.format("%d configurations\n", i));
			for (int j = 0; j < i; j++) {
				Log.w(TAG, String.format("Configuration %d:\n", j));
				printConfig(egl, display, configs[j]);
			}
		}

		private void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
			int[] value = new int[1];
			for (int i = 0; i < s_configAttributes.length; i++) {
				int j = s_configAttributes[i];
				String attrname = s_names[i];
				if (egl.eglGetConfigAttrib(display, config, j, value))
					Log.w(TAG, String.format("  %s: %d\n", attrname, value[0]));
				else {
					while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
						;
					}
				}
			}
		}
	}

	private EGL10 mEgl = null;
	private EGLDisplay mDisplay = null;
	private EGLSurface mSurface = null;
	/**
	 * Index 0 is the main context and 1 to n the extras; mSurfaces runs parallel and has the same
	 * length.
	 */
	private EGLContext[] mContexts = null;
	private EGLSurface[] mSurfaces = null;

	public GL2JNIView(Context context, AttributeSet attribs){
		super(context, attribs);
		// Asks GLSurfaceView to keep the EGL context across onPause where the device allows, and
		// with it the extras that share it.
		setPreserveEGLContextOnPause(true);
		init(false);
	}

	public GL2JNIView(Context context, boolean translucent) {
		super(context);
		setPreserveEGLContextOnPause(true);
		init(translucent);
	}

	private void init(boolean translucent) {

		// The holder format has to be set before the renderer starts the GL thread.
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		
		setEGLContextFactory(new ContextFactory());
		setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
		setEGLConfigChooser(new ConfigChooser());
		// GLSurfaceView rejects factory and chooser setters after setRenderer, so this call must
		// stay last.
		setRenderer(new Renderer());
	}

	/**
	 * Sends the native side 1 for press, 0 for release and 2 for move, with pointer ids shifted by
	 * one. Values are copied into finals before posting because the MotionEvent can be reused once
	 * this returns.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final int actionmasked = action & MotionEvent.ACTION_MASK;
		final int pointerCount = event.getPointerCount();
		// For example, action 0x0105 gives masked POINTER_DOWN and index 1; plain DOWN and UP give
		// index 0.
		final int pointerIndex = ((action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);

		int pressed = -1;

		// pointer pressed
		if (action == MotionEvent.ACTION_DOWN || actionmasked == MotionEvent.ACTION_POINTER_DOWN) {
			pressed = 1;
		}
		// pointer released
		else if (actionmasked == MotionEvent.ACTION_POINTER_UP || actionmasked == MotionEvent.ACTION_UP) {
			pressed = 0;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Each pointer gets its own runnable, so one move event with two pointers queues two
			// touchEvent calls.
			for (int i = 0; i < pointerCount; i++) {
				final int x = (int)event.getX(i);
				final int y = (int)event.getY(i);
				final int id = event.getPointerId(i) + 1;
				CommonUtils.runOnGLThread(new Runnable() {
					public void run() {
						GL2JNILib.touchEvent(2, x, y, id);
					}
				});
			}
			return true;
		} else {
			// Cancel and any other action is consumed without reaching the native side.
			return true;
		}

		final int _x = (int)event.getX(pointerIndex);
		final int _y = (int)event.getY(pointerIndex);
		final int _id = event.getPointerId(pointerIndex) + 1;
		final int _pressed = pressed;

		CommonUtils.runOnGLThread(new Runnable() {
			public void run() {
				GL2JNILib.touchEvent(_pressed, _x, _y, _id);
			}
		});

		return true;
	}

	public interface ScreenCaptureListener {
		void onScreenCaptured(Bitmap bitmap);
	}

	/**
	 * Written under the view lock but read unlocked on the render thread, hence volatile.
	 */
	private volatile boolean needCaptureScreen = false;
	private ScreenCaptureListener mScreenCaptureListener = null;

	/**
	 * Uses the same lock as captureScreen; a second request before the next frame replaces the
	 * listener, so only the last one receives the bitmap.
	 */
	public synchronized void startCaptureScreen(ScreenCaptureListener listener){
		mScreenCaptureListener = listener;
		needCaptureScreen = true;
	}

	//========================
	//   HANDLE OPENGL CONTEXT SWITCHING
	//========================

	/*
	   The extra OpenGL contexts are created together with the main context
	   and kept for later use.
	   */ 

	private static int s_eglErrorCount = 0;

	private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static int EGL_OPENGL_ES2_BIT = 0x0004;
	/**
	 * Attributes for the 1x1 pbuffers that back each extra context.
	 */
	private static int[] s_extraSurfaceAttribs = {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE};
	private static int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
	private static int EGL_COVERAGE_SAMPLES_NV = 0x30E1;
	private static int EGL_DEPTH_ENCODING_NV = 0x30E2;
	private static int EGL_DEPTH_ENCODING_NONLINEAR_NV = 0x30E3;

	private static String TAG = "GL2JNIView";

	/**
	 * A negative n unbinds the calling thread. Otherwise it binds context n with its surface on
	 * the calling thread, and EGL lets a context be current on only one thread at a time. An index
	 * out of range or cleared fields throw, and the catch turns that into false.
	 */
	public boolean setCurrentContext(int n) {
	 
		try {
			if (n < 0) {
				return mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			}
			else {
				boolean r = mEgl.eglMakeCurrent(mDisplay, mSurfaces[n], mSurfaces[n], mContexts[n]);
				checkEglError("setCurrentContext("+n+")", mEgl);
				if (!r) {
					 Log.e(TAG, "setCurrentContext("+n+") failed");
				}
				return r;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "exception caught in setCurrentContext:");
			Log.e(TAG, Log.getStackTraceString(e));
			return false;
		}

	}

	/**
	 * Drains every pending EGL error, logging each, and returns false if there was any. Once more
	 * than 100 errors pile up in one call, it returns true with the count still set. The next call
	 * then skips checking, resets the count and returns true, and the call after checks normally
	 * again.
	 */
	static private boolean checkEglError(String prompt, EGL10 egl) {

		if (s_eglErrorCount == 0) {
			boolean success = true;
			int error;
			while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
				Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
				success = false;
				if (++s_eglErrorCount > 100) {
					Log.e(TAG, "eglGetError() bug detected! Further calls will be ignored (forced success)");
					// the error count is kept so that the next call is skipped
					return true;
				}
			}
			// A normal drain resets the count so the next call checks again.
			s_eglErrorCount = 0;
			return success;
		} else {
			s_eglErrorCount = 0;
			return true;
		}
	}

}
