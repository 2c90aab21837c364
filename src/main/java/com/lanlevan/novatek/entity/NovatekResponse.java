/*
 * Maps status replies and pushed messages. Every element is optional, so a missing one stays 0,
 * the same code as a successful status. Unknown elements are skipped.
 */
package com.lanlevan.novatek.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A command's status reply, and the shape of the messages the camera pushes:
 * {@code <Function><Cmd>3019</Cmd><Status>0</Status><Type>3019</Type><Value>4</Value></Function>}.
 */
@Root(name = "Function", strict = false)
public class NovatekResponse {
    @Element(name = "Cmd", required = false)
    public int cmd;
    @Element(name = "Status", required = false)
    public int status;
    @Element(name = "Type", required = false)
    public int type;
    @Element(name = "Value", required = false)
    public int value;
}
