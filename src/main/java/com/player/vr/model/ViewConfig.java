package com.player.vr.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Attributes are optional on read, as the camera scene templates carry only some of them. The
 * min, max and default limits have no annotation and always start from these values.
 */
@Root(name = "view", strict = false)
public class ViewConfig {
    /** 视野水平方向默认角度 */
    @Attribute(name = "hlookat", required = false)
    public float hLookAt = 0;

    /** 视野垂直方向默认角度 */
    @Attribute(name = "vlookat", required = false)
    public float vLookAt = 0;

    @Attribute(name = "fov", required = false)
    public float fov = 80;

    public float minFov = 65;

    @Attribute(name = "maxfov", required = false)
    public float maxFov = 130;

    public float defaultMaxFov = 110;

    public float minHLookAt = -180;

    public float maxHLookAt = 180;

    public float minVLookAt = -90;

    public float maxVLookAt = 90;

    @Attribute(name = "vrfov", required = false)
    public float vrFov = 90;

    @Attribute(name = "righteye", required = false)
    public float rightEye = 0;

    @Attribute(name = "gyroEnable", required = false)
    public boolean gyroEnabled = false;

    /**
     * 视野模式
     */
    @Attribute(name = "viewmodel", required = false)
    public String viewModel;
}
