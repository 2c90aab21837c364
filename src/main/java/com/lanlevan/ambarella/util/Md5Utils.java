/*
 * Computes a file's MD5 digest and renders it as hex text.
 */
package com.lanlevan.ambarella.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

    /**
     * The file's MD5 digest as lower-case hex.
     */
    public static String getFileMd5(File file) throws Exception {
        // Failures to find the algorithm, open the file or read it all leave through the method's
        // throws Exception; the stream is still closed by the try block.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream input = new FileInputStream(file)) {
            // The file is fed in 8192-byte chunks, so it is never held in memory whole, and only
            // the count actually read goes into the digest.
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; ) {
                digest.update(buffer, 0, count);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x on a byte prints its unsigned value with a leading zero, so -1 becomes "ff" and
            // 10 becomes "0a"; the 16 digest bytes give 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
