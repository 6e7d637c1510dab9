/*
 * Lazily created singleton that holds one OkHttpClient, so every download shares its connection
 * pool and dispatcher threads. download enqueues a GET and returns at once.
 */
package cn.zalmelio.driver.util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * @desc OkHttp 单例
 */
public class HttpOkhUtils {

    private static HttpOkhUtils instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronised so that concurrent first calls cannot create two instances.
     */
    public static synchronized HttpOkhUtils getInstance() {
        if (instance == null) {
            instance = new HttpOkhUtils();
        }
        return instance;
    }

    /**
     * 异步 GET 下载，结果交给 callback（在工作线程回调）
     */
    public void download(String url, Callback callback) {
        // The callback runs on an OkHttp dispatcher thread, and the callback is responsible for
        // closing the response.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
