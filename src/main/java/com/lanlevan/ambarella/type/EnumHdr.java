/*
 * The two values the HDR setting takes, e.g. HDR_ON goes out as "hdr_on".
 */
package com.lanlevan.ambarella.type;

/**
 * Values of the HDR setting; sent as the lower-cased name.
 */
public enum EnumHdr {
    HDR_ON,
    HDR_OFF
}
