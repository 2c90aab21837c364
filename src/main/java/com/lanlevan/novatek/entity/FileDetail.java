/*
 * Maps a camera reply's Value or Info element to text. strict=false skips other elements, and an
 * absent element leaves its field null, so callers must check the field they expect.
 */
package com.lanlevan.novatek.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A text the camera reports in Value (firmware version, device info, calibration), or a
 * video's details in Info, as "w:1920, h:960, t:30 s".
 */
@Root(name = "Function", strict = false)
public class FileDetail {
    @Element(name = "Value", required = false)
    public String value;
    @Element(name = "Info", required = false)
    public String info;
}
