package com.player.panoplayer;

/**
 * Stand-in for the pano engine's view modes (the engine is a renderer that cannot be had).
 */
public enum ViewMode {
    VIEWMODE_DEF, VIEWMODE_FISHEYE, VIEWMODE_LITTLEPLANET, VIEWMODEL_SPHERE, VIEWMODE_VR
}
