package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JS 桥的替代实现（原库无处可取），与页面之间的消息格式同原库：
 * 原生 -> 页面：loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('<json>');")，
 * json 为 {"handlerName","data","callbackId"}（callHandler）或 {"responseId","responseData"}（应答页面）。
 * 页面 -> 原生：页面加载 "yy://return/_fetchQueue/" + URL 编码的消息 JSON 数组，由 BridgeWebViewClient 拦截，
 * 交给 handlerReturnData；消息为 {"handlerName","data","callbackId"}（调用已注册的处理者）
 * 或 {"responseId","responseData"}（对 callHandler 的应答）。其它 yy:// 地址表示页面有消息排队，取回队列。
 * 页面一方的桥（window.WebViewJavascriptBridge）由 BridgeWebViewClient 在页面加载完成时注入。
 * 运行（测试）扮演页面：用 getMessagesToPage() 读发往页面的每条 JSON，
 * 用 BridgeWebViewClient.shouldOverrideUrlLoading 送入页面的消息。
 */
public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";
    static final String RETURN_DATA = SCHEME + "return/_fetchQueue/";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final List<String> messagesToPage = Collections.synchronizedList(new ArrayList<String>());
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // 页面的桥是脚本：打开 JavaScript
    private void init() {
        getSettings().setJavaScriptEnabled(true);
    }

    // 注册处理者，同名的后注册者替换前者
    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    // 调用页面的处理者，应答交给 callBack
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject m = new JSONObject(true);
        m.put("handlerName", handlerName);
        m.put("data", data);
        if (callBack != null) {
            String callbackId;
            synchronized (responseCallbacks) {
                callbackId = "JAVA_CB_" + (++uniqueId);
                responseCallbacks.put(callbackId, callBack);
            }
            m.put("callbackId", callbackId);
        }
        dispatchMessage(m.toJSONString());
    }

    // 发往页面的每条消息（JSON），按发出顺序
    public List<String> getMessagesToPage() {
        return messagesToPage;
    }

    void flushMessageQueue() {
        loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
    }

    // 处理页面送来的消息队列
    void handlerReturnData(String url) {
        String json;
        try {
            json = URLDecoder.decode(url.substring(RETURN_DATA.length()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        JSONArray list = JSON.parseArray(json);
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject m = list.getJSONObject(i);
            String responseId = m.getString("responseId");
            if (responseId != null) {
                CallBackFunction function;
                synchronized (responseCallbacks) {
                    function = responseCallbacks.remove(responseId);
                }
                if (function != null) {
                    function.onCallBack(m.getString("responseData"));
                }
                continue;
            }
            final String callbackId = m.getString("callbackId");
            // A message whose handler name is not registered is dropped here; the library hands a
            // nameless message to its default handler, which this stub lacks.
            BridgeHandler handler = messageHandlers.get(m.getString("handlerName"));
            if (handler != null) {
                handler.handler(m.getString("data"), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if (callbackId != null) {
                            JSONObject r = new JSONObject(true);
                            r.put("responseId", callbackId);
                            r.put("responseData", data);
                            dispatchMessage(r.toJSONString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike the library, which holds messages in a startup queue until the page has loaded, this
     * stub sends each one at once. It also records every message in messagesToPage, which the
     * library does not keep, so a test can read what the page was sent.
     */
    private void dispatchMessage(String json) {
        messagesToPage.add(json);
        String escaped = json.replace("\\", "\\\\").replace("'", "\\'");
        final String js = "javascript:WebViewJavascriptBridge._handleMessageFromNative('" + escaped + "');";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(js);
                }
            });
        }
    }
}
