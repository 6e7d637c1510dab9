/*
 * Helpers for keeping the app running in the background. They check and request the
 * battery-optimisation exemption, detect the device vendor from Build.BRAND and
 * Build.MANUFACTURER, and open that vendor's startup or background manager. Each go* method hands
 * its candidate targets to open, which tries them in the listed order. When none can be started,
 * open falls back to this app's system details page.
 */
package cn.zalmelio.driver.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * @desc 后台保活：电池优化白名单与各厂商自启动/后台管理页面
 */
public class FcfrtAppBhUtils {

    /**
     * 判断是否已加入电池优化白名单
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Before Android 6 there is no battery optimisation, so the app counts as already exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * 申请加入电池优化白名单
     */
    public static void requestIgnoreBatteryOptimizations(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // If the device cannot start this request, for example because no activity handles the
        // action, the error is printed and nothing else happens.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any name equals the brand or the manufacturer ignoring case, e.g. BRAND "HONOR"
     * matches "honor"; only whole-string matches count, so a value with any prefix or suffix does
     * not.
     */
    private static boolean isBrand(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.BRAND) || name.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return isBrand("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return isBrand("xiaomi", "redmi");
    }

    public static boolean isOPPO() {
        return isBrand("oppo");
    }

    public static boolean isVIVO() {
        return isBrand("vivo");
    }

    public static boolean isMeizu() {
        return isBrand("meizu");
    }

    public static boolean isSamsung() {
        return isBrand("samsung");
    }

    public static boolean isLeTV() {
        return isBrand("letv");
    }

    public static boolean isSmartisan() {
        return isBrand("smartisan");
    }

    public static void goHuaweiSetting(Context context) {
        open(context, "com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                "com.huawei.systemmanager");
    }

    public static void goXiaomiSetting(Context context) {
        open(context, "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity",
                "com.miui.securitycenter");
    }

    public static void goOPPOSetting(Context context) {
        // The four package candidates are tried in this order, and the first installed one with a
        // launchable entry activity is opened.
        open(context, "com.coloros.phonemanager", "com.oppo.safe", "com.coloros.oppoguardelf", "com.coloros.safecenter");
    }

    public static void goVIVOSetting(Context context) {
        open(context, "com.iqoo.secure");
    }

    public static void goMeizuSetting(Context context) {
        open(context, "com.meizu.safe");
    }

    public static void goSamsungSetting(Context context) {
        open(context, "com.samsung.android.sm_cn", "com.samsung.android.sm");
    }

    public static void goLetvSetting(Context context) {
        open(context, "com.letv.android.letvsafe/com.letv.android.letvsafe.AutobootManageActivity");
    }

    public static void goSmartisanSetting(Context context) {
        open(context, "com.smartisanos.security");
    }

    /**
     * 依次尝试打开目标（"包名/类名" 为指定页面，"包名" 为该应用首页），都打不开时进入本应用详情设置页
     */
    private static void open(Context context, String... targets) {
        for (String target : targets) {
            Intent intent;
            // A slash past index 0 means "package/class": for example "x.y/x.y.Z" becomes package
            // x.y with class x.y.Z; no slash means a bare package whose launcher entry is opened.
            int slash = target.indexOf('/');
            if (slash > 0) {
                intent = new Intent().setComponent(new ComponentName(target.substring(0, slash), target.substring(slash + 1)));
            } else {
                // Null when the package is not installed or has no launcher activity, and that
                // target is then skipped.
                intent = context.getPackageManager().getLaunchIntentForPackage(target);
            }
            // resolveActivity screens out components missing on this device; the try also catches
            // start failures such as a SecurityException from a non-exported activity, moving on
            // to the next target.
            if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    context.startActivity(intent);
                    return;
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only when no target could be started.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
