/*
 * Downloads a left and a right image from the camera one after the other and joins them side by
 * side into one 2496x1080 picture saved through CameraFileMapper, with selected EXIF tags copied
 * from the left image. The single instance registers itself as a DownloadManager callback. merge
 * stores the pair and a listener, then starts the left download. onComplete for the left URL
 * records its file path and starts the right download. onComplete for the right URL decodes both
 * files, composes them, saves the result and copies EXIF. leftItem, rightItem, leftPath and
 * listener hold one merge's state, so a new merge call replaces the pair that callbacks compare
 * against. Results and failures reach the caller through ImageLoadListener.
 */
package com.lanlevan.vrcamera.ui.fetch.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.fetch.download.core.DownloadCallback;
import com.lanlevan.vrcamera.ui.fetch.download.core.DownloadFailReason;
import com.lanlevan.vrcamera.ui.fetch.download.core.DownloadManager;
import com.lanlevan.vrcamera.ui.fetch.download.core.dataControl.DownloadTaskInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;

import it.sephiroth.android.library.exif2.ExifInterface;

public class PanoramaMerger implements DownloadCallback{
    private static final String TAG = PanoramaMerger.class.getSimpleName();

    /**
     * Set by merge; download callbacks compare the task URL against these two items' HTTP paths to
     * tell which half finished.
     */
    public DataImport leftItem;
    public DataImport rightItem;
    /**
     * Local file of the finished left download, kept until the right download finishes so both can
     * be decoded together.
     */
    String leftPath;
    public ImageLoadListener listener;
    /**
     * Stands in for a null callback, so a merge started without one still runs to the end.
     */
    private static final ImageLoadListener NO_LISTENER = new ImageLoadListener() {
        public void onProgress(String path, int progress) {
        }

        public void onLoaded(String path, Bitmap bitmap) {
        }

        public void onFailed(String path, FailReason failReason) {
        }
    };

    @Override
    public void onStart(DownloadTaskInfo task) {

    }

    @Override
    public void onProgress(DownloadTaskInfo task, int progress) {
        // Left progress is logged as the first half of an overall 0–100 scale and right progress
        // as the second, e.g. right at 40% logs 70%.
        String url = task.getUrl();
        if (url.equals(leftItem.getFile().getHttpPath())) {
            Logger.debug(TAG,"left文件下载进度:" + progress/2+"\b%");

        }else if (url.equals(rightItem.getFile().getHttpPath())) {
            Logger.debug(TAG,"right文件下载进度:" + (50 + progress /2)+"\b%");
        }

        // The listener gets raw progress for any URL, including ones outside the current pair.
        listener.onProgress(url, progress);
    }

    @Override
    public void onPause(DownloadTaskInfo task) {

    }

    @Override
    public void onFailure(DownloadTaskInfo task, DownloadFailReason failReason) {

        // Each download failure is reported as an IO_ERROR with a new Throwable, keyed by the task
        // URL, whatever the DownloadFailReason was.
        listener.onFailed(task.getUrl(),new FailReason(FailReason.FailType.IO_ERROR,new Throwable()));
    }

    @Override
    public void onComplete(DownloadTaskInfo task) {
        // Completed downloads reported by DownloadManager arrive here; handleDownloaded ignores
        // URLs that match neither item.
        handleDownloaded(task);
    }

    //方法一：DCL
    private static volatile PanoramaMerger instance;
    private PanoramaMerger() {
        // Registration happens once, when the single instance is built, so the merger receives
        // DownloadManager callbacks from then on, including for downloads it did not start.
        DownloadManager.getInstance().addCallback(this);
    }
    /**
     * volatile plus the second null check inside the lock make concurrent first calls create one
     * instance and see it fully built.
     */
    public static PanoramaMerger getInstance() {
        if (instance == null) {
            synchronized(PanoramaMerger.class){
                if(instance == null){
                    instance = new PanoramaMerger();
                }
            }
        }
        return instance;
    }

