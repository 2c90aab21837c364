/*
 * Reads and writes the DetuVr root document through Simple XML's Persister. fromXml parses a
 * string into the settings, the scene list and an optional root-level background music. save
 * writes the annotated fields back to a file. createDefault fills a fixed one-scene template and
 * parses it, so default configs go through the same parsing path as loaded ones. Because strict is
 * false, unknown elements and attributes are skipped on read.
 */
package com.player.vr;

import com.player.vr.model.BackgroundMusic;
import com.player.vr.model.ScenesConfig;

import java.io.File;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root(name = "DetuVr", strict = false)
public class DetuVrConfig {

    /**
     * The thirteen %s slots are filled in order: settings init and title; scene name, title and
     * thumburl; hotspot name, event type and argument, style and argument; preview url; then image
     * type and url. The view and music values are fixed in the text.
     */
    final static String XML_TEMPLATE = "<?xml version='1.0' encoding='UTF-8' ?>" +
            "<DetuVr>" +
            "<settings init='%s' initmode='default' enablevr='true' title='%s'></settings>" +
            "<scenes>" +
            "<scene name='%s' title='%s' thumburl='%s'> " +
            "<view hlookat='0' vlookat='0' fov='60' vrfov=\"95\" vrz=\"0.5\" righteye=\"0.2\" maxfov=\"170\"  gyroEnable=\"false\" viewmodel=\"default\" />" +
            "<hotspot alpha='100' scale='1' name='%s' ath='30' atv='30' eventtype='%s' eventarg='%s' style='%s' stylearg='%s' />" +
            "<preview url='%s' /> " +
            "<image type='%s' url='%s'/> " +
            "<backgroundmusic  url=\"http://203.0.113.1:8092/data/banhusha.mp3\" volume=\"20\" isautoplay=\"false\" />" +
            "</scene>" +
            "</scenes>" +
            "</DetuVr>";

    @Element(name = "settings")
    public Settings settings;

    @Element(name = "scenes")
    public ScenesConfig scenes;

    @Element(name = "backgroundmusic", required = false)
    public BackgroundMusic backgroundMusic;

    /**
     * initScene and enabled have no annotation, so Persister neither reads nor writes them.
     */
    public String initScene;

    public boolean enabled;

    /**
     * Any failure, such as malformed XML or a missing required element, prints the stack trace and
     * returns null, so callers must check the result.
     */
    public static DetuVrConfig fromXml(String xml)
    {
        DetuVrConfig config = null;
        try {
            config = new Persister().read(DetuVrConfig.class, xml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Does not use this instance; it returns a new parsed config, or null. The slots are filled as
     * the camera scenes fill theirs: one sphere scene "pano1", which settings start with, and
     * empty texts and urls.
     */
    public DetuVrConfig createDefault(){
        return fromXml(String.format(XML_TEMPLATE, "pano1", "", "pano1", "", "", "", "", "", "", "", "",
                "sphere", ""));
    }

    public boolean save(File file){
        // Set only after write returns without throwing.
        boolean flag = false;
        try {
          new Persister().write(this, file);
          flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
