/*
 * Maps a hotspot element. ath and atv become yaw and pitch, and there are also event, style, scale
 * and alpha attributes; checkrange is the only optional one. Position, distance, visibility,
 * clickability, hover, selection and label carry no annotation, so they are never read from or
 * written to XML.
 */
package com.player.vr.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "hotspot", strict = false)
public class Hotspot {

    @Attribute(name = "name")
    public String name = null;

    @Attribute(name = "ath")
    public float yaw = 0;

    @Attribute(name = "atv")
    public float pitch = 0;

    @Attribute(name = "eventtype")
    public String eventType = null;

    @Attribute(name = "eventarg")
    public String eventArg = null;

    @Attribute(name = "style")
    public String style;

    @Attribute(name = "stylearg")
    public String styleArg;

    @Attribute(name = "scale")
    public float scale = 1;

    @Attribute(name = "alpha")
    public float alpha = 1;

    /**
     * These fields start at zero or false on each instance and stay out of serialization.
     */
    public float posX = 0;

    public float posY = 0;

    public float posZ = 0;


    public float distance = 0;

    public boolean visible = false;

    public boolean clickable = false;

    @Attribute(name = "checkrange", required = false)
    public boolean checkRange = false;

    public boolean hovered = false;

    public boolean selected = false;

    public String label;
}