    /**
     * The pair and listener are stored before validation so the failure path below reports through
     * the chosen listener. A blank or "null" HTTP path on either side fails at once with
     * DECODING_ERROR, and nothing is downloaded.
     */
    public void merge(@NonNull DataImport left, @NonNull DataImport right, @Nullable ImageLoadListener callback){
        leftItem = left;
        rightItem = right;
        listener = callback != null ? callback : NO_LISTENER;

        //图片url为空直接合并失败
        if (left == null || right == null ||isInvalid(leftItem.getFile().getHttpPath())||isInvalid(rightItem.getFile().getHttpPath())) {
            Log.w(TAG,"leftFilePath is null, filePath:\b");
            listener.onFailed("null path!!!",new FailReason(FailReason.FailType.DECODING_ERROR,null));
            Logger.error(TAG,"图片合并失败...");
            return;
        }
        // Only the left image is requested here. The right one is started from handleDownloaded
        // once the left has completed, so leftPath is set before the right image is decoded.
        DownloadManager.getInstance().startDownload(left.getFile().getHttpPath(), left.getFile().getName());

    }


    /**
     * Routes a completed download by URL. The left item's completion saves its path and starts the
     * right download. The right item's completion decodes both files and builds the merged image.
     * Each failing step calls listener.onFailed with the relevant path and stops.
     */
    private void  handleDownloaded(DownloadTaskInfo task) {
        if (task.getUrl().equals(leftItem.getFile().getHttpPath())) {
            leftPath = task.getFilePath();
            if (isInvalid(leftPath)) {//图片存储路径为空，合并失败
                Log.w(TAG,"leftFilePath is null, filePath:\b"+task.getFilePath());
                listener.onFailed(task.getFilePath(),new FailReason(FailReason.FailType.IO_ERROR,null));
                Logger.error(TAG,"图片合并失败...");
            } else if(!isInvalid(rightItem.getFile().getHttpPath())){
                DownloadManager.getInstance().startDownload(rightItem.getFile().getHttpPath(), rightItem.getFile().getName());
            }else{
                listener.onFailed(task.getUrl(),new FailReason(FailReason.FailType.IO_ERROR,null));
            }
        } else if (task.getUrl().equals(rightItem.getFile().getHttpPath()) ) {
                Logger.debug(TAG,"文件下载完成,开始拼图....");
                // BitmapFactory.decodeFile returns null for a missing or undecodable file, which
                // the two checks below turn into onFailed.
                Bitmap rightBitmap = BitmapFactory.decodeFile(task.getFilePath());
                Bitmap leftBitmap = BitmapFactory.decodeFile(leftPath);
                if (leftBitmap== null) {
                    Log.w(TAG,"leftBitmap is null ,filePath:\b"+leftPath);
                    listener.onFailed(task.getFilePath(),new FailReason(FailReason.FailType.IO_ERROR,null));
                    Logger.error(TAG,"图片合并失败...");
                }else if(rightBitmap==null){
                    Log.w(TAG,"rightBitmap is null ,filePath:\b"+task.getFilePath());
                    listener.onFailed(task.getFilePath(),new FailReason(FailReason.FailType.IO_ERROR,null));
                    Logger.error(TAG,"图片合并失败...");
                }else{
                   Bitmap composedBitmap=composeBitmaps(leftBitmap,rightBitmap);
                    if (composedBitmap == null) {
                        listener.onFailed(task.getFilePath(),new FailReason(FailReason.FailType.IO_ERROR,null));
                        Log.w(TAG,"图片合并失败,composedBitmap  is null!!!");
                        return;
                    }
                    // String.valueOf turns a null result into the text "null", which isInvalid
                    // treats as a failed save. The merged name is "acmePano_" plus the right
                    // file's name.
                    String mergePath = String.valueOf(CameraFileMapper.saveBitmap(composedBitmap, "acmePano_" + task.getFileName()));
                    if (isInvalid(mergePath)) {
                        listener.onFailed(task.getFilePath(),new FailReason(FailReason.FailType.IO_ERROR,null));
                        Log.w(TAG,"图片合并成功,但保存失败...");
                    }else{
                        Log.i(TAG,"开始复制EXIF信息!!!");
                        try {
                            // EXIF tags are taken from the left source file and written into the
                            // saved merged file.
                            copyExif(leftPath,mergePath);
                            // composedBitmap goes to the listener and is not recycled here; only
                            // the two source bitmaps are released in finally.
                            listener.onLoaded(mergePath,composedBitmap);
                            Log.w(TAG,"EXIF 信息复制成功...");
                            Log.w(TAG,"图片合并成功...");
                        }catch (Exception e){
                            e.printStackTrace();
                            listener.onFailed(mergePath,new FailReason(FailReason.FailType.IO_ERROR,null));
                            Log.w(TAG,"EXIF 信息复制失败...");
                            Log.w(TAG,"图片合并失败...");
                        }finally {
                            // scaleAndCrop recycles each source it copied, so the isRecycled
                            // checks keep them from being recycled twice.
                            if(rightBitmap!=null&&!rightBitmap.isRecycled()){
                                rightBitmap.recycle();
                            }
                            if(leftBitmap!=null&&!leftBitmap.isRecycled()){
                                leftBitmap.recycle();
                            }
                        }

                    }
                }
        }
    }

