/*
 * Shared helpers for the Robolectric tests. A static initializer points the app's server address
 * properties at the local BackendServer; page and answer inject messages into a BridgeWebView the
 * way the page's script would, through the bridge's WebViewClient URL hook, while sent and last
 * read back what the app queued for the page. idle and waitFor pump the main looper, waitFor also
 * polling for work finished on other threads, and reset and resetFileProvider clear static state
 * that survives between tests in one process.
 */
package cn.zalmelio.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import backend.BackendServer;
import cn.zalmelio.driver.list.StrList;

/**
 * 测试公用：本机的后台替代服务器（地址设置指向它）、扮演页面的桥入口、等待主线程与后台线程。
 */
public final class TestSupport {
    public static final BackendServer SERVER = BackendServer.get();

    static {
        // Set in the class initializer, which runs when SERVER or any helper is first touched, so
        // it affects only code that reads these properties afterwards.
        for (String key : new String[]{"driver.host", "driver.portal", "driver.carrier", "driver.center", "driver.collect"}) {
            System.setProperty(key, SERVER.getBaseUrl());
        }
    }

    private TestSupport() {
    }

    /** 像新进程那样开始：清空替代服务器的数据和进程内静态的页面栈 */
    public static void reset() {
        SERVER.clear();
        StrList.strList.clear();
        StrList.list.clear();
        StrList.webname.clear();
    }

    /** 页面调用名为 handlerName 的处理者 */
    public static void page(BridgeWebView web, String handlerName, String data) {
        // Builds one bridge message as the page's script would; the callbackId is "cb_" plus the
        // handler name, so repeated calls reuse it, and the tests read the app's replies under the
        // handler name plus "_call".
        JSONObject m = new JSONObject();
        m.put("handlerName", handlerName);
        m.put("data", data);
        m.put("callbackId", "cb_" + handlerName);
        send(web, m);
    }

    /** 页面应答 app 的 callHandler */
    public static void answer(BridgeWebView web, String handlerName, String responseData) {
        JSONObject m = new JSONObject();
        // responseId is the callbackId of the newest app message carrying that handler name, or
        // null when none has been sent.
        m.put("responseId", callbackIdOf(web, handlerName));
        m.put("responseData", responseData);
        send(web, m);
    }

    private static void send(BridgeWebView web, JSONObject m) {
        JSONArray queue = new JSONArray();
        queue.add(m);
        try {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                    "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toJSONString(), "UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** app 发给页面的 handlerName 消息（callHandler）的数据，依次排列 */
    public static List<String> sent(BridgeWebView web, String handlerName) {
        List<String> out = new ArrayList<>();
        // Iterates a copy so messages appended during the scan do not disturb the loop; the order
        // of the app's queue is kept.
        for (String s : new ArrayList<>(web.getMessagesToPage())) {
            JSONObject m = JSON.parseObject(s);
            if (handlerName.equals(m.getString("handlerName"))) {
                out.add(m.getString("data"));
            }
        }
        return out;
    }

    /** 最后一条发给页面的 handlerName 消息，解析为 JSON */
    public static JSONObject last(BridgeWebView web, String handlerName) {
        // Waits up to waitFor's limit for at least one message, then parses the newest one.
        waitFor(() -> !sent(web, handlerName).isEmpty());
        List<String> all = sent(web, handlerName);
        return JSON.parseObject(all.get(all.size() - 1));
    }

    private static String callbackIdOf(BridgeWebView web, String handlerName) {
        String id = null;
        for (String s : new ArrayList<>(web.getMessagesToPage())) {
            JSONObject m = JSON.parseObject(s);
            if (handlerName.equals(m.getString("handlerName"))) {
                id = m.getString("callbackId");
            }
        }
        return id;
    }

    /** 每个测试的存储目录不同，FileProvider 的静态缓存却留着头一个的：清掉，重装它 */
    public static void resetFileProvider() throws Exception {
        // Clears FileProvider's private static sCache by reflection, then creates a fresh provider
        // under the app's authority with grantUriPermissions, so its path mapping is rebuilt from
        // this test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = "cn.zalmelio.driver.FileProvider";
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(info);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 一边运行主线程消息，一边等后台线程，直到条件成立（至多 10 秒） */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms of wall time; each pass runs pending main-looper tasks, checks
        // the condition, fails once past the deadline, and otherwise sleeps 20 ms so other threads
        // can progress. The condition is checked before the deadline, so one that becomes true on
        // the last pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("等待超时");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
