/*
 * Wraps a MediaPlayer that plays videoUrl on a SurfaceView. The constructor registers the surface
 * callback and starts async preparation; onPrepared starts playback, and handler polls once a
 * second to move the SeekBar. The display is attached by whichever comes second: prepare() if the
 * surface already exists, otherwise surfaceCreated. stop() releases the player and sets it to
 * null, so a later play() prepares again and restarts from the beginning.
 */
package com.example.msc;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

/**
 * 在SurfaceView上播放视频（网络地址或本地文件），准备好后自动开始，进度条跟随播放位置
 */
public class Player implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

	public MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private SeekBar skbProgress;
	private String videoUrl;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	/**
	 * setDisplay is called from prepare() only while this is true; otherwise surfaceCreated
	 * attaches the display when the surface appears.
	 */
	private boolean surfaceReady = false;
	static final int progress_msgWhat = 0;

	public Player(Context context, SurfaceView surfaceView, SeekBar skbProgress,
			String videoUrl, MediaPlayer.OnCompletionListener onCompletionListener) {
		this.skbProgress = skbProgress;
		this.videoUrl = videoUrl;
		this.onCompletionListener = onCompletionListener;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		prepare();
	}

	/** 创建并异步准备MediaPlayer */
	private void prepare() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		if (surfaceReady) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
		try {
			mediaPlayer.setDataSource(videoUrl);
			// prepareAsync returns at once, and onPrepared starts playback later. If setDataSource
			// or prepareAsync throws, the error is logged and the player stays unprepared.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("Player", videoUrl, e);
		}
	}

	/** 播放；stop()之后从头再播 */
	public void play() {
		// After stop() the old player is gone; prepare() builds a new one and onPrepared starts it
		// from position 0.
		if (mediaPlayer == null) {
			prepare();
		} else {
			mediaPlayer.start();
			showProgress();
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/** 停止并释放MediaPlayer */
	public void stop() {
		// Stops the polling loop before releasing, so handleMessage never reaches a released
		// player.
		handler.removeMessages(progress_msgWhat);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		showProgress();
	}

	private void showProgress() {
		// Pending ticks are cleared first, so repeated play calls never run two loops at once.
		handler.removeMessages(progress_msgWhat);
		handler.sendEmptyMessage(progress_msgWhat);
	}

	/** 每秒把播放位置显示到进度条上 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loop stops itself once playback is paused or stopped; play() or onPrepared
			// starts it again.
			if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
				return;
			}
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// Scales position to the bar's range. For example, with max 100, position 30000 ms
				// and duration 120000 ms: 100 * 30000 / 120000 = 25.
				skbProgress.setProgress(skbProgress.getMax()
						* mediaPlayer.getCurrentPosition() / duration);
			}
			sendEmptyMessageDelayed(progress_msgWhat, 1000);
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
}
