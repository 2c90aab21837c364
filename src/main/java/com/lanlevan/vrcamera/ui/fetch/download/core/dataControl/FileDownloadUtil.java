/*
 * Static helpers for download storage: they build two temporary directory paths under a root
 * folder, sum the sizes of listed files, and strip characters that cannot appear in file names.
 * The paths are computed when the class loads, from the external storage root. Only setFolderName
 * rebuilds them, so a root given to setRootDir reaches the paths only after setFolderName is
 * called.
 */
package com.lanlevan.vrcamera.ui.fetch.download.core.dataControl;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * 文件下载公共类
 */
public class FileDownloadUtil {
    private static String folderName = "SampleCamera";
    private static String fileDownloadName = "fileDownload";
    private static String rootDir;

    /**
     * Computed during class loading while rootDir is still unset, so getRootDir fills it with the
     * external storage root.
     */
    private static String tempFileDir = getRootDir() + "/" + folderName + "/FILETEMP";

    private static String tempDirPath = getRootDir() + "/" + folderName + "/TEMPDir";

    private static File tempFile;

    /**
     * 非法字符
     */
    private static String[] invalidChars = new String[]{
            "/",
            "\\\\",
            "\\*",
            "\\?",
            "<",
            ">",
            "\"",
            "\\|",
    };

    public static void setRootDir(String rootDir) {
        FileDownloadUtil.rootDir = rootDir;
    }

    /**
     * 文件总大小，单位：MB
     */
    public static double getTotalSizeMb(List<String> filePathList) {
        // Bytes divided by 1024 twice, e.g. 3145728 bytes gives 3.0.
        return (double) getTotalSizeBytes(filePathList) / 1024 / 1024;
    }

    /**
     * 文件总大小，单位：Bytes
     */
    public static long getTotalSizeBytes(List<String> filePathList) {
        long totalBytes = 0;
        for (int i = 0; i < filePathList.size(); i++) {
            File file = new File(filePathList.get(i));
            // Missing paths and directories add nothing to the total.
            if (file.exists() && file.isFile()) {
                totalBytes += file.length();
            }
        }
        return totalBytes;
    }


    public static String getTempFileDir() {
        return tempFileDir;
    }

    public static String getTempDirPath() {
        return tempDirPath;
    }

    /**
     * 获取根目录，未设置时使用外置存储根目录
     */
    private static String getRootDir() {
        if (TextUtils.isEmpty(rootDir)) {
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return rootDir;
    }

    public static void setFolderName(String name) {
        folderName = name;
        tempFileDir = getRootDir() + "/" + folderName + "/FILETEMP";
        tempDirPath = getRootDir() + "/" + folderName + "/TEMPDir";
    }

    public static String getFolderName() {
        return folderName;
    }

    // 对文件名非法字符进行过滤
    public static String sanitizeFileName(String fileName) {
        String sFileName = fileName;
        if (sFileName != null) {
            for (int j = 0; j < invalidChars.length; j++) {
                String invalidChar = invalidChars[j];
                // For example a/b?c.jpg loses its slash and question mark and becomes abc.jpg; a
                // null name comes back as null.
                sFileName = sFileName.replaceAll(invalidChar, "");
            }
        }
        return sFileName;
    }

}
