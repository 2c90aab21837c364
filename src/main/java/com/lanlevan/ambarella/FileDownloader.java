/*
 * Reads a known number of bytes from the stream socket and either writes them to a file or, for
 * video, collects them whole and writes a JPEG thumbnail decoded from them. download queues the
 * work on the manager's socket handler thread, so transfers run one at a time and never on the
 * caller's thread. writeFile does the reading and posts every listener callback to the main
 * looper. All downloads share one input stream, so each call has to take exactly its size bytes
 * and no more. The listener gets onProgress for each chunk, then onSuccess after a full read, and
 * onFinish in every case.
 */
package com.lanlevan.ambarella;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lanlevan.tool.native_tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class FileDownloader {
    private SocketManager manager;
    private InputStream input;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    FileDownloader(SocketManager manager, InputStream input) {
        this.manager = manager;
        this.input = input;
    }

    /**
     * A null listener skips the whole transfer, and nothing is read from the stream; writeFile
     * calls the listener in every outcome.
     */
    public void download(final long size, final File file, final DownloadListener listener, final boolean isVideo) {
        if (listener != null) {
            manager.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    writeFile(size, file, listener, isVideo);
                }
            });
        }
    }

    private void downloadQuiet(final long size, final File file, final DownloadListener listener) {
        writeFile(size, file, listener, false);
    }

    private void writeFile(final long size, final File file, final DownloadListener listener, boolean isVideo) {
        FileOutputStream output = null;
        try {
            // Counts and the whole-frame array are int-sized, so the size must fit an int; a
            // negative or larger size fails before any file is opened.
            if (size < 0 || size > Integer.MAX_VALUE) {
                throw new IOException("Invalid file size: " + size);
            }
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            final String name = file.getName();
            // Append is false, so any existing file with this name is truncated.
            output = new FileOutputStream(file, false);
            int downloadedBytes = 0, count = 0;
            byte[] buffer = new byte[4096];
            // Only a video's IDR frame is held whole, for the decoder; other data goes straight to the file.
            byte[] fileDatas = new byte[isVideo ? (int) size : 0];
            // Each read asks for no more than the bytes still owed, so it never takes bytes that
            // belong to the next transfer. With size 10000, the reads ask for 4096, 4096, then
            // 1808. A count of 0 or -1 ends the loop.
            while (downloadedBytes < size && (count = input.read(buffer, 0, (int) Math.min(buffer.length, size - downloadedBytes))) > 0) {
                ByteBuffer sourceDataBuf = ByteBuffer.wrap(buffer);
                // Only the first count bytes are copied, because the rest of buffer still holds
                // data from earlier reads.
                byte[] buf = new byte[count];
                sourceDataBuf.get(buf, 0, count);
                if (isVideo) {
                    System.arraycopy(buf, 0, fileDatas, downloadedBytes, count);
                } else {
                    output.write(buf);
                }
                downloadedBytes += count;
                sourceDataBuf.clear();
                // A final copy is made each time round, because the Runnable runs later on the
                // main thread, after downloadedBytes has moved on.
                final int finalDownloadedBytes = downloadedBytes;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The percent is downloaded over size times 100, truncated: 5000 of 10000
                        // gives 50. A zero size would give -1, but the loop never runs then.
                        listener.onProgress(name, finalDownloadedBytes, size, (int) (size > 0 ? (finalDownloadedBytes * 1.0 / size * 100) : -1));
                    }
                });
            }
            // Getting here short means the stream ended first, and the IOException sends control
            // to the delete path below.
            if (downloadedBytes < size) {
                throw new IOException("Stream ended after " + downloadedBytes + " of " + size + " bytes");
            }
            if (isVideo) {
                // decode the IDR frame into a JPEG thumbnail
                Bitmap bmp = Bitmap.createBitmap(440, 220, Bitmap.Config.ARGB_8888);
                native_tool.decodeIdrData(fileDatas, bmp);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
            }
            // onSuccess is posted only after the flush; the close in finally still follows it.
            output.flush();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(file);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A cut-short file is not kept, so it is never taken for a finished one.
            file.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        } finally {
            // onFinish is posted in every outcome, and it comes after the other posts because they
            // share one main-thread queue.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(file.getName());
                }
            });
            // output is still null when the failure came before the file was opened.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
