/*
 * Turns each Setting element into a map entry from its Cmd number to its Status number. For
 * settings 1002 and 2002, that number is what PhotoQuality.toIndex and VideoQuality.toIndex take.
 */
package com.lanlevan.novatek.entity;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.Map;

/**
 * All settings: {@code <LIST><Setting><Cmd>1002</Cmd><Status>0</Status></Setting>...</LIST>},
 * each setting's command and its value.
 */
@Root(name = "LIST", strict = false)
public class SettingsResponse {
    @ElementMap(entry = "Setting", key = "Cmd", value = "Status", attribute = false, inline = true, required = false)
    private Map<Integer, Integer> settings = new HashMap<>();

    public Map<Integer, Integer> getSettings() {
        return settings;
    }
}
