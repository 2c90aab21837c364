package com.lanlevan.vrcamera.application.network.find;

/**
 * The channel list's sort orders, as the online config names them.
 */
public class NetChannels {
    public enum ChannelOrder {
        recommend, uploadtime, hot
    }
}
