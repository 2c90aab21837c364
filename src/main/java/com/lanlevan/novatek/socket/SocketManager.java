/*
 * Keeps a TCP connection to the camera on port 3333 and turns the XML messages it pushes into
 * NovatekResponse objects for registered listeners. connect opens a blocking channel and starts a
 * thread that connects and then runs readLoop on that same thread. readLoop gathers bytes until
 * they form a valid response, parses it and posts dispatch to the main thread, where every
 * listener in the synchronized set receives it. disconnect raises the stopped flag and closes the
 * channel, which ends the loop.
 */
package com.lanlevan.novatek.socket;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import com.lanlevan.novatek.util.Logger;
import com.lanlevan.novatek.entity.NovatekResponse;

/**
 * socket 消息处理
 */
public class SocketManager {
    private static final String TAG = "SocketManager";
    private static final int PORT = 3333;
    private static final int CONNECT_TIMEOUT = 5000;//socket connect timeout 5s
    private static final int READ_TIMEOUT = 0;//0代表永不超时

    /**
     * Static, so all instances share it. It is read only when the connect thread dials, so setHost
     * affects only connections made after the change.
     */
    private static String host = System.getProperty("camera.novatek.host", "192.168.1.254");
    private SocketChannel channel;
    //服务器推送到客户端的消息，最终分发给订阅的listener处理
    private Set<MessageListener> listeners = Collections.synchronizedSet(new HashSet<>());

    private InputStream input;

    /**
     * Set by disconnect and checked by readLoop before each new message; connect clears it so the
     * manager can be connected again.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * 设置sp的ip地址
     */
    public static void setHost(String host) {
        SocketManager.host = host;
    }

    public static String getHost() {
        return host;
    }

    public synchronized void addListener(MessageListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(MessageListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


    public void connect() {
        try {
            Logger.d(TAG, "start coccent socket.");
            stopped.set(false);
            channel = SocketChannel.open();
            channel.socket().setTcpNoDelay(true);
            channel.socket().setKeepAlive(true);
            //设置阻塞模式的读取超时事件
            channel.socket().setSoTimeout(READ_TIMEOUT);
            // connect returns at once. A failed connection is only printed by the background
            // thread, and no listener hears about it.
            connectAsync();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 异步模式来连接socket
     */
    private void connectAsync() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d(TAG, "开始连接socket:" + PORT);
                    // Blocks this thread for up to CONNECT_TIMEOUT ms; on success the same thread
                    // stays in readLoop until the connection ends.
                    channel.socket().connect(new InetSocketAddress(getHost(), PORT), CONNECT_TIMEOUT);
                    Logger.d(TAG, "socket " + PORT + "连接成功!");
                    if (channel != null) {
                        input = channel.socket().getInputStream();
                        readLoop();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * Runs on the connect thread and blocks in read, since the read timeout is 0. Each pass of the
     * outer loop assembles one message in a fresh stream.
     */
    private void readLoop() {
        //xml 格式的解析为bean对象
        Serializer serializer = new Persister();
        byte[] buffer = new byte[512];
        while (!stopped.get()) {
            int recLen;
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            try {
                String data = null;
                boolean correctFlag = false;
                do {
                    recLen = input.read(buffer);
                    if (recLen != -1) {
                        // Copies only the first recLen bytes of the shared buffer; the rest may
                        // still hold bytes from an earlier read.
                        ByteBuffer bbuf = ByteBuffer.wrap(buffer);
                        byte[] writtenBytes = new byte[recLen];
                        bbuf.get(writtenBytes, 0, recLen);
                        outstream.write(writtenBytes);
                        bbuf.clear();
                        // All bytes collected so far are decoded and validated again after each chunk.
                        data = new String(outstream.toByteArray());
                        //检验数据完整性
                        try {
                            // Until the text validates, continue jumps to the do-while condition,
                            // which is always true, so another chunk is read. A response split
                            // over two reads fails here after the first chunk and passes after the
                            // second.
                            if (!serializer.validate(NovatekResponse.class, data)) {
                                Logger.e(TAG, "数据校验失败");
                                continue;
                            }
                            correctFlag = true;
                        } catch (final Exception e) {
                            Logger.e(TAG, "数据校验异常," + e.getMessage());
                            e.printStackTrace();
                            continue;
                        }
                    }
                    // Reached after a successful validation or when read returns -1. In the latter
                    // case data may hold an incomplete message, and correctFlag keeps it from
                    // being parsed.
                    break;
                } while (true);

                if ((data != null) && correctFlag) {
                    try {
                        final NovatekResponse response = serializer.read(NovatekResponse.class, data);
                        //数据派发
                        Logger.d(TAG, "receive:" + response.cmd + " - " + response.status);
                        // Listeners run on the main thread, not on this socket thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dispatch( response);
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(TAG, "数据解析异常," + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // The camera closed the connection: nothing more will arrive.
                if (recLen == -1) {
                    break;
                }

            } catch (IOException e) {
                // A read error, such as the one caused by disconnect closing the channel or the
                // camera resetting the connection, is logged and ends the loop.
                e.printStackTrace();
                break;
            } finally {
                if (outstream != null) {
                    try {
                        outstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    /**
     * Synchronized on the manager, as are addListener and removeListener. Listeners are called in
     * the HashSet's iteration order, which is unspecified.
     */
    synchronized void dispatch(final NovatekResponse response) {

        Iterator<MessageListener> iterators = listeners.iterator();
        while (iterators.hasNext()) {
            MessageListener listener = iterators.next();
            listener.onMessage(response);
        }

    }

    /**
     * Returns true whether or not a channel was open. The channel reference is dropped so that a
     * later connect opens a new one.
     */
    public boolean disconnect() {
        stopped.set(true);
        if (channel != null && channel.isConnected()) {
            try {
                channel.close();
                Logger.d(TAG, "socket json close success.");

            } catch (IOException e) {
                Logger.d(TAG, "socket json close failed." + e.getMessage());
                e.printStackTrace();
            }
        }
        channel = null;
        return true;
    }


}
