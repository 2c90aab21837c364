/*
 * Base for replies whose whole result is one value in param, shared by the setting replies.
 */
package com.lanlevan.ambarella.enitity;

/**
 * A reply whose result is its "param", numbers included, read as text.
 */
public class AResParam extends AResBase {
    protected String param;

    public String getParam() {
        return param;
    }
}
