/*
 * Maps one scene element: name, title, thumburl, image and preview are required on read, while
 * view, background music and hotspots are optional. The image holds the lens setup that decides
 * the renderer, and the view holds the initial look direction and field-of-view limits.
 */
package com.player.vr.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "scene", strict = false)
public class SceneConfig {


    @Element(name = "view", required = false)
    public ViewConfig view;


    @Element(name = "image")
    public ImageConfig image;

    @Attribute(name = "name")
    public String name;

    @Attribute(name = "title")
    public String title;

    @Attribute(name = "thumburl")
    public String thumbUrl;

    /**
     * A scene can carry its own music element, which is where the DetuVrConfig template puts it.
     */
    @Element(name = "backgroundmusic", required = false)
    public BackgroundMusic backgroundMusic;

    @ElementList(name = "hotsport", required = false, inline = true)
    public List<Hotspot> hotspots = new ArrayList<Hotspot>();

    @Element(name = "preview")
    public PreviewConfig preview;


}
