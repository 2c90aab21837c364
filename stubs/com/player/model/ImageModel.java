package com.player.model;

/**
 * Stand-in for the pano engine's flat image model; it draws nothing.
 */
public class ImageModel extends DisplayModel {
}
