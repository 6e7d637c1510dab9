/*
 * Static getters for the device brand, model, default-locale language code and Android release
 * string, read from Build and Locale on every call.
 */
package cn.zalmelio.driver.util;

import android.os.Build;

import java.util.Locale;

/**
 * @desc 系统参数
 */
public class SystemUtil {

    /** 手机厂商 */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** 手机型号 */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** 当前系统语言 */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Android 系统版本号 */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
