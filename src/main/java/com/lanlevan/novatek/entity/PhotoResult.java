/*
 * Parses a capture reply's File element with SPFile.File's mapping, so getThumbPath builds the
 * thumbnail address on the default camera host.
 */
package com.lanlevan.novatek.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The reply to a capture, naming the new photo: {@code <Function>...<File><NAME/><FPATH/></File></Function>}.
 */
@Root(name = "Function", strict = false)
public class PhotoResult {
    @Element(name = "File", required = false)
    private SPFile.File file;

    public String getThumbPath() {
        return file.getThumbUrl();
    }
}
