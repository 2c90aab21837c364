package com.lanlevan.vrcamera.application.network;

/**
 *
 * 网络异常：错误代码
 *
 */

public interface NetError{

    /**无网络状态 */
    int error_offline = 502;   // 502 Bad Gateway    作为网关或者代理工作的服务器尝试执行请求时，从远程服务器接收到了一个无效的响应

}
