/*
 * Gives the paths the app stores files under, built from two roots: the shared-storage folder from
 * getRootDir, and the app's private files and cache folders from the Context kept by init. The
 * output and camera-model folders are made when first asked for through prepareDir; the download,
 * work and cache folders are not made here. toCameraFile turns an entry of a camera's file list
 * into the CameraFile the rest of the app uses. saveBitmap writes images into the output folder.
 */
package com.lanlevan.vrcamera.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lanlevan.novatek.entity.SPFile;
import com.lanlevan.vrcamera.hardware.camera.CameraFile;
import com.lanlevan.vrcamera.hardware.camera.ICamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the app keeps its files: the "VR Camera" folder on shared storage for what the user
 * sees, the app's own storage for work files and the image cache. init must run before a
 * work or cache folder is asked for.
 */
public class CameraFileMapper {
    private static final String ROOT_DIR_NAME = "VR Camera";
    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept, so an activity passed in is not held by this static
        // field.
        context = ctx.getApplicationContext();
    }

    public static File getRootDir() {
        // Not made here; mkdirs on a subfolder makes this folder too.
        return new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME);
    }

    public static File getWorkDir() {
        return new File(context.getFilesDir(), "work");
    }

    public static File getDownloadDir() {
        // Not made here, unlike the output and camera folders.
        return new File(getRootDir(), "download");
    }

    public static File getOutputDir() {
        File dir = new File(getRootDir(), "output");
        prepareDir(dir);
        return dir;
    }

    /**
     * Each camera model's panoramas and exported videos go in a folder named after it, made when
     * first asked for.
     */
    public static File getCameraDir(ICamera camera) {
        // The display name is used as the folder name as it is, so two models with the same
        // display name share one folder.
        File dir = new File(getRootDir(), camera.getDisplayName());
        prepareDir(dir);
        return dir;
    }

    /**
     * The phone's panorama (photo) or exported copy (video) of a camera file.
     */
    public static File getLocalFile(ICamera camera, String name) {
        return new File(getCameraDir(camera), name);
    }

    /**
     * A camera file as it was downloaded.
     */
    public static String getSourceFilePath(int typeId, String name) {
        // The path is the download folder plus the name; e.g. IMG_0001.JPG gives VR
        // Camera/download/IMG_0001.JPG on shared storage.
        return new File(getDownloadDir(), name).getAbsolutePath();
    }

    /**
     * Where a camera file's thumbnail is cached on the phone, by camera model and file name.
     */
    public static String getLocalThumbPath(ICamera camera, String name) {
        // E.g. a file a.jpg of model X gives images/X/a.jpg.jpg in the cache folder; the model
        // folder is not made here.
        return new File(new File(getImageCacheDir(), camera.getDisplayName()), name + ".jpg").getAbsolutePath();
    }

    /**
     * A file of a camera's list, as the albums, players and import queue take it: served from
     * the camera's web root, deleted by its camera path.
     */
    public static CameraFile toCameraFile(SPFile.File f) {
        CameraFile file = new CameraFile();
        file.setName(f.getName());
        file.setHttpPath(f.getHttpPath());
        // The playback URL is the same HTTP path the file is downloaded from, so players read the
        // file straight from the camera.
        file.setPlaybackUrl(f.getHttpPath());
        file.setThumbUrl(f.getThumbUrl());
        file.setPathInCamera(f.getPath());
        // The size is kept as decimal text.
        file.setSize(String.valueOf(f.getSize()));
        file.setCreateTime(f.getTime());
        return file;
    }

    public static File getImageCacheDir() {
        return new File(context.getCacheDir(), "images");
    }

    public static void prepareDir(File dir) {
        // The result of mkdirs is ignored, so a folder that cannot be made only shows up later,
        // when a write to it fails.
        dir.mkdirs();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * A camera type's firmware is kept in the work folder under the type id and the name the
     * URL ends with, so a new firmware version gets a new file.
     */
    public static String getFirmwareFilePath(int typeId, String url) {
        // E.g. type 2 with a URL ending in /FW_1.2.bin gives work/2_FW_1.2.bin. A URL with no '/'
        // keeps the whole string, since lastIndexOf gives -1 and substring starts at 0.
        return new File(getWorkDir(), typeId + "_" + url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath();
    }

    /**
     * Writes the bitmap into the output folder as PNG when the name ends in ".png", otherwise as
     * JPEG. Returns the file, or null when it cannot be written.
     */
    public static File saveBitmap(Bitmap bitmap, String name) {
        File dir = getOutputDir();
        prepareDir(dir);
        File file = new File(dir, name);
        // Case is ignored only in the PNG test: "pano.PNG" is saved as PNG, and "pano.webp" is
        // written as JPEG under its given name.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 matters only for JPEG; compress returning
            // false gives null.
            return bitmap.compress(format, 100, out) ? file : null;
        } catch (IOException e) {
            // An IOException from opening or closing the stream also gives null.
            return null;
        }
    }
}
