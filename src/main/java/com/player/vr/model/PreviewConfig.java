package com.player.vr.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Both url and type are required when reading.
 */
@Root(name = "preview", strict = false)
public class PreviewConfig {
    @Attribute(name = "url")
    public String url;

    @Attribute(name = "type")
    public String type;
}
