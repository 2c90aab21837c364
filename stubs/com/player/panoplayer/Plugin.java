package com.player.panoplayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.player.vr.model.SceneConfig;

/**
 * Stand-in for the pano engine's plugin base: a plugin shows one kind of scene image. The engine
 * enables it, hands it the scene, and calls startdraw / enddraw around every frame.
 */
public abstract class Plugin {
    /** Texture scale the image plugins give their model. */
    public static final float Scale3K = 3000f;

    public PanoPlayer panoplayer;
    public Context context;
    public SceneConfig panoramaData;

    public Plugin(PanoPlayer panoplayer) {
        this.panoplayer = panoplayer;
        this.context = panoplayer.getContext();
    }

    public void EnablePlugin() {
    }

    public void DisablePlugin() {
    }

    public void SetPanoData(SceneConfig panoramaData) {
        this.panoramaData = panoramaData;
    }

    public void setShowImage(Bitmap bitmap) {
    }

    public void startdraw() {
    }

    public void enddraw() {
    }
}
