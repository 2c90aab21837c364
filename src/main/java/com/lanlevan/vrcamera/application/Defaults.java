/*
 * Groups default constants for a name, a text and a value.
 */
package com.lanlevan.vrcamera.application;

public class Defaults {
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_TEXT = "";
    public static final String DEFAULT_VALUE = "";
}
