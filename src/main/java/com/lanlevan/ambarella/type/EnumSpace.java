/*
 * The one storage query this client makes, free space, sent as "free".
 */
package com.lanlevan.ambarella.type;

/**
 * Which storage space to ask for; sent as the lower-cased name.
 */
public enum EnumSpace {
    FREE
}
