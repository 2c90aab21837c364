/*
 * Runs a background thread that reads the command socket, splits the byte stream into whole JSON
 * messages and acts on each one. ReadLoop gathers reads until JsonParser reports a complete
 * message. When more than one "msg_id" shows up, it cuts out every whole message and carries the
 * tail into the next round through rest. handleMessage stores a session id, forwards notifications
 * to the manager's listeners on the main thread, and starts a new session on an invalid-token
 * code. A message whose msg_id equals the manager's pending request id goes to the waiting sender
 * through the shared response holder. The loop runs until stop is called, the peer closes, or a
 * read fails.
 */
package com.lanlevan.ambarella;

import android.os.Handler;
import android.os.Looper;

import com.lanlevan.ambarella.util.JsonParser;
import com.lanlevan.ambarella.util.JsonUtil;
import com.lanlevan.ambarella.util.Logger;
import com.lanlevan.ambarella.enitity.AResBase;
import com.lanlevan.ambarella.type.MsgId;
import com.lanlevan.ambarella.type.Notification;
import com.lanlevan.ambarella.type.RvalCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReceiver {
    /**
     * The input of the JSON socket, which only ReadLoop reads.
     */
    public InputStream input;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread readThread;
    private JsonParser parser;
    private SocketManager manager;
    /**
     * Atomic, because stop and the loop's own exits set it while the read thread checks it.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);

    JsonReceiver(SocketManager manager, InputStream input) {
        this.manager = manager;
        this.input = input;
        parser = new JsonParser();
        // The thread starts inside the constructor, so reading begins as soon as the receiver
        // exists.
        readThread = new Thread(new ReadLoop());
        readThread.start();
    }

    void stop() {
        stopped.set(true);
    }

    /**
     * 处理响应json
     */
    private void handleMessage(String json) {
        // Every message must carry an integer msg_id. A missing one or malformed JSON throws
        // JSONException, which is only printed, so the message is dropped and no waiting sender is
        // woken.
        try {
            JSONObject object = new JSONObject(json);
            int msgId = object.getInt("msg_id");
            Notification notification;
            String param = null;
            String server = null;
            switch (MsgId.fromValue(msgId)) {
                case SESSION_START_SESSION:
                    if (object.has("param")) {
                        // In the session start reply, param holds the new session id, which
                        // JsonSender later puts in each request's token.
                        int sessionId = object.getInt("param");
                        manager.setSessionId(sessionId);
                    }
                    break;
                case SYSTEM_NOTIFICATION:
                    String type = object.getString("type");
                    if (object.has("param")) {
                        param = object.getString("param");
                    }
                    if (object.has("server")) {
                        server = object.getString("server");
                    }
                    // Every notification type takes the default branch, so all of them are
                    // forwarded with their param and server text.
                    switch (notification = Notification.fromType(type)) {
                        default:
                            final String finalParam = param;
                            final String finalServer = server;
                            // Listeners are called on the main looper, not on this read thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    manager.notifyListeners(notification, finalParam, finalServer);
                                }
                            });
                    }
                    break;
                case QUERY_SESSION_HOLDER:
                    // The camera's query is answered by sending querySessionHolder, and the reply
                    // handler does nothing with the result.
                    CameraApi.getInstance().querySessionHolder(new ResultHandler<AResBase>() {
                        @Override
                        public void onSuccess(AResBase response) {

                        }
                    });
                    break;
            }
            if (object.has("rval")) {
                int rvalCode = object.getInt("rval");
                // INVALID_TOKEN starts a new session; other known codes are ignored, and an
                // unknown code is only logged.
                if (RvalCode.fromCode(rvalCode) != null) {
                    switch (RvalCode.fromCode(rvalCode)) {
                        case INVALID_TOKEN:
                            manager.registerSession();
                            break;
                    }
                } else {
                    Logger.debug("Unknow invalid taken");
                }
            }

            // Only the reply to the waiting request is stored. The sender set requestId to its
            // msg_id before writing, so a message with any other id leaves the holder untouched.
            if (msgId == manager.getRequestId()) {
                // notify requires holding the holder's monitor. The sender holds that monitor from
                // before its write until it waits, so this store cannot land before the wait has
                // begun.
                synchronized (manager.getResponseHolder()) {
                    manager.getResponseHolder().setResponse(json);
                    manager.getResponseHolder().notify();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ReadLoop implements Runnable {
        /**
         * Reads come in up to 1024 bytes at a time and are copied out, so the same buffer serves
         * every round.
         */
        private byte[] buffer = new byte[1024];
        // The start of a message that came in the same read as whole ones before it.
        private String rest = "";

        @Override
        public void run() {
            while (!stopped.get()) {
                // Each round builds its text in a fresh stream, starting with the tail carried
                // over from the last round.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    bos.write(rest.getBytes());
                    rest = "";
                    String readJson = null;
                    boolean isEnd = true;
                    int count;
                    ByteBuffer sourceDataBuf;
                    while ((count = input.read(buffer)) != -1) {
                        sourceDataBuf = ByteBuffer.wrap(buffer);
                        byte[] buf = new byte[count];
                        sourceDataBuf.get(buf, 0, count);
                        bos.write(buf);
                        sourceDataBuf.clear();
                        readJson = new String(bos.toByteArray());
                        // Counting "msg_id" is the test for several messages. One occurrence means
                        // at most one message, so reading goes on until the parser says it is
                        // complete.
                        int jsonCount = JsonUtil.countOccurrences(readJson, "msg_id");
                        if (jsonCount > 1) {
                            // Several messages came together: each whole one is handled, the rest kept.
                            int end;
                            // Each positive value from parser.end is taken as the length of a
                            // leading whole message, and 0 or less stops the cutting. If end gives
                            // 40 twice and then 0 on 90 characters, two messages are handled and
                            // 10 characters become rest.
                            while ((end = parser.end(readJson)) > 0) {
                                handleMessage(readJson.substring(0, end));
                                readJson = readJson.substring(end);
                            }
                            rest = readJson;
                            // isEnd false stops the code after the loop from handling readJson
                            // again, since its whole messages are already handled.
                            isEnd = false;
                            break;
                        } else {
                            if (parser.isComplete(readJson)) {
                                break;
                            }
                        }
                    }
                    // read returns -1 only at end of stream, so this is the last round.
                    if (count == -1) {
                        // the camera closed the connection
                        stopped.set(true);
                    }
                    // When the stream closes, whatever was collected is still passed on, and
                    // handleMessage drops what does not parse.
                    if (readJson != null && isEnd) {
                        Logger.debug("receive:" + readJson);
                        handleMessage(readJson);
                    }
                } catch (IOException e) {
                    // the connection is broken: reading again would fail the same way
                    stopped.set(true);
                    e.printStackTrace();
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
