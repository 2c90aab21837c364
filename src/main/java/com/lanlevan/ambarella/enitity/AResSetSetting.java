/*
 * Reply to a setting change, adding the setting's name as text; EnumSetting.fromType turns that
 * text back into a setting.
 */
package com.lanlevan.ambarella.enitity;

/**
 * The reply to a changed setting, naming the setting in "type".
 */
public class AResSetSetting extends AResParam {
    protected String type;

    public String getType() {
        return type;
    }
}
