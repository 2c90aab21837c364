package com.player.vr.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * url is required when reading; type is optional.
 */
@Root(name = "preview", strict = false)
public class PreviewConfig {
    @Attribute(name = "url")
    public String url;

    @Attribute(name = "type", required = false)
    public String type;
}
