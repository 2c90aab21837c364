package com.lanlevan.ambarella.enitity;

/**
 * The reply to a change of directory.
 */
public class AResCd extends AResBase {
}
