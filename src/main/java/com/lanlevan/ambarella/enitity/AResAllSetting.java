/*
 * Wraps the reply that lists every current setting and looks one up by its enum, turning the enum
 * into its wire key through EnumSetting.toParam.
 */
package com.lanlevan.ambarella.enitity;

import com.lanlevan.ambarella.type.EnumSetting;

import java.util.List;
import java.util.Map;

/**
 * All current settings, as a list of one-entry objects: [{"video_quality":"S.Fine"}, ...].
 */
public class AResAllSetting extends AResBase {
    private List<Map<String, String>> param;

    /**
     * Null when the camera did not report the setting.
     */
    public String getValue(EnumSetting setting) {
        // A reply without the list gives null for every setting. Each one-entry map is checked in
        // turn and the first that holds the key wins, e.g. VIDEO_QUALITY looks for "video_quality"
        // and returns "S.Fine".
        if (param != null) {
            for (Map<String, String> entry : param) {
                String value = entry.get(EnumSetting.toParam(setting));
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
