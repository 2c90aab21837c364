/*
 * Every element is optional, so a reply carrying only Info or only FPATH leaves the other field
 * null.
 */
package com.lanlevan.sp800.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A video's details in Info, as "w:3840, h:1920, t:125 s", or the URL the camera takes a
 * firmware upload at in FPATH.
 */
@Root(name = "Function", strict = false)
public class FileInfo {
    @Element(name = "Info", required = false)
    public String info;
    @Element(name = "FPATH", required = false)
    public String path;
}
