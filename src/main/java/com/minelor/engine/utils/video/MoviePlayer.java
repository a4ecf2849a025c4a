/*
 * Plays a video full-screen over the GameActivity layout and hides the GL view while it runs.
 * playMovie replaces any current VideoView with a new one, adding the skip button only when
 * skipping is allowed. Completion, an error, a click on the skip button or stop remove the views
 * and show the GL view again. A touch on the video shows the skip button and starts a fade-out
 * whose end hides it again. A null mVideoView means no movie is loaded.
 */
package com.minelor.engine.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

public class MoviePlayer implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener, Animation.AnimationListener,View.OnTouchListener {
	private static final String TAG = "MoviePlayer";
	private static final boolean DEBUG = false;

	private VideoView mVideoView = null;
	private ImageButton mSkipBtn = null;
	private Context mContext = null;
	/**
	 * removeVideoView reads this to decide whether the skip button must come out, so it is changed
	 * only after the old view is removed.
	 */
	private boolean mHasSkip = false;

	private Animation skipFadeoutAnim = null;
	private RelativeLayout.LayoutParams videoViewLp = null;
	private RelativeLayout.LayoutParams skipBtnLp = null;
	
	/**
	 * True from the fade-out's start callback to its end callback; onTouch uses it to choose
	 * between hiding and showing the button.
	 */
	private boolean isAnimating = false;

	public MoviePlayer(Context context)
	{
		mContext = context;
		videoViewLp = new RelativeLayout.LayoutParams(DeviceInfo.getScreenWidth(),
				DeviceInfo.getScreenHeight());
		videoViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Zero size keeps the button invisible and takes no space until showSkipBtn sizes it.
		skipBtnLp = new RelativeLayout.LayoutParams(
				0, 0);
		skipBtnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		skipBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Integer division, e.g. a 1080 px wide screen gives a 77 px right margin.
		skipBtnLp.rightMargin = DeviceInfo.getScreenWidth() / 14;
		skipBtnLp.bottomMargin = 15;
		
		
		skipFadeoutAnim = AnimationUtils.loadAnimation(mContext , R.anim.skip_fadeout_anim);
		// Keeps the faded end state instead of snapping back to full opacity.
		skipFadeoutAnim.setFillAfter(true);
		skipFadeoutAnim.setAnimationListener(this);
		
		mSkipBtn = new ImageButton(mContext);
		mSkipBtn.setImageResource(R.drawable.skip);
		mSkipBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mSkipBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.movie_skip_btn_shape));
		mSkipBtn.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		final int action = event.getAction();
		final int actionMasked = event.getActionMasked();
		// Checking both the raw and the masked action counts a first finger or any later finger
		// going down; the touch is consumed only when skipping is allowed.
		if(mHasSkip &&
				(action==MotionEvent.ACTION_DOWN || actionMasked==MotionEvent.ACTION_DOWN || actionMasked==MotionEvent.ACTION_POINTER_DOWN) )
		{
			
			// A touch during the fade cancels it and hides the button; otherwise the button is
			// shown and the fade starts, and onAnimationEnd hides it again.
			if(isAnimating)
			{
				mSkipBtn.clearAnimation();
				showSkipBtn(false);
			}
			else
			{
				showSkipBtn(true);
				mSkipBtn.startAnimation(skipFadeoutAnim);
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onClick(View v)
	{
		// The fade is cleared and the button hidden before stop removes the views.
		mSkipBtn.clearAnimation();
		showSkipBtn(false);
		stop();
	}
	
	@Override   
	public void onAnimationStart(Animation animation)   
	{   
		isAnimating = true;
	}   
	
	@Override  
    public void onAnimationRepeat(Animation animation) {   

    } 
	
	@Override   
	public void onAnimationEnd(Animation animation)   
	{  
		isAnimating = false;
		showSkipBtn(false);
	}   

	public void playMovie(String filepath, boolean hasSkip) {
		// This runs while mHasSkip still holds the previous movie's value, so that movie's skip
		// button is removed too.
		removeVideoView();
		mHasSkip = hasSkip;
		addVideoView();
		mVideoView.setVideoPath(filepath);
		mVideoView.requestFocus();
		mVideoView.start();
		if(GameActivity.gameActivity!=null &&
				GameActivity.gameActivity.mGLView!=null)
		{
			// onCompletion and stop make the GL view visible again.
			GameActivity.gameActivity.mGLView.setVisibility(View.INVISIBLE);
		}
	}

	private void removeVideoView() {
		if (mVideoView != null) {
			if (mHasSkip) {
				GameActivity.gameActivity.getGameLayout().removeView(mSkipBtn);
			}
			mVideoView.stopPlayback();
			GameActivity.gameActivity.getGameLayout().removeView(mVideoView);
			mVideoView = null;
			System.gc();
		}
	}

	private void addVideoView() {
		mVideoView = new VideoView(mContext);
		// The video is sized to the full screen and centred; the button is added after it, so it
		// is drawn on top.
		GameActivity.gameActivity.getGameLayout().addView(mVideoView, videoViewLp);
		mVideoView.setOnTouchListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		if (mHasSkip) {
			GameActivity.gameActivity.getGameLayout().addView(mSkipBtn, skipBtnLp);
		}
	}
	
	private void showSkipBtn(boolean show)
	{
		RelativeLayout.LayoutParams p_btn = null;
		
		p_btn = (RelativeLayout.LayoutParams) mSkipBtn.getLayoutParams();
		if(show)
		{
			// Hiding uses zero size rather than visibility, and the enabled state follows show, so
			// a hidden button takes no clicks.
			p_btn.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			p_btn.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else
		{
			p_btn.width = 0;
			p_btn.height = 0;
		}
		mSkipBtn.setLayoutParams(p_btn);
		mSkipBtn.setEnabled(show);
	}

	public void onCompletion(MediaPlayer mp) {
		//show the GL surface view again
		if(GameActivity.gameActivity!=null &&
				GameActivity.gameActivity.mGLView!=null)
		{
			GameActivity.gameActivity.mGLView.setVisibility(View.VISIBLE);
		}

		// Clearing mVideoView here makes isMovieFinished return true.
		removeVideoView();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			DebugUtil.LogErr(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			DebugUtil.LogErr(TAG, "MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			DebugUtil.LogErr(TAG, "MEDIA_ERROR_UNKNOWN");
			break;
		default:
			break;
		}

		// Returning false makes MediaPlayer call onCompletion next, so an error ends the movie
		// like normal completion.
		return false;
	}

	public boolean isMovieFinished() {
		// Also true before the first playMovie and after stop or purge.
		return mVideoView == null;
	}

	public void pause() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	public void resume() {
		if (mVideoView != null) {
			// After pause, start continues from the paused position.
			mVideoView.start();
		}
	}

	public void stop() {
		// Does nothing when no movie is loaded; the GL view is shown before the views are removed.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			if(GameActivity.gameActivity.mGLView!=null)
			{
				GameActivity.gameActivity.mGLView.setVisibility(View.VISIBLE);
			}
			removeVideoView();
		}
	}

	public void purge() {
		removeVideoView();
		// VideoEngine.purge discards this player right after this call.
		mContext = null;
	}
}
