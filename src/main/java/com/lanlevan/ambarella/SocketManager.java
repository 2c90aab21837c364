/*
 * Owns the two camera connections and the state that the sender and receiver share. connect opens
 * a command channel and a stream channel. Then, on its own HandlerThread, it connects the stream
 * socket on port 8787 first and the command socket on port 7878 second, builds FileDownloader,
 * JsonReceiver and JsonSender on them, and starts a session. The session id, the pending request
 * id and ResponseHolder are shared by the handler thread, the receiver's read thread and the main
 * thread; the holder's monitor pairs each waiting request with its reply. The StatusListener
 * passed to connect hears once: onReady after the session starts, or a failure code.
 */
package com.lanlevan.ambarella;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lanlevan.ambarella.util.Logger;
import com.lanlevan.ambarella.enitity.AResBase;
import com.lanlevan.ambarella.enitity.AResParam;
import com.lanlevan.ambarella.type.Notification;
import com.lanlevan.ambarella.type.RvalCode;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketManager {
    /**
     * The host comes from the camera.ambarella.host system property, with a built-in default;
     * setServerIp replaces it for later connects.
     */
    private static String serverIp = System.getProperty("camera.ambarella.host", "192.168.42.1");
    private static final int DEFAULT_ID = 0;
    /**
     * Both socket connects give up after 5000 ms.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    public static void setServerIp(String serverIp) {
        SocketManager.serverIp = serverIp;
    }

    public static String getServerIp() {
        return serverIp;
    }


    /**
     * Holds -1 until a session starts and again after close; JsonSender uses it as the request
     * token.
     */
    private AtomicInteger sessionId = new AtomicInteger(-1);

    public int getSessionId() {
        return sessionId.get();
    }

    public void setSessionId(int sessionId) {
        this.sessionId.set(sessionId);
    }

    public int getRequestId() {
        return requestId.get();
    }

    public void setRequestId(int requestId) {
        this.requestId.set(requestId);
    }

    private ResponseHolder responseHolder = new ResponseHolder();

    /**
     * A single slot for the reply text. Its monitor is the lock the sender waits on and the
     * receiver notifies through, and both touch the slot only while holding it.
     */
    class ResponseHolder {
        String response;

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }
    }

    /**
     * Holds the msg_id of the request waiting for a reply, and JsonReceiver stores only a message
     * with this id; it starts at DEFAULT_ID.
     */
    private AtomicInteger requestId = new AtomicInteger(DEFAULT_ID);

    private JsonSender sender;
    /**
     * The set is synchronized, and add, remove and notifyListeners all lock this manager, so
     * listeners can change without disturbing a walk over the set.
     */
    private Set<NotificationListener> listeners = Collections.synchronizedSet(new HashSet<NotificationListener>());

    public synchronized void addListener(NotificationListener l) {
        if (listeners != null) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(NotificationListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    ResponseHolder getResponseHolder() {
        return responseHolder;
    }

    private SocketChannel jsonSocket;
    private SocketChannel streamSocket;
    private JsonReceiver jsonReceiver;
    private FileDownloader fileDownloader;
    private StatusListener connectCallback;

    private Looper looper;
    private Handler handler;

    SocketManager() {
        /*
         * 设置独立looper handler进行socket收发操作
         */
        HandlerThread ht = new HandlerThread("SocketManager");
        // Socket work runs on this dedicated thread. Its handler is shared with JsonSender and
        // FileDownloader, so connects, sends and downloads run in the order they were posted.
        ht.start();
        looper = ht.getLooper();
        handler = new Handler(looper);
    }

    void connect(StatusListener connectCallback) {
        this.connectCallback = connectCallback;
        try {
            // New channels are opened when either one is missing or not connected; when both are
            // up, only a new session is requested.
            if (jsonSocket == null || !jsonSocket.isConnected() || streamSocket == null || !streamSocket.isConnected()) {
                Logger.debug("start coccent socket.");
                jsonSocket = SocketChannel.open();
                jsonSocket.socket().setTcpNoDelay(true);
                jsonSocket.socket().setKeepAlive(true);
                jsonSocket.socket().setSoTimeout(0);
                streamSocket = SocketChannel.open();
                streamSocket.socket().setSoTimeout(0);
                // The stream connect is posted first, so on the single handler thread it has
                // finished before the command connect checks it.
                connectStreamSocket();
                connectJsonSocket();
            } else {
                // sessionCallback reports onReady once the session is registered.
                registerSession();
            }
        } catch (IOException e) {
            e.printStackTrace();
            connectCallback.onRvalCode(RvalCode.SOCKET_CONNECT_FAILED);
        }

    }

    private void connectJsonSocket() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!streamSocket.isConnected()) {
                    // connectStreamSocket has reported the failure; no session starts without the stream port.
                    return;
                }
                try {
                    Logger.debug("开始连接socket:7878");
                    jsonSocket.socket().connect(new InetSocketAddress(getServerIp(), 7878), CONNECT_TIMEOUT);
                    Logger.debug("socket7878连接成功!");
                    // The receiver exists before registerSession sends anything, so the session
                    // reply has a reader when it arrives.
                    jsonReceiver = new JsonReceiver(SocketManager.this, jsonSocket.socket().getInputStream());
                    sender = new JsonSender(SocketManager.this, jsonSocket.socket().getOutputStream());
                    registerSession();
                    // A change to the root directory is queued right after the session request,
                    // with no result handler.
                    CameraApi.getInstance().changeDirectory("/", null);
                } catch (IOException e) {
                    e.printStackTrace();
                    connectCallback.onRvalCode(RvalCode.SOCKET_CONNECT_FAILED);
                }
            }
        });
    }

    private void connectStreamSocket() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug("开始连接socket:8787");
                    streamSocket.socket().connect(new InetSocketAddress(getServerIp(), 8787), CONNECT_TIMEOUT);
                    Logger.debug("连接成功socket:8787");
                    // FileDownloader exists only after this connect succeeds; downloadFile relies
                    // on it.
                    fileDownloader = new FileDownloader(SocketManager.this, streamSocket.socket().getInputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                    connectCallback.onRvalCode(RvalCode.SOCKET_CONNECT_FAILED);
                }
            }
        });
    }

    public <T extends AResBase> void send(final JsonRequest request, final ResultHandler<T> handler, final boolean mustResponse) {
        // With no sender yet, the request waits for a connect to report ready and is then sent; a
        // failed connect calls handler.onError.
        if (sender == null) {
            Logger.error("SocketSender is null.");
            CameraApi.getInstance().connect(new StatusListener() {
                @Override
                public void onReady() {
                    sender.send(request, handler, mustResponse);
                }

                @Override
                public void onRvalCode(RvalCode code) {
                    handler.onError();
                }
            });
        } else {
            sender.send(request, handler, mustResponse);
        }
    }

    public void downloadFile(final long size, final File file, final DownloadListener listener, final boolean isVideo) {
        fileDownloader.download(size, file, listener, isVideo);
    }


    synchronized void notifyListeners(Notification notification, String param, String server) {
        for (NotificationListener listener : listeners) {
            // Called on the main thread, through the post in JsonReceiver.
            listener.onNotification(notification, param, server);
        }
    }

    /**
     * 注册session
     */
    void registerSession() {
        // The reply goes to sessionCallback, which completes any connect still waiting.
        CameraApi.getInstance().startSession(sessionCallback);
    }

    private ResultHandler<AResParam> sessionCallback = new ResultHandler<AResParam>() {
        @Override
        public void onSuccess(AResParam response) {
            // An rval of 0 means the session started, and the param text becomes the session id
            // through Integer.parseInt. connectCallback is cleared after use, so a later session
            // restart, for example after INVALID_TOKEN, reports nothing.
            if (response.getRval() == 0) {
                SocketManager.this.sessionId.set(Integer.parseInt(response.getParam()));
                if (connectCallback != null) {
                    connectCallback.onReady();
                    connectCallback = null;
                }
            }
        }

        @Override
        public void onError() {
            super.onError();
            if (connectCallback != null) {
                // Any error while starting the session reaches a waiting connect as
                // ANOTHER_CAMERA_CONNECTED, and only once.
                connectCallback.onRvalCode(RvalCode.ANOTHER_CAMERA_CONNECTED);
                connectCallback = null;
            }
        }
    };

    Handler getHandler() {
        return handler;
    }

    public boolean close() {
        // Quitting the looper drops queued work and ends the handler thread, so later posts to the
        // handler are not run.
        looper.quit();
        if (jsonReceiver != null) {
            // stop only sets a flag. The read thread sees it after its current read ends, and
            // closing the channel below ends a blocked read.
            jsonReceiver.stop();
        }
        // 清空SessionId
        sessionId.set(-1);
        if (jsonSocket != null && jsonSocket.isConnected()) {
            try {
                jsonSocket.close();
                Logger.debug("socket json close success.");
            } catch (IOException e) {
                Logger.debug("socket json close failed." + e.getMessage());
                e.printStackTrace();
            }
        }
        // Setting the channels to null makes the next connect open fresh ones.
        jsonSocket = null;
        if (streamSocket != null && streamSocket.isConnected()) {
            try {
                streamSocket.close();
                Logger.debug("socket stream close success.");
            } catch (IOException e) {
                Logger.debug("socket stream close failed." + e.getMessage());
                e.printStackTrace();
            }
        }
        streamSocket = null;
        return true;
    }
}
