package com.github.lzyzsd.jsbridge;

/**
 * JS 桥替代实现：一次调用的应答（见 BridgeWebView 的说明）。
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
