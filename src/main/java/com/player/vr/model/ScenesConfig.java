/*
 * Maps the scenes element to the scene entries that appear directly beneath it, kept in document
 * order.
 */
package com.player.vr.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "scenes", strict = false)
public class ScenesConfig {
    @ElementList(name = "scene", inline = true)
    public List<SceneConfig> scenes = new ArrayList<>();
}
