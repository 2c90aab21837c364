/*
 * Empties app storage folders and measures and formats folder sizes. The clear methods go through
 * clearDirectory, which deletes only the direct children of a folder, so files and empty
 * subfolders go while non-empty subfolders stay. clearAll runs all of them and then each extra
 * path. deleteRecursively removes a tree depth first, and getFormattedSize sums a tree with
 * getFolderSize and formats it with formatSize.
 */
package com.lanlevan.vrcamera.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

public class FileUtils {
    /**
     * 清理缓存(删除其中的所有文件)
     *
     * @param context 应用上下文
     */
    public static void clearCache(Context context) {
        clearDirectory(context.getCacheDir());
    }

    /**
     * 清理应用程序的所有数据库数据
     *
     * @param context 应用上下文
     */
    @SuppressLint("SdCardPath")
    public static void clearDatabases(Context context) {
        // The databases path is built from the package name under the fixed /data/data prefix.
        clearDirectory(new File("/data/data/" + context.getPackageName() + "/databases"));
    }

    /**
     * 清理应用程序中sharedPrefs数据
     *
     * @param context 应用上下文
     */
    @SuppressLint("SdCardPath")
    public static void clearSharedPrefs(Context context) {
        clearDirectory(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
    }


    /**
     * 清除对应的应用数据库文件
     *
     * @param context 应用的上下文
     * @param name    要清理的数据库的名字
     * @see android.content.Context#deleteDatabase(String)
     */
    public static void deleteDatabase(Context context, String name) {
        context.deleteDatabase(name);
    }

    /**
     * 清理应用程序中文件
     *
     * @param context 应用上下文
     */
    public static void clearFiles(Context context) {

        clearDirectory(context.getFilesDir());
    }

    public static void clearExternalCache(Context context) {
        // Skipped unless external storage is mounted; a null cache folder is ignored by
        // clearDirectory.
        if (Environment.getExternalStorageState().equals
                (Environment.MEDIA_MOUNTED)) {
            clearDirectory(context.getExternalCacheDir());
        }
    }

    public static void clearPath(String path) {
        File dir = new File(path);
        // A path that does not exist is skipped.
        if (dir.exists()) {
            clearDirectory(dir);
        }
    }

    public static void clearAll(Context context, String... paths) {
        clearCache(context);
        clearExternalCache(context);
        clearDatabases(context);
        clearSharedPrefs(context);
        clearFiles(context);

        // Extra paths are cleared after the app's own folders; a null array is skipped.
        if (paths != null) {
            for (String path : paths) {
                clearPath(path);
            }
        }
    }

    private static void clearDirectory(File dir) {
        // Non-folders and missing folders are ignored; File.delete returns false for a non-empty
        // subfolder, which then stays.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File file) throws Exception {
        // Sums file lengths, descending into subfolders; e.g. a 100-byte file plus a subfolder
        // with a 50-byte file gives 150. An exception is printed and the sum so far is returned.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 删除文件夹
     *
     * @param sPath       要删除的文件夹路径
     * @param isSelfClear 是否清除自身
     */
    public static void deleteRecursively(String sPath, boolean isSelfClear) {
        // An empty or null path does nothing. Children are deleted first with isSelfClear true, so
        // the folder itself can be removed only once empty; with isSelfClear false the folder is
        // emptied and kept.
        if (!TextUtils.isEmpty(sPath)) {
            try {
                File fileOrDirectory = new File(sPath);
                if (fileOrDirectory.isDirectory()) {
                    File[] files = fileOrDirectory.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i].getAbsolutePath(), true);
                    }
                }
                if (isSelfClear) {
                    if (!fileOrDirectory.isDirectory()) {
                        fileOrDirectory.delete();
                    } else {
                        if (fileOrDirectory.listFiles().length == 0) {
                            fileOrDirectory.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 转换文件大小单位(b/kb/mb/gb)
     */
    public static String formatSize(double fileS) {
        double kb = fileS / 1024;
        double mb;
        double gb;
        double tb;

        String fileSizeString;
        // Each step divides by 1024 and the first unit under 1024 is used, rounded half up to two
        // places: 1536 gives 1.50KB, while 500 gives 500.0Byte because a double is appended.
        if (kb < 1) {
            fileSizeString = fileS + "Byte";
        } else {
            mb = kb / 1024;
            if (mb < 1) {

                fileSizeString = new BigDecimal(Double.toString(kb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                gb = mb / 1024;
                if (gb < 1) {
                    fileSizeString = new BigDecimal(Double.toString(mb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    tb = gb / 1024;
                    if (tb < 1) {
                        fileSizeString = new BigDecimal(Double.toString(gb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        fileSizeString = new BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }

        return fileSizeString;
    }

    /**
     * 获取文件夹的大小并格式化
     */
    public static String getFormattedSize(File file) throws Exception {
        // The long size is widened to double for formatSize.
        long size = getFolderSize(file);
        return formatSize(size);
    }
}
