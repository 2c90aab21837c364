/*
 * Loads a cube panorama as seven images and passes each to a CubeModel on the render thread: one
 * preview and six faces, whose URLs are built from the scene's image URL. SetPanoData builds the
 * URLs and queues all seven loads. Each completion posts a GLTask to panoplayer.events that
 * matches the URI against the stored URLs, fills that face and advances a shared counter. model is
 * assigned only in EnablePlugin, so EnablePlugin has to run before any of these tasks execute.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.render.GLTask;
import com.player.model.CubeModel;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.util.DebugLog;
import com.player.util.HotspotViewListener;
import com.player.util.ImageLoader2;
import com.player.vr.model.SceneConfig;

public class CubePlugin extends Plugin implements HotspotViewListener {

	private static final String TAG = CubePlugin.class.getSimpleName();
	/**
	 * Completed-image count for the current scene: SetPanoData resets it to zero, and only the
	 * queued GLTasks increment it.
	 */
	int loaded;
	String fronturl;
	String backurl;
	String lefturl;
	String righturl;
	String upurl;
	String downurl;
	String previewpath;
	CubeModel model;

	public CubePlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
		// The two checks together cover every case: reuse the player's model when it is already a
		// CubeModel, otherwise create a fresh one.
		if (panoplayer.model instanceof CubeModel) {
			model = (CubeModel) panoplayer.model;
		}

		if ((panoplayer.model instanceof CubeModel) == false) {
			model = new CubeModel();
		}

		panoplayer.setMode(model);
	}

	public void DisablePlugin() {
		super.DisablePlugin();
	}

	@Override
	public void SetPanoData(SceneConfig pano) {
		super.SetPanoData(pano);
		// Resetting here lets a new scene count its own seven images from zero.
		loaded = 0;
		String url = panoramaData.image.url;
		this.previewpath = panoramaData.preview.url;
		// replaceAll treats "%s" as a regex, but both characters are literal there and every
		// occurrence is replaced, so "pano_%s.jpg" gives "pano_f.jpg".
		fronturl = url.replaceAll("%s", "f");
		backurl = url.replaceAll("%s", "b");
		lefturl = url.replaceAll("%s", "l");
		righturl = url.replaceAll("%s", "r");
		upurl = url.replaceAll("%s", "u");
		downurl = url.replaceAll("%s", "d");
		ImageLoader2 imageLoader = new ImageLoader2(this);
		imageLoader.add(previewpath);
		imageLoader.add(fronturl);
		imageLoader.add(backurl);
		imageLoader.add(lefturl);
		imageLoader.add(righturl);
		imageLoader.add(upurl);
		imageLoader.add(downurl);
		imageLoader.load();
	}

	@Override
	public void onLoadingError(final String imageUri, View view,
			FailReason failReason) {
		// A missing image keeps the count below seven, so the failure is reported instead.
		if (panoplayer.getListener() != null)
			panoplayer.getListener().PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
	}

	@Override
	public void onLoadingComplete(final String imageUri, View view,
			final Bitmap loadedImage) {
		DebugLog.debug(TAG,
				"imageUri loaded" + imageUri + "\n loaded index:" + loaded);

		GLTask task = new GLTask() {
			@Override
			public void run() {
				if (imageUri == null || imageUri.isEmpty()) {
					return;
				}
				// The preview is tested first, so a face URL equal to the preview URL is treated
				// as the preview; if the image URL has no "%s", all six faces equal it and each of
				// those completions sets only the front.
				if (imageUri.equals(previewpath)) {
					model.setPreview(loadedImage);
					// The context is attached after the preview and again after the front face.
					model.setContext(context);
				} else if (imageUri.equals(fronturl)) {
					model.setFront(loadedImage);
					model.setContext(context);
				} else if (imageUri.equals(backurl)) {
					model.setBack(loadedImage);
				} else if (imageUri.equals(lefturl)) {
					model.setLeft(loadedImage);
				} else if (imageUri.equals(righturl)) {
					model.setRight(loadedImage);
				} else if (imageUri.equals(upurl)) {
					model.setUp(loadedImage);
				} else if (imageUri.equals(downurl)) {
					model.setDown(loadedImage);
				}
				// Only completions count. An error leaves loaded unchanged and is reported by
				// onLoadingError, so PanoPlayOnLoaded fires only after all seven images have arrived.
				loaded++;
				// preview plus the six cube faces
				if (loaded == 7) {
					if (panoplayer.getListener() != null) {
						{
							panoplayer.getListener().PanoPlayOnLoaded();
						}
					}
				}
			}
		};
		// The task runs later from the player's event queue, so the listener is called from that
		// thread.
		this.panoplayer.events.add(task);
		return;
	}

};
