/*
 * Turns the GL frame buffer into a Bitmap; it must run on the thread whose GL context is current.
 */
package com.minelor.engine.utils.gl;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GraphicUtils {
	/**
	 * Reads the current frame buffer into a Bitmap. GL rows run bottom-up in RGBA order, so each
	 * row is flipped and each pixel turned into ARGB.
	 */
	public static Bitmap savePixels(int width, int height, GL10 gl) {
		int[] pixels = new int[width * height];
		IntBuffer buffer = IntBuffer.wrap(pixels);
		buffer.position(0);
		gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[y * width + x];
				// Bits 16-23 and 0-7 swap while alpha and green stay, e.g. 0x80332211 becomes
				// 0x80112233.
				int blue = (pixel >> 16) & 0xff;
				int red = (pixel << 16) & 0x00ff0000;
				// Row y goes to row height-1-y, so the bottom row lands on top.
				argb[(height - y - 1) * width + x] = (pixel & 0xff00ff00) | red | blue;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}
}
