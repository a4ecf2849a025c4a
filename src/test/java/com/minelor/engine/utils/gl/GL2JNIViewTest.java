/*
 * Exercises GL2JNIView without a GPU. Touch events are checked against the touchEvent calls they
 * produce in the engine log. The renderer taken from GLSurfaceView is driven by hand with a GL10
 * proxy, which checks the state, resize and step calls and a one-shot screen capture. The EGL
 * config chooser is driven with FakeEgl to check which config it picks for the view settings
 * GL2JNILib holds. Finally, setCurrentContext is checked before and after the view's context and
 * surface arrays are filled in.
 */
package com.minelor.engine.utils.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.dalrovel.seagame.GameStart;
import com.minelor.engine.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIViewTest {
	/**
	 * Reads a private field declared on GLSurfaceView, such as the renderer or the config chooser
	 * that GL2JNIView installed.
	 */
	private static Object field(Object view, String name) throws Exception {
		Field f = GLSurfaceView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}

	/**
	 * Writes a private field declared on GL2JNIView itself, so EGL state can be placed without a
	 * real display.
	 */
	private static void set(GL2JNIView view, String name, Object value) throws Exception {
		Field f = GL2JNIView.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(view, value);
	}

	/**
	 * Builds an event from x, y pairs, one pointer per pair, with pointer ids 0, 1 and so on; for
	 * example, (10, 20) gives one pointer with id 0.
	 */
	private static MotionEvent event(int action, int... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Arguments after the coordinates: meta state and button state 0, x and y precision 1,
		// device 0, edge flags 0, source 0, flags 0.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesAndFramesReachTheEngine() throws Exception {
		GameStart.launch();
		GL2JNIView view = GameActivity.gameActivity.mGLView;
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 40, 50, 60));
		// Pointer index 1 is shifted into the index bits of the action, so this is the second
		// pointer lifting while the first stays down.
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 40, 50, 60));
		view.onTouchEvent(event(MotionEvent.ACTION_UP, 30, 40));
		// The final up is awaited first; by then the earlier touches are already in the log.
		assertTrue(GameStart.waitForLog("Engine", "GL2JNILib.touchEvent(0, 30, 40, 1)"));
		List<String> engine = GameStart.engineLog();
		int down = engine.indexOf("GL2JNILib.touchEvent(1, 10, 20, 1)");
		assertTrue(down >= 0);
		// A move reports every pointer on its own line, in pointer order, and the last number is
		// the pointer id plus one, so ids 0 and 1 appear as 1 and 2.
		assertEquals("GL2JNILib.touchEvent(2, 30, 40, 1)", engine.get(down + 1));
		assertEquals("GL2JNILib.touchEvent(2, 50, 60, 2)", engine.get(down + 2));
		assertEquals("GL2JNILib.touchEvent(0, 50, 60, 2)", engine.get(down + 3));

		// The renderer as the GL thread drives it, and a capture of the next frame.
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field(view, "mRenderer");
		final Bitmap[] captured = new Bitmap[1];
		final int[] calls = new int[1];
		view.startCaptureScreen(new GL2JNIView.ScreenCaptureListener() {
			public void onScreenCaptured(Bitmap bitmap) {
				captured[0] = bitmap;
				calls[0]++;
			}
		});
		// Only glReadPixels is given behaviour; every other GL call just returns null.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, args) -> {
			if (m.getName().equals("glReadPixels")) {
				// Bottom row red, top row blue, in GL's RGBA byte order.
				IntBuffer pixels = (IntBuffer) args[6];
				pixels.put(0, 0xff0000ff).put(1, 0xff0000ff).put(2, 0xffff0000).put(3, 0xffff0000);
			}
			return null;
		});
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 2, 2);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		engine = GameStart.engineLog();
		assertTrue(engine.contains("GL2JNILib.stateChanged(true)"));
		assertTrue(engine.contains("GL2JNILib.resize(2, 2)"));
		assertTrue(engine.contains("GL2JNILib.step()"));
		assertEquals(1, calls[0]);
		// Bitmap rows start at the top, so (0, 1) is the bottom row: the red read as bytes ff 00
		// 00 ff comes out as ARGB 0xffff0000, which shows that rows are flipped and channels
		// reordered.
		assertEquals(0xffff0000, captured[0].getPixel(0, 1));
		assertEquals(0xff0000ff, captured[0].getPixel(0, 0));
	}

	/**
	 * A small EGL10: configs with attributes, and the surfaces made current. A class, not a Proxy:
	 * loading EGL10's own fields needs the GPU's native library.
	 */
	static class FakeEgl implements EGL10 {
		/**
		 * Attribute maps, in the order they were added; entry i belongs to handles entry i.
		 */
		final List<Map<Integer, Integer>> configs = new ArrayList<Map<Integer, Integer>>();
		final List<EGLConfig> handles = new ArrayList<EGLConfig>();
		/**
		 * Every draw surface passed to eglMakeCurrent, in call order, so the newest one is last.
		 */
		final List<EGLSurface> current = new ArrayList<EGLSurface>();

		void add(int r, int g, int b, int a, int depth, int stencil, int covBuffers, int covSamples) {
			Map<Integer, Integer> c = new HashMap<Integer, Integer>();
			c.put(EGL10.EGL_RED_SIZE, r);
			c.put(EGL10.EGL_GREEN_SIZE, g);
			c.put(EGL10.EGL_BLUE_SIZE, b);
			c.put(EGL10.EGL_ALPHA_SIZE, a);
			c.put(EGL10.EGL_DEPTH_SIZE, depth);
			c.put(EGL10.EGL_STENCIL_SIZE, stencil);
			// Keys 0x30E0 and 0x30E1 hold the covBuffers and covSamples values.
			c.put(0x30E0, covBuffers);
			c.put(0x30E1, covSamples);
			configs.add(c);
			handles.add(new EGLConfig() {});
		}

		public String eglQueryString(EGLDisplay d, int name) {
			// The extension list names the coverage-sample extension, so coverage attributes count
			// as available.
			return name == EGL10.EGL_EXTENSIONS ? "EGL_KHR_image EGL_NV_coverage_sample" : "fake";
		}

		public int eglGetError() {
			return EGL10.EGL_SUCCESS;
		}

		/**
		 * The attributes are ignored and every config is offered; with a null array only the count
		 * is returned, which serves a first call that asks how many configs exist.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] out, int size, int[] num) {
			for (int i = 0; out != null && i < out.length; i++) {
				out[i] = handles.get(i);
			}
			num[0] = handles.size();
			return true;
		}

		/**
		 * An attribute the config does not hold reads as 0 and returns false.
		 */
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			Integer v = configs.get(handles.indexOf(config)).get(attribute);
			value[0] = v == null ? 0 : v;
			return v != null;
		}

		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
			current.add(draw);
			return true;
		}

		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] num) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
		public EGLDisplay eglGetDisplay(Object display) { return null; }
		public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
	}

	@Test
	public void configChooserAndContexts() throws Exception {
		GameStart.launch();
		GL2JNIView view = GameActivity.gameActivity.mGLView;
		// The chooser installed on the view, called directly with FakeEgl and a bare display.
		GLSurfaceView.EGLConfigChooser chooser = (GLSurfaceView.EGLConfigChooser) field(view, "mEGLConfigChooser");
		FakeEgl fake = new FakeEgl();
		fake.add(5, 6, 5, 0, 24, 8, 0, 0);	// colours of a 16-bit view
		fake.add(8, 8, 8, 0, 16, 8, 1, 4);	// depth below the request
		fake.add(8, 8, 8, 0, 24, 8, 1, 2);	// coverage 2
		fake.add(8, 8, 8, 0, 24, 8, 1, 4);	// coverage 4, the exact request
		fake.add(8, 8, 8, 0, 24, 8, 2, 4);	// coverage 8
		GL2JNILib.mPixelSize = 24;
		GL2JNILib.mDepthSize = 24;
		GL2JNILib.mStencilSize = 8;
		GL2JNILib.mCSAA = 4;
		EGLDisplay display = new EGLDisplay() {};
		// With 24-bit pixels, depth 24, stencil 8 and coverage 4, config 0 fails on colour, config
		// 1 fails on depth, and config 3 matches coverage exactly.
		assertSame(fake.handles.get(3), chooser.chooseConfig(fake, display));
		assertTrue(GameStart.engineLog().contains("GL2JNILib.getViewSettings()"));
		// No exact coverage: the nearest one that has coverage.
		GL2JNILib.mCSAA = 7;
		// With 7 requested, coverage 8 is 1 away and coverage 4 is 3 away, so config 4 wins.
		assertSame(fake.handles.get(4), chooser.chooseConfig(fake, display));
		// A 32-bit view wants alpha, which none of these has.
		GL2JNILib.mPixelSize = 32;
		assertEquals(null, chooser.chooseConfig(fake, display));
		// These settings are static, so they are zeroed for the tests that follow.
		GL2JNILib.mPixelSize = 0;
		GL2JNILib.mDepthSize = 0;
		GL2JNILib.mStencilSize = 0;
		GL2JNILib.mCSAA = 0;

		// Before the contexts exist nothing can be made current; then each made context can.
		assertFalse(view.setCurrentContext(0));
		set(view, "mEgl", fake);
		set(view, "mDisplay", display);
		EGLSurface surface = new EGLSurface() {};
		// EGLContext can't load without the GPU's native library; null stands in for it.
		set(view, "mContexts", new EGLContext[1]);
		set(view, "mSurfaces", new EGLSurface[] {surface});
		// Index 0 now has a context slot and a surface, and that surface becomes the draw surface.
		assertTrue(view.setCurrentContext(0));
		assertSame(surface, fake.current.get(fake.current.size() - 1));
		// Index 1 lies past both arrays, so the call returns false.
		assertFalse(view.setCurrentContext(1));
	}
}
