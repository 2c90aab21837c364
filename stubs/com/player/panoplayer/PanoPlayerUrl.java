package com.player.panoplayer;

/**
 * Stand-in for the pano engine's play request: a scene given as XML text or as the URL of one.
 */
public class PanoPlayerUrl {
    String xmlUrl;
    String xmlContent;

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    /**
     * A url starting with a slash is taken relative to basePath; any other is used as it is.
     */
    public static String filterUrl(String url, String basePath) {
        if (url.startsWith("/") || url.startsWith("\\")) {
            return basePath + url;
        }
        return url;
    }
}
