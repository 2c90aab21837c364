/*
 * Plays a panorama made of four videos, one MediaPlane per part, whose URLs are the scene's image
 * URL with "%s" replaced by 0 to 3. SetPanoData releases the old planes, creates four new ones and
 * opens them. Transport calls go to each non-null plane in order 0 to 3, and position and
 * buffering are read from plane 0. startdraw and enddraw bracket a frame: startdraw enables
 * external OES textures and draws all four planes once every plane is ready, and enddraw disables
 * that texture target.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.render.MediaPlane;
import com.player.model.DisplayModel;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.vr.model.SceneConfig;

public class Video4Plugin extends Plugin {

	private static final String TAG = "PanoPalyer Video4Plugin";
	private MediaPlane mpPlane0;
	private MediaPlane mpPlane1;
	private MediaPlane mpPlane2;
	private MediaPlane mpPlane3;
	private DisplayModel model;
	/**
	 * Plane 0's first frame; once it is non-null the model has been given the image size and
	 * context.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Set once the listener has been told loading is done, so that happens at most once per scene.
	 */
	private boolean isfirst = false;
	public int[] textureNames= new int[4];

	SceneConfig mpanoData;

	public Video4Plugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	public void EnablePlugin() {
		super.EnablePlugin();

	}

	public void DisablePlugin() {
		super.DisablePlugin();
		// Disabling the plugin frees all four players.
		release();
	}

	/**
	 * Synchronized with SetPanoData and startdraw so the planes are not released while they are
	 * being replaced or drawn.
	 */
	public synchronized void release() {
		Log.d(TAG, "mpPlane release");
		for (MediaPlane plane : new MediaPlane[] {mpPlane0, mpPlane1, mpPlane2, mpPlane3}) {
			if (null != plane) {
				plane.release();
			}
		}
		// Nulling the fields makes the getters return 0 and the transport calls skip every plane.
		mpPlane0 = mpPlane1 = mpPlane2 = mpPlane3 = null;
	}

	public synchronized void SetPanoData(SceneConfig pano) {
		super.SetPanoData(pano);
		mpanoData = pano;
		model = pano.image.createRenderer();
		panoplayer.setMode(model);
		// Clearing these flags lets the first-frame setup and the loaded callback run again for
		// the new scene.
		isfirst = false;
		mBitmap = null;
		release();
		// "%s" in the url becomes the plane index, so "v_%s.mp4" gives "v_0.mp4" through "v_3.mp4".
		String url = pano.image.url;
		mpPlane0 = new MediaPlane(panoplayer, context, url.replaceAll("%s", "0"));
		mpPlane1 = new MediaPlane(panoplayer, context, url.replaceAll("%s", "1"));
		mpPlane2 = new MediaPlane(panoplayer, context, url.replaceAll("%s", "2"));
		mpPlane3 = new MediaPlane(panoplayer, context, url.replaceAll("%s", "3"));
		// The player hears status and progress from plane 0, which the getters read too.
		mpPlane0.setVideoPluginListener(panoplayer.getVideoPluginListener());
		mpPlane0.openVideo();
		mpPlane1.openVideo();
		mpPlane2.openVideo();
		mpPlane3.openVideo();
	}

	public int getCurPosition() {
		// Returns 0 when no planes exist, before the first scene or after release.
		return mpPlane0 != null ? mpPlane0.getCurrentPosition() : 0;
	}

	public int getDuration() {

		return mpPlane0 != null ? mpPlane0.getDuration() : 0;
	}

	public int getBufferingTime() {
		return mpPlane0 != null ? mpPlane0.getBufferingTime() : 0;
	}

	public int getreadBufferingPercent() {
		return mpPlane0 != null ? mpPlane0.getReadBufferingPercent() : 0;
	}

	public void pause() {
		if (null != mpPlane0) {
			mpPlane0.pause();
		}
		if (null != mpPlane1) {
			mpPlane1.pause();
		}
		if (null != mpPlane2) {
			mpPlane2.pause();
		}
		if (null != mpPlane3) {
			mpPlane3.pause();
		}
	}

	public void stop() {
		if (null != mpPlane0) {
			mpPlane0.stop();
		}
		if (null != mpPlane1) {
			mpPlane1.stop();
		}
		if (null != mpPlane2) {
			mpPlane2.stop();
		}
		if (null != mpPlane3) {
			mpPlane3.stop();
		}
	}

	public void start() {
		if (null != mpPlane0) {
			mpPlane0.start();
		}
		if (null != mpPlane1) {
			mpPlane1.start();
		}
		if (null != mpPlane2) {
			mpPlane2.start();
		}
		if (null != mpPlane3) {
			mpPlane3.start();
		}
	}

	/**
	 * The same time is passed to each plane in turn.
	 */
	public void seekTo(int timeMs) {
		if (null != mpPlane0) {
			mpPlane0.seekTo(timeMs);
		}
		if (null != mpPlane1) {
			mpPlane1.seekTo(timeMs);
		}
		if (null != mpPlane2) {
			mpPlane2.seekTo(timeMs);
		}
		if (null != mpPlane3) {
			mpPlane3.seekTo(timeMs);
		}
	}

	public synchronized void startdraw() {
		// Draws nothing until all four planes exist and report ready.
		if (null == mpPlane0 || null == mpPlane1 || null == mpPlane2 || null == mpPlane3) {
			return;
		}

		if (false == mpPlane0.isReady() || false == mpPlane1.isReady() || false == mpPlane2.isReady()
				|| false == mpPlane3.isReady()) {
			return;
		}

		if (null != model) {
			// Plane 0's first non-null frame sets the image size and attaches the context. The
			// bitmap is kept, so this runs once per SetPanoData.
			if (null == mBitmap) {
				mBitmap = mpPlane0.getCurrentFrame();
				if (null!=mBitmap) {
					panoramaData.image.width = mBitmap.getWidth();
					panoramaData.image.height = mBitmap.getHeight();
					model.setImage(panoramaData.image);
					model.attachContext(context);
				}
			}

			if (null != mBitmap) {
				// enddraw disables this target again after the planes have drawn.
				GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

				mpPlane0.drawFrame();
				mpPlane1.drawFrame();
				mpPlane2.drawFrame();
				mpPlane3.drawFrame();
			}

			// Fires on the first call that gets past the readiness checks with a model, even if
			// plane 0 has no frame yet; with no listener, isfirst stays false and a later call
			// tries again.
			if (null != panoplayer.getListener() && false == isfirst) {
				isfirst = true;
				panoplayer.getListener().PanoPlayOnLoaded();
			}
		}
	}

	public synchronized void enddraw() {
		// Runs unconditionally, even when startdraw returned before enabling the target.
		GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

	}

}
