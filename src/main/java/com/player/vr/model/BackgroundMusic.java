/*
 * Maps a backgroundmusic element; all three attributes are required on read, so the field defaults
 * apply only to instances built in code.
 */
package com.player.vr.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "backgroundmusic", strict = false)
public class BackgroundMusic {
    @Attribute(name = "url")
    public String url;

    @Attribute(name = "volume")
    public float volume = 20;

    @Attribute(name = "isautoplay")
    public boolean autoPlay = false;


}
