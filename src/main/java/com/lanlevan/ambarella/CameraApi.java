/*
 * Most methods here wrap one camera command as a JSON request with a message id and optional
 * "param" or "type" fields, hand it to a shared SocketManager, and deliver the reply through a
 * typed ResultHandler. A single lazily built instance owns that socket client. setApplication must
 * run before connect. connect takes the camera address from the Wi-Fi DHCP server and stores it in
 * SocketManager, where the URL builders read it back. Most commands are a single send that keeps
 * no local state. listFilesRecursive instead chains cd and ls replies through a directory queue
 * held in an instance field, and downloadThumbnail follows a thumbnail request with a download on
 * the same client.
 */
package com.lanlevan.ambarella;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.lanlevan.ambarella.util.Logger;
import com.lanlevan.ambarella.enitity.AResAllSetting;
import com.lanlevan.ambarella.enitity.AResBase;
import com.lanlevan.ambarella.enitity.AResBatteryLevel;
import com.lanlevan.ambarella.enitity.AResCd;
import com.lanlevan.ambarella.enitity.AResDeviceInfo;
import com.lanlevan.ambarella.enitity.AResGetFile;
import com.lanlevan.ambarella.enitity.AResLs;
import com.lanlevan.ambarella.enitity.AResMediaInfo;
import com.lanlevan.ambarella.enitity.AResParam;
import com.lanlevan.ambarella.enitity.AResSetSetting;
import com.lanlevan.ambarella.enitity.AResSetting;
import com.lanlevan.ambarella.enitity.AResSettingOptions;
import com.lanlevan.ambarella.enitity.AResThumb;
import com.lanlevan.ambarella.type.EnumSetting;
import com.lanlevan.ambarella.type.EnumSpace;
import com.lanlevan.ambarella.type.EnumThumb;
import com.lanlevan.ambarella.type.MsgId;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CameraApi {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile CameraApi instance;
    /**
     * Set through setApplication; connect reads the Wi-Fi service from it, so it must be set
     * before the first connect.
     */
    private static Application application;

    private SocketManager client;
    /**
     * Directories still to list during listFilesRecursive; found directories are appended and the
     * head is visited next, so the walk runs breadth-first.
     */
    private List<String> pendingDirectories;

    /**
     * Static, so it outlives release and any later instance; nothing in this class writes to it.
     */
    public static final Map<String, List<String>> settingOptions = new HashMap<>();

    public boolean enabled = true;
    private NotificationListener listener;

    /**
     * Static cache read by getLocalSetting; nothing in this class writes to it, and it survives
     * release.
     */
    public static final Map<EnumSetting, String> settingValues = new HashMap<>();

    /**
     * Returns an empty string rather than null when no value is cached for the key.
     */
    public String getLocalSetting(EnumSetting key){
        String val = settingValues.get(key);
        return val == null ? "" : val;
    }

    /**
     * Private so instances come only from getInstance; each one gets its own SocketManager and an
     * empty directory queue.
     */
    private CameraApi() {
        pendingDirectories = new ArrayList<>();
        client = new SocketManager();
    }

    /**
     * The unsynchronized first check skips the lock once an instance exists; the second check
     * stops two threads that both saw null from building two clients.
     */
    public static CameraApi getInstance() {
        if(instance == null) {
            synchronized (CameraApi.class) {
                if(instance == null) {
                    instance = new CameraApi();
                }
            }
        }

        return instance;
    }

    public static void setApplication(Application application) {
        CameraApi.application = application;
    }

    /**
     * Camera Connection
     */
    public void connect(final StatusListener statusListener) {
        // The DHCP server of the joined Wi-Fi network is taken as the camera's address; if
        // getDhcpInfo returns null, the IP stored earlier is kept.
        WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo ap = wifiManager.getDhcpInfo();
        if(ap != null) {
            SocketManager.setServerIp(Formatter.formatIpAddress(ap.serverAddress));
        }

        Logger.log( "Camera ip is " + SocketManager.getServerIp());
        client.connect(statusListener);
    }



    public void clearCallbacks() {
        // A null token matches everything, so every pending message and runnable on the client's
        // handler is dropped.
        client.getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Clears the singleton so the next getInstance builds a fresh client; this object's client is
     * closed and nulled, so no other method may be called on it afterwards.
     */
    public void release() {
        instance = null;
        client.close();
        client = null;
    }


    /**
     * Live
     */
    public String getLiveRtspUrl() {
        return "rtsp://" + SocketManager.getServerIp() + "/" + "live";
    }

    public String getRtspUrl(String file) {
        return "rtsp://" + SocketManager.getServerIp() + file.replace("A.MP4", "B.MP4");
    }

    public String getHttpUrl(String file) {
        return "http://" + SocketManager.getServerIp() + ":8989" + file.substring(4);
    }

    /**
     * Session
     */
    public void startSession(ResultHandler<AResParam> onResultHandler) {
        client.send(new JsonRequest(MsgId.SESSION_START_SESSION), onResultHandler, true);
    }

    public void setClientInfo(String value, ResultHandler<AResBase> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.SESSION_SET_CLNT_INFO);
        jsonRequest.put("param", value).put("type", "TCP");

        client.send(jsonRequest, onResultHandler, true);
    }

    public void stopSession(ResultHandler<AResBase> onResultHandler) {
        client.send(new JsonRequest(MsgId.SESSION_STOP_SESSION), onResultHandler, true);
    }

    public void querySessionHolder(ResultHandler<AResBase> onResultHandler) {
        // This is the only command here that passes false as the last send flag.
        client.send(new JsonRequest(MsgId.QUERY_SESSION_HOLDER), onResultHandler, false);
    }


    /**
     * VF
     */
    public void resetVf(ResultHandler<AResBase> onResultHandler) {
        client.send(new JsonRequest(MsgId.SESSION_RESET_VF).put("param", "none_force"), onResultHandler, true);
    }
    
    public void stopVf(ResultHandler<AResBase> onResultHandler) {
        client.send(new JsonRequest(MsgId.SESSION_STOP_VF), onResultHandler, true);
    }

    /**
     * System
     */
    public void fetchSetting(EnumSetting type, final ResultHandler<AResSetting> onResultHandler) {
        JsonRequest request = new JsonRequest(MsgId.SYSTEM_GET_SETTING);
        // The type string comes from EnumSetting.toParam, unlike setSetting and
        // fetchSettingOptions, which send the lowercased enum name.
        request.put("type", EnumSetting.toParam(type));
        client.send(request, onResultHandler, true);
    }

    public void fetchSettingOptions(EnumSetting type, ResultHandler<AResSettingOptions> onResultHandler) {
        // The setting goes in "param", not in "type" as in fetchSetting, as its lowercased enum
        // name, so a constant FOO_BAR would be sent as foo_bar.
        client.send(new JsonRequest(MsgId.SYSTEM_GET_SINGLE_SETTING_OPTIONS)
                        .put("param", type.name().toLowerCase()),
                onResultHandler, true);
    }

    public void setSetting(EnumSetting type, String value, ResultHandler<AResSetSetting> onResultHandler) {
        JsonRequest request = new JsonRequest(MsgId.SYSTEM_SET_SETTING);
        // The key goes in "type" as the lowercased enum name and the new value goes unchanged in
        // "param", both in one request.
        request.put("type", type.name().toLowerCase())
                .put("param", value);

        client.send(request, onResultHandler, true);
    }

    public void fetchAllSettings(ResultHandler<AResAllSetting> onResultHandler) {
        client.send(new JsonRequest(MsgId.SYSTEM_GET_ALL_CURRENT_SETTINGS), onResultHandler, true);
    }

    public void fetchSpace(EnumSpace type, ResultHandler<AResParam> onResultHandler) {
        JsonRequest request = new JsonRequest(MsgId.SYSTEM_GET_SPACE);
        request.put("type", type.name().toLowerCase());
        client.send(request, onResultHandler, true);
    }

    public void fetchDeviceInfo(ResultHandler<AResDeviceInfo> onResultHandler) {
        client.send(new JsonRequest(MsgId.SYSTEM_GET_DEVICE_INFO), onResultHandler, true);
    }

    public void fetchBatteryLevel(ResultHandler<AResBatteryLevel> onResultHandler) {
        client.send(new JsonRequest(MsgId.SYSTEM_GET_BATTERY_LEVEL), onResultHandler, true);
    }

    public void formatStorage(ResultHandler<AResBase> onResultHandler) {
        client.send(new JsonRequest(MsgId.SYSTEM_FORMAT).put("param", "C:"), onResultHandler, true);
    }

    public void managePower(ResultHandler<AResBase> onResultHandler) {
        client.send(new JsonRequest(MsgId.SYSTEM_POWER_MANAGE).put("param", "cam_stb"), onResultHandler, true);
    }

    /**
     * Video
     */
    public void startRecord(ResultHandler<AResBase> onResultHandler) {
        client.send(new JsonRequest(MsgId.VIDEO_START_RECORD), onResultHandler, true);
    }

    public void stopRecord(ResultHandler<AResParam> onResultHandler) {
        client.send(new JsonRequest(MsgId.VIDEO_STOP_RECORD), onResultHandler, true);
    }

    public void getRecordTime(ResultHandler<AResParam> onResultHandler) {
        client.send(new JsonRequest(MsgId.VIDEO_GET_RECORD_TIME), onResultHandler, true);
    }

    public void forceSplit(ResultHandler<AResParam> onResultHandler){
        client.send(new JsonRequest(MsgId.VIDEO_FORCE_SPLIT), onResultHandler, true);
    }

    /**
     * Photo
     */
    public void takePhoto(ResultHandler<AResParam> onResultHandler) {
        client.send(new JsonRequest(MsgId.PHOTO_TAKE_PHOTO), onResultHandler, true);
    }


    /**
     * File
     */
    public void deleteFile(String file, ResultHandler<AResBase> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.FILE_DEL_FILE).put("param", file);
        client.send(jsonRequest, onResultHandler, true);
    }

    /**
     * Moves the camera-side working directory; listFilesRecursive relies on a following
     * listFiles(null) listing the directory entered here.
     */
    public void changeDirectory(String path, ResultHandler<AResCd> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.FILE_CD).put("param", path);
        client.send(jsonRequest, onResultHandler, true);
    }

    public void listFiles(String path, ResultHandler<AResLs> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.FILE_LS);
        // With a null path no "param" is sent at all, so the camera lists its current directory.
        if (path != null) {
            jsonRequest.put("param", path);
        }

        client.send(jsonRequest, onResultHandler, true);
    }

    /**
     * Receives the accumulated path-to-value map once listFilesRecursive has emptied its directory
     * queue.
     */
    public interface FilesCallback {
        void onFilesListed(Map<String, String> files);
    }

    public void putFile(final String file, ResultHandler<AResGetFile> onResultHandler) {
        File sourceFile = new File(file);

        try {
            // Announces an upload. The request carries the local path, the size from getFileSize,
            // the MD5 and a start offset of 0; no file bytes are sent by this method.
            JsonRequest jsonRequest = new JsonRequest(MsgId.FILE_PUT_FILE).put("param", file)
                    .put("size", getFileSize(sourceFile))
                    .put("md5sum", com.lanlevan.ambarella.util.Md5Utils.getFileMd5(sourceFile))
                    .put("offset", 0);
            client.send(jsonRequest, onResultHandler, true);
        } catch (Exception e) {
            e.printStackTrace();
            onResultHandler.onError();
        }
    }

    // get the file size
    public long getFileSize(File sourceFile) throws Exception {
        // The size comes from available() on a freshly opened stream; a missing file is created
        // empty and 0 is returned.
        long size = 0;
        if (sourceFile.exists()) {
            @SuppressWarnings("resource")
            FileInputStream fileInputStream = new FileInputStream(sourceFile);
            size = fileInputStream.available();
            fileInputStream.close();
        } else {
            sourceFile.createNewFile();

            System.out.println("\u6587\u4ef6\u5939\u4e0d\u5b58\u5728");
        }
        return size;
    }

    /**
     * Chains cd and ls replies. Each listing adds files to result and queues subdirectories, and
     * then the next queued directory is visited. When the queue is empty it returns to "/" and
     * calls back. path must end with the separator because names are appended to it directly, so
     * "/d/" with entry "x/" queues "/d/x/". If any cd or ls fails, the default onError runs and
     * callback is never called.
     */
    public void listFilesRecursive(final Map<String, String> result, final String path, final FilesCallback callback) {
        changeDirectory(path, new ResultHandler<AResCd>() {
            @Override
            public void onSuccess(AResCd baseEntity) {
                listFiles(null, new ResultHandler<AResLs>() {
                    @Override
                    public void onSuccess(AResLs baseEntity) {
                        Map<String, String> files = baseEntity.getFiles();
                        String files_name;
                        // Names ending in the separator are queued as subdirectories. Other
                        // entries are kept with their listed value unless they end in b.mp4 in any
                        // case, so "/d/clipB.MP4" is skipped while "/d/clipA.MP4" is kept.
                        for (Iterator<String> it_file = files.keySet().iterator(); it_file.hasNext(); ) {
                            files_name = it_file.next();
                            String found = path + files_name;
                            if (found.endsWith(File.separator)) {
                                pendingDirectories.add(found);
                            } else {
                                if (!found.toLowerCase().endsWith("b.mp4")) {
                                    result.put(found, files.get(files_name));
                                }
                            }
                        }

                        // Removes the directory just listed. On the first call the starting path
                        // may not be queued, in which case nothing is removed.
                        pendingDirectories.remove(path);

                        if (pendingDirectories.isEmpty()) {
                            // Leaves the camera's working directory at the root before reporting;
                            // the callback runs only if this cd succeeds.
                            changeDirectory("/", new ResultHandler<AResCd>() {
                                @Override
                                public void onSuccess(AResCd baseEntity) {
                                    callback.onFilesListed(result);
                                }
                            });
                        } else {
                            // The head of the queue is the oldest unvisited directory, so
                            // directories nearer the start are listed first.
                            listFilesRecursive(result, pendingDirectories.get(0), callback);
                        }
                    }
                });
            }
        });
    }

    public void loadMediaInfo(final String file, final File dest, final DownloadListener listener) {
        getMediaInfo(file, new ResultHandler<AResMediaInfo>() {
            @Override
            public void onSuccess(AResMediaInfo baseEntity) {
            }
        });
    }

    public void restartWifi(ResultHandler<AResBase> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.WIFI_RESTART);
        client.send(jsonRequest, onResultHandler, true);
    }

    /*** WIFI ***/

    // setWifiSetting
    public void setWifiSetting(String wifiSSID, String password, ResultHandler<AResBase> onResultHandler) {
        StringBuffer tmp_buffer = new StringBuffer();
        // For example, "cam" and "pw" produce "AP_SSID=cam\nAP_PASSWD=pw", the form getWifiSetting reads.
        tmp_buffer.append("AP_SSID")
                .append("=").append(wifiSSID).append("\n")
                .append("AP_PASSWD")
                .append("=").append(password);

        JsonRequest jsonRequest = new JsonRequest(MsgId.WIFI_SET_WIFI_SETTING).put("param",
                tmp_buffer.toString());
        client.send(jsonRequest, onResultHandler, true);
    }

    // getWifiSetting
    public void getWifiSetting(ResultHandler<AResParam> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.WIFI_GET_WIFI_SETTING);
        client.send(jsonRequest, onResultHandler, true);
    }

    /**
     * wifi stop
     */
    public void stopWifi(ResultHandler<AResBase> handler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.WIFI_STOP);
        client.send(jsonRequest, handler, true);
    }

    /**
     * wifi start
     */
    public void startWifi(ResultHandler<AResBase> handler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.WIFI_START);
        client.send(jsonRequest, handler, true);
    }

    /**
     * get wifi status
     */
    public void getWifiStatus(ResultHandler<AResParam> handler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.WIFI_GET_WIFI_STATUS);
        client.send(jsonRequest, handler, true);
    }

    /**
     * Media
     **/
    public void downloadThumbnail(final String file, final File dest, final DownloadListener listener) {
        // The thumbnail request returns a size, which is then passed with dest, listener and the
        // video flag to client.downloadFile.
        JsonRequest jsonRequest = new JsonRequest(MsgId.MEDIA_GET_THUMB).put("param", file);
        final String name = com.lanlevan.ambarella.util.FileUtils.getFileName(file);
        // Names ending in .mp4, in any case, request EnumThumb.IDR; all other names request
        // EnumThumb.thumb.
        boolean isVideo = name.toLowerCase().endsWith(".mp4");
        if (isVideo)
            jsonRequest.put("type", EnumThumb.toParam(EnumThumb.IDR));
        else
            jsonRequest.put("type", EnumThumb.toParam(EnumThumb.thumb));

        client.send(jsonRequest, new ResultHandler<AResThumb>() {
            @Override
            public void onSuccess(final AResThumb thumb) {
                client.downloadFile(thumb.getSize(), dest, listener, isVideo);
            }

            @Override
            public void onError() {
                super.onError();
                listener.onStart();
                listener.onFinish(name);
            }
        }, true);
    }

    /**
     * Get Media Info
     */
    public void getMediaInfo(final String file, final ResultHandler<AResMediaInfo> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.MEDIA_GET_MEDIA_INFO).put("param", file);
        client.send(jsonRequest, onResultHandler, true);
    }

    public void setLensParam(String param,ResultHandler<AResParam> onResultHandler){
        JsonRequest jsonRequest = new JsonRequest(MsgId.SET_LENS_PARAM).put("param", param);
        client.send(jsonRequest, onResultHandler, true);
    }

    public void getLensParam(ResultHandler<AResParam> onResultHandler){
        JsonRequest jsonRequest = new JsonRequest(MsgId.GET_LENS_PARAM);
        client.send(jsonRequest, onResultHandler, true);
    }

    public void setRtmpServerAddr(String param, ResultHandler<AResBase> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.SET_RTMP_SERVER_ADDR);
        jsonRequest.put("param", param);
        client.send(jsonRequest, onResultHandler, true);
    }

    public void getRtmpServerAddr(ResultHandler<AResParam> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.GET_RTMP_SERVER_ADDR);
        client.send(jsonRequest, onResultHandler, true);
    }

    public void getRtmpState(ResultHandler<AResParam> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.GET_RTMP_STATE);
        client.send(jsonRequest, onResultHandler, true);
    }

    public void startRtmpPush(ResultHandler<AResBase> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.START_RTMP_PUSH);
        client.send(jsonRequest, onResultHandler, true);
    }

    public void stopRtmpPush(ResultHandler<AResBase> onResultHandler) {
        JsonRequest jsonRequest = new JsonRequest(MsgId.STOP_RTMP_PUSH);
        client.send(jsonRequest, onResultHandler, true);
    }

    /****************
     * Notification
     ********************/

    public void addNotificationListener(NotificationListener listener) {
        // Listeners are held by this instance's socket client, so they are not carried over to the
        // client a new instance builds after release.
        client.addListener(listener);
    }

    public void removeNotificationListener(NotificationListener listener) {
        client.removeListener(listener);
    }

}