    /**
     * Builds a 2496x1080 canvas in the left bitmap's config and draws each source, scaled and
     * cropped to 1248x1080, into its own half: left at x 0, right at x 1248. Returns null only
     * when a source is null.
     */
    private Bitmap composeBitmaps(Bitmap leftBitmap, Bitmap rightBitmap){
        Bitmap composedBitmap;
        if (leftBitmap == null || rightBitmap == null) {
            return null;
        }
        int leftWidth = leftBitmap.getWidth();
        int leftHeight = leftBitmap.getHeight();
        int rightWidth = rightBitmap.getWidth();
        int rightHeight = rightBitmap.getHeight();

        Log.i(TAG,"leftWidth:\b" + leftWidth+"\n"+"leftHeight:\b" +leftHeight+"\n"
                +"rightWidth:\b" + rightWidth +"\n"+ "rightHeight:\b" + rightHeight);

        composedBitmap = Bitmap.createBitmap(2496, 1080, leftBitmap.getConfig());

        Log.i(TAG,"newImage:"+"Width:\b:"+composedBitmap.getWidth()+"\n"+"Height:\b"+composedBitmap.getHeight());
        Canvas canvas = new Canvas(composedBitmap);
        canvas.drawBitmap(scaleAndCrop(leftBitmap,1248,1080),0f,0f,null);
        canvas.drawBitmap(scaleAndCrop(rightBitmap,1248,1080), 1248f, 0f, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return composedBitmap;
    }

    //放大图片并切割，
    private Bitmap scaleAndCrop(Bitmap bitmap,int targetWidth,int targetHeight){
        //1,放大图片
        int bitmapWidth = bitmap.getWidth();
        // Scales and center-crops to targetWidth x targetHeight.
        int bitmapHeight = bitmap.getHeight();
        float scaleW = (float) targetWidth/bitmapWidth;
        float scaleH = (float) targetHeight/bitmapHeight;

        Matrix matrix = new Matrix();
        // Both axes use the larger ratio, which keeps the aspect ratio and covers the target; e.g.
        // 2000x1000 becomes 2160x1080 and 1000x1000 becomes 1248x1248.
        float scale = Math.max(scaleW, scaleH);
        matrix.postScale(scale,scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        //2，释放bitmap
        // createBitmap hands back the input itself when nothing changes, e.g. a 1248x1080 image.
        if (bitmap != null && bitmap != result && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        //3，切割图片
        int fixWidth=(result.getWidth()>=targetWidth)?(result.getWidth()-targetWidth)/2:0;
        int fixHeight=(result.getHeight()>=targetHeight)?(result.getHeight()-targetHeight)/2:0;
        Log.i(TAG,"fixWidth:"+fixWidth+"\n fixHeight:"+fixHeight);
        Bitmap resultImage=Bitmap.createBitmap(result,fixWidth,fixHeight,targetWidth,targetHeight);
        //4，释放图片
        if (result != null && result != resultImage && !result.isRecycled()) {
            result.recycle();
        }
        return resultImage;
    }

    /**
     * Reads the left file with the sephiroth ExifInterface and writes a fixed set of camera, GPS,
     * time and exposure tags into the merged file with android.media.ExifInterface. Each tag is
     * copied only when its value is not blank or "null", after cleanValue. Returns true after
     * saveAttributes, or false if any step throws, with nothing rethrown.
     */
    private boolean copyExif(String oldPath, String newPath) {

        try {
            ExifInterface oldExif = new ExifInterface();
            oldExif.readExif(oldPath, ExifInterface.Options.OPTION_ALL);

            String cameraModel = oldExif.getTagStringValue(ExifInterface.TAG_MODEL);
            android.media.ExifInterface newExif = new android.media.ExifInterface(newPath);

            if (!isInvalid(cameraModel))
                newExif.setAttribute(android.media.ExifInterface.TAG_MODEL, cleanValue(cameraModel));

            String latval = oldExif.getTagStringValue(ExifInterface.TAG_GPS_LATITUDE);
            if (!isInvalid(latval))
                newExif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, cleanValue(latval));

            String latref = oldExif.getTagStringValue(ExifInterface.TAG_GPS_LATITUDE_REF);
            if (!isInvalid(latref))
                newExif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, cleanValue(latref));

            String altRelativeVal = oldExif.getTagStringValue(ExifInterface.TAG_GPS_ALTITUDE);
            if (!isInvalid(altRelativeVal))
                newExif.setAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE, cleanValue(altRelativeVal));

            String altRefVal = oldExif.getTagStringValue(ExifInterface.TAG_GPS_ALTITUDE_REF);
            if (!isInvalid(altRefVal))
                newExif.setAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE_REF, cleanValue(altRefVal));

            String longval = oldExif.getTagStringValue(ExifInterface.TAG_GPS_LONGITUDE);
            if (!isInvalid(longval))
                newExif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, cleanValue(longval));

