/*
 * Callbacks that PanoPlayerView passes on from the panorama player: loading and loaded, player and
 * video-plugin errors, plugin status, and playback progress with the buffered position and the
 * duration.
 */
package com.lanlevan.module.panoplayer;

import com.player.vr.model.SceneConfig;
import com.player.panoplayer.PanoPlayer;

public interface PanoPlayerListener {
    void onLoading();
    void onLoaded();
    void onPlayerError(PanoPlayer.PanoPlayerErrorCode panoPlayerErrorCode);
    void onPanoEvent(SceneConfig panoScene);
    void onVideoPluginStatusChanged(PanoPlayer.PanoVideoPluginStatus status);
    void onVideoPluginError(PanoPlayer.PanoPlayerErrorStatus errorStatus);
    void onProgressChanged(int position, int buffered, int duration);
}
