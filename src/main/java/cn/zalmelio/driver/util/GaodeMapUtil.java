/*
 * Reports whether the map app named by PACKAGE_NAME is installed, by asking the package manager
 * for its package info.
 */
package cn.zalmelio.driver.util;

import android.content.pm.PackageManager;

import cn.zalmelio.driver.MyApplication;

/**
 * @desc 高德地图相关
 */
public class GaodeMapUtil {

    private static final String PACKAGE_NAME = "com.autonavi.minimap";

    /**
     * 是否安装了高德地图
     */
    public static boolean isGdMapInstalled() {
        try {
            // On Android 11 and later only packages visible to this app can be found, so an
            // invisible package also lands in the catch and reads as not installed.
            MyApplication.getInstance().getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
