/*
 * Parses the camera's file list into File entries with Simple XML and builds each file's HTTP and
 * thumbnail addresses. Parsing fills only the annotated fields. host starts as the default camera
 * web root, and a caller may reset it for another camera before the URL methods run. getHttpPath
 * turns the camera path into a URL path, and getThumbUrl adds the thumbnail command to it.
 */
package com.lanlevan.novatek.entity;

import com.lanlevan.novatek.protocol.Protocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's file list: {@code <LIST><File><NAME/><FPATH/><SIZE/><TIMECODE/><TIME/></File>...</LIST>}.
 */
@Root(name = "LIST", strict = false)
public class SPFile {
    @ElementList(entry = "File", inline = true, required = false)
    private ArrayList<File> files = new ArrayList<>();

    public List<File> getFiles() {
        return files;
    }

    @Root(name = "File", strict = false)
    public static class File {
        @Element(name = "NAME", required = false)
        private String name;
        @Element(name = "FPATH", required = false)
        private String path;
        /**
         * A long, so large files fit; it stays 0 when SIZE is absent.
         */
        @Element(name = "SIZE", required = false)
        private long size;
        @Element(name = "TIMECODE", required = false)
        private String timeCode;
        @Element(name = "TIME", required = false)
        private String time;
        /** The web root of the camera the file is on. */
        private String host = Protocol.HOST_URL;

        public String getName() {
            return name;
        }

        /**
         * The path on the camera, as delete takes it.
         */
        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        public String getTimeCode() {
            return timeCode;
        }

        public String getTime() {
            return time;
        }

        /**
         * The file over HTTP: the camera path ("A:\CARDV\PHOTO\X.JPG" or "/CARDV/PHOTO/X.JPG")
         * under the camera's web root.
         */
        public String getHttpPath() {
            // Backslashes become slashes and a leading drive letter with its colon is dropped,
            // e.g. "A:\CARDV\PHOTO\X.JPG" becomes "/CARDV/PHOTO/X.JPG", appended to host. A path
            // that already uses slashes is only prefixed.
            return host + path.replace('\\', '/').replaceFirst("^[A-Za-z]:", "");
        }

        public void setHost(String host) {
            // Both URL methods read host on every call, so a new host applies to everything built
            // after this call.
            this.host = host;
        }

        public String getThumbUrl() {
            // Appends the thumbnail command to the file's own address, e.g. host +
            // "/CARDV/PHOTO/X.JPG?custom=1&cmd=4001".
            return getHttpPath() + "?custom=1&cmd=" + Protocol.CMD_THUMBNAIL;
        }
    }
}
