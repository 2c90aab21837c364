package com.player.panoplayer;

/**
 * Stand-in for the pano engine's GL view; the app names only its view-mode type, which hotspot
 * views are handed when the engine draws them.
 */
public class GLPlayerView {
    public enum ViewModeType {
    }
}
