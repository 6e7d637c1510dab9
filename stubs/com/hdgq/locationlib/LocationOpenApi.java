package com.hdgq.locationlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the freight-monitoring SDK and its government server. It keeps the running
 * orders in memory (per process), by shipping note number: start adds them, pause marks them
 * paused, restart un-pauses them, stop removes them; a paused order cannot be stopped (code
 * 888884). auth answers the orders held. Answers arrive on the main thread, as a network SDK's
 * callbacks do.
 */
public class LocationOpenApi {
    private static final Map<String, ShippingNoteInfo> orders = new LinkedHashMap<>();
    private static final Set<String> paused = new HashSet<>();

    /**
     * The context and environment are ignored here, and there is no server call: any non-empty
     * appId, appSecurity and sender code succeed.
     */
    public static synchronized void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode,
                                         String environment, OnResultListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity) || TextUtils.isEmpty(enterpriseSenderCode)) {
            fail(listener, "888881", "认证失败：appId、appSecurity、enterpriseSenderCode 不能为空");
        } else {
            succeed(listener, new ArrayList<>(orders.values()));
        }
    }

    /**
     * This stub only records the orders; it collects and uploads no positions, unlike the SDK. It
     * also ignores the vehicle number, driver name and remark.
     */
    public static synchronized void start(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] infos, OnResultListener listener) {
        for (ShippingNoteInfo info : infos) {
            orders.put(info.getShippingNoteNumber(), info);
            paused.remove(info.getShippingNoteNumber());
        }
        succeed(listener, Arrays.asList(infos));
    }

    public static synchronized void pause(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] infos, OnResultListener listener) {
        if (notHeld(infos, listener)) {
            return;
        }
        for (ShippingNoteInfo info : infos) {
            orders.put(info.getShippingNoteNumber(), info);
            paused.add(info.getShippingNoteNumber());
        }
        succeed(listener, Arrays.asList(infos));
    }

    public static synchronized void restart(Context context, String vehicleNumber, String driverName, String remark,
                                            ShippingNoteInfo[] infos, OnResultListener listener) {
        if (notHeld(infos, listener)) {
            return;
        }
        for (ShippingNoteInfo info : infos) {
            orders.put(info.getShippingNoteNumber(), info);
            paused.remove(info.getShippingNoteNumber());
        }
        succeed(listener, Arrays.asList(infos));
    }

    public static synchronized void stop(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] infos, OnResultListener listener) {
        if (notHeld(infos, listener)) {
            return;
        }
        for (ShippingNoteInfo info : infos) {
            if (paused.contains(info.getShippingNoteNumber())) {
                fail(listener, "888884", "运单" + info.getShippingNoteNumber() + "已暂停，请先重启再结束");
                return;
            }
        }
        for (ShippingNoteInfo info : infos) {
            orders.remove(info.getShippingNoteNumber());
        }
        succeed(listener, Arrays.asList(infos));
    }

    /** 清空保存的运单（供运行前重置） */
    public static synchronized void reset() {
        orders.clear();
        paused.clear();
    }

    // 运单未开启时回调失败并返回 true
    private static boolean notHeld(ShippingNoteInfo[] infos, OnResultListener listener) {
        for (ShippingNoteInfo info : infos) {
            if (!orders.containsKey(info.getShippingNoteNumber())) {
                fail(listener, "888883", "运单" + info.getShippingNoteNumber() + "未开启");
                return true;
            }
        }
        return false;
    }

    private static void succeed(final OnResultListener listener, final List<ShippingNoteInfo> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    private static void fail(final OnResultListener listener, final String code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, message);
            }
        });
    }
}
