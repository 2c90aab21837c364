package com.player.panoplayer;

import com.player.vr.model.SceneConfig;

/**
 * Stand-in for the pano engine's scene listener. Only PanoPlayOnLoading is called on the thread
 * that called Play; the others come from the engine's threads.
 */
public interface IPanoPlayerListener {
    void PanoPlayOnLoading();

    void PanoPlayOnLoaded();

    void PanoPlayOnEnter(SceneConfig scene);

    void PanoPlayOnLeave(SceneConfig scene);

    void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode errorCode);
}
