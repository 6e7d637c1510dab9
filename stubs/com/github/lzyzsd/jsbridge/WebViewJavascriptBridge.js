// JS 桥替代实现的页面一方（原库无处可取）：BridgeWebViewClient 在页面加载完成时把它注入页面。
// 定义 window.WebViewJavascriptBridge，经 yy:// 通道与 BridgeWebView 交换消息（格式见 BridgeWebView 的说明），
// 然后在 document 上发出 WebViewJavascriptBridgeReady 事件。
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var sendQueue = [];
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    // 消息排队，加载一个 yy:// 地址通知原生来取
    function send(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        frame.src = 'yy://__QUEUE_MESSAGE__/';
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            send({handlerName: handlerName, data: data}, responseCallback);
        },
        // 原生来取队列：整个队列作为 URL 编码的 JSON 数组交回
        _fetchQueue: function () {
            var messages = JSON.stringify(sendQueue);
            sendQueue = [];
            frame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(messages);
        },
        // 原生发来的消息：对页面调用的应答，或调用页面注册的处理者
        _handleMessageFromNative: function (json) {
            var message = JSON.parse(json);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = handlers[message.handlerName];
            if (handler) {
                handler(message.data, function (responseData) {
                    if (message.callbackId) {
                        send({responseId: message.callbackId, responseData: responseData});
                    }
                });
            }
        }
    };

    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady', false, false);
    event.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(event);
})();
