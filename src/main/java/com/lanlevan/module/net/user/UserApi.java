/*
 * Sends account requests as form posts and turns the JSON envelope into NetCallback calls. Every
 * public method hands an action name and its own parameters to post. post merges NetworkModule's
 * common parameters, reads the data type from the callback's generic superclass, and posts to the
 * API URL plus the action. The shared async client passes the reply to a handler. The handler
 * checks code, parses data with Gson into a list, and calls onSuccess or onFailure.
 */
package com.lanlevan.module.net.user;

import com.google.gson.Gson;
import com.lanlevan.module.ModuleManager;
import com.lanlevan.module.net.core.NetCallback;
import com.lanlevan.module.net.core.NetResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * The account calls. Each posts a form to the server's API URL plus the action, with the
 * module's common parameters; the reply is {"code":1 on success,"msg":..,"data":..}.
 */
public class UserApi {
    /**
     * One static client serves every account call.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /** Has the server text a register code to the phone. */
    public static void sendSmsCode(String phone, NetCallback<Void> callback) {
        post("send_sms_code", new RequestParams("phone", phone), callback);
    }

    /**
     * Any data in the reply is ignored, because the callback's type is Void.
     */
    public static void verifyRegisterCode(String phone, String code, NetCallback<Void> callback) {
        post("verify_register_code", new RequestParams("phone", phone, "code", code), callback);
    }

    /** Answers the new user. */
    public static void register(String phone, String code, String password, NetCallback<DataUserInfo> callback) {
        post("register", new RequestParams("phone", phone, "code", code, "password", password), callback);
    }

    /** The account is a phone number or an email address; answers the user. */
    public static void login(String account, String password, NetCallback<DataUserInfo> callback) {
        post("login", new RequestParams("account", account, "password", password), callback);
    }

    public static void submitFeedback(String content, String contact, NetCallback<Void> callback) {
        post("submit_feedback", new RequestParams("content", content, "contact", contact), callback);
    }

    private static <T> void post(String action, RequestParams params, final NetCallback<T> callback) {
        // Common parameters are put after the action's own, so a common key with the same name
        // replaces the action's value.
        for (Map.Entry<String, String> param : ModuleManager.network.getCommonParams().entrySet()) {
            params.put(param.getKey(), param.getValue());
        }
        // the data type is the one the callback's anonymous subclass names
        final Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The action is appended with no separator, e.g. getApiUrl() + "login", so the API URL
        // must already end where an action name can follow.
        client.post(ModuleManager.network.getServerConfig().getApiUrl() + action, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                // Starts empty, so Void calls and replies without data still get a non-null, empty
                // list.
                List<T> data = new ArrayList<>();
                try {
                    JSONObject reply = new JSONObject(body);
                    // getInt and getString throw JSONException when code or msg is missing; the
                    // catch then reports the HTTP status.
                    int code = reply.getInt("code");
                    String msg = reply.getString("msg");
                    // Any code other than 1 is a refusal: the server's code and msg go to
                    // onFailure, and onSuccess is not called.
                    if (code != 1) {
                        callback.onFailure(code, new Throwable(msg));
                        return;
                    }
                    // opt gives null for a missing key, which leaves the list empty.
                    Object node = reply.opt("data");
                    if (type != Void.class && node != null) {
                        // A single object is wrapped in a one-element array so that both shapes go
                        // through the same loop, e.g. {"data":{"nickname":..}} yields a list of
                        // one DataUserInfo.
                        JSONArray items = node instanceof JSONArray ? (JSONArray) node : new JSONArray().put(node);
                        for (int i = 0; i < items.length(); i++) {
                            // Each item is written back to text and parsed by Gson against the
                            // type taken from the callback.
                            data.add(new Gson().<T>fromJson(items.get(i).toString(), type));
                        }
                    }
                    callback.onSuccess(statusCode, msg, new NetResult<>(data));
                } catch (JSONException e) {
                    // A malformed body or envelope is reported with the HTTP status of a request
                    // that was answered, not with a server code.
                    callback.onFailure(statusCode, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                // Connection and HTTP errors pass straight through with the library's status and
                // throwable.
                callback.onFailure(statusCode, throwable);
            }
        });
    }
}
