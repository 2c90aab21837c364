/*
 * Supplies the API and resource base addresses that request code appends paths to.
 */
package com.lanlevan.module.net.core;

/**
 * The addresses the module's requests are built on.
 */
public interface ServerConfig {
    String getApiUrl();

    String getResourceUrl();
}
