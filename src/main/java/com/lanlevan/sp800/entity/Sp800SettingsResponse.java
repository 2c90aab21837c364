package com.lanlevan.sp800.entity;

import com.lanlevan.novatek.entity.SettingsResponse;

import org.simpleframework.xml.Root;

/**
 * All settings, each setting's command and its value, in the Novatek cameras' shape.
 */
@Root(name = "LIST", strict = false)
public class Sp800SettingsResponse extends SettingsResponse {
}
