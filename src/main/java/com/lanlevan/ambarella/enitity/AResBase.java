/*
 * Holds the result code and message id that every camera reply shares; subclasses add the payload
 * fields, and only rval is exposed.
 */
package com.lanlevan.ambarella.enitity;

/**
 * Fields every reply carries; rval 0 is success.
 */
public class AResBase {
    protected int rval;
    protected int msg_id;

    public int getRval() {
        return rval;
    }
}
