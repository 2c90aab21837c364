package com.player.render;

import com.player.model.DisplayModel;

/**
 * Stand-in for one of the pano engine's GL renderers; it draws nothing.
 */
public class Real3DRenderer extends DisplayModel {
}
