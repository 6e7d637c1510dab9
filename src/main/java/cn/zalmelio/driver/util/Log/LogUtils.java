/*
 * Thin wrapper over android.util.Log debug output; the one-argument d logs under the fixed tag
 * "driver".
 */
package cn.zalmelio.driver.util.Log;

import android.util.Log;

/**
 * @desc 日志工具
 */
public class LogUtils {

    private static final String TAG = "driver";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
