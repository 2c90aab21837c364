/*
 * Classifies media by a lowercase name suffix, and detects 2:1 panoramas from the image bounds
 * without loading pixels.
 */
package com.lanlevan.vrcamera.libs;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Locale;

/**
 * Tells photos from videos by the file name's extension, in any case.
 */
public class MediaFiles {
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png"};
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".mov"};

    public static boolean isImagePath(String path) {
        return hasExtension(path, IMAGE_EXTENSIONS);
    }

    public static boolean isVideoPath(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    /**
     * A panorama is exactly twice as wide as it is high; only the image's header is read.
     */
    public static boolean isPanoramaImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // With inJustDecodeBounds set, no bitmap is returned, only the size fields. 4000x2000
        // passes and 4000x2001 fails, and the height check keeps a 0x0 size from matching.
        return options.outHeight > 0 && options.outWidth == 2 * options.outHeight;
    }

    private static boolean hasExtension(String path, String[] extensions) {
        // Locale.US keeps lowercasing independent of the device language. The dot in each suffix
        // means "photo.JPG" matches but "xjpg" does not.
        String lower = path.toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
