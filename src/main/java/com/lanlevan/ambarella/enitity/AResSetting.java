package com.lanlevan.ambarella.enitity;

/**
 * One setting's current value, in "param".
 */
public class AResSetting extends AResParam {
}
