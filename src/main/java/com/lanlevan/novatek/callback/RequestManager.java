/*
 * Queues requests to the camera on one background thread and reports their results on the main
 * thread. getInstance creates a single shared manager. Its HandlerThread runs every DataTask one
 * after another, in the order send posts them, while each task delivers its callback through the
 * main looper. A counter of pending requests lets callers ask whether work is still queued.
 */
package com.lanlevan.novatek.callback;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.lanlevan.novatek.protocol.Protocol;

/**
 * 请求发送处理，队列化调度
 *
 */
public class RequestManager {


    public static WeakReference<Context> appContext;

    private static RequestManager instance;

    private Looper mainLooper;
    private Looper workerLooper;
    //是否忙: the requests sent and not yet done
    private final AtomicInteger busy = new AtomicInteger();

    private Handler workerHandler;

    private RequestManager(Context context) {
        HandlerThread thread = new HandlerThread("sp_task");
        thread.start();
        appContext = new WeakReference<>(context);
        mainLooper = context.getMainLooper();
        workerLooper = thread.getLooper();
        workerHandler = new Handler(workerLooper);

    }

    public boolean isBusy() {
        return busy.get() > 0;
    }

    //退出
    public void quit() {
        if (workerLooper != null) {
            workerLooper.quit();
        }
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }else{
            // The existing manager keeps the loopers it got on first creation; only the stored
            // context reference changes.
            appContext = new WeakReference<>(context);
        }
        return instance;
    }

    public<T> void send(RequestBuilder request, ResultCallback<T> callback) {
        // Counted before posting, so isBusy is already true when send returns. Three quick sends
        // raise the count to 3, and it drops back to 0 only after the third task has fetched and
        // parsed on the worker.
        busy.incrementAndGet();
        DataTask<T> task = new DataTask<T>(workerHandler, mainLooper, request, callback);
        task.execute();
        // Runs on the worker right after this request, so the manager is busy until the last one.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                busy.decrementAndGet();
            }
        });
    }


    public static class RequestBuilder {
        private String url = Protocol.BASE_URL;
        /**
         * Sorted by key, so the query lists parameters alphabetically whatever the insertion
         * order; putting a key again replaces its value.
         */
        private Map<String, String> params = new TreeMap<>();
        private int cmd;

        public RequestBuilder(int cmd) {
            this.cmd = cmd;
            put("cmd",cmd);
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Null keys or values are skipped. Unlike the int and long overloads, this one returns the
         * builder for chaining.
         */
        public RequestBuilder put(String key, String value) {
            if (key != null && value != null) {
                params.put(key, value);
            }
            return this;
        }

        public void put(String key, int value) {
            if (key != null) {
                params.put(key, String.valueOf(value));
            }
        }

        public void put(String key, long value) {
            if (key != null) {
                params.put(key, String.valueOf(value));
            }
        }

        public int getCmd() {
            return cmd;
        }

        /**
         * 生成 http 参数串
         */
        public String buildQuery() {
            // Every pair gets a leading '&', and values go in without URL encoding. An empty map
            // would give an empty string, but the constructor always adds cmd.
            StringBuffer sBuff = new StringBuffer();
            for (String key : params.keySet()) {
                sBuff.append("&" + key + "=" + params.get(key));
            }
            return sBuff.toString();
        }
    }

}
