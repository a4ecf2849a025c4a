/*
 * Static front end that holds one MoviePlayer bound to GameActivity.gameActivity plus native init
 * and release hooks; init must run before the other calls. playMovie and stop hand the work to the
 * UI thread, while pause, resume and isMovieFinished call the player on the calling thread. purge
 * queues releaseJNI on the GL threads and drops the player.
 */
package com.minelor.engine.utils.video;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

import java.io.File;

public class VideoEngine {
	private static final String TAG = "VideoEngine";
	private static final boolean DEBUG = false;

	public static boolean needPlayMovie = false;

	private static MoviePlayer moviePlayer =  null;

	public static void init()
	{
		moviePlayer = new MoviePlayer(GameActivity.gameActivity);

		initJNI();
	}

	public static void playMovie(final String filepath, final boolean hasSkip)
	{
		// Set even when the file is missing, and cleared only when isMovieFinished next sees no
		// video view.
		needPlayMovie = true;
		final File tempfile = new File(filepath);

		if (tempfile.exists()){
			GameActivity.gameActivity.runOnUiThread(new Runnable() {
				public void run() {
					moviePlayer.playMovie(filepath,hasSkip);
				}
			});
		} else {
			DebugUtil.LogErr(TAG, filepath+" does not exists!");
		}

	}

	public static boolean isMovieFinished()
	{
		boolean result = moviePlayer.isMovieFinished();
		if(result)
			needPlayMovie = false;
		return result;
	}

	public static void pause()
	{
		moviePlayer.pause();
	}

	public static void resume()
	{
		moviePlayer.resume();
	}
	
	public static void stop()
	{
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				moviePlayer.stop();
			}
		});
	}

	public static void purge()
	{
		Runnable task_releaseJNI =new Runnable()
		{
			public void run() {
				releaseJNI();
			}
		};
		
		if(GameActivity.gameActivity!=null)
		{
			if(GameActivity.gameActivity.uGLThread!=null)
				GameActivity.gameActivity.uGLThread.queueEvent(task_releaseJNI);
			if(GameActivity.gameActivity.mGLView!=null)
				GameActivity.gameActivity.mGLView.queueEvent(task_releaseJNI);
		}

		if(moviePlayer!=null)
		{
			moviePlayer.purge();
		}
		moviePlayer = null;
	}
	
	private native static void initJNI();
	private native static void releaseJNI();
}
