/*
 * Reads the Value element as raw text. An absent element gives null, and callers parse the number
 * themselves.
 */
package com.lanlevan.novatek.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A reading such as the record time or battery level, in Value.
 */
@Root(name = "Function", strict = false)
public class NovatekData {
    @Element(name = "Value", required = false)
    public String value;
}
