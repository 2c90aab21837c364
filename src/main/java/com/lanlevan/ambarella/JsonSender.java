/*
 * Sends commands on the JSON socket and, when a reply is needed, waits for it and hands it on.
 * send queues a SendTask on the manager's socket handler thread, so writes and waits happen one at
 * a time and off the caller's thread. SendCallable writes the request, then blocks on the shared
 * response holder until JsonReceiver stores the matching reply or three seconds pass.
 * SendTask.done then posts handleResponse with the reply text, or onError when there is none, to
 * the main looper.
 */
package com.lanlevan.ambarella;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanlevan.ambarella.util.Logger;
import com.lanlevan.ambarella.enitity.AResBase;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class JsonSender {
    private SocketManager manager;
    private OutputStream output;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    JsonSender(SocketManager manager, OutputStream output) {
        this.manager = manager;
        this.output = output;
    }

    /**
     * onError is posted to the main looper, where success results are delivered too; a null
     * handler gets nothing.
     */
    private void postFailure(final ResultHandler handler) {
        if (handler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onError();
                }
            });
        }
    }

    /**
     * 发送命令
     */
    <T extends AResBase> void send(final JsonRequest request, final ResultHandler<T> handler, final boolean mustResponse) {
        // The handler thread runs one task at a time, so only one request waits on the holder at
        // any moment.
        manager.getHandler().post(new SendTask(request, handler, new SendCallable(request, mustResponse)));
    }

    private class SendCallable implements Callable {
        private JsonRequest request;
        private boolean mustResponse;

        @Override
        public Object call() throws Exception {
            return sendAndWait();
        }

        SendCallable(JsonRequest request, boolean mustResponse) {
            this.request = request;
            this.mustResponse = mustResponse;
        }

        /**
         * 发送命令响应数据
         */
        public String sendAndWait() throws Exception {
            String result = null;
            try {
                // A token set before sending is kept. Zero is replaced by the current session id,
                // which is -1 before any session starts.
                if (request.getToken() == 0) {
                    request.setToken(manager.getSessionId());
                }
                ByteBuffer sourceDataBuf = ByteBuffer.wrap(request.toJson().getBytes(Charset.forName("utf-8")));
                // The holder is locked from before the write, so the reply cannot be stored before
                // this request waits for it, and an earlier reply is never taken for this one.
                synchronized (manager.getResponseHolder()) {
                    manager.getResponseHolder().setResponse(null);
                    // A request that needs a reply first records its msg_id, which JsonReceiver
                    // compares with each incoming msg_id.
                    if (mustResponse) {
                        manager.setRequestId(request.getMsgId().value);
                    }
                    output.write(sourceDataBuf.array());
                    Logger.debug("sendJsonSuccess:" + request.toJson());
                    if (mustResponse) {
                        // wait releases the monitor so the receiver can store the reply. After
                        // 3000 ms with no notify, getResponse returns the null set above.
                        manager.getResponseHolder().wait(3000);
                        result = manager.getResponseHolder().getResponse();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A null result comes from a request that needed no reply, a reply that did not arrive
            // in time, or a failed write.
            return result;
        }


    }

    private class SendTask extends FutureTask<String> {
        private ResultHandler callback;
        private JsonRequest request;

        SendTask(JsonRequest request, ResultHandler callback, SendCallable callable) {
            super(callable);
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected void done() {
            // done runs on the handler thread once call returns or throws, so get returns without
            // blocking. An exception from call arrives here as an ExecutionException and is
            // reported as onError.
            super.done();
            try {
                if (this != null) {
                    final String response = get();
                    if (!TextUtils.isEmpty(response)) {
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.handleResponse(request.getMsgId().value, response);
                                }
                            });
                        }
                    } else {
                        postFailure(callback);
                    }
                } else {
                    postFailure(callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postFailure(callback);
            }
        }
    }
}
