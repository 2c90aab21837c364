/*
 * Builds one camera command as a Gson JsonObject. The MsgId constructor adds msg_id, the put
 * overloads add fields and return this for chaining, and toJson adds the token just before turning
 * the object into text.
 */
package com.lanlevan.ambarella;

import com.lanlevan.ambarella.type.MsgId;
import com.google.gson.JsonObject;

public class JsonRequest {
    private MsgId msgId;
    private JsonObject params;
    /**
     * Zero means no token has been chosen yet; JsonSender then fills in the session id before
     * sending.
     */
    private int token = 0;

    public JsonRequest() {
        params = new JsonObject();
    }

    public JsonRequest(MsgId m) {
        params = new JsonObject();
        this.msgId = m;
        params.addProperty("msg_id", m.value);
    }

    public JsonRequest put(String paramName, String value) {
        params.addProperty(paramName, value);
        return this;
    }

    public JsonRequest put(String paramName, Boolean value) {
        params.addProperty(paramName, value);
        return this;
    }

    public JsonRequest put(String paramName, Number value) {
        params.addProperty(paramName, value);
        return this;
    }

    public JsonRequest put(String paramName, Character value) {
        params.addProperty(paramName, value);
        return this;
    }

    public boolean has(String name) {
        return params.has(name);
    }

    public String toJson() {
        // A token field added directly with put is kept. Otherwise the token value is added on the
        // first toJson call, and later calls find it already present and leave it unchanged.
        if (!params.has("token")) {
            put("token", token);
        }
        return params.toString();
    }

    public JsonObject getParams() {
        return params;
    }

    public MsgId getMsgId() {
        return msgId;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getToken() {
        return token;
    }
}
