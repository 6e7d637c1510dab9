/*
 * Gates app startup. On first launch a consent dialog is shown and the answer is stored in
 * preferences. After consent, application services start and, if a network is connected, a
 * background thread downloads the version list and posts the fields it extracts to a main-thread
 * handler as message 17. The handler compares versions and makes sure location permission is
 * recorded as granted. It then either opens MainActivity after a short delay or shows an update
 * dialog that asks for storage permission and starts DownloadService. The handler, isNeedUpdate
 * and androidversion are shared between the request thread and the main thread.
 */
package cn.zalmelio.driver.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zalmelio.driver.AppConstants;
import cn.zalmelio.driver.MyApplication;
import cn.zalmelio.driver.R;
import cn.zalmelio.driver.net.Url;
import cn.zalmelio.driver.dialog.Dialogs;
import cn.zalmelio.driver.dialog.FiringDialog;
import cn.zalmelio.driver.dialog.UpdateDialog;
import cn.zalmelio.driver.listener.ConfirmDialogListener;
import cn.zalmelio.driver.service.DownloadService;
import cn.zalmelio.driver.util.Log.LogUtils;
import cn.zalmelio.driver.util.PermissionPageUtils;
import cn.zalmelio.driver.util.PermissionUtil2;
import cn.zalmelio.driver.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;
import com.permissionx.guolindev.callback.RequestCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FiringActivity extends AppCompatActivity {

    /**
     * Consent dialog shown on first launch; its listener decides whether startup continues or the
     * activity closes.
     */
    FiringDialog dialog = new FiringDialog();
    /**
     * Used to send the user to the system permission settings when a location or storage request
     * is denied.
     */
    private PermissionPageUtils utils = new PermissionPageUtils(this);
    /**
     * Set by the handler from the version comparison. It starts false, so when every version part
     * matches, startup goes straight to MainActivity.
     */
    private boolean isNeedUpdate = false;
    /**
     * Written by the request thread with the string form of the matching version-list entry; stays
     * null if no entry matches.
     */
    String androidversion;
    /**
     * Created in checkUpdate on the main looper and used by the request thread to deliver message
     * 17 on both its success and failure paths.
     */
    Handler handler;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firing);
        // The "AGREE" preference holds "1" once the user has accepted the consent dialog; any
        // other value, including the empty default, shows the dialog again.
        String pref = SPUtil.getString(this, "AGREE", "");
        if (pref.equals("1")) {
            agreeOperate();
            // Returning here keeps a user who has already agreed from seeing the dialog again.
            return;
        }
        dialog.showCentreDialog(this, new FiringDialog.FiringDialogListener() {
            @Override
            public void onAgree() {
                // Consent is saved before continuing so the next launch takes the shortcut above.
                SPUtil.putString(FiringActivity.this, "AGREE", "1");
                agreeOperate();

            }

            @Override
            public void onRefuse() {
                // Refusing closes the activity without starting services or checking for updates.
                finish();
            }
        });


    }


    /**
     * Runs after consent: initialises the application's services, then starts the update check;
     * the cast expects the application object to be MyApplication.
     */
    private void agreeOperate() {
        MyApplication application = (MyApplication) getApplication();
        if (application != null) {
            application.initService();
        }
        checkUpdate();
    }

    private void checkUpdate() {

        // With no connected network the activity shows a toast and closes itself after two seconds
        // instead of checking for updates.
        boolean network = checkNetworkAvailable();
        if (network) {
            // The request runs on its own thread and posts its result through handler, which is
            // assigned in the next statement.
            versionHttp();
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only message 17 is handled. The request thread sends it with a filled bundle
                    // on success and as an empty message on failure, in which case the three
                    // strings below are null.
                    if (msg.what == 17) {
                        Bundle data = msg.getData();
                        String msgData = data.getString("msg");
                        String apkUrl = data.getString("apkurl");
                        String versionData = data.getString("version");
//添加appversion
                        PackageManager packageManager = getPackageManager();
                        PackageInfo packageInfo = null;
                        try {
                            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // versionName of the installed package, compared against the version
                        // string from the server.
                        String appVersion = packageInfo.versionName;
                        try {
// 将版本号分割成各个部分
                            String[] appVersionParts = appVersion.split("\\.");
                            String[] versionDataParts = versionData.split("\\.");

// 验证从服务器拿到的versionname和本地的versionname，服务器的较新时才更新
                            for (int i = 0; i < appVersionParts.length; i++) {
                                int appPart = Integer.parseInt(appVersionParts[i]);
                                int dataPart = Integer.parseInt(versionDataParts[i]);

                                if (appPart != dataPart) {
                                    isNeedUpdate = dataPart > appPart;
                                    break;
                                }
                            }
                        } catch (Exception e) {
// 版本号解析错误，进行普通的字符串比较，服务器的较新时才更新；没取到版本号则不更新
                            e.printStackTrace();
                            // String fallback: a null server version never triggers an update.
                            // Otherwise the order is lexicographic, so "2.0" against "1.9" updates
                            // but "1.10" against "1.9" does not.
                            isNeedUpdate = versionData != null && versionData.compareTo(appVersion) > 0;
                        }

                        // ACCESS_BACKGROUND_LOCATION exists only from Android 10 (API 29), so
                        // older devices request just fine and coarse location.
                        final String[] permissions;
// 检查 SDK 版本
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
// 版本大于等于 Android 10
                            permissions = new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                            };
                        } else {
// 版本小于 Android 10
                            permissions = new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            };
                        }
                        // The stored LOCATION_PERMISSION flag, not a live system check, decides
                        // whether to ask again; it is written true only after every requested
                        // permission was granted.
                        if (SPUtil.getBoolean(ReflectionUtils.getActivity(), AppConstants.LOCATION_PERMISSION, false)) {
                            if (!isNeedUpdate) {
                                // With no update pending, waits one second on a background thread,
                                // then opens MainActivity with checkUpdate false and closes this
                                // activity.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            sleep(1000);
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            intent.putExtra("checkUpdate", false);
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                // An update is pending and location is already recorded as
                                // granted, so the update is offered.
                                dialogUp(msgData, apkUrl);
                            }
                        } else {
                            Dialogs.showTipDialog(ReflectionUtils.getActivity(),
                                    "App需要您的授权才能访问定位",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The user accepted the tip; request the SDK-dependent
                                            // permission set chosen above.
                                            PermissionUtil2.requestPermissions(FiringActivity.this,
                                                    permissions,
                                                    new RequestCallback() {
                                                        @Override
                                                        public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                                            // An empty denied list means everything was granted.
                                                            // The grant is remembered so later launches skip
                                                            // this prompt, then startup continues exactly as in
                                                            // the already-granted branch.
                                                            if (deniedList.size() == 0) {
                                                                SPUtil.putBoolean(ReflectionUtils.getActivity(), AppConstants.LOCATION_PERMISSION, true);
                                                                if (!isNeedUpdate) {
                                                                    new Thread() {
                                                                        @Override
                                                                        public void run() {
                                                                            super.run();
                                                                            try {
                                                                                sleep(1000);
                                                                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                                                intent.putExtra("checkUpdate", false);
                                                                                startActivity(intent);
                                                                                finish();
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }.start();
                                                                } else {
                                                                    dialogUp(msgData, apkUrl);
                                                                }
                                                            } else {
                                                                // Any denial sends the user to the system permission
                                                                // page and closes the activity, so startup stops
                                                                // until the app is launched again.
                                                                Log.d("MainActivity", "需要到系统设置开启的权限: " + Arrays.toString(permissions));

                                                                Toast.makeText(FiringActivity.this, "需要到系统设置开启定位权限 ",
                                                                        Toast.LENGTH_SHORT).show();
                                                                utils.jumpPermissionPage();
                                                                finish();
                                                            }
                                                        }
                                                    }
                                            );
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining the location tip closes the activity.
                                            finish();
                                        }
                                    });
                        }
                    }
                }
            };
        } else {
            //无网络，两秒后关闭页面
            Toast.makeText(getApplicationContext(), "无网络，请检查网络状态", Toast.LENGTH_LONG).show();
            // Waits on a background thread so the toast stays visible for two seconds before the
            // activity closes.
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        sleep(2000);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }


    /**
     * Shows the update dialog. Confirming requires both storage permissions, each tracked in
     * preferences under its permission name, before getFile starts the download; cancelling opens
     * MainActivity with checkUpdate true.
     */
    private void dialogUp(String msgData, String apkUrl) {
        UpdateDialog confirmDialog = new UpdateDialog();
        confirmDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                Boolean writeGranted = SPUtil.getBoolean(ReflectionUtils.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                Boolean readGranted = SPUtil.getBoolean(ReflectionUtils.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, false);
                String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

                // If either flag is missing, the explanatory tip appears and both permissions are
                // requested together.
                if (!writeGranted || !readGranted) {
                    String msg = "该功能需要您的授权才能下载和安装程序";

                    Dialogs.showTipDialog(ReflectionUtils.getActivity(),
                            msg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtil2.requestPermissions(FiringActivity.this,
                                            storagePermissions,
                                            new RequestCallback() {
                                                @Override
                                                public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                                    // A full grant records both flags and starts the
                                                    // download right away.
                                                    if (deniedList.size() == 0) {

                                                        SPUtil.putBoolean(ReflectionUtils.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                                        SPUtil.putBoolean(ReflectionUtils.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
                                                        getFile(apkUrl);
                                                    } else {
                                                        // On a partial grant only the granted permissions
                                                        // are recorded, so the next confirm asks again. The
                                                        // user is then sent to the settings page and the
                                                        // download does not start.
                                                        if (grantedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                            SPUtil.putBoolean(ReflectionUtils.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                                        }
                                                        if (grantedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                                            SPUtil.putBoolean(ReflectionUtils.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
                                                        }
                                                        Toast.makeText(FiringActivity.this, "需要手动开启存储权限", Toast.LENGTH_SHORT).show();
                                                        utils.jumpPermissionPage();
                                                    }
                                                }
                                            }
                                    );
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the storage tip skips the update and opens
                                    // MainActivity with checkUpdate true.
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.putExtra("checkUpdate", true);
                                    startActivity(intent);
                                }
                            });
                } else {
                    // Both flags are already stored, so the download starts without asking.
                    getFile(apkUrl);
                }
            }

            @Override
            public void onCancel() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("checkUpdate", true);
                startActivity(intent);
            }
        });
        // The tag "UpdateDialog" identifies this fragment in the support fragment manager.
        confirmDialog.show(getSupportFragmentManager(), "UpdateDialog");
    }

    /**
     * Passes the apk URL to DownloadService under the "url" extra, then opens MainActivity without
     * a checkUpdate extra and finishes this activity.
     */
    private void getFile(String url) {
        //更新
        Intent intent = new Intent(this, DownloadService.class);//下载的服务
        intent.putExtra("url", url);
        startService(intent);
        startActivity(new Intent(FiringActivity.this, MainActivity.class));
        finish();
    }
    /**
     * Fetches the version list from Url.Clients with a blocking OkHttp call on a new thread, cuts
     * the fields of this app's entry out of it, and sends message 17 to handler. Any exception in
     * the whole chain ends in the Throwable catch.
     */
    private void versionHttp() {

        String url = Url.Clients;
        LogUtils.d("url是 " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {

                Response response = null;
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    try {
                        LogUtils.d("youmeiyouwangluo1");
                        // On IOException the response stays null and the next step throws, which
                        // ends in the outer catch.
                        response = client.newCall(request).execute();
                    } catch (IOException e) {
                        LogUtils.d("youmeiyouwangluo2");
                        e.printStackTrace();
                    }
                    String responseBody = null;
                    try {
                        responseBody = response.body().string();
                    } catch (IOException e) {
                        LogUtils.d("youmeiyouwangluo4");
                        e.printStackTrace();
                    }

                    // The response is parsed as a JSON object whose "body" array is searched entry
                    // by entry.
                    JSONObject jsonObject = JSON.parseObject(responseBody);
                    JSONArray bodyArray = jsonObject.getJSONArray("body");
                    List<String> result = new ArrayList<>();
                    //遍历数组,获取自己需要的android版本versionname，并进行拼接
                    for (int h = 0; h < bodyArray.size(); h++) {
                        // Matches an entry whose string form has "4pl-android-driver" starting at
                        // index 2, that is, right after its first two characters; only the first
                        // match is kept.
                        if (bodyArray.get(h).toString().startsWith("4pl-android-driver", 2)) {
                            androidversion = bodyArray.get(h).toString();
                            break;
                        }

                    }//拼接自己要的字段
                    // Fields are cut between commas by hand; each cut drops one character after
                    // the previous start and one before the comma. For the entry ["ab","cd","ef"],
                    // b=1 and the comma at 5 gives substring(2,4) "ab" with b=6. The comma at 10
                    // then gives substring(7,9) "cd". A field containing a comma would be split.
                    int b = 1;//从第一个字段开始截取
                    for (int i = 0; i < androidversion.length(); i++) {
                        if (androidversion.substring(i, i + 1).equals(",")) {
                            result.add(androidversion.substring(b + 1, i - 1));
                            b = i + 1;
                        }
                    }//实现截取最后一个字段
                    // Scans back to the last comma and takes substring(y+1, length-2), skipping
                    // the opening quote and dropping the closing quote and bracket. In the
                    // example, y=11 gives substring(12,14) "ef".
                    for (int y = androidversion.length(); y > 0; y--) {
                        if (androidversion.substring(y - 1, y).equals(",")) {
                            result.add(androidversion.substring(y + 1, androidversion.length() - 2));
                            break;
                        }
                    }
                    Message obtain = Message.obtain();
                    Bundle bundle = new Bundle();
                    // Field 3 is the dialog message, field 6 the version and field 5 the download
                    // URL; an entry with fewer than seven fields throws here and goes to the
                    // catch.
                    bundle.putString("msg", result.get(3));
                    bundle.putString("version", result.get(6));
                    bundle.putString("apkurl", result.get(5));
                    obtain.setData(bundle);
                    obtain.what = 17;
                    handler.sendMessage(obtain);
                } catch (Throwable throwable) {
                    // 版本列表取不到或解析不了（网络出错、没有本应用的版本行）：当作没有新版本，照常往下走
                    throwable.printStackTrace();
                    // An empty message 17 leaves the handler with null strings, which the version
                    // comparison treats as no update.
                    handler.sendEmptyMessage(17);
                }
            }
        }).start();
    }

    /**
     * 检查网络
     *
     * @return 是否有已连接的网络
     */
    public boolean checkNetworkAvailable() {
        // A missing ConnectivityManager counts as offline.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (conn == null) {
            return false;
        }
        // Logs each network it checks and returns true at the first one whose state is CONNECTED;
        // no networks, or none connected, gives false.
        NetworkInfo[] netInfos = conn.getAllNetworkInfo();
        if (null != netInfos && netInfos.length > 0) {
            for (int i = 0; i < netInfos.length; i++) {
                LogUtils.d(i + "状态" + netInfos[i].getState());
                LogUtils.d(i + "类型" + netInfos[i].getTypeName());
                if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

}
