/*
 * Maps the settings element's four attributes, all required on read; enablevr is read as a
 * boolean.
 */
package com.player.vr;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "settings", strict = false)
public class Settings {
    @Attribute(name = "init")
    public String init;

    @Attribute(name = "initmode")
    public String initMode;

    @Attribute(name = "enablevr")
    public boolean enableVr;

    @Attribute(name = "title")
    public String title;
}
