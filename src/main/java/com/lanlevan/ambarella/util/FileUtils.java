/*
 * Splits the file name off a camera path.
 */
package com.lanlevan.ambarella.util;

public class FileUtils {

    /**
     * The last part of a camera path, whichever separator it uses ("C:\DCIM\a.mp4" gives "a.mp4").
     */
    public static String getFileName(String path) {
        // Taking the later of the two separators handles mixed paths. With neither separator, -1 +
        // 1 gives 0 and the whole string is returned; a path ending in a separator gives "".
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }
}
