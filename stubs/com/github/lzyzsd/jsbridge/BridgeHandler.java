package com.github.lzyzsd.jsbridge;

/**
 * JS 桥替代实现：页面按名调用的处理者（见 BridgeWebView 的说明）。
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
