package com.player.vr.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Attributes are required on read. The min, max and default limits have no annotation and always
 * start from these values.
 */
@Root(name = "view", strict = false)
public class ViewConfig {
    /** 视野水平方向默认角度 */
    @Attribute(name = "hlookat")
    public float hLookAt = 0;

    /** 视野垂直方向默认角度 */
    @Attribute(name = "vlookat")
    public float vLookAt = 0;

    @Attribute(name = "fov")
    public float fov = 80;

    public float minFov = 65;

    @Attribute(name = "maxfov")
    public float maxFov = 130;

    public float defaultMaxFov = 110;

    public float minHLookAt = -180;

    public float maxHLookAt = 180;

    public float minVLookAt = -90;

    public float maxVLookAt = 90;

    @Attribute(name = "vrfov")
    public float vrFov = 90;

    @Attribute(name = "righteye")
    public float rightEye = 0;

    @Attribute(name = "gyroEnable")
    public boolean gyroEnabled = false;

    /**
     * 视野模式
     */
    @Attribute(name = "viewmodel")
    public String viewModel;
}
