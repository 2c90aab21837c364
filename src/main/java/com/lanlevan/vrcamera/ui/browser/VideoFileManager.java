/*
 * Deletes and renames camera media that is tracked both in the file-list database and in local
 * storage. deleteFiles removes the database row and then the transcoded and source copies.
 * updateFileName first writes the new name, with the original's .JPG or .MOV extension appended,
 * to the database row, and only then renames the source file on disk. All database work goes
 * through the shared static fileListDb helper, and the private constructor keeps the class from
 * being instantiated.
 */
package com.lanlevan.vrcamera.ui.browser;

import android.content.ContentValues;

import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.application.db.core.DBOperationParam;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;

import java.io.File;

public class VideoFileManager {
    private static final String TAG = VideoFileManager.class.getSimpleName();
    /**
     * Fetched once when the class loads, so AppHelper must be ready before any method here is
     * first used.
     */
    private static DBFileListHelper fileListDb = AppHelper.getInstance().getFileListHelper();



    private VideoFileManager() {
        
    }
    
    /**
     * 删除数据库文件表中数据
     * 删除源码目录下文件
     * 删除转码目录下文件
     */
    public static boolean deleteFiles(DBFileListHelper.DataFileList dataFileList) {
        int ret=0;
        // The do-while(false) lets a null argument break straight to the return, which then gives
        // false.
        do{
            if (dataFileList==null){
                break;
            }
            // The row count alone decides the result; the files below are deleted even when no row
            // matched, and a failed File.delete is not reported.
            ret = fileListDb.deleteById(dataFileList.getId());
            File transcodeFile = CameraFileMapper.getLocalFile(CameraFinder.findCameraByType(dataFileList.getDevice()), dataFileList.getFile().getName());
            
            if (transcodeFile.exists()){
                Logger.log(TAG,"delete file(transcode) :"+transcodeFile.getAbsolutePath());
                transcodeFile.delete();
            }
            String sourcePath = CameraFileMapper.getSourceFilePath(dataFileList.getDevice(),dataFileList.getFile().getName());
            File sourceFile = new File(sourcePath);
            if (sourceFile.exists()){
                Logger.log(TAG,"delete file(source) :"+sourcePath);
                sourceFile.delete();
            }
        }while (false);

        return ret != 0;
    }

    public static  boolean renameFile(DBFileListHelper.DataFileList dataFileList,String newName){
        
        String realName = dataFileList.getFile().getName();
        // The name gets a leading separator here, and the target path is built with the new name
        // plus an upper-case extension.
        String realFilePath = CameraFileMapper.getSourceFilePath(dataFileList.getDevice(), File.separator + dataFileList.getFile().getName());
        File file = new File(realFilePath);
        if (file.exists()){
            // Only .JPG and .MOV names (any case) are renamed. For example, IMG_1.jpg renamed to
            // trip becomes trip.JPG; a missing file or any other extension returns false.
            if (isJpg(realName)){
                return file.renameTo(new File(CameraFileMapper.getSourceFilePath(dataFileList.getDevice(), File.separator + newName + ".JPG")));
            }else if (isMov(realName)){
                return file.renameTo(new File(CameraFileMapper.getSourceFilePath(dataFileList.getDevice(), File.separator + newName + ".MOV")));
            }
        }
        return false;
    }
    
    public static boolean updateFileName(DBFileListHelper.DataFileList dataFileList,String newName){
        boolean result = false;
        String realName = dataFileList.getFile().getName();
        String createName = newName;
        // For example, realName clip.mov with newName beach gives createName beach.MOV; a name
        // with any other extension is stored as newName unchanged.
        if (isJpg(realName)){
            createName = newName + ".JPG";
        }else if (isMov(realName)){
            createName = newName + ".MOV";
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("name",createName);
        int ret = fileListDb.update(new DBOperationParam().addParam("_id", String.valueOf(dataFileList.getId())), contentValues);
        // result becomes true whenever at least one row changed; the outcome of the disk rename
        // does not affect it.
        if (ret>0){
            renameFile(dataFileList,newName);
            result = true;
        }        

        return result;
    }
    
    private static boolean isJpg(String fileName){
        int len = fileName.length();
        // Requires at least one character before the four-character extension, so a.JPG matches
        // but .JPG alone returns false.
        if(fileName!=null && len>=5 ){
            return fileName.subSequence(len-4, len).toString().equalsIgnoreCase(".JPG");
        }
        return false;
    }

    private static boolean isMov(String fileName){
        int len = fileName.length();
        if(fileName!=null && len>=5 ){
            return fileName.subSequence(len-4, len).toString().equalsIgnoreCase(".MOV");
        }
        return false;
    }
}
