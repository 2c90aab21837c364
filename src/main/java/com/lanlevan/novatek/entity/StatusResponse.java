package com.lanlevan.novatek.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A state the camera reports as a number in Value, such as the SD-card state or free space.
 */
@Root(name = "Function", strict = false)
public class StatusResponse {
    @Element(name = "Value", required = false)
    public String value;
}
