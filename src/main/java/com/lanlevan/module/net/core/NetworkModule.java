/*
 * Holds the server configuration and the common form parameters that UserApi reads on every post.
 * setServerConfig must run before the first request, because post dereferences getServerConfig()
 * directly.
 */
package com.lanlevan.module.net.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The module's network settings: the server addresses and the parameters sent with every
 * request. A parameter added twice keeps the later value.
 */
public class NetworkModule {
    private ServerConfig serverConfig;
    /**
     * Returned live to callers, so an entry added after one request still reaches later ones; a
     * HashMap keeps no order.
     */
    private final Map<String, String> commonParams = new HashMap<>();

    public void setServerConfig(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    public void addCommonParam(String key, String value) {
        commonParams.put(key, value);
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public Map<String, String> getCommonParams() {
        return commonParams;
    }
}
