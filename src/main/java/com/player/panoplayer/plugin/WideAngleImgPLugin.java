/*
 * Shows a still wide-angle image. SetPanoData installs a fresh ImageModel and starts an
 * ImageLoader2 for the scene's image URL, with this plugin as listener. onLoadingComplete queues a
 * GL task that loads the bitmap only if the URI still matches the current scene, so a late load
 * for an earlier scene is dropped. setShowImage swaps in another bitmap on the GL queue and
 * initialises the model on first use.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.render.GLTask;
import com.player.model.ImageModel;
import com.player.util.HotspotViewListener;
import com.player.util.ImageLoader2;
import com.player.vr.model.SceneConfig;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;

public class WideAngleImgPLugin extends Plugin implements HotspotViewListener {

	ImageModel model;
	/**
	 * True once setShowImage has initialised the model; reset per scene.
	 */
	boolean isinit = false;

	public WideAngleImgPLugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
	}

	@Override
	public void DisablePlugin() {
		super.DisablePlugin();
	}

	@Override
	public void setShowImage(final Bitmap bitmap) {
		if (bitmap != null && model != null) {
			GLTask glTask = new GLTask() {
				@Override
				public void run() {
					if (!isinit) {
						isinit = true;
						model.setBitmap(bitmap);
						model.setImageData(panoramaData.image);
						model.initProgram(context);
					} else {
						model.setBitmap(bitmap);
					}
					// The bitmap is recycled straight after being handed to the model, so callers
					// must not reuse it.
					bitmap.recycle();
				}
			};
			panoplayer.events.add(glTask);
		}
	}

	@Override
	public void SetPanoData(SceneConfig panoramaData) {
		super.SetPanoData(panoramaData);
		this.panoramaData = panoramaData;
		isinit = false;
		model = new ImageModel();
		panoplayer.setMode(model);
		ImageLoader2 mImageLoader2 = new ImageLoader2(this);
		Log.d("PanoPlayer", "Path:" + this.panoramaData.image.url);
		mImageLoader2.add(this.panoramaData.image.url);
		mImageLoader2.load();

	}

	@Override
	public void onLoadingComplete(final String imageUri, View view,
			final Bitmap loadedImage) {
		Log.d("", "imageUri loaded" + imageUri);
		GLTask glTask = new GLTask() {
			@Override
			public void run() {
				if (imageUri != null && !imageUri.isEmpty()
						&& imageUri.equals(panoramaData.image.url)) {
					model.setBitmap(loadedImage);
					model.setImageData(panoramaData.image);
					model.initProgram(context);
				}

			}
		};
		panoplayer.events.add(glTask);
		// Fires before the queued GL task has run.
		if (panoplayer.getListener() != null) {
			panoplayer.getListener().PanoPlayOnLoaded();
		}
	}

	@Override
	public void onLoadingError(String imageUri, View view, FailReason reason) {
	}

}
