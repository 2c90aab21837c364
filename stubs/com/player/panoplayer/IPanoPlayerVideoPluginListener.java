package com.player.panoplayer;

/**
 * Stand-in for the pano engine's video listener. Progress is sent as position, buffered position
 * and duration, in milliseconds.
 */
public interface IPanoPlayerVideoPluginListener {
    void PluginVideoOnInit();

    void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus status);

    void PluginVideoOnProgressChanged(int position, int buffered, int duration);

    void PluginVideoOnSeekFinished();

    void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus status, String errorLog);
}
