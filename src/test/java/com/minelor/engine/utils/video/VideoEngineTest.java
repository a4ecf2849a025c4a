/*
 * Drives VideoEngine.playMovie inside a launched game and checks the views it adds to the game
 * layout: a VideoView, plus an ImageButton for skipping when the second argument is true. setUp
 * launches the game and creates an empty movie file in the cache, so the file-exists check passes.
 * The helpers find direct children of the layout, send a touch and advance the main looper. Ending
 * the movie by skip, completion or stop removes the VideoView, shows mGLView again and makes
 * isMovieFinished true.
 */
package com.minelor.engine.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.dalrovel.seagame.GameStart;
import com.minelor.engine.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {
	private File movie;

	@Before
	public void setUp() throws Exception {
		GameStart.launch();
		movie = new File(GameActivity.gameActivity.getCacheDir(), "intro.mp4");
		// Only the file's existence matters to these tests; missingFilePlaysNothing shows that a
		// path with no file adds no VideoView.
		movie.createNewFile();
	}

	/**
	 * Returns the first direct child of the game layout with the given type, or null; nested views
	 * are not searched.
	 */
	private static <T extends View> T find(Class<T> type) {
		ViewGroup layout = GameActivity.gameActivity.getGameLayout();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (type.isInstance(layout.getChildAt(i))) {
				return type.cast(layout.getChildAt(i));
			}
		}
		return null;
	}

	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsWithSkipButtonThatATouchShowsAndAClickStops() {
		assertTrue(GameStart.engineLog().contains("VideoEngine.initJNI()"));
		VideoEngine.playMovie(movie.getPath(), true);
		// Runs what is due on the main looper now, so the views playMovie adds are in the layout
		// before find looks for them.
		idle(0);
		VideoView video = find(VideoView.class);
		ImageButton skip = find(ImageButton.class);
		assertNotNull(video);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(View.INVISIBLE, GameActivity.gameActivity.mGLView.getVisibility());
		assertFalse(VideoEngine.isMovieFinished());
		assertTrue(VideoEngine.needPlayMovie);

		// Hidden until a touch shows it and starts its fade-out; a touch during the fade hides it.
		assertEquals(0, skip.getLayoutParams().width);
		touch(video);
		assertTrue(skip.isEnabled());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, skip.getLayoutParams().width);
		assertNotNull(skip.getAnimation());
		// Asking for a frame at the current time starts the animation, so the next touch falls
		// during the fade rather than before it.
		skip.getAnimation().getTransformation(SystemClock.uptimeMillis(), new android.view.animation.Transformation());
		touch(video);
		assertFalse(skip.isEnabled());
		assertEquals(0, skip.getLayoutParams().width);

		// Shows the button again before clicking it, as a player would.
		touch(video);
		skip.performClick();
		assertNull(find(VideoView.class));
		assertEquals(View.VISIBLE, GameActivity.gameActivity.mGLView.getVisibility());
		assertTrue(VideoEngine.isMovieFinished());
		assertFalse(VideoEngine.needPlayMovie);
	}

	@Test
	public void completionAndErrorEndTheMovie() {
		VideoEngine.playMovie(movie.getPath(), false);
		idle(0);
		VideoView video = find(VideoView.class);
		assertNull(find(ImageButton.class));
		VideoEngine.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		VideoEngine.resume();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// The completion listener is called with a null MediaPlayer, so the engine's handler gets
		// through without using its argument.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertNull(find(VideoView.class));
		assertEquals(View.VISIBLE, GameActivity.gameActivity.mGLView.getVisibility());
		assertTrue(VideoEngine.isMovieFinished());

		VideoEngine.playMovie(movie.getPath(), false);
		idle(0);
		video = find(VideoView.class);
		// The error listener returns false and logs the error by its constant name under the
		// MoviePlayer tag; stop then ends the movie that is still open.
		assertFalse(shadowOf(video).getOnErrorListener().onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertTrue(ShadowLog.getLogsForTag("MoviePlayer").get(ShadowLog.getLogsForTag("MoviePlayer").size() - 1).msg.contains("MEDIA_ERROR_UNKNOWN"));

		VideoEngine.stop();
		idle(0);
		assertNull(find(VideoView.class));
		assertTrue(VideoEngine.isMovieFinished());
	}

	@Test
	public void missingFilePlaysNothing() throws Exception {
		VideoEngine.playMovie("/no/such/movie.mp4", true);
		idle(0);
		assertNull(find(VideoView.class));
		assertTrue(GameStart.waitForLog("VideoEngine", "/no/such/movie.mp4 does not exists!"));
	}
}
