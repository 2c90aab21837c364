/*
 * Sphere800-only enum values. Reordering their constants changes the numbers sent.
 */
package com.lanlevan.sp800.protocol;

/**
 * The values the Sphere800's commands take, each sent as the enum constant's ordinal.
 */
public class Protocol {

    public enum POWEROFF_SETTING {POWEROFF_SETTING_MAX}
}
