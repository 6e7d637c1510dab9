/*
 * Returns a per-install identifier. On the first call the stored value is empty, so a random UUID
 * with its hyphens removed (32 hex characters) is generated and saved. Later calls return the
 * saved value; clearing the app's data produces a new one.
 */
package cn.zalmelio.driver.util;

import android.content.Context;

import java.util.UUID;

/**
 * @desc 设备标识：首次生成 UUID 后保存，本次安装内保持不变
 */
public class DeviceIdUtil {

    private static final String KEY = "device_id";

    public static String getDeviceId(Context context) {
        String id = SPUtil.getString(context, KEY, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            SPUtil.putString(context, KEY, id);
        }
        return id;
    }
}
