package com.lanlevan.ambarella.enitity;

/**
 * The reply to a file transfer request.
 */
public class AResGetFile extends AResBase {
}
