/*
 * Requests runtime permissions through PermissionX and passes the outcome to the callback; the
 * cast needs a FragmentActivity, or a ClassCastException is thrown.
 */
package cn.zalmelio.driver.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

/**
 * @desc 权限申请（PermissionX）
 */
public class PermissionUtil2 {

    public static void requestPermissions(Activity activity, String[] permissions, RequestCallback callback) {
        PermissionX.init((FragmentActivity) activity).permissions(permissions).request(callback);
    }
}
