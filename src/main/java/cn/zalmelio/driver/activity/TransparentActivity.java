/*
 * Runs runtime permission requests on behalf of another screen and reports the outcome through a
 * callback. requestPermission stores the callback in a static field and starts this activity with
 * the permission names as an extra; onCreate checks the extra, drops permissions already held and
 * either reports success at once or asks the system. onRequestPermissionsResult sorts the answers
 * into one callback call and finishes the activity. Because the callback is static, only one
 * request can be outstanding: a second requestPermission call replaces the callback of the first.
 */
package cn.zalmelio.driver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.zalmelio.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransparentActivity extends AppCompatActivity {

    public static final String TAG = TransparentActivity.class.getSimpleName();
    public static final String  EXTRA_PERMISSIONS = "extra_permission";

    public static final int REQUEST_CODE = 1000;
    /**
     * Single shared slot set by requestPermission; every result path calls it, so it must be set
     * before this activity starts.
     */
    private static PermissionResultCallBack mStaticPermissionResultCallBack;

    /**
     * The subset of requested permissions not yet held, set by requestPermissions(Intent) and
     * later used by showDialog.
     */
    private String[] permissions;

    private AlertDialog mPermissionRequestDialog;

    /**
     * The callback is stored before the activity starts, so it is in place when onCreate or the
     * result handler reads it.
     */
    public static void requestPermission(Activity activity, String[] permissions, PermissionResultCallBack mStaticPermissionResultCallBack) {
        TransparentActivity.mStaticPermissionResultCallBack = mStaticPermissionResultCallBack;
        Intent intent = new Intent(activity, TransparentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivity(intent);

    }

    /**
     * 6.0 版本之后权限申请结果监听
     */
    public interface PermissionResultCallBack {
        void onPermissionGranted();

        void onRationalShow(String... permission);

        void onPermissionDenied(String... permissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);

        Intent intent = getIntent();
        // A launch without the extra is logged and closed without calling the callback.
        if (intent.hasExtra(EXTRA_PERMISSIONS)) {
            requestPermissions(intent);
        } else {
            Log.e(TAG, "申请权限需要通过\"EXTRA_PERMISSIONS\"传递权限列表");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog still on screen keeps it from outliving the destroyed activity's
        // window.
        if (mPermissionRequestDialog != null && mPermissionRequestDialog.isShowing()) {
            mPermissionRequestDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: requestCode = " + requestCode + "\npermission = " + Arrays.toString(permissions) + "\ngrantResults = " + Arrays.toString(grantResults));

        // Results for any other request code produce no callback, but the activity still finishes.
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mStaticPermissionResultCallBack.onPermissionGranted();
                return;
            } else {
                // 拒绝的权限列表
                List<String> rejectPermission = new ArrayList<>();

                // permissions and grantResults are parallel arrays. If both are empty, which
                // Android delivers when the request is interrupted, both lists stay empty and the
                // else branch below reports onPermissionGranted.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        rejectPermission.add(permissions[i]);
                    }
                }
                List<String> shouldShowRationalArray = getShouldShowRationPermissions(permissions, grantResults);
                // Rationale results take precedence: with A granted, B denied with rationale and C
                // denied without, rejectPermission is [B, C], the rationale list is [C], and only
                // onRationalShow(C) is called.
                if (shouldShowRationalArray.size() != 0) {
                    mStaticPermissionResultCallBack.onRationalShow(shouldShowRationalArray.toArray(new String[0]));
                } else if (rejectPermission.size() != 0) {
                    mStaticPermissionResultCallBack.onPermissionDenied(rejectPermission.toArray(new String[0]));
                } else {
                    mStaticPermissionResultCallBack.onPermissionGranted();
                }
            }
        }
        finish();
    }

    /**
     * 申请权限
     *
     * @param intent Intent
     */
    @SuppressLint("NewApi")
    private void requestPermissions(Intent intent) {
        // The array extra may be missing or of another type; both give null, which is reported
        // with a log and a toast.
        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            Log.e(TAG, "permissions 传参有误");
            Toast.makeText(this, "permissions 传参有误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Already granted permissions are dropped, so an empty input, or one whose permissions are
        // all held, goes straight to onPermissionGranted.
        this.permissions = getNeedRequestPermissions(permissions);
        if (this.permissions.length == 0) {
            Log.d(TAG, "权限都已拥有");
            mStaticPermissionResultCallBack.onPermissionGranted();
            finish();
        } else {
            //直接申请权限，该API会根据当前的权限状态自动弹出对话框
            //进行权限申请，如果确定要申请，那么就没有必要弹出对话框了。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This resolves to the framework's requestPermissions(String[], int), not this
                // method, since the arguments differ; the SDK check covers the API 23 requirement
                // that @SuppressLint hides.
                requestPermissions(this.permissions, REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(TransparentActivity.this, this.permissions, REQUEST_CODE);
            }
        }
    }

    /**
     * 显示说明对话框
     */
    private void showDialog() {
        // The dialog is built once and reused; its message counts the filtered permissions array,
        // so this needs requestPermissions(Intent) to have run first.
        if (mPermissionRequestDialog == null) {
            mPermissionRequestDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
                    .setTitle("权限申请")
                    .setMessage("系统需要申请" + permissions.length + "项权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissions, REQUEST_CODE);
                            } else {
                                ActivityCompat.requestPermissions(TransparentActivity.this, permissions, REQUEST_CODE);
                            }
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Refusing here reports every still-missing permission as denied and
                            // closes the activity without asking the system.
                            mStaticPermissionResultCallBack.onPermissionDenied(permissions);
                            finish();
                        }
                    })
                    .create();
        }
        mPermissionRequestDialog.show();
    }

    /**
     * 判断权限是否已经赋予
     *
     * @param permissions 权限数组
     * @return 需要赋予的权限数组
     */
    @SuppressLint("NewApi")
    private String[] getNeedRequestPermissions(String[] permissions) {
        List<String> needPermissionList = new ArrayList<>();
        // Input order is kept and duplicates are not merged, so a name listed twice is requested
        // twice.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissionList.add(permission);
            }
        }
        return needPermissionList.toArray(new String[0]);
    }

    /**
     * 是否显示说明
     *
     * @param permissions  权限数组
     * @param grantResults 处理结果
     * @return 说明列表
     */
    private List<String> getShouldShowRationPermissions(String[] permissions, int[] grantResults) {
        List<String> shouldShowRationalArray = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Only denied permissions for which the system reports that no rationale
                    // should be shown are collected; after a denial that is typically the case
                    // once the system will not prompt again.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        shouldShowRationalArray.add(permissions[i]);
                    }
                }
            }
        }
        return shouldShowRationalArray;
    }
}
