/*
 * Reply listing the values one setting may take; getOptions gives the list as received, or null
 * when the reply has none.
 */
package com.lanlevan.ambarella.enitity;

import java.util.List;

/**
 * The options of the setting named in "param".
 */
public class AResSettingOptions extends AResParam {
    private List<String> options;

    public List<String> getOptions() {
        return options;
    }
}
