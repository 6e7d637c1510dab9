/*
 * Opens the system application-details settings page for this app, where the user can change its
 * permissions; the package: URI built from the activity's package name picks the app.
 */
package cn.zalmelio.driver.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * @desc 跳转到本应用的系统设置页（权限设置）
 */
public class PermissionPageUtils {

    private final Activity activity;

    public PermissionPageUtils(Activity activity) {
        this.activity = activity;
    }

    public void jumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
