/*
 * Sets a scene up for rendering with no player: SetPanoData keeps the scene config, clears the
 * cached frame and installs a renderer built from the image config as the player's display mode.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;

import com.player.model.DisplayModel;
import com.player.util.TextureHolder;
import com.player.vr.model.SceneConfig;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;

public class VideoRecordPlugin extends Plugin {
	private static final String TAG = "PanoPalyer VideoRecordPlugin";

	private Bitmap mBitmap = null;

	private DisplayModel model;
	SceneConfig mpanoData;
	TextureHolder texture;
	public VideoRecordPlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	@Override
	synchronized public void SetPanoData(SceneConfig panoramaData) {
		super.SetPanoData(panoramaData);
		this.mpanoData = panoramaData;
		mBitmap = null;
		model = panoramaData.image.createRenderer();
		panoplayer.setMode(model);
	}
	

}
