/*
 * Runs one HTTP GET to the camera and hands the parsed result to a callback on another thread.
 * execute posts the work to the producer handler. On that thread fetchResponse builds the URL from
 * the request builder and reads the whole body as text, and deliverResult parses that XML into the
 * callback's type argument. The outcome travels as a Message to ResultHandler, which is bound to
 * the consumer looper and calls onSuccess or onError and then onFinish there. The Message carries
 * the outcome in what, an error or status code in arg1, the request's cmd in arg2 and the parsed
 * object in obj.
 */
package com.lanlevan.novatek.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import com.lanlevan.novatek.util.Logger;
import com.lanlevan.novatek.entity.NovatekResponse;

class DataTask<T> {

    private static final int MSG_SUCCESS = 0;

    private static final int MSG_FAILURE = 1;

    private RequestManager.RequestBuilder request;

    private ResultCallback<T> callback;

    private Handler handler;

    /**
     * Bound to the consumer looper, so callbacks run there and not on the thread that did the
     * fetch.
     */
    private ResultHandler resultHandler;


    /**
     *
     * @param producer    请求数据制造线程handler
     * @param handleThread 结果消费线程
     */
    public DataTask(Handler producer, Looper handleThread, RequestManager.RequestBuilder request,
                    ResultCallback<T> resultCallback) {
        this.request = request;
        this.callback = resultCallback;
        this.handler = producer;
        this.resultHandler = new ResultHandler(handleThread);

    }

    public void execute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
              deliverResult();
            }
        });

    }

    public RequestManager.RequestBuilder getRequest() {
        return request;
    }

    public ResultCallback<T> getCallback() {
        return callback;
    }

    /**
     * Runs on the producer thread and blocks it for the whole fetch and parse. With no callback
     * the request is still sent, but nothing is reported.
     */
    private void deliverResult() {
        // 1. 拿到结果，解析
        String result = fetchResponse();
        if (null != callback) {
            Message message = Message.obtain(resultHandler);
            // A null or empty body, which is what fetchResponse returns after any network or read
            // error, becomes a failure with code -1000.
            if(TextUtils.isEmpty(result)) {
                message.what = MSG_FAILURE;
                message.arg1 = -1000;
                message.arg2 = request.getCmd();
                message.sendToTarget();
            }else{
                Logger.d("recevie data"+result);
                Serializer serializer = new Persister();
                // The target class is read from the callback's generic superclass, so the
                // callback's own class must extend ResultCallback with a concrete class, as an
                // anonymous new ResultCallback<Foo>() {} does.
                Class clazz = (Class) ((ParameterizedType) callback.getClass()
                        .getGenericSuperclass()).getActualTypeArguments()[0];
                try {
                    Object data = serializer.read(clazz, result);
                    if(null!=data) {
                        message.what = MSG_SUCCESS;
                        message.arg2 = request.getCmd();
                        message.obj = data;
                        // For a NovatekResponse the status decides the outcome: status 0 stays a
                        // success with arg1 0, while status 5 turns it into a failure and onError
                        // receives 5 as its code.
                        if(data instanceof NovatekResponse) {
                            NovatekResponse r = (NovatekResponse) data;
                            if(r.status!=0){
                                message.what = MSG_FAILURE;
                            }
                            message.arg1 = r.status;
                        }
                    }else{
                        message.what = MSG_FAILURE;
                        message.arg1 = -1000;
                        message.arg2 = request.getCmd();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse exception is reported the same way as an empty body, with code
                    // -1000.
                    message.what = MSG_FAILURE;
                    message.arg1 = -1000;
                    message.arg2 = request.getCmd();

                }
                message.sendToTarget();
            }
        }
    }


    /**
     * Returns the whole body as text decoded with the platform default charset, or null if
     * building the URL, connecting or reading fails; the exception is only printed.
     */
    private String fetchResponse() {
        String result = null;
        ByteArrayOutputStream out = null;
        InputStream in = null;
        try {
            String url = request.getUrl();//主url
            String query = request.buildQuery();//参数url
            // The query starts with '&' and is appended directly to the base URL, so params
            // cmd=3001 and par=1 give base + "&cmd=3001&par=1".
            url = url + query;
            Logger.d("request url-->"+url);
            URL httpUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            // A camera that stops answering fails the request instead of holding up the queue.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.connect();
            in = conn.getInputStream();
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            result = out.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private class ResultHandler extends Handler {

        public ResultHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            int errCode = msg.arg1;
            int cmd = msg.arg2;
            switch (msg.what) {
                case MSG_SUCCESS:
                    T result = (T) msg.obj;
                    if (callback != null) {
                        callback.onSuccess(cmd, errCode, result);
                    }
                    break;
                case MSG_FAILURE:
                    if (callback != null) {
                        callback.onError(cmd, errCode);
                    }
                    break;
            }
            // Runs after either outcome, so each delivered message ends with exactly one onFinish
            // call.
            if (callback != null) {
                callback.onFinish(cmd);
            }
        }
    }
}
