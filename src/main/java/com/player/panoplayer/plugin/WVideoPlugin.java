/*
 * Plays a video into a plain ImageModel instead of one built from the image config. SetPanoData
 * frees any previous MediaPlane, opens the new video and reports loading as soon as the player's
 * callback runs. startdraw waits for the first decoded frame, uses its size to configure and
 * initialise the model once per scene, and from then on draws each video frame through the
 * external OES texture that enddraw disables. Controls forward to the player and do nothing, or
 * return 0 or null, when there is none.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.render.MediaPlane;
import com.player.render.MediaPlane.MediaPlaneListener;
import com.player.model.ImageModel;
import com.player.vr.model.SceneConfig;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class WVideoPlugin extends Plugin {
	private static final String TAG = "PanoPalyer WVideoPlugin";

	/**
	 * First decoded frame; until it is set startdraw draws nothing, and SetPanoData clears it per
	 * scene.
	 */
	private Bitmap mBitmap = null;

	private ImageModel model;
	private MediaPlane mpPlane;

	public WVideoPlugin(PanoPlayer panoplayer) {
		super(panoplayer);

	}

	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
	}

	@Override
	public void DisablePlugin() {
		super.DisablePlugin();
		release();
	}

	@Override
	synchronized public void SetPanoData(SceneConfig panoramaData) {
		super.SetPanoData(panoramaData);
		mBitmap = null;
		model = new ImageModel();
		// The previous scene's player is freed before this scene's is made.
		release();
		mpPlane = new MediaPlane(panoplayer, context,panoramaData);
		mpPlane.setVideoPluginListener(panoplayer.getVideoPluginListener());
		mpPlane.setMediaPlaneListener(new MediaPlaneListener() {
			@Override
			public void run(IMediaPlayer mediaPlayer) {
				// Loading is reported from the player callback here, not from the draw loop.
				if (panoplayer.getListener() != null) {
					panoplayer.getListener().PanoPlayOnLoaded();
				}
			}
		});
		panoplayer.setMode(model);
		mpPlane.openVideo();
	}

	public void setLogLevel(int level) {
		if (mpPlane != null) {
			mpPlane.setLogLevel(level);
		}

	}

	public void setOption(int category, String name,
			String value) {
		if (mpPlane != null) {
			mpPlane.setOption(category, name, value);
		}
	}

	public void setOption(int category, String name, long value) {
		if (mpPlane != null) {
			mpPlane.setOption(category, name, value);
		}
	}

	/**
	 * Returns 0 while there is no player.
	 */
	public int getCurPosition() {
		int mCurPosition = 0;
		if (mpPlane != null) {
			mCurPosition = mpPlane.getCurrentPosition();
		}
		return mCurPosition;
	}

	public int getDuration() {
		int mDuration = 0;
		if (mpPlane != null) {
			mDuration = mpPlane.getDuration();
		}
		return mDuration;
	}

	public int getBufferingTime() {
		int buffertime = 0;
		if (mpPlane != null) {
			buffertime = mpPlane.getBufferingTime();
		}
		return buffertime;
	}

	public int getreadBufferingPercent() {
		int bufferingpercent = 0;
		if (mpPlane != null) {
			bufferingpercent = mpPlane.getReadBufferingPercent();
		}
		return bufferingpercent;
	}

	public void pause() {
		if (mpPlane != null) {
			mpPlane.pause();
		}
	}

	public void stop() {
		if (mpPlane != null) {
			mpPlane.stop();
		}
	}

	public void start() {
		if (mpPlane != null) {
			mpPlane.start();
		}
	}

	public void seekTo(int timeMs) {
		if (mpPlane != null) {
			mpPlane.seekTo(timeMs);
		}
	}

	/*
	 * 释放播放器，回收资源
	 */
	synchronized public void release() {
		Log.d(TAG, "mpPlane release");
		// Only the player is freed; the model and cached frame stay until the next SetPanoData.
		if (mpPlane != null) {
			mpPlane.release();
			mpPlane = null;
		}
	}

	public Bitmap getCurrentFrame() {
		Bitmap bitmap = null;
		if (mpPlane != null) {
			bitmap = mpPlane.getCurrentFrame();
		}
		return bitmap;
	}

	synchronized public void startdraw() {
		if ((mpPlane != null) && (mpPlane.isReady())) {
			// Model setup happens once per scene, because mBitmap stays set after the first frame.
			if (mBitmap == null) {
				mBitmap = mpPlane.getCurrentFrame();
				if (mBitmap != null) {

					panoramaData.image.width = mBitmap.getWidth();
					panoramaData.image.height = mBitmap.getHeight();
					// 第一次进入，初始化，将拼图数据载入
					model.setImageData(panoramaData.image);
					model.initVideoProgram(context);
					
					// The 1.0f factor forces float division; 2880x1440 gives 2.0.
					model.setAspectRatio(1.0f * mBitmap.getWidth()/mBitmap.getHeight());
					Log.d(TAG, "width = " + mBitmap.getWidth() + ",height"
							+ mBitmap.getHeight());

				}
			}

			if (mBitmap != null) {
				GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
				mpPlane.drawFrame();
			}
		}
	}

	synchronized public void enddraw() {
		GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
	}

}