            String longref = oldExif.getTagStringValue(ExifInterface.TAG_GPS_LONGITUDE_REF);
            if (!isInvalid(longref))
                newExif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, cleanValue(longref));

            String datestamp = oldExif.getTagStringValue(ExifInterface.TAG_GPS_DATE_STAMP);
            if (!isInvalid(datestamp))
                newExif.setAttribute(android.media.ExifInterface.TAG_GPS_DATESTAMP, cleanValue(datestamp));

            String timestamp = oldExif.getTagStringValue(ExifInterface.TAG_GPS_TIME_STAMP);
            if (!isInvalid(timestamp))
                newExif.setAttribute(android.media.ExifInterface.TAG_GPS_TIMESTAMP, cleanValue(timestamp));

            String dateTime = oldExif.getTagStringValue(ExifInterface.TAG_DATE_TIME);
            if (!isInvalid(dateTime))
                newExif.setAttribute(android.media.ExifInterface.TAG_DATETIME, cleanValue(dateTime));

            String IsoSpeedRatings = oldExif.getTagStringValue(ExifInterface.TAG_ISO_SPEED_RATINGS);
            if (!isInvalid(IsoSpeedRatings))
                newExif.setAttribute(android.media.ExifInterface.TAG_ISO, cleanValue(IsoSpeedRatings));

            String Flash = oldExif.getTagStringValue(ExifInterface.TAG_FLASH);
            if (!isInvalid(Flash))
                newExif.setAttribute(android.media.ExifInterface.TAG_FLASH, cleanValue(Flash));

            String ExposureTime = oldExif.getTagStringValue(ExifInterface.TAG_EXPOSURE_TIME);
            if (!isInvalid(ExposureTime))
                newExif.setAttribute(android.media.ExifInterface.TAG_EXPOSURE_TIME, cleanValue(ExposureTime));

            String WhiteBalance = oldExif.getTagStringValue(ExifInterface.TAG_WHITE_BALANCE);
            if (!isInvalid(WhiteBalance))
                newExif.setAttribute(android.media.ExifInterface.TAG_WHITE_BALANCE, cleanValue(WhiteBalance));

            String Make = oldExif.getTagStringValue(ExifInterface.TAG_MAKE);
            if (!isInvalid(Make))
                newExif.setAttribute(android.media.ExifInterface.TAG_MAKE, cleanValue(Make));
            String Orientation = oldExif.getTagStringValue(ExifInterface.TAG_ORIENTATION);
            if (!isInvalid(Orientation))
                newExif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, cleanValue(Orientation));

            String SubSecTime = oldExif.getTagStringValue(ExifInterface.TAG_SUB_SEC_TIME);
            if (!isInvalid(SubSecTime))
                newExif.setAttribute(android.media.ExifInterface.TAG_SUBSEC_TIME, cleanValue(SubSecTime));

            // setAttribute only collects values in memory; this call rewrites the merged file with
            // them.
            newExif.saveAttributes();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }




    /**
     * Removes every line feed and carriage return and trims both ends, e.g. " ABC\r\n" becomes
     * "ABC". Null or empty input is returned unchanged.
     */
    public String cleanValue(String value) {
        String defStr = value;
        if (!TextUtils.isEmpty(value)) {
            if (defStr.contains("\n")) {
                defStr = defStr.replaceAll("\n", "");
            }
            if (defStr.contains("\r")) {
                defStr = defStr.replaceAll("\r", "");
            }
            defStr = defStr.trim();
        }
        return defStr;
    }

    /**
     * True for null, empty, or the text "null" in any letter case, which also catches paths built
     * with String.valueOf on null.
     */
    public boolean isInvalid(String path) {
        return TextUtils.isEmpty(path) ||  path.equalsIgnoreCase("null");
    }
}
