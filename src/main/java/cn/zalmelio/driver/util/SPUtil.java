/*
 * Reads and writes values in the private SharedPreferences file named config, opened on every
 * call; each write uses apply, which saves asynchronously. Objects are stored as fastjson text
 * under their class's full name, so there is one slot per class and a later putObject replaces the
 * earlier value.
 */
package cn.zalmelio.driver.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * @desc SharedPreferences 存取工具
 */
public class SPUtil {

    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 以类名为键保存对象的 JSON，obj 为 null 时删除
     */
    public static <T> void putObject(Context context, Class<T> clazz, T obj) {
        if (obj == null) {
            sp(context).edit().remove(clazz.getName()).apply();
        } else {
            sp(context).edit().putString(clazz.getName(), JSON.toJSONString(obj)).apply();
        }
    }

    /**
     * 读取 putObject 保存的对象，没有时返回 null
     */
    public static <T> T getObject(Context context, Class<T> clazz) {
        String json = sp(context).getString(clazz.getName(), null);
        // A missing key returns null without calling the parser; the Class must be the same one
        // given to putObject, or the key will not match.
        return json == null ? null : JSON.parseObject(json, clazz);
    }
}
