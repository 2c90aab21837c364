package com.lanlevan.vrcamera.ui.gesture;

import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;

/**
 * Detu gesture config: 封装手势的录制、匹配等操作
 */
public class GestureManager {
    public final static String LIB_FILE_NAME = "detuGesture";
    public static File libFile;
    public static GestureLibrary library;
    private final static String TAG = GestureManager.class.getSimpleName();

    /**
     * Creates the shared library on first use. The bundled raw gesture set (one stroke each:
     * manager a Z, scanner a circle drawn anticlockwise from the top, debug a V) is copied to the
     * root dir only when no file exists there, so gestures saved later by addGesture/removeGesture are
     * kept across starts.
     */
    private static GestureLibrary getLibrary() {
        if (library == null) {
            libFile = new File(CameraFileMapper.getRootDir(), LIB_FILE_NAME);
            if (!libFile.exists()) {
                copyToFile(App.getContext().getResources().openRawResource(R.raw.detu_gesture_lib), libFile);
            }
            library = GestureLibraries.fromFile(libFile);
        }
        return library;
    }

    public static void setupOverlay(GestureOverlayView gestureOverlayView) {
        // Single-stroke mode: a gesture is complete as soon as the finger lifts, so multi-stroke
        // shapes cannot match.
        gestureOverlayView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_SINGLE);
        // Colours 0 and setGestureVisible(false) leave no visible trail while drawing; the fade
        // offset is 2000 ms.
        gestureOverlayView.setFadeOffset(2000);
        gestureOverlayView.setUncertainGestureColor(0);
        gestureOverlayView.setGestureColor(0);
        gestureOverlayView.setGestureStrokeWidth(6);
        gestureOverlayView.setBackgroundColor(0);
        gestureOverlayView.setGestureVisible(false);
    }

    public static boolean loadLibrary() {
        return getLibrary().load();
    }

    /**
     * Each add or remove writes the whole library back to libFile at once.
     */
    public static void addGesture(String name, Gesture gesture) {
        getLibrary().addGesture(name, gesture);
        getLibrary().save();
    }

    public static void removeGesture(String name, Gesture gesture) {
        getLibrary().removeGesture(name, gesture);
        getLibrary().save();
    }

    public static Set<String> getGestureNames() {
        return getLibrary().getGestureEntries();
    }

    public static ArrayList<Gesture> getGestures(String name) {
        return getLibrary().getGestures(name);
    }

    /**
     * Do gesture recognization and set action listener that you can use the result.
     */
    public static void bindGestureListener(GestureOverlayView gestureOverlayView, final GestureAction action) {
        loadLibrary();
        setupOverlay(gestureOverlayView);
        gestureOverlayView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, final Gesture gesture) {
                // Only the first prediction is checked. GestureLibrary.recognize returns
                // predictions best score first.
                ArrayList<Prediction> predictions = getLibrary().recognize(gesture);
                // We want at least one prediction
                if (predictions.size() > 0) {
                    Prediction prediction = predictions.get(0);
                    // We want at least some confidence in the result
                    Logger.debug(TAG, prediction.name + ":score:" + prediction.score);
                    // The top match must score above 2.5 to fire. Names are compared to the enum
                    // names ignoring case, so "debug" matches DEBUG. Any other stored name is
                    // ignored.
                    if (prediction.score > 2.5) {
                        if (prediction.name.equalsIgnoreCase(DetuGesture.DEBUG.name())) {
                            action.onGesture(DetuGesture.DEBUG);
                        } else if (prediction.name.equalsIgnoreCase(DetuGesture.SCANNER.name())) {
                            action.onGesture(DetuGesture.SCANNER);
                        } else if (prediction.name.equalsIgnoreCase(DetuGesture.MANAGER.name())) {
                            action.onGesture(DetuGesture.MANAGER);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns false for a null stream or file, or on any exception during the copy (the file is then
     * removed), and true once all bytes are written.
     */
    private static boolean copyToFile(InputStream inputStream, File destFile) {
        if (inputStream == null || destFile == null) {
            return false;
        }
        try {
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
            int len;
            // Copies in 10 KB chunks until read() returns -1.
            byte[] buf = new byte[10 * 1024];
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            if (out != null) {
                out.close();
            }
            inputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e);
            // A partly written file would never be copied again, as only a missing one is.
            destFile.delete();
        }
        return false;
    }

    /**
     * Each gestureId equals the matching ID_ constant below. fromId maps 1, 2 and 3 back and
     * returns null for any other id.
     */
    public enum DetuGesture {
        MANAGER(1), SCANNER(2), DEBUG(3);
        /**
         * 开启手势管理的手势
         */
        public static final int ID_MANAGER = 1;
        /**
         * 扫描相机的手势
         */
        public static final int ID_SCANNER = 2;
        /**
         * 调试模式的手势
         */
        public static final int ID_DEBUG = 3;
        /**
         * 对应标准手势集中, 手势的唯一识别码,
         */
        public int gestureId;

        DetuGesture(int gesture) {
            this.gestureId = gesture;
        }

        public int getGestureId() {
            return gestureId;
        }

        public DetuGesture fromId(int id) {
            switch (id) {
                case ID_DEBUG:
                    return DEBUG;
                case ID_MANAGER:
                    return MANAGER;
                case ID_SCANNER:
                    return SCANNER;
            }
            return null;
        }


    }

    public interface GestureCallback {
        void onLoaded();

        void onFailed();
    }

    public interface GestureAction {
        void onGesture(DetuGesture detuGesture);
    }
}
