/*
 * Tests the permission helper page. request starts TransparentActivity for the camera permission
 * from a plain caller activity, builds the page from the intent that call started, answers its
 * permission request by hand when one was made, and records which callback fired. The single test
 * makes four requests in a row into the shared reports list and compares the whole sequence at the
 * end.
 */
package cn.zalmelio.driver.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 透明页：替调用者申请权限，报告允许、需说明（不再询问）或拒绝，然后关闭。
 */
@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> reports = new ArrayList<>();
    private final String[] camera = {Manifest.permission.CAMERA};

    /** 调用者申请相机权限，系统答以 result（null：未弹出申请） */
    private void request(Integer result) {
        // Each callback appends its own label, so the list shows both which callback fired and in
        // what order.
        TransparentActivity.requestPermission(caller, camera, new TransparentActivity.PermissionResultCallBack() {
            public void onPermissionGranted() {
                reports.add("granted");
            }

            public void onRationalShow(String... permission) {
                reports.add("rational " + Arrays.toString(permission));
            }

            public void onPermissionDenied(String... permissions) {
                reports.add("denied " + Arrays.toString(permissions));
            }
        });
        TransparentActivity t = Robolectric.buildActivity(TransparentActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // A null request means the page asked for nothing, which happens when the permission is
        // already held.
        ShadowActivity.PermissionsRequest req = shadowOf(t).getLastRequestedPermission();
        if (result == null) {
            assertNull(req);
        } else {
            assertEquals(TransparentActivity.REQUEST_CODE, req.requestCode);
            assertArrayEquals(camera, req.requestedPermissions);
            // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
            t.onRequestPermissionsResult(req.requestCode, camera, new int[]{result});
        }
        // Every path is expected to finish the page, whether or not a request was made.
        assertTrue(t.isFinishing());
    }

    @Test
    public void reportsGrantedRationaleAndDenied() {
        request(0);
        // 拒绝且系统不再显示说明（不再询问）→ onRationalShow；仍可说明 → onPermissionDenied
        request(-1);
        // From here on the rationale flag is true, so the next denial reports denied instead of
        // rational.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        request(-1);
        // 已拥有则不再申请，直接允许
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        request(null);
        assertEquals(Arrays.asList("granted", "rational [android.permission.CAMERA]",
                "denied [android.permission.CAMERA]", "granted"), reports);
    }
}
