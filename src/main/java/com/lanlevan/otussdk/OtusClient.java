/*
 * Talks to a second camera type at its own web root, using the same command numbers and request
 * queue as NovatekClient. Each method points its request at this camera's base URL and wraps the
 * OtusCallback in a ResultCallback. An error code becomes an Exception whose message is
 * ErrorMapper's text for that code.
 */
package com.lanlevan.otussdk;

import com.lanlevan.novatek.callback.RequestManager;
import com.lanlevan.novatek.callback.RequestManager.RequestBuilder;
import com.lanlevan.novatek.callback.ResultCallback;
import com.lanlevan.novatek.entity.SPFile;
import com.lanlevan.novatek.protocol.ErrorMapper;
import com.lanlevan.novatek.protocol.Protocol;
import com.lanlevan.otussdk.entity.OtusResponse;

/**
 * The Otus camera's client: each call is one HTTP command to the camera's address, in the Novatek
 * cameras' protocol, run in send order with its reply delivered on the main thread. It uses the
 * request queue that App set up at start, when it inited the Novatek and Sphere800 clients.
 */
public class OtusClient {
    /** The camera's web root; the system property camera.otus.url points it elsewhere. */
    public static final String HOST_URL = System.getProperty("camera.otus.url", "http://192.168.1.1");
    private static final String BASE_URL = HOST_URL + "/?custom=1";
    private static OtusClient instance;
    private final RequestManager requestManager;

    private OtusClient() {
        // The context comes from RequestManager.appContext, so that must be filled before the
        // first getInstance.
        requestManager = RequestManager.getInstance(RequestManager.appContext.get());
    }

    public static OtusClient getInstance() {
        if (instance == null) {
            instance = new OtusClient();
        }
        return instance;
    }

    /**
     * Lists the files on the camera's card; each is served from this camera's web root.
     */
    public void getFileList(final OtusCallback<SPFile> callback) {
        RequestBuilder request = new RequestBuilder(Protocol.CMD_FILE_LIST);
        // Points the request at this camera instead of the address in Protocol.
        request.setUrl(BASE_URL);
        requestManager.send(request, new ResultCallback<SPFile>() {
            @Override
            public void onSuccess(int cmd, int errCode, SPFile response) {
                for (SPFile.File file : response.getFiles()) {
                    // Parsed files default to Protocol.HOST_URL, so each one is pointed at this
                    // camera before the caller builds download or thumbnail addresses.
                    file.setHost(HOST_URL);
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(int cmd, int errCode) {
                // The code is turned into readable text; cmd is dropped, so the caller sees only
                // the message.
                callback.onError(new Exception(ErrorMapper.getErrorMessage(errCode)));
            }
        });
    }

    /**
     * Deletes dir/name on the camera's card; a status other than 0 reaches onError with its text.
     */
    public void deleteFile(String dir, String name, final OtusCallback<OtusResponse> callback) {
        // dir and name are joined with '/', e.g. "/CARDV/PHOTO" and "X.JPG" send str
        // "/CARDV/PHOTO/X.JPG"; a dir that ends in '/' gives a double slash.
        RequestBuilder request = new RequestBuilder(Protocol.CMD_DELETE).put("str", dir + "/" + name);
        request.setUrl(BASE_URL);
        requestManager.send(request, new ResultCallback<OtusResponse>() {
            @Override
            public void onSuccess(int cmd, int errCode, OtusResponse response) {
                // The response is passed on as parsed, and its status is not checked here.
                callback.onSuccess(response);
            }

            @Override
            public void onError(int cmd, int errCode) {
                callback.onError(new Exception(ErrorMapper.getErrorMessage(errCode)));
            }
        });
    }
}
