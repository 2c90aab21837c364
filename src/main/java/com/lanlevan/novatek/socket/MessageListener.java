/*
 * Receives each camera message pushed over the socket, already parsed.
 */
package com.lanlevan.novatek.socket;

import com.lanlevan.novatek.entity.NovatekResponse;

/**
 * socket消息的接收消息监听
 *
 */
public interface MessageListener {
    void onMessage(NovatekResponse response);
}
