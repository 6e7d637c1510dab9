/*
 * Hosts the app's H5 pages in one BridgeWebView and serves as the native end of a JavaScript
 * bridge. Each registerHandler name is a call the page can make, and native code usually answers
 * by calling the page's matching "<name>_call" handler rather than the CallBackFunction it is
 * handed. Pages are tracked through collections shared with StrList: strList maps a view name to a
 * URL, webname holds the current name at index 0, and aname keeps opened names in order. Camera,
 * album, scan and watermark requests each install a fresh mHandler, which onActivityResult feeds
 * with a what-291 Message. Location reporting through LocationOpenApi is started, paused,
 * restarted and stopped on page requests and after auth, and the active ShippingNoteInfo is kept
 * in SPUtil.
 */
package cn.zalmelio.driver.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.zalmelio.driver.AppConstants;
import cn.zalmelio.driver.R;
import cn.zalmelio.driver.adapter.InfoAdapter;
import cn.zalmelio.driver.bean.Info;
import cn.zalmelio.driver.bean.ShearchTruckOrderStatusBean;
import cn.zalmelio.driver.dialog.CallDialog;
import cn.zalmelio.driver.dialog.Dialogs;
import cn.zalmelio.driver.dialog.GaodeMapDialog;
import cn.zalmelio.driver.list.StrList;
import cn.zalmelio.driver.util.AndroidBug5497Workaround;
import cn.zalmelio.driver.util.BadgeUtil;
import cn.zalmelio.driver.util.DeviceIdUtil;
import cn.zalmelio.driver.util.DownLoadImageService;
import cn.zalmelio.driver.util.FcfrtAppBhUtils;
import cn.zalmelio.driver.util.GaodeMapUtil;
import cn.zalmelio.driver.util.ImgUtil;
import cn.zalmelio.driver.util.Log.LogUtils;
import cn.zalmelio.driver.util.MediaUtils;
import cn.zalmelio.driver.util.PermissionPageUtils;
import cn.zalmelio.driver.util.PermissionUtil2;
import cn.zalmelio.driver.util.SPUtil;
import cn.zalmelio.driver.util.SystemUtil;
import cn.zalmelio.driver.util.WXShareUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.zhouwei.library.CustomPopWindow;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.permissionx.guolindev.callback.RequestCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onCreate registers two receivers and EventBus, and onDestroy releases all three, so any
 * registration added in onCreate needs a matching release in onDestroy. Several fields are static
 * or refer to StrList's collections, so their contents are shared by every instance of this
 * activity. Permission grants are also remembered as SPUtil booleans keyed by the permission name,
 * and most handlers check those flags rather than asking the system each time.
 */
public class MainActivity extends AppCompatActivity {
    private static final int LOAD_SUCCESS = 1;
    /**
     * Intents with this action carry "code" and "state" extras, which mwxReceiver passes on to the
     * page as a wxLogin_call reply.
     */
    public static final String WX_RECEVIER = "WX_RECEVIER";  // 微信登录广播Action
    /**
     * mHomeReceiver listens for this action and hands its "value" extra to the page as the url
     * field of goGPSUrl_call.
     */
    public static final String HOME_RECEVIER = "HOME_RECEVIER";  // 首页广播Action
    private static final int LOAD_ERROR = -1;
    /**
     * Static, so it is shared by every instance; showSystemParameter rebuilds it on each call, and
     * the appInit handler reads it only when the page asks, so the page receives the payload from
     * the latest call.
     */
    private static String SystemData;   // 系统参数
    BridgeWebView mainwebview;  // 显示本地H5
    ListView listView;  // 列表
    private RelativeLayout mainview; // 页面总布局
    private ImageView main_top;    // 图标
    private ImageView main_top_more;   // 更多
    private ImageView main_top_more1;   // 地图入口测试用
    private TextView main_top_text;    // 文字
    InfoAdapter adapter;    // 列表适配器
    private String mainwebviewurl;  // 加载H5
    private RelativeLayout main_top_view;  //标题
    private CustomPopWindow more_popWindow; //列表弹出框
    /**
     * Set from the page's setAppIconBadge request before it is passed to BadgeUtil.
     */
    private static int badge_count; // 角标数
    /**
     * Written by the callAssignPhone handler and read by call(), which may run only after a dialog
     * and a permission prompt; because it is static, the last number requested is the one dialled.
     */
    private static String phone;  // 判断电话号码
    /**
     * Holds the "name" field of the latest getSystemStorage request; only the value "photo"
     * triggers an action.
     */
    private String Permission_list; // 权限类型
    private String Url; //pdf文件地址
    PowerManager.WakeLock mWakeLock; // 保持屏幕常亮
    int index = 1;  // 文件名
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;  // 阿里云一键登录初始化登录
    /**
     * Prefix joined with phone in call() to build the dial URI, so a phone value of 12345 gives
     * tel:12345.
     */
    private static String Tel = "tel:"; //拨号接口
    private MediaUtils mediaUtils; // 录音工具类
    /**
     * Index 0 is read everywhere as the name of the view now shown; openWebview, closeWebview and
     * appLogout change it with set(0, ...), and only the first start in onCreate adds to it.
     */
    private ArrayList<String> webname = StrList.webname;    //多页面加载webviewid
    /**
     * Ordered names of the pages opened so far; showSystemParameter appends with position 1 and
     * removes with position 2, and the whole list is sent to the page as viewNames.
     */
    private ArrayList<String> aname = StrList.list; //模拟堆栈
    /**
     * Replaced by every photo, scan and watermark request; onActivityResult posts its result here
     * with what 291, so only the handler from the latest request receives it.
     */
    public Handler mHandler; // handler返回值
    /**
     * View name to URL; refreshWebpage loads from this map, and onCreate treats an empty map as
     * the first start of the app process.
     */
    private Map<String, Object> strList = StrList.strList; // 多页面加载
    /**
     * Backing list handed to each InfoAdapter built for the header popups.
     */
    private List<Info> infoList = new ArrayList<>();  // 列表集合
    /**
     * Latest photo, scan or watermark payload; written by the Glide callbacks in onActivityResult
     * and read back inside the handlers installed in mHandler.
     */
    String result = "0";  //返回值
    String TAG = "系统参数：";
    /**
     * Created in onCreate and used for the order lookup after auth, the car number upload and
     * image downloads, all of which block on I/O and must stay off the main thread.
     */
    private ExecutorService executorService;
    /**
     * Created with this activity during field initialisation; jumpPermissionPage is called after a
     * refusal so the user can grant permissions in system settings.
     */
    PermissionPageUtils utils = new PermissionPageUtils(this);
    Uri waterMark;
    Handler wxHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order in onCreate matters: receivers and the thread pool come first, views are looked up
        // before initWebView registers the bridge handlers, and showSystemParameter loads the
        // first URL only after those handlers exist.
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
        setContentView(R.layout.activity_main);
        registerReceiver(mHomeReceiver, new IntentFilter(HOME_RECEVIER), AppConstants.RECEIVER_PERMISSION, null); //注册首页广播接收器，只收本应用发的
        registerReceiver(mwxReceiver, new IntentFilter(WX_RECEVIER), AppConstants.RECEIVER_PERMISSION, null); //注册微信回调广播接收器，只收本应用发的
        // Must exist before initLocationgdSDK and any bridge handler that queues work on it.
        executorService = Executors.newCachedThreadPool();  //初始化线程
        // 刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the window may extend into the short edges of a display cutout, so
            // content can draw beside a notch instead of below it.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // The main page URL: Url.MainreallyUrl followed directly by the device id and fixed query
        // parameters. This exact string is what strList holds for "main" and what appLogout
        // restores.
        mainwebviewurl = cn.zalmelio.driver.net.Url.MainreallyUrl + DeviceIdUtil.getDeviceId(this) + "&device=android&device=android&pkgId=cn.zalmelio.driver";
        LogUtils.d("mainwebviewurl是什么      " + mainwebviewurl);
        // 关联控件
        mainwebview = findViewById(R.id.webview);  //H5容器
        mainview = findViewById(R.id.mainview);  //总布局
        main_top = findViewById(R.id.main_top);   //标题图标
        main_top_text = findViewById(R.id.main_top_text);    //标题标题
        //测试用地图入口
        main_top_more1 = findViewById(R.id.main_top_more1);
        // Opens GaodeMapActivity directly, passing the literal strings "phone" and "code" as
        // extras.
        main_top_more1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(MainActivity.this, GaodeMapActivity.class);
                intent1.putExtra("phone","phone");
                intent1.putExtra("code","code");
                startActivity(intent1);
            }
        });
        //设置webview
        String u = mainwebview.getSettings().getUserAgentString();
        // initWebView later reads the agent again and appends "app", so the final agent is the
        // original string followed by " DitengAppapp".
        mainwebview.getSettings().setUserAgentString(u + " DitengApp");//拼接ua
        main_top_more = findViewById(R.id.main_top_more);   //更多
        main_top_view = findViewById(R.id.main_top_view);  //标题
        //初始化录音准备
        mediaUtils = new MediaUtils(this);
        // The target name below is chosen once, so every recording made during this activity
        // instance is written to the same path under the public Music directory, and stopRecord
        // reads it back with getTargetFilePath.
        mediaUtils.setRecorderType(0);
        mediaUtils.setTargetDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        mediaUtils.setTargetName(UUID.randomUUID() + ".wav");
        // 沉浸式状态栏
        fullScreen(this);
        // 初始化WebView
        initWebView();
        // 是否需要加载H5
        if (strList.size() == 0) {
            //map集合中存入主页面url
            strList.put("main", mainwebviewurl);
            // First start: the main URL is stored under "main", then position 1 appends "main" to
            // aname and loads it.
            webname.add("main");
            showSystemParameter(webname.get(0), "main", 1);

        } else {
            // The shared collections already hold pages from an earlier instance, so position 3
            // only reloads the current view and leaves aname as it is.
            showSystemParameter(webname.get(0), "main", 3);
        }
        // 设置标题栏点击事件
        onclick();
        // 初始化交管局SDK
        initLocationgdSDK();
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * 接收传过来的消息.
     *
     * @param file APP更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(File file) {
        // Runs on the main thread for any File posted to the default EventBus; the file is treated
        // as an APK and handed to the installer.
        openFile(file);
    }

    /**
     * On API 24 and up the file is shared as a content URI from the FileProvider authority with a
     * read grant; below that a plain file URI is used. The SPUtil flag stored under the
     * REQUEST_INSTALL_PACKAGES name records an earlier grant, and without it a tip dialog leads to
     * the permission request.
     */
    private void openFile(File file) {
        // SDK 24及以上通过FileProvider安装应用程序
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (SPUtil.getBoolean(getThisActivity(), Manifest.permission.REQUEST_INSTALL_PACKAGES, false)) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared for this app, otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri contentUri = FileProvider.getUriForFile(getThisActivity(), "cn.zalmelio.driver.FileProvider", file);
                intent2.setDataAndType(contentUri, "application/vnd.android.package-archive");
                startActivity(intent2);
            } else {
                Dialogs.showTipDialog(getThisActivity(), "安装App软件功能需要您的授权才能使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil2.requestPermissions(getThisActivity(), new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                                new RequestCallback() {
                                    @Override
                                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                        // Only a full grant stores the flag and starts the
                                        // install; any denial shows a toast and opens the system
                                        // permission page.
                                        if (deniedList.size() == 0) {
                                            // 此处为所有的权限申请成功后的逻辑 直接放行
                                            SPUtil.putBoolean(getThisActivity(), Manifest.permission.REQUEST_INSTALL_PACKAGES, true);
                                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            Uri contentUri = FileProvider.getUriForFile(getThisActivity(), "cn.zalmelio.driver.FileProvider", file);
                                            intent2.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                            startActivity(intent2);
                                        } else {
                                            Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                                            utils.jumpPermissionPage();
                                        }
                                    }
                                }
                        );
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the tip dialog only shows a toast; the install is not
                        // attempted.
                        Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Log.e("MainActivity", "小于24");
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Below API 24 a file URI can be passed to another app directly, so neither
            // FileProvider nor the stored flag is needed.
            mIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(mIntent);
        }
    }

    /**
     * 初始化交管局SDK
     */
    private void initLocationgdSDK() {
        // auth receives the id, secret and sender code from AppConstants plus the environment
        // string "release". On success the SDK returns its order list and only the first entry is
        // checked; a failure is just logged.
        LocationOpenApi.auth(this,
                AppConstants.LOCATIONGD_APP_ID,
                AppConstants.LOCATIONGD_APP_SECURITY,
                AppConstants.LOCATIONGD_ENTERPRISE_SENDER_CODE,
                "release",
                new OnResultListener() {
                    @Override
                    public void onSuccess(List<ShippingNoteInfo> orders) {
                        LogUtils.d("交管局SDK初始化成功:" + orders);
                        // An empty list means there is nothing to look up.
                        if (orders.size() > 0) {
                            ShippingNoteInfo info = orders.get(0);
                            // 根据配送单号去查询车辆状态
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The sid saved by the bridge is appended to the query URL;
                                    // before any login this is the empty default.
                                    String url = cn.zalmelio.driver.net.Url.SearchOrderState + SPUtil.getString(getThisActivity(), "sid", "");
                                    // dataIn is built by joining strings: shipping note number N1
                                    // gives {"head":{"tb_no_":"N1"}}.
                                    String datain = "{\"head\":{\"tb_no_\":\"" + info.getShippingNoteNumber() + "\"}}";
                                    OkHttpClient client = new OkHttpClient();
                                    FormBody.Builder requestBody = new FormBody.Builder();
                                    requestBody.add("dataIn", datain);
                                    final Request request = new Request.Builder()
                                            .url(url)
                                            .post(requestBody.build())
                                            .build();
                                    try {
                                        Response response = client.newCall(request).execute();
                                        String responseData;
                                        if (response.body() != null) {
                                            responseData = response.body().string();
                                            JSONObject body = JSONObject.parseObject(responseData);
                                            // state 1 marks a usable answer; any other value, or
                                            // no state at all, leaves the SDK untouched.
                                            if (body.getInteger("state") != null && body.getInteger("state") == 1) {
                                                // body holds two parallel arrays, field names first
                                                // and values second, and the loop joins them by
                                                // index. For example
                                                // [["delivery_status_","arrange_car_status_"],[2,3]]
                                                // becomes {delivery_status_=2,
                                                // arrange_car_status_=3}.
                                                JSONArray array = body.getJSONArray("body");
                                                List<String> fieldList = (List<String>) array.get(0);
                                                List<Object> valueList = (List<Object>) array.get(1);
                                                Map<String, Object> dataMap = new HashMap<>();
                                                for (int i = 0; i < fieldList.size(); i++) {
                                                    dataMap.put(fieldList.get(i), valueList.get(i));
                                                }
                                                int state = (int) dataMap.get("delivery_status_");
                                                int timetable = (int) dataMap.get("arrange_car_status_");
                                                // Only arrangement statuses 1, 3 and 4 are acted on.
                                                // Delivery status 1 stores the order as current, and
                                                // anything above 1 stops reporting; in the example
                                                // above, 3 passes the first test and 2 leads to a
                                                // stop.
                                                if (timetable == 1 || timetable == 3 || timetable == 4) {
                                                    if (state == 1) {
                                                        setLocationgdTime(info);
                                                    } else if (state > 1) {
                                                        // The stored note is preferred when its shipping
                                                        // number matches, because it is the one saved after
                                                        // an earlier start or restart; otherwise the note
                                                        // that auth just returned is used.
                                                        ShippingNoteInfo sshippingNoteInfo = SPUtil.getObject(getThisActivity(), ShippingNoteInfo.class);
                                                        ShippingNoteInfo[] shippingNoteInfos;
                                                        if (sshippingNoteInfo != null && TextUtils.equals(sshippingNoteInfo.getShippingNoteNumber(), info.getShippingNoteNumber())) {
                                                            shippingNoteInfos = new ShippingNoteInfo[]{sshippingNoteInfo};
                                                            LogUtils.d("交管SDK车牌号:" + sshippingNoteInfo.getVehicleNumber());
                                                        } else {
                                                            shippingNoteInfos = new ShippingNoteInfo[]{info};
                                                            LogUtils.d("交管SDK车牌号:" + info.getVehicleNumber());
                                                        }
                                                        // The car number and driver name always come from
                                                        // the auth entry, whichever note array is sent.
                                                        stopLocationgdService(info.getVehicleNumber(), info.getDriverName(), "", shippingNoteInfos);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogUtils.d("交管局SDK初始化失败:" + code + "," + message);
                    }
                });

    }

    // 沉浸式状态栏设置
    private void fullScreen(Activity activity) {
        // From API 21 content is laid out under a transparent status bar; on API 19 and 20 the
        // translucent status flag is used instead; older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }

    }

    /**
     * Clears the stored ShippingNoteInfo by writing null under its class key, so the next stop
     * after auth falls back to the note auth returns.
     */
    public void cancelLocationgdTime(Context context) {
        SPUtil.putObject(context, ShippingNoteInfo.class, null);
    }

    /**
     * Stores the note under its class key; initLocationgdSDK reads it back when it later has to
     * stop reporting for the same shipping number.
     */
    public void setLocationgdTime(ShippingNoteInfo info) {
        // 存储任务信息
        SPUtil.putObject(getThisActivity(), ShippingNoteInfo.class, info);
        LogUtils.d("交管SDK请求间隔时间:" + info.getInterval());
    }

    /**
     * 执行结束任务操作
     */
    private void stopLocationgdService(String sdkCarNumber, String sdkDriverName, String sdkRemark, ShippingNoteInfo[] shippingNoteInfos) {
        // On success the stored note is cleared. On failure with code 888884 a restart is tried
        // with isNeedStop set, and that restart's success calls this method again; any other
        // failure is only logged.
        LocationOpenApi.stop(getThisActivity(), sdkCarNumber, sdkDriverName, sdkRemark, shippingNoteInfos, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> orders) {
                cancelLocationgdTime(getThisActivity());// 取消上报
                LogUtils.d("交管结束定位成功:" + orders);
            }

            @Override
            public void onFailure(String code, String message) {
                if (TextUtils.equals(code, "888884")) {
                    restartLocationgdService(sdkCarNumber, sdkDriverName, sdkRemark, shippingNoteInfos, true);
                }
                LogUtils.d("交管结束定位失败:" + code + "," + message);
            }
        });
    }

    /**
     * 执行重启任务操作，isNeedStop为true时重启成功后再结束任务
     */
    private void restartLocationgdService(String sdkCarNumber, String sdkDriverName, String sdkRemark, ShippingNoteInfo[] shippingNoteInfos, boolean isNeedStop) {
        // On success the first returned note becomes the stored one, and when isNeedStop is set
        // the stop is retried with the caller's original array rather than the returned notes.
        LocationOpenApi.restart(getThisActivity(), sdkCarNumber, sdkDriverName, sdkRemark, shippingNoteInfos, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> orders) {
                LogUtils.d("交管重启定位成功:" + orders);
                if (orders.size() > 0) {
                    setLocationgdTime(orders.get(0));
                }
                if (isNeedStop) {
                    stopLocationgdService(sdkCarNumber, sdkDriverName, sdkRemark, shippingNoteInfos);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.d("交管重启定位失败:" + code + "," + message);
            }
        });
    }

    /**
     * Launches CaptureActivity through IntentIntegrator with camera index 0, no beep and the
     * barcode image kept. The result returns to onActivityResult under
     * IntentIntegrator.REQUEST_CODE and is posted to the current mHandler.
     */
    public void initScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        // 设置要扫描的条码类型
        integrator.setDesiredBarcodeFormats();
        integrator.setCaptureActivity(CaptureActivity.class);//绑定一个捕获类activity
        integrator.setPrompt("");//设置提示语
        integrator.setCameraId(0);//选择摄像头
        integrator.setBeepEnabled(false);//是否启用声音
        integrator.setBarcodeImageEnabled(true);//是否保留扫码成功时候的截图
        integrator.initiateScan();//开始扫描
    }

    /**
     * 显示登录进度框
     */
    private void createProgressDialog() {
        // A spinner the user cannot cancel by back or by touching outside; it stays until the
        // caller dismisses mProgressDialog.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//进度条对话框样式，此处为圆形
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage("登录中，请稍后");
        mProgressDialog.show();
    }

    /**
     * Reassigned by each createProgressDialog call, so a dismiss only affects the most recent
     * dialog.
     */
    ProgressDialog mProgressDialog;

    /**
     * Reached from mwxReceiver when the login state is "0". The code from the login result is
     * forwarded to the page as wxLogin_call with status 1 and state "0"; no request is made from
     * the native side.
     */
    private void getAccessToken(String code, String state) {
        createProgressDialog();
        JSONObject sendjsonObject = new JSONObject();
        sendjsonObject.put("state", "0");
        sendjsonObject.put("status", 1);
        sendjsonObject.put("code", code);
        String senddata = sendjsonObject.toString();
        mProgressDialog.dismiss();
        mainwebview.callHandler("wxLogin_call", senddata, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    /**
     * Wires the header: the right icon and the title both ask the page for a list of names, show
     * them in a popup and report the chosen index. The WebView key listener lets back presses move
     * through page history first.
     */
    public void onclick() {
        // 标题列表
        main_top_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取h5参数
                JSONObject senddata = new JSONObject();
                // type "right" tells the page the right icon was tapped, as opposed to "center"
                // for the title; viewName says whose header it was.
                senddata.put("type", "right");
                senddata.put("status", "1");
                senddata.put("msg", "");
                senddata.put("viewName", webname.get(0));
                String send_callback = senddata.toString();
                mainwebview.callHandler("headerEvent_call", send_callback, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
                //处理返回的参数
                mainwebview.registerHandler("viewTitleClick", new BridgeHandler() {
                    // The page answers through viewTitleClick. The handler is registered inside
                    // the click, so it only exists after a first tap, and here the popup is built
                    // only after the answer arrives.
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        adapter = new InfoAdapter(MainActivity.this, R.layout.main_top_top_list_view, infoList);
                        //解析
                        JSONObject jsonObject = JSON.parseObject(data);
                        // Each string in nameArr becomes one Info row, in order, so the row index
                        // returned later lines up with the position in the array.
                        JSONArray nameArr = jsonObject.getJSONArray("nameArr");
                        adapter.clear();
                        int length = nameArr.size();
                        for (int i = 0; i < length; i++) {
                            Info info=new Info();
                            String star = nameArr.getString(i);
                            info.setName(star);
                            adapter.add(info);
                        }
                        LayoutInflater layoutInflater
                                = LayoutInflater.from(MainActivity.this);
                        View popupView = layoutInflater.inflate(R.layout.pop_layout_top, null);
                        handleLogic(popupView);
                        // The popup can be focused and closed by an outside touch, and is shown
                        // below the icon at a fixed offset.
                        more_popWindow = new CustomPopWindow.PopupWindowBuilder(MainActivity.this)
                                .setView(popupView)
                                .setFocusable(true)
                                .setOutsideTouchable(true)
                                .create()
                                .showAsDropDown(main_top_more, -250, 5);
                        listView = popupView.findViewById(R.id.main_top_top_list_view);
                        listView.setAdapter(adapter);
                        adapter.setOnViewItemClickListener(new InfoAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, String data, int index) {
                                // The popup is closed before answering; more_popWindow always
                                // refers to the popup built by the latest tap.
                                more_popWindow.dissmiss();
                                //直接发送返回参数
                                JSONObject sendjsonObject = new JSONObject();
                                // index is sent as a string, not a number.
                                sendjsonObject.put("index", String.valueOf(index));
                                sendjsonObject.put("status", "1");
                                sendjsonObject.put("msg", "");
                                String senddata = sendjsonObject.toString();
                                mainwebview.callHandler("viewTitleClick_call", senddata, new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                    }
                                });

                            }
                        });


                    }
                });

            }
        });
        // 多页面下的标题列表
        main_top_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater
                        = LayoutInflater.from(MainActivity.this);
                // 设置popwindows位置
                int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                //显示PopupWindow
                int ja = width * 10 / 55;
                View popupView = layoutInflater.inflate(R.layout.pop_layout_top, null);
                handleLogic(popupView);
                // The title popup is shifted left by 10/55 of the screen width in integer maths,
                // so a 1080 px screen gives 10800 / 55 = 196 px. Unlike the right icon, it is
                // shown at once, empty, and filled when the page answers.
                more_popWindow = new CustomPopWindow.PopupWindowBuilder(MainActivity.this)
                        .setView(popupView)
                        .setFocusable(true)
                        .setOutsideTouchable(true)
                        .create()
                        .showAsDropDown(main_top_text, -ja, 5);
                // 获取h5参数
                JSONObject senddata = new JSONObject();
                senddata.put("type", "center");
                senddata.put("status", "1");
                senddata.put("msg", "");
                senddata.put("viewName", webname.get(0));
                String send_callback = senddata.toString();
                mainwebview.callHandler("headerEvent_call", send_callback, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });

                // This handler closes over this tap's popupView, so the page's answer fills the
                // popup already shown.
                mainwebview.registerHandler("viewTitleClick", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        //解析
                        adapter = new InfoAdapter(MainActivity.this, R.layout.main_top_top_list_view, infoList);

                        JSONObject jsonObject = JSON.parseObject(data);
                        JSONArray nameArr = jsonObject.getJSONArray("nameArr");
                        adapter.clear();
                        int length = nameArr.size();
                        for (int i = 0; i < length; i++) {
                            Info info=new Info();
                            String star = nameArr.getString(i);
                            info.setName(star);
                            adapter.add(info);
                        }
                        listView = popupView.findViewById(R.id.main_top_top_list_view);
                        listView.setAdapter(adapter);
                        adapter.setOnViewItemClickListener(new InfoAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, String data, int index) {
                                more_popWindow.dissmiss();
                                //直接发送返回参数
                                JSONObject sendjsonObject = new JSONObject();
                                sendjsonObject.put("index", String.valueOf(index));
                                sendjsonObject.put("status", "1");
                                sendjsonObject.put("msg", "");
                                String senddata = sendjsonObject.toString();
                                mainwebview.callHandler("viewTitleClick_call", senddata, new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                    }
                                });

                            }
                        });


                    }
                });
            }
        });

        // H5返回按钮
        mainwebview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //表示按返回键时的操作
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    //网页可以后退时后退
                    if (keyCode == KeyEvent.KEYCODE_BACK && mainwebview.canGoBack()) {
                        // Only back presses that page history can absorb are used here; returning
                        // false lets the key reach onKeyDown, which opens the exit dialog.
                        mainwebview.goBack();
                        return true;
                    }
                }
                return false;
            }
        });


    }

    /**
     * Confirming starts the home screen intent, which sends the app to the background; the
     * activity is not finished, so the page state and shared collections remain.
     */
    private void Exitdialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("消息提示");
        builder.setMessage("确认退出？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //回到系统桌面
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", null);
        builder.create();
        builder.show();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream and show the system volume UI, and back opens
        // Exitdialog. Every path returns true, so no key reaches the default handling, and any
        // other key is swallowed too.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN://降低音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP://增加音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                Exitdialog();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Configures the WebView and registers every bridge handler the page can call. Each handler
     * parses its JSON input with fastjson; many reply by calling the page's "<name>_call" handler
     * with a JSON string holding at least status.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // 设置webview
        mainwebview.getSettings().setAllowFileAccess(true);
        // DOM storage and the database API are switched on so the page can keep local data between
        // loads.
        mainwebview.getSettings().setDatabaseEnabled(true);
        mainwebview.getSettings().setLoadsImagesAutomatically(true);
        mainwebview.getSettings().setDomStorageEnabled(true);
        String u = mainwebview.getSettings().getUserAgentString();
        mainwebview.getSettings().setUserAgentString(u + "app");
        mainwebview.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 mixed content is refused, so a page loaded over HTTPS cannot pull HTTP
            // subresources.
            mainwebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // BridgeWebViewClient is what routes the page's bridge messages to the handlers registered
        // here; a plain WebViewClient in its place would cut off every handler.
        mainwebview.setWebViewClient(new BridgeWebViewClient(mainwebview));
        // openWebview later replaces this client with one that swallows new window requests.
        mainwebview.setWebChromeClient(new WebChromeClient() {
        });
        // startRecord 开始录音
        mainwebview.registerHandler("startRecord", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                boolean audio = SPUtil.getBoolean(getThisActivity(), Manifest.permission.RECORD_AUDIO, false)
                        && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED; // 在系统设置里收回了就重新申请
                boolean pesread = SPUtil.getBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, false);
                boolean peswrite = SPUtil.getBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                // Recording starts only when all three flags hold; the storage grants are trusted
                // from SPUtil alone, without a runtime check.
                if (audio && pesread && peswrite) {
                    // record() writes to the path fixed in onCreate, and the page is told right
                    // away with result 1.
                    mediaUtils.record();
                    //直接发送返回参数
                    JSONObject sendjsonObject = new JSONObject();
                    sendjsonObject.put("result", "1");
                    sendjsonObject.put("status", "1");
                    sendjsonObject.put("msg", "");
                    String senddata = sendjsonObject.toString();
                    mainwebview.callHandler("startRecord_call", senddata, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });

                } else {

                    Dialogs.showTipDialog(getThisActivity(), "该功能需要您的授权才能访问麦克风", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtil2.requestPermissions(getThisActivity(),
                                    new String[]{Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new RequestCallback() {
                                        @Override
                                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                            // Full grant: all three flags are stored, then
                                            // recording starts and is reported just as on the
                                            // direct path.
                                            if (deniedList.size() == 0) {
                                                // 此处为所有的权限申请成功后的逻辑 直接放行
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.RECORD_AUDIO, true);
                                                mediaUtils.record();
                                                //直接发送返回参数
                                                JSONObject sendjsonObject = new JSONObject();
                                                sendjsonObject.put("result", "1");
                                                sendjsonObject.put("status", "1");
                                                sendjsonObject.put("msg", "");
                                                String senddata = sendjsonObject.toString();
                                                mainwebview.callHandler("startRecord_call", senddata, new CallBackFunction() {
                                                    @Override
                                                    public void onCallBack(String data) {

                                                    }
                                                });

                                            } else {
                                                // Partial grant: only the granted permissions are
                                                // remembered, so a later call still fails the check
                                                // and shows the tip again.
                                                if (grantedList.contains(Manifest.permission.RECORD_AUDIO)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.RECORD_AUDIO, true);
                                                }
                                                if (grantedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
                                                }
                                                if (grantedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                                }
                                                Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                            );
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the tip only shows a toast; the page receives no
                            // startRecord_call.
                            Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // stopRecord 发送录音
        mainwebview.registerHandler("stopRecord", new BridgeHandler() {


            // type picks the outcome: "0" discards the recording, "1" saves it and uploads it to
            // the page's url, and any other value replies with result -2. Each branch fills
            // senddata, which is sent once at the end through stopRecord_call.
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject sendjsonObject = new JSONObject();
                String senddata;
                JSONObject jsonObject = JSON.parseObject(data);
                String type = jsonObject.getString("type");
                String ToUser_ = jsonObject.getString("ToUser_");
                String Duration_ = jsonObject.getString("Duration_");
                if (type.equals("0")) {
                    // Discarding replies result "0" and status "0" with the cancel message.
                    mediaUtils.stopRecordUnSave();
                    sendjsonObject.put("result", "0");
                    sendjsonObject.put("status", "0");
                    sendjsonObject.put("msg", "取消保存");
                    senddata = sendjsonObject.toString();
                } else if (type.equals("1")) {
                    String url = jsonObject.getString("url");
                    LogUtils.d("文件需发送至  " + url);
                    // The recording is stopped and saved before the path is read, so the file is
                    // complete when it is checked and attached.
                    mediaUtils.stopRecordSave();
                    String path = mediaUtils.getTargetFilePath();
                    File file = new File(path);
                    if (file.exists()) {
                        // Multipart form with the audio file plus Duration_ and ToUser_ taken from
                        // the page. enqueue runs the upload on OkHttp's own threads, so result 1
                        // below only means the upload was queued, because the reply is sent before
                        // the server answers.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .build();
                        MediaType type1 = MediaType.parse("multipart/form-data; charset=utf-8");

                        RequestBody filebody = RequestBody.create(type1, file);

                        MultipartBody body = new MultipartBody.Builder()
                                .addFormDataPart("audio", file.getName(), filebody)
                                .addFormDataPart("Duration_", Duration_)
                                .addFormDataPart("ToUser_", ToUser_)
                                .build();

                        Request request = new Request.Builder()
                                .url(url)
                                .post(body)
                                .build();
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Upload failures and the server's answer are only logged; the
                                // page is not told about either.
                                Log.e("1231234142failed", e.getMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Log.e("1241234141success", response.body().string());
                            }
                        });
                        //直接发送返回参数
                        sendjsonObject.put("result", "1");
                        sendjsonObject.put("status", "1");
                        sendjsonObject.put("msg", "");
                        senddata = sendjsonObject.toString();
                    } else {
                        // If the saved file is missing the page gets result -1, status 0 and the
                        // file-missing message.
                        Toast.makeText(MainActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
                        // 发送状态
                        //直接发送返回参数
                        sendjsonObject.put("result", "-1");
                        sendjsonObject.put("status", "0");
                        sendjsonObject.put("msg", "文件不存在");
                        senddata = sendjsonObject.toString();
                    }
                } else {
                    //直接发送返回参数
                    sendjsonObject.put("result", "-2");
                    // Any type other than "0" or "1" lands here.
                    sendjsonObject.put("status", "0");
                    sendjsonObject.put("msg", "网络错误");
                    senddata = sendjsonObject.toString();
                    Toast.makeText(MainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }
                mainwebview.callHandler("stopRecord_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });

            }
        });
        // toast 吐司
        mainwebview.registerHandler("toast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Shows the page's msg as a short toast; no reply is sent.
                JSONObject jsonObject = JSON.parseObject(data);
                String msg = jsonObject.getString("msg");
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();

            }
        });
        // H5传过来的车牌号和电话还是sid
        mainwebview.registerHandler("sendCarNumber", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject = JSON.parseObject(data);
                String car_num = jsonObject.getString("car_num");
                String phone = jsonObject.getString("phone");
                String driverName = jsonObject.getString("driverName");
                String sid = jsonObject.getString("sid");
                // driverName and sid are stored on every call, whatever the car number holds.
                SPUtil.putString(getThisActivity(), "driverName", driverName);
                SPUtil.putString(getThisActivity(), "sid", sid);
                SPUtil.putString(MainActivity.this, "phone", phone); // 先存手机号：上报车牌时带上它
                String Uuid = DeviceIdUtil.getDeviceId(MainActivity.this);
                LogUtils.d("正常车牌号  " + car_num + phone + Uuid);
                LogUtils.d("司机名字  " + driverName);
                // The "code" entry holds the car number, or the device id until one is known.
                // While it still equals the device id, a non-empty car_num replaces it and is
                // reported once through sendRequestWithOkHttp. Once a number is stored, a new
                // non-empty one overwrites it without a report. Example: stored device id D with
                // car_num A1 stores A1 and uploads; a later B2 stores B2 only.
                String numcode = SPUtil.getString(MainActivity.this, "code", Uuid); // 还没有车牌时即本机标识
                if (numcode.equals(Uuid)) {
                    // An empty car_num keeps the device id in place, so a later call with a real
                    // number still triggers the upload.
                    if (car_num.equals("")) {
                        SPUtil.putString(MainActivity.this, "code", Uuid);
                    } else {
                        SPUtil.putString(MainActivity.this, "code", car_num);
                        sendRequestWithOkHttp(Uuid, car_num);
                    }
                } else {
                    if (!car_num.equals("")) {
                        SPUtil.putString(MainActivity.this, "code", car_num);
                    }
                }
            }
        });
        // 角标
        mainwebview.registerHandler("setAppIconBadge", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject = JSON.parseObject(data);
                // The count is kept in a static field, handed to BadgeUtil, then acknowledged with
                // status 1.
                badge_count = jsonObject.getInteger("badge");
                BadgeUtil.setNotificationBadge(badge_count, MainActivity.this);
                //直接发送返回参数
                JSONObject sendjsonObject = new JSONObject();
                sendjsonObject.put("status", "1");
                sendjsonObject.put("msg", "");
                String senddata = sendjsonObject.toString();
                mainwebview.callHandler("setAppIconBadge_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtils.d("1213131231223" + data);
                    }
                });
            }
        });
        // 一键登录
        mainwebview.registerHandler("goOneKeyLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // OneKeyLoginActivity starts with request code 1000, but its token reaches the
                // page through onActivityResult when the result code is 22; the reply sent here
                // only confirms the launch.
                Intent intent = new Intent(MainActivity.this, OneKeyLoginActivity.class);
                intent.putExtra("theme", 0);
                startActivityForResult(intent, 1000);
                //直接发送返回参数
                JSONObject sendjsonObject = new JSONObject();
                sendjsonObject.put("status", "1");
                sendjsonObject.put("msg", "");
                String senddata = sendjsonObject.toString();
                mainwebview.callHandler("goOneKeyLogin_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        });
        //定时清理缓存参数   数值为int类型的天数
        mainwebview.registerHandler("clearCache", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject = JSON.parseObject(data);
                //清理缓存
                int timeThreshold = jsonObject.getInteger("timeThreshold");
                LogUtils.d("sid是什么 ：      " + timeThreshold);
                clearCache(MainActivity.this, timeThreshold);
                //直接发送返回参数
                JSONObject sendjsonObject = new JSONObject();
                sendjsonObject.put("status", "1");
                sendjsonObject.put("msg", "");
                String senddata = sendjsonObject.toString();
                mainwebview.callHandler("clearCache_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        });
        //微信登陆
        mainwebview.registerHandler("wxLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // When the client is missing the page gets status 0 with code 3 plus a toast.
                // Otherwise a SendAuth request with scope snsapi_userinfo is sent, and its outcome
                // arrives later through the WX_RECEVIER broadcast handled by mwxReceiver.
                JSONObject jsonObject = JSON.parseObject(data);
                String state = jsonObject.getString("state");
                String APP_ID = "YOUR_WECHAT_APP_ID";//换成自己申请的APPID
                IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, APP_ID, true);
                LogUtils.d("2131413   " + state);
                if (!api.isWXAppInstalled()) {
                    //直接发送返回参数
                    JSONObject sendjsonObject = new JSONObject();
                    sendjsonObject.put("status", 0);
                    sendjsonObject.put("code", 3);
                    String senddata = sendjsonObject.toString();
                    mainwebview.callHandler("wxLogin_call", senddata, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                        }
                    });
                    Toast.makeText(MainActivity.this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                }
            }
        });
        /*
         * 登录获取用户信息
         * */
        mainwebview.registerHandler("getUserInfoMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Stores the session id that initLocationgdSDK later appends to the order status
                // URL; nothing is sent back to the page.
                JSONObject jsonObject = JSON.parseObject(data);
                String sid = jsonObject.getString("sid");
                SPUtil.putString(MainActivity.this, "sid", sid);
                LogUtils.d("sid是什么 ：      " + sid);

            }
        });

        /*
         * 沉浸式状态标题设置
         * */
        mainwebview.registerHandler("setAppHeader", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // type "1": transparent status bar, title colour from color, white more icon, logo
                // loaded from image, header shown. type "2": white status bar with dark icons,
                // header and logo background from background, logo cleared. type "3": header
                // hidden. The first two push the WebView down by a 190 px top margin and the third
                // removes the margin.
                JSONObject jsonObject = JSON.parseObject(data);
                String type = jsonObject.getString("type");
                String image = jsonObject.getString("image");
                String background = jsonObject.getString("background");
                String color = jsonObject.getString("color");
                if (type.equals("1")) {
                    // color, and background for type "2", must be strings Color.parseColor
                    // accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
                    main_top_text.setTextColor(Color.parseColor(color));
                    setStatusBarT();
                    main_top_more.setBackground(getResources().getDrawable(R.drawable.ic_more_white));
                    // Glide loads the logo asynchronously, so the header is shown before the image
                    // appears.
                    Glide.with(MainActivity.this).load(image).into(main_top);
                    main_top_view.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 190, 0, 0);
                    mainwebview.setLayoutParams(layoutParams);
                } else if (type.equals("2")) {
                    setStatusBar();
                    main_top.setBackgroundColor(Color.parseColor(background));
                    main_top_more.setBackground(getResources().getDrawable(R.drawable.ic_more));
                    main_top.setImageDrawable(null);
                    main_top_view.setBackgroundColor(Color.parseColor(background));
                    main_top_text.setTextColor(Color.parseColor(color));
                    main_top_view.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 190, 0, 0);
                    mainwebview.setLayoutParams(layoutParams);
                } else if (type.equals("3")) {
                    setStatusBarT();
                    main_top_view.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    mainwebview.setLayoutParams(layoutParams);
                } else {
                    // An unknown type shows a toast but still receives status 1 below.
                    Toast.makeText(MainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }
                //直接发送返回参数
                JSONObject sendjsonObject = new JSONObject();
                sendjsonObject.put("status", "1");
                sendjsonObject.put("msg", "");
                String senddata = sendjsonObject.toString();
                mainwebview.callHandler("setAppHeader_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });

            }
        });

        // 关闭app
        mainwebview.registerHandler("closeApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The exit dialog is shown and the reply goes out straight away, before the user
                // chooses.
                Exitdialog();
                //直接发送返回参数
                JSONObject sendjsonObject = new JSONObject();
                sendjsonObject.put("status", "1");
                sendjsonObject.put("msg", "");
                String senddata = sendjsonObject.toString();
                if (senddata.equals("")) {
                    Toast.makeText(MainActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
                } else {
                    mainwebview.callHandler("closeApp_call", senddata, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            LogUtils.d("data" + data);
                        }
                    });
                }

            }
        });

        // 获取定位
        mainwebview.registerHandler("getlocation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Coordinates are read from the Latitude and Longitude strings saved in SPUtil,
                // defaulting to "0". If no latitude is stored, status is "0", msg is the
                // no-location text, and lat and lon are both 0.0; otherwise status "1" with the
                // stored values.
                double longitude = Double.parseDouble(SPUtil.getString(MainActivity.this, "Longitude", "0"));
                double latitude = Double.parseDouble(SPUtil.getString(MainActivity.this, "Latitude", "0"));
                boolean located = !SPUtil.getString(MainActivity.this, "Latitude", "").equals(""); // 还没有定位结果时 status 为 0
                //直接发送返回参数
                JSONObject sendjsonObject = new JSONObject();
                sendjsonObject.put("status", located ? "1" : "0");
                sendjsonObject.put("msg", located ? "" : "暂无定位");
                sendjsonObject.put("lat", latitude);
                sendjsonObject.put("lon", longitude);
                String senddata = sendjsonObject.toString();
                LogUtils.d("sendjsonObject.put(lon,longitude);  " + senddata);
                mainwebview.callHandler("getlocation_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtils.d("data" + data);
                    }
                });
            }
        });
        // 获取到app传过来的电话号码并判断是否有系统权限和是哪种方式拨号
        mainwebview.registerHandler("callAssignPhone", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.d("1231414324电话号码是  " + data);
                JSONObject jsonObject = JSON.parseObject(data);
                String phone_number = jsonObject.getString("phone");
                // Stored in the static phone field because call() reads it only after the user has
                // chosen to dial.
                phone = phone_number;
                CallDialog.CallDialog(MainActivity.this, phone, new CallDialog.CallDialogListener() {
                    @Override
                    public void onPhoneNum() {
                        // Runs when the user picks dial in CallDialog; CALL_PHONE is requested
                        // first if missing, and call() runs only on a full grant.
                        int hasPermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE);
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            PermissionUtil2.requestPermissions(getThisActivity(), new String[]{Manifest.permission.CALL_PHONE},
                                    new RequestCallback() {
                                        @Override
                                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                            if (deniedList.size() != 0) {
                                                Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                                            } else {
                                                call();
                                            }
                                        }
                                    }
                            );

                        } else {
                            call();
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                //回调
                JSONObject sendjsonObject = new JSONObject();
                // The reply is sent as soon as the dialog is shown, not after dialling.
                sendjsonObject.put("status", "1");
                sendjsonObject.put("msg", "");
                String senddata = sendjsonObject.toString();
                mainwebview.callHandler("callAssignPhone_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        });
        // 拿到传过来的参数，判断权限，决定是否要启动相机
        mainwebview.registerHandler("getSystemStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Needs the camera flag and both storage flags. Then only name "photo" does
                // something: ImgUtil.choicePhoto is called and a new mHandler waits for the PIC
                // message that onActivityResult builds for request codes 1 and 2. "storage",
                // "location" and "microphone" are accepted without action, and any other name
                // shows a toast.
                boolean camera = SPUtil.getBoolean(getThisActivity(), Manifest.permission.CAMERA, false);
                boolean pesread = SPUtil.getBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, false);
                boolean peswrite = SPUtil.getBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                if (camera && pesread && peswrite) {
                    //直接发送返回参数
                    JSONObject jsonObject = JSON.parseObject(data);
                    Permission_list = jsonObject.getString("name");
                    LogUtils.d("name" + data);
                    if (Permission_list.equals("photo")) {
                        ImgUtil.choicePhoto(MainActivity.this);
                        mHandler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                // 291 is the what value onActivityResult uses for every result;
                                // this handler reads the payload under PIC, the key set by the
                                // camera and album branches.
                                if (msg.what == 291) {
                                    LogUtils.d("handlerMessage");
                                    result = (String) msg.getData().getSerializable("PIC");
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("file", result);
                                    jsonObject1.put("status", "1");
                                    jsonObject1.put("msg", "");
                                    String senddata = jsonObject1.toString();
                                    LogUtils.d("kkskaksdkkas" + senddata);
                                    mainwebview.callHandler("getSystemStorage_call", senddata, new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {
                                        }
                                    });
                                }
                            }
                        };
                    } else if (Permission_list.equals("storage")) {

                    } else if (Permission_list.equals("location")) {

                    } else if (Permission_list.equals("microphone")) {

                    } else {
                        Toast.makeText(MainActivity.this, "无服务", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Dialogs.showTipDialog(getThisActivity(), "需要您的授权才能使用相机相册", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtil2.requestPermissions(getThisActivity(),
                                    new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    },
                                    new RequestCallback() {
                                        @Override
                                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                            // Full grant: the three flags are stored and the
                                            // request is handled exactly as on the direct path,
                                            // reading name again from the original data.
                                            if (deniedList.size() == 0) {
                                                // 此处为所有的权限申请成功后的逻辑 直接放行
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.CAMERA, true);

                                                //直接发送返回参数
                                                JSONObject jsonObject = JSON.parseObject(data);
                                                Permission_list = jsonObject.getString("name");
                                                LogUtils.d("name" + data);
                                                if (Permission_list.equals("photo")) {
                                                    ImgUtil.choicePhoto(MainActivity.this);
                                                    mHandler = new Handler(Looper.getMainLooper()) {
                                                        @Override
                                                        public void handleMessage(Message msg) {
                                                            if (msg.what == 291) {
                                                                LogUtils.d("handlerMessage");
                                                                result = (String) msg.getData().getSerializable("PIC");
                                                                JSONObject jsonObject1 = new JSONObject();
                                                                jsonObject1.put("file", result);
                                                                jsonObject1.put("status", "1");
                                                                jsonObject1.put("msg", "");
                                                                String senddata = jsonObject1.toString();
                                                                LogUtils.d("kkskaksdkkas" + senddata);
                                                                mainwebview.callHandler("getSystemStorage_call", senddata, new CallBackFunction() {
                                                                    @Override
                                                                    public void onCallBack(String data) {
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    };
                                                } else if (Permission_list.equals("storage")) {

                                                } else if (Permission_list.equals("location")) {

                                                } else if (Permission_list.equals("microphone")) {

                                                } else {
                                                    Toast.makeText(MainActivity.this, "无服务", Toast.LENGTH_SHORT).show();
                                                }

                                            } else {
                                                // Partial grant: the granted permissions are
                                                // remembered, and the user is sent to the system
                                                // permission page.
                                                if (grantedList.contains(Manifest.permission.CAMERA)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.CAMERA, true);
                                                }
                                                if (grantedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
                                                }
                                                if (grantedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                                }
                                                Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                                                utils.jumpPermissionPage();
                                            }
                                        }
                                    }
                            );
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the tip also leads to the system permission page.
                            Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                            utils.jumpPermissionPage();
                        }
                    });

                }
            }
        });
        //跳转到指定app
        mainwebview.registerHandler("openApp", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // Only the name equal to the literal below is handled: a GaodeMapDialog asks
                // first, then, if GaodeMapUtil reports that app installed, url is opened with
                // ACTION_VIEW and status 1 is sent; otherwise a toast appears and status 0 is
                // sent. Other names do nothing and get no reply.
                JSONObject jsonObject = JSON.parseObject(data);
                String name = jsonObject.getString("name");
                String url = jsonObject.getString("url");

                //直接发送返回参数
                JSONObject sendjsonObject = new JSONObject();
                LogUtils.d("name" + data);

                if (name.equals("高德地图")) {
                    GaodeMapDialog.GaodeMapDialog(MainActivity.this, new GaodeMapDialog.GaodeMapDialogListener() {
                        @Override
                        public void onGaode() {
                            if (GaodeMapUtil.isGdMapInstalled()) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                                sendjsonObject.put("status", "1");
                                sendjsonObject.put("msg", "");
                                String senddata = sendjsonObject.toString();
                                mainwebview.callHandler("openApp_call", senddata, new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                    }
                                });
                            } else {
                                Toast.makeText(MainActivity.this, "请安装高德地图", Toast.LENGTH_SHORT).show();
                                sendjsonObject.put("status", "0");
                                sendjsonObject.put("msg", "");
                                String senddata = sendjsonObject.toString();
                                mainwebview.callHandler("openApp_call", senddata, new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });

                } else {

                }
            }
        });
        //扫码
        mainwebview.registerHandler("openScan", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only the camera flag is checked here. initScan starts the scanner, and the new
                // mHandler answers openScan_call with the DATA string posted by onActivityResult,
                // whether it comes from IntentIntegrator.REQUEST_CODE or from result code 33.
                boolean camera = SPUtil.getBoolean(getThisActivity(), Manifest.permission.CAMERA, false);
                if (camera) {
                    initScan();
                    mHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 291) {
                                LogUtils.d("handlerMessage");
                                result = (String) msg.getData().getSerializable("DATA");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("data", result);
                                jsonObject.put("status", 1);
                                String senddata = jsonObject.toString();
                                LogUtils.d("kkskaksdkkas" + senddata);
                                mainwebview.callHandler("openScan_call", senddata, new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                    }
                                });
                            }
                        }
                    };
                } else {

                    Dialogs.showTipDialog(getThisActivity(), "该功能需要您的授权才能使用相机", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtil2.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    new RequestCallback() {
                                        @Override
                                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                            // Full grant stores the camera flag, then scanning
                                            // starts exactly as on the direct path.
                                            if (deniedList.size() == 0) {
                                                // 此处为所有的权限申请成功后的逻辑 直接放行
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.CAMERA, true);

                                                initScan();
                                                mHandler = new Handler(Looper.getMainLooper()) {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        if (msg.what == 291) {
                                                            LogUtils.d("handlerMessage");
                                                            result = (String) msg.getData().getSerializable("DATA");
                                                            JSONObject jsonObject = new JSONObject();
                                                            jsonObject.put("data", result);
                                                            jsonObject.put("status", 1);
                                                            String senddata = jsonObject.toString();
                                                            LogUtils.d("kkskaksdkkas" + senddata);
                                                            mainwebview.callHandler("openScan_call", senddata, new CallBackFunction() {
                                                                @Override
                                                                public void onCallBack(String data) {
                                                                }
                                                            });
                                                        }
                                                    }
                                                };
                                            } else {
                                                Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                                                utils.jumpPermissionPage();
                                            }
                                        }
                                    }
                            );

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                            utils.jumpPermissionPage();
                        }
                    });
                }

            }
        });
        // openWebview 打开新页面
        mainwebview.registerHandler("openWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // An empty url switches to a view already in strList: webname[0] is set, its
                // stored URL loads, and position 0 leaves aname unchanged. Otherwise the url is
                // stored under viewName, and position 1 appends viewName to aname and loads it.
                // Either way the page gets status 1.
                JSONObject jsonObject = JSON.parseObject(data);
                String url = jsonObject.getString("url");
                String viewName = jsonObject.getString("viewName");
                LogUtils.d("zhegeviewname" + viewName);
                if (url.equals("")) {
                    webname.set(0, viewName);
                    refreshWebpage(viewName);
                    showSystemParameter(viewName, viewName, 0);
                } else {
                    strList.put(viewName, url);
                    LogUtils.d("String viewName = jsonObject.getString  " + url + "    " + viewName);

                    // Returning true without handing back a WebView means pages cannot open new
                    // windows; this client stays in place for the rest of this WebView's life.
                    mainwebview.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            return true;
                        }
                    });
                    // refreshWebpage loads the new URL here, and position 1 below loads webname[0]
                    // again after appending to aname.
                    refreshWebpage(viewName);
                    webname.set(0, viewName);
                    showSystemParameter(viewName, viewName, 1);
                    LogUtils.d("String viewName = jsonObject.getString  " + url + "    " + viewName);
                }

                //直接发送返回参数
                JSONObject sendjsonObject = new JSONObject();
                sendjsonObject.put("data", "");
                sendjsonObject.put("status", 1);
                String senddata = sendjsonObject.toString();
                LogUtils.d("kkskaksdkkas" + senddata);
                mainwebview.callHandler("openWebview_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtils.d("data" + data);
                    }
                });

            }
        });
        // 跳转外部浏览器openBrowser
        mainwebview.registerHandler("openBrowser", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // type "1" opens url in an outside app at once; "2" asks first through showDialog;
                // any other type shows title and msg with a confirm button that only shows a
                // toast. No reply is sent to the page.
                JSONObject jsonObject = JSON.parseObject(data);
                String type = jsonObject.getString("type");
                String url = jsonObject.getString("url");
                String msg = jsonObject.getString("msg");
                String title = jsonObject.getString("title");
                // 直接跳转外部浏览器
                if (type.equals("1")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    // 跳转dialog
                } else if (type.equals("2")) {
                    showDialog(url, title, msg);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                            .setTitle(title)
                            .setMessage(msg)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(MainActivity.this, "未识别的二维码", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        });

        // 判断版本更新
        mainwebview.registerHandler("checkUpdate", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //直接发送返回参数
                JSONObject jsonObject1 = JSON.parseObject(data);
                // update echoes the boolean checkUpdate extra of the intent that started this
                // activity, defaulting to true when absent.
                Boolean checkUpdate = getIntent().getBooleanExtra("checkUpdate", true);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", "1");
                jsonObject.put("update", checkUpdate);
                jsonObject.put("msg", "");
                String senddata = jsonObject.toString();
                LogUtils.d("版本是否更新了   " + senddata);
                mainwebview.callHandler("checkUpdate_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtils.d("data" + data);
                    }
                });
            }
        });
        // 水印相机
        mainwebview.registerHandler("waterMarkCamera", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Needs the camera flag and both storage flags. WaterMarkActivity starts with
                // request code 44, and the new mHandler replies with status 0 and an empty file
                // when the posted DATA is "0", or with status 1 and the Base64 image otherwise;
                // onActivityResult builds that message when the result code is 44.
                boolean camera = SPUtil.getBoolean(getThisActivity(), Manifest.permission.CAMERA, false);
                boolean pesread = SPUtil.getBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, false);
                boolean peswrite = SPUtil.getBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                if (camera && pesread && peswrite) {
                    Intent intent = new Intent(MainActivity.this, WaterMarkActivity.class);
                    startActivityForResult(intent, 44);
                    mHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 291) {
                                LogUtils.d("handlerMessage");
                                result = (String) msg.getData().getSerializable("DATA");
                                JSONObject jsonObject = new JSONObject();
                                if (result.equals("0")) {
                                    jsonObject.put("file", "");
                                    jsonObject.put("status", 0);
                                } else {
                                    jsonObject.put("file", result);
                                    jsonObject.put("status", 1);

                                }
                                String senddata = jsonObject.toString();
                                LogUtils.d("水印相机" + senddata);
                                mainwebview.callHandler("waterMarkCamera_call", senddata, new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                    }
                                });
                            }
                        }
                    };
                } else {
                    Dialogs.showTipDialog(getThisActivity(), "该功能需要您的授权才能访问本地储存空间", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtil2.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new RequestCallback() {
                                        @Override
                                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                            // Full grant stores all three flags and opens the
                                            // watermark camera exactly as on the direct path.
                                            if (deniedList.size() == 0) {
                                                // 此处为所有的权限申请成功后的逻辑 直接放行
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.CAMERA, true);
                                                Intent intent = new Intent(MainActivity.this, WaterMarkActivity.class);
                                                startActivityForResult(intent, 44);
                                                mHandler = new Handler(Looper.getMainLooper()) {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        if (msg.what == 291) {
                                                            LogUtils.d("handlerMessage");
                                                            result = (String) msg.getData().getSerializable("DATA");
                                                            JSONObject jsonObject = new JSONObject();
                                                            if (result.equals("0")) {
                                                                jsonObject.put("file", "");
                                                                jsonObject.put("status", 0);
                                                            } else {
                                                                jsonObject.put("file", result);
                                                                jsonObject.put("status", 1);

                                                            }
                                                            String senddata = jsonObject.toString();
                                                            LogUtils.d("水印相机" + senddata);
                                                            mainwebview.callHandler("waterMarkCamera_call", senddata, new CallBackFunction() {
                                                                @Override
                                                                public void onCallBack(String data) {
                                                                }
                                                            });
                                                        }
                                                    }
                                                };

                                            } else {
                                                // Partial grant: the granted permissions are
                                                // remembered and the system permission page is
                                                // opened.
                                                if (grantedList.contains(Manifest.permission.CAMERA)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.CAMERA, true);
                                                }
                                                if (grantedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
                                                }
                                                if (grantedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                                }
                                                Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                                                utils.jumpPermissionPage();

                                            }
                                        }
                                    }
                            );
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                            utils.jumpPermissionPage();

                        }
                    });
                }
            }
        });


        // toDriverGPS 进入导航页面
        mainwebview.registerHandler("toDriverGPS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // code and phone replace the stored values only when non-empty, sid always does;
                // then GaodeMapActivity opens and the page gets status 1.
                JSONObject jsonObject = JSON.parseObject(data);
                String car_num = jsonObject.getString("code");
                String sid = jsonObject.getString("sid");
                String phone = jsonObject.getString("phone");
                if (!car_num.equals("")) {
                    SPUtil.putString(MainActivity.this, "code", car_num);
                }
                if (!phone.equals("")) {
                    LogUtils.d("进来了" + phone);
                    SPUtil.putString(MainActivity.this, "phone", phone);
                }
                SPUtil.putString(MainActivity.this, "sid", sid);
                Intent intent = new Intent(MainActivity.this, GaodeMapActivity.class);
                startActivity(intent);
                //直接发送返回参数
                JSONObject sendjsonObject = new JSONObject();
                sendjsonObject.put("status", "1");
                sendjsonObject.put("msg", "");
                String senddata = sendjsonObject.toString();
                mainwebview.callHandler("toDriverGPS_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtils.d("data" + data);
                    }
                });
            }
        });
        // setAppliedTitle 保存当前页面的url
        mainwebview.registerHandler("setAppliedTitle", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // Stores the page's current url under the current view name, so a later reload of
                // this view, through openWebview with an empty url or through closeWebview
                // returning to it, lands on that url.
                JSONObject jsonObject = JSON.parseObject(data);
                String name = jsonObject.getString("name");
                String url = jsonObject.getString("url");
                strList.put(webname.get(0), url);
            }
        });

        // 关闭H5 closeWebview
        mainwebview.registerHandler("closeWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The closed view's URL entry is dropped and position 2 chooses its neighbour in
                // aname, loads it and removes the closed name.
                JSONObject jsonObject = JSON.parseObject(data);
                String viewName = jsonObject.getString("viewName");
                if (aname.size() == 1 && aname.get(0).equals(viewName)) {
                    return; // 栈里只剩这一页：下面没有可回的页，留着它
                }
                strList.remove(viewName);

                showSystemParameter(viewName, viewName, 2);
            }
        });
        // appLogout 退出账号
        mainwebview.registerHandler("appLogout", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Resets the page model to its first-start state: aname emptied, webname[0] set to
                // "main", strList cut down to the main URL, then position 1 appends "main" and
                // loads it.
                aname.clear();
                webname.set(0, "main");
                strList.clear();
                strList.put("main", mainwebviewurl);

                showSystemParameter(webname.get(0), "main", 1);

                CookieSyncManager.createInstance(MainActivity.this);

                // 清除cookie
                CookieManager cookieManager = CookieManager.getInstance();
                // Session and persistent cookies are removed; on API 21 and up flush writes the
                // change to storage, below that CookieSyncManager's sync does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //noinspection deprecation
                    cookieManager.removeSessionCookies(null);
                    cookieManager.removeAllCookie();
                    cookieManager.flush();
                } else {
                    cookieManager.removeSessionCookies(null);
                    cookieManager.removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                }
            }
        });
        // 打开pdf
        mainwebview.registerHandler("openPdf", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Passes url as the pdfurl extra to PdfReaderActivity; no reply is sent.
                JSONObject jsonObject = JSON.parseObject(data);
                String url = jsonObject.getString("url");
                Intent intent = new Intent(MainActivity.this, PdfReaderActivity.class);
                intent.putExtra("pdfurl", url);
                startActivity(intent);
            }
        });
        // 下载图片、pdf
        mainwebview.registerHandler("download", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Both storage flags are required. The last three characters of url decide what
                // happens, and the match is case-sensitive: ".../a.png" goes to onDownLoad,
                // ".../b.pdf" opens PdfReaderActivity, and ".../c.PNG" or ".../d.jpeg" only show
                // the unsupported toast. The reply is status 1 in every case.
                boolean pesread = SPUtil.getBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, false);
                boolean peswrite = SPUtil.getBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                if (pesread && peswrite) {

                    JSONObject jsonObject = JSON.parseObject(data);
                    String url = jsonObject.getString("url");
                    String panduan = url.substring(url.length() - 3, url.length());
                    LogUtils.d("panduan       " + panduan);
                    // 按文件后缀处理
                    if (panduan.equals("png")) {
                        // 处理服务，防止阻塞UI线程
                        onDownLoad(url);
                        // onDownLoad returns as soon as the download is queued, so this toast
                        // appears before the image is actually fetched.
                        Toast.makeText(MainActivity.this, "图片已保存", Toast.LENGTH_SHORT).show();
                    } else if (panduan.equals("pdf")) {
                        Intent intent = new Intent(MainActivity.this, PdfReaderActivity.class);
                        intent.putExtra("pdfurl", url);
                        startActivity(intent);
                        Toast.makeText(MainActivity.this, "pdf已保存", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, "该类型文件不支持下载", Toast.LENGTH_SHORT).show();
                    }
                    //直接发送返回参数
                    JSONObject sendjsonObject = new JSONObject();
                    sendjsonObject.put("status", "1");
                    sendjsonObject.put("msg", "");
                    String senddata = sendjsonObject.toString();
                    mainwebview.callHandler("download_call", senddata, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            LogUtils.d("data" + data);
                        }
                    });
                } else {
                    Dialogs.showTipDialog(getThisActivity(), "该功能需要您授权才能使用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtil2.requestPermissions(getThisActivity(),
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    new RequestCallback() {
                                        @Override
                                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                            // Full grant stores both flags and handles the url
                                            // exactly as on the direct path.
                                            if (deniedList.size() == 0) {
                                                // 此处为所有的权限申请成功后的逻辑 直接放行
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
                                                SPUtil.putBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                                JSONObject jsonObject = JSON.parseObject(data);
                                                String url = jsonObject.getString("url");
                                                String panduan = url.substring(url.length() - 3, url.length());
                                                LogUtils.d("panduan       " + panduan);
                                                // 按文件后缀处理
                                                if (panduan.equals("png")) {
                                                    // 处理服务，防止阻塞UI线程
                                                    onDownLoad(url);
                                                    Toast.makeText(MainActivity.this, "图片已保存", Toast.LENGTH_SHORT).show();
                                                } else if (panduan.equals("pdf")) {
                                                    Intent intent = new Intent(MainActivity.this, PdfReaderActivity.class);
                                                    intent.putExtra("pdfurl", url);
                                                    startActivity(intent);
                                                    Toast.makeText(MainActivity.this, "pdf已保存", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(MainActivity.this, "该类型文件不支持下载", Toast.LENGTH_SHORT).show();
                                                }
                                                //直接发送返回参数
                                                JSONObject sendjsonObject = new JSONObject();
                                                sendjsonObject.put("status", "1");
                                                sendjsonObject.put("msg", "");
                                                String senddata = sendjsonObject.toString();
                                                mainwebview.callHandler("download_call", senddata, new CallBackFunction() {
                                                    @Override
                                                    public void onCallBack(String data) {
                                                        LogUtils.d("data" + data);
                                                    }
                                                });
                                            } else {
                                                // Partial grant: the granted permissions are
                                                // remembered and the system permission page is
                                                // opened.
                                                if (grantedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
                                                }
                                                if (grantedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                    SPUtil.putBoolean(getThisActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                                                }
                                                Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                                                utils.jumpPermissionPage();
                                            }
                                        }
                                    }
                            );
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(MainActivity.this, "需要到系统设置开启相关权限 ", Toast.LENGTH_SHORT).show();
                            utils.jumpPermissionPage();
                        }
                    });

                }
            }
        });

        // shareWebpage 分享到微信
        mainwebview.registerHandler("shareWebpage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // type "1" loads contentUrl as a bitmap and shares it as an image; "2" loads thumb
                // as the preview and shares contentUrl as a web page with title and description.
                // Each reports status 1 once Glide delivers the bitmap and the share call returns,
                // or status 0 if loading fails; other types do nothing.
                JSONObject jsonObject = JSON.parseObject(data);
                String type = jsonObject.getString("type");
                String scene = jsonObject.getString("scene");
                String title = jsonObject.getString("title");
                String description = jsonObject.getString("description");
                String thumb = jsonObject.getString("thumb");
                String contentUrl = jsonObject.getString("contentUrl");
                LogUtils.d("   微信分享" + data);
                if (type.equals("1")) {
                    Glide.with(MainActivity.this)
                            .load(contentUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                                    WXShareUtil.imageShare(MainActivity.this, bitmap);
                                    //直接发送返回参数
                                    JSONObject sendjsonObject = new JSONObject();
                                    sendjsonObject.put("status", 1);
                                    sendjsonObject.put("msg", "");
                                    String senddata = sendjsonObject.toString();
                                    mainwebview.callHandler("shareWebpage_call", senddata, new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {
                                            LogUtils.d("data" + data);
                                        }
                                    });
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    //直接发送返回参数
                                    JSONObject sendjsonObject = new JSONObject();
                                    sendjsonObject.put("status", 0);
                                    sendjsonObject.put("msg", "");
                                    String senddata = sendjsonObject.toString();
                                    mainwebview.callHandler("shareWebpage_call", senddata, new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {
                                            LogUtils.d("data" + data);
                                        }
                                    });
                                }
                            });
                } else if (type.equals("2")) {
                    Glide.with(MainActivity.this)
                            .load(thumb)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                                    // The share goes through WXShareUtil with an app id passed as
                                    // a string literal.
                                    WXShareUtil.shareWeb(MainActivity.this, "YOUR_WECHAT_APP_ID", contentUrl, title, description, bitmap);
                                    //直接发送返回参数
                                    JSONObject sendjsonObject = new JSONObject();
                                    sendjsonObject.put("status", 1);
                                    sendjsonObject.put("msg", "");
                                    String senddata = sendjsonObject.toString();
                                    LogUtils.d("getdata   " + senddata);
                                    mainwebview.callHandler("shareWebpage_call", senddata, new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {
                                            LogUtils.d("data" + data);
                                        }
                                    });
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    //直接发送返回参数
                                    JSONObject sendjsonObject = new JSONObject();
                                    sendjsonObject.put("status", 0);
                                    sendjsonObject.put("msg", "");
                                    String senddata = sendjsonObject.toString();
                                    mainwebview.callHandler("shareWebpage_call", senddata, new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {
                                            LogUtils.d("data" + data);
                                        }
                                    });
                                }
                            });

                } else if (type.equals("3")) {

                }
            }
        });

        // shearchTruckOrderStatus 交管SDK任务单状态
        mainwebview.registerHandler("shearchTruckOrderStatus", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The "data" object is mapped onto a new ShippingNoteInfo, with sdkCarNumber and
                // sdkDriverName becoming the vehicle number and driver name. A missing data object
                // means no SDK call and no reply.
                ShearchTruckOrderStatusBean shearchTruckOrderStatusBean = JSONObject.parseObject(data).getObject("data", ShearchTruckOrderStatusBean.class);
                if (null != shearchTruckOrderStatusBean) {
                    ShippingNoteInfo info = new ShippingNoteInfo();
                    info.setShippingNoteNumber(shearchTruckOrderStatusBean.getShippingNoteNumber());
                    info.setSerialNumber(shearchTruckOrderStatusBean.getSerialNumber());
                    info.setStartCountrySubdivisionCode(shearchTruckOrderStatusBean.getStartCountrySubdivisionCode());
                    info.setEndCountrySubdivisionCode(shearchTruckOrderStatusBean.getEndCountrySubdivisionCode());
                    info.setStartLongitude(shearchTruckOrderStatusBean.getStartLongitude());
                    info.setStartLatitude(shearchTruckOrderStatusBean.getStartLatitude());
                    info.setEndLongitude(shearchTruckOrderStatusBean.getEndLongitude());
                    info.setEndLatitude(shearchTruckOrderStatusBean.getEndLatitude());
                    info.setStartLocationText(shearchTruckOrderStatusBean.getStartLocationText());
                    info.setEndLocationText(shearchTruckOrderStatusBean.getEndLocationText());
                    info.setVehicleNumber(shearchTruckOrderStatusBean.getSdkCarNumber());
                    info.setDriverName(shearchTruckOrderStatusBean.getSdkDriverName());
                    ShippingNoteInfo[] shippingNoteInfos = new ShippingNoteInfo[]{info};
                    LogUtils.d("交管SDK车牌号:" + info.getVehicleNumber());
                    /*
                     *  1:  开启定位,
                     *  2:  暂停定位,
                     *  3:  重启定位,
                     *  4:  取消定位
                     */
                    switch (shearchTruckOrderStatusBean.getState()) {
                        // Start; on success the first returned note is stored so a later stop
                        // after auth can reuse it.
                        case 1:
                            LocationOpenApi.start(getThisActivity(), shearchTruckOrderStatusBean.getSdkCarNumber(),
                                    shearchTruckOrderStatusBean.getSdkDriverName(), "", shippingNoteInfos, new OnResultListener() {
                                        @Override
                                        public void onFailure(String code, String message) {
                                            LogUtils.d("交管开启定位失败:" + code + "," + message);
                                        }

                                        @Override
                                        public void onSuccess(List<ShippingNoteInfo> orders) {
                                            if (orders.size() > 0) {
                                                setLocationgdTime(orders.get(0));
                                            }
                                            LogUtils.d("交管开启定位成功:" + orders);
                                        }
                                    });
                            break;
                        case 2:
                            // Pause replaces the end point with the last stored position, "0" when
                            // none; a stored latitude of "30.5" becomes end latitude 30.5. On
                            // success the stored note is cleared.
                            info.setEndLatitude(Double.parseDouble(SPUtil.getString(getThisActivity(), "Latitude", "0")));
                            info.setEndLongitude(Double.parseDouble(SPUtil.getString(getThisActivity(), "Longitude", "0")));
                            ShippingNoteInfo[] shippingNoteInfos1 = new ShippingNoteInfo[]{info};
                            LocationOpenApi.pause(getThisActivity(), shearchTruckOrderStatusBean.getSdkCarNumber(),
                                    shearchTruckOrderStatusBean.getSdkDriverName(), "", shippingNoteInfos1, new OnResultListener() {
                                        @Override
                                        public void onSuccess(List<ShippingNoteInfo> orders) {
                                            LogUtils.d("交管暂停定位成功:" + orders);
                                            cancelLocationgdTime(getThisActivity());// 取消上报
                                        }

                                        @Override
                                        public void onFailure(String code, String message) {
                                            LogUtils.d("交管暂停定位失败:" + code + "," + message);
                                        }
                                    });
                            break;
                        case 3:
                            // Restart replaces the start point with the last stored position.
                            // shippingNoteInfos1 is declared in case 2, but the switch body is one
                            // scope, so it is assigned afresh here before use; isNeedStop false
                            // means no stop follows.
                            info.setStartLatitude(Double.parseDouble(SPUtil.getString(getThisActivity(), "Latitude", "0")));
                            info.setStartLongitude(Double.parseDouble(SPUtil.getString(getThisActivity(), "Longitude", "0")));
                            shippingNoteInfos1 = new ShippingNoteInfo[]{info};
                            restartLocationgdService(shearchTruckOrderStatusBean.getSdkCarNumber(),
                                    shearchTruckOrderStatusBean.getSdkDriverName(), "", shippingNoteInfos1, false);
                            break;
                        case 4:
                            // Stop uses the note built from the page's data, not the stored one.
                            stopLocationgdService(shearchTruckOrderStatusBean.getSdkCarNumber(),
                                    shearchTruckOrderStatusBean.getSdkDriverName(), "", shippingNoteInfos);
                            break;
                        default:
                            break;
                    }

                    //直接发送返回参数
                    JSONObject sendjsonObject = new JSONObject();
                    // The reply goes out right after the SDK call is issued, so status 1 says
                    // nothing about the SDK's outcome.
                    sendjsonObject.put("status", 1);
                    sendjsonObject.put("msg", "");
                    String senddata = sendjsonObject.toString();
                    LogUtils.d("getdata   " + senddata);
                    mainwebview.callHandler("shearchTruckOrderStatus_call", senddata, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            LogUtils.d("data" + data);
                        }
                    });
                }
            }
        });

    }

    /**
     * 系统参数
     */
    private void showSystemParameter(String viewname, String smallname, int position) {
        // Builds the appInit payload (device id, system version, model, display size, language,
        // app version, navigation bar height, view name, and aname as viewNames) and applies a
        // page action chosen by position: 0 none, 1 append smallname and load webname[0], 2 close
        // smallname and load its neighbour, 3 reload webname[0]. The payload ends up in SystemData
        // for the page's appInit call.
        LogUtils.d(TAG, "手机厂商：" + SystemUtil.getDeviceBrand());
        LogUtils.d(TAG, "手机型号：" + SystemUtil.getSystemModel());
        LogUtils.d(TAG, "手机当前系统语言：" + SystemUtil.getSystemLanguage());
        LogUtils.d(TAG, "Android系统版本号：" + SystemUtil.getSystemVersion());
        final Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        String uuid = DeviceIdUtil.getDeviceId(this);
        String systemVersion = SystemUtil.getSystemVersion(); //手机系統版本號
        String systemModel = SystemUtil.getSystemModel();  //手機型號
        int safeAreaBottom = getNavigationBarHeight();
        int statusBarHeight = getStatusBarHeight(this);
        LogUtils.d("safeAreaBottom 是 " + safeAreaBottom + statusBarHeight + "100");
        // The root layout is sized to the display height plus the status bar height, so it also
        // covers the status bar area that fullScreen lets content draw under.
        mainview.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight + height));
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", "1");
        jsonObject.put("msg", "");
        jsonObject.put("systemType", "android");
        jsonObject.put("deviceId", uuid);
        jsonObject.put("systemVersion", systemVersion);
        jsonObject.put("deviceModel", systemModel);
        jsonObject.put("phoneW", width);
        jsonObject.put("winHeight", height);
        jsonObject.put("language", SystemUtil.getSystemLanguage());
        jsonObject.put("viewName", viewname);
        jsonObject.put("version", version);     //版本号
        jsonObject.put("safeAreaBottom", safeAreaBottom);     //底部安全区符
        Map map = new HashMap();
        switch (position) {
            case 0:
                break;
            case 1:
                // Names are not checked for duplicates, so reopening a name already in aname adds
                // it again.
                aname.add(smallname);
                refreshWebpage(webname.get(0));
                break;
            case 2:
                // When the closed name is last, the one before it becomes current; otherwise the
                // one after it does. With aname [main, a, b], closing b shows a and leaves [main,
                // a]; closing a shows b and leaves [main, b].
                for (int i = 0; i < aname.size(); i++) {
                    if (aname.get(i).equals(smallname)) {

                        if (i == aname.size() - 1) {//结尾index-1
                            webname.set(0, (aname.get(i - 1)));
                        } else {
                            webname.set(0, aname.get(i + 1));
                        }
                        refreshWebpage(webname.get(0));
                        aname.remove(i);

                    }
                }
                break;
            case 3:
                refreshWebpage(webname.get(0));
                break;
            default:
                break;

        }

        LogUtils.d(" aname.add(viewnames);" + smallname);
        // aname itself goes into the payload, so viewNames reflects the list after the action
        // above.
        map.put("viewNames", aname);

        jsonObject.putAll(map);
        SystemData = jsonObject.toString();
        // Every backslash character is stripped from the JSON text before it is stored.
        SystemData = SystemData.replaceAll("\\\\", "");
        // Registered again on every call; the handler reads the static SystemData when the page
        // calls, so the page always receives the latest payload.
        mainwebview.registerHandler("appInit", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.d("appInit_call" + SystemData);
                mainwebview.callHandler("appInit_call", SystemData, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtils.d("data" + data);
                    }
                });
            }
        });

    }

    // 打电话用的
    private void call() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself; exceptions such as no dialer app being present are caught and logged.
        try {
            // 用intent启动拨打电话
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(Tel + phone));

            startActivity(intent);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two groups: with RESULT_OK the request code selects scanner
        // (IntentIntegrator.REQUEST_CODE), camera (1) or album (2), and separately result codes
        // 22, 33 and 44 carry one-key login, scan page and watermark results. Each image or scan
        // result reaches the current mHandler as a what-291 Message, under DATA for scans and
        // watermark images and under PIC for camera and album images.
        super.onActivityResult(requestCode, resultCode, data);
        String scanData;
        //处理扫码、相机、相册的返回
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case IntentIntegrator.REQUEST_CODE:
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // A cancelled scan gives null contents and posts nothing.
                    if (scanResult != null && scanResult.getContents() != null) {

                        scanData = scanResult.getContents();
                        Message msg = new Message();
                        msg.what = 291;
                        Bundle bundle = new Bundle();// 传参
                        bundle.putSerializable("DATA", scanData);
                        // 传回讯息到所属的页面
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                    break;
                case 1:
                    //返回照片
                    Log.e("返回相机", ImgUtil.imageUri.toString());
                    // The camera image is read from ImgUtil.imageUri, not from data. Glide decodes
                    // it off the main thread, and the callback encodes it with bitmapToBase64,
                    // posts it, and also saves a copy to the album.
                    Uri uri = ImgUtil.imageUri;
                    Glide.with(this)
                            .load(uri)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    LogUtils.d("base64pic  ");
                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                                    result = bitmapToBase64(bitmap);
                                    LogUtils.d("base64pic  ");
                                    LogUtils.d("base64pic  " + result);
                                    Message msg = new Message();
                                    msg.what = 291;
                                    Bundle bundle = new Bundle();// 传参
                                    bundle.putSerializable("PIC", result);
                                    // 传回讯息到所属的页面
                                    msg.setData(bundle);
                                    MainActivity.this.mHandler.sendMessage(msg);
                                    saveImageToAlbum(bitmap);
                                }
                            });
                    break;
                case 2:
                    // The picked image's URI comes from the returned data; only the camera branch
                    // also saves a copy to the album.
                    if (data != null) {
                        try {
                            //返回相册
                            Uri data1 = data.getData();

                            Log.e("返回相册", data1.toString());

                            Glide.with(this)
                                    .load(data1)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            LogUtils.d("base64pic  ");
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                                            LogUtils.d("base64pic  ");
                                            result = bitmapToBase64(bitmap);

                                            LogUtils.d("base64pic  " + result.substring(0,100));
                                            Message msg = new Message();
                                            msg.what = 291;
                                            Bundle bundle = new Bundle();// 传参
                                            bundle.putSerializable("PIC", result);
                                            // 传回讯息到所属的页面
                                            msg.setData(bundle);
                                            MainActivity.this.mHandler.sendMessage(msg);

                                        }
                                    });


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "图片选择失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        //获取一键登录返回的返回值 直接传回前端页面
        if (resultCode == 22) {
            // Result code 22 is read as a one-key login result: token, msg and code are forwarded
            // unchanged to goOneKeyLogin_call.
            String token = data.getStringExtra("token");
            String msg = data.getStringExtra("msg");
            String code = data.getStringExtra("code");
            //直接发送返回参数
            JSONObject sendjsonObject = new JSONObject();
            sendjsonObject.put("token", token);
            sendjsonObject.put("msg", msg);
            sendjsonObject.put("code", code);
            String senddata = sendjsonObject.toString();
            LogUtils.d("kkskaksdkkas" + senddata);
            mainwebview.callHandler("goOneKeyLogin_call", senddata, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
        // 获取来自扫码页面返回的值  （前往导航的）
        if (resultCode == 33) {
            // Result code 33 carries edit_one; the literal text "null" counts as no value and
            // nothing is posted.
            String edit_one = data.getStringExtra("edit_one");
            if (!edit_one.equals("null")) {

                LogUtils.d("edit_one是是   " + edit_one);
                Message msg = new Message();
                msg.what = 291;
                Bundle bundle = new Bundle();// 传参
                bundle.putSerializable("DATA", edit_one);
                // 传回讯息到所属的页面
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
        if (resultCode == 44) {
            // Result code 44: edit_one "0" is passed on as DATA "0", which the watermark handler
            // turns into status 0; any other value is a file path whose image is Base64-encoded
            // and posted under DATA.
            String edit_one = data.getStringExtra("edit_one");
            // 保存图片错误
            if (edit_one.equals("0")) {
                Message msg = new Message();
                msg.what = 291;
                Bundle bundle = new Bundle();// 传参
                bundle.putSerializable("DATA", "0");
                // 传回讯息到所属的页面
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } else {
                String path = data.getStringExtra("edit_one");
                File file = new File(path);
                Uri uri1 = Uri.fromFile(file);

                LogUtils.d("水印相机" + uri1);
                Glide.with(this)
                        .load(uri1)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                LogUtils.d("base64pic  ");
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                                result = bitmapToBase64(bitmap);
                                LogUtils.d("base64pic  ");
                                LogUtils.d("base64pic  " + result);
                                Message msg = new Message();
                                msg.what = 291;
                                Bundle bundle = new Bundle();// 传参
                                bundle.putSerializable("DATA", result);
                                // 传回讯息到所属的页面
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);

                            }
                        });
            }
        }


    }

    private void saveImageToAlbum(final Bitmap bitmap) {
        final MainActivity activity = this;
        // Without the storage grant the permissions are requested and this particular image is not
        // saved.
        if (!isGrantExternalRW(activity)) {
            return;
        }

        FileOutputStream fos = null;
        try {
            // The file name is the current time in milliseconds under the public DCIM directory; a
            // file with the same name is deleted first.
            String fileRealPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + System.currentTimeMillis() + ".jpeg";
            File file = new File(fileRealPath);
            if (file.exists()){
                file.delete();
            }

            file.createNewFile();
            fos = new FileOutputStream(file);
            // JPEG at quality 100; scanFile then tells the media store about the new file so
            // gallery apps can list it. Any error is only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(activity, "保存相册成功", Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isGrantExternalRW(Activity activity) {
        // From API 23 a missing WRITE grant triggers a request for both storage permissions with
        // request code 1 and returns false; below 23 permissions are granted at install time, so
        // it returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 1);
            return false;
        }
        return true;
    }


    // 弹出listview
    private void handleLogic(View contentView) {


    }


    //bitmap转String类型
    private static String bitmapToBase64(Bitmap bitmap) {

        // Scales by pixel count before encoding as JPEG quality 100 and Base64 DEFAULT, which
        // inserts line breaks. 4000×3000 = 12,000,000 ≥ 1,000,000 gives 0.3, so 1200×900; 400×300
        // = 120,000 ≥ 100,000 gives 0.5, so 200×150; 200×200 = 40,000 gives 0.9, so 180×180. A
        // null bitmap returns null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                Matrix matrix = new Matrix();
                long size = bitmap.getHeight()*bitmap.getWidth();
                LogUtils.d("照片尺寸大小为   "+size);
                if(size >= 1000000){
                    matrix.setScale(0.3f,0.3f);
                }else if (size >=100000){
                    matrix.setScale(0.5f,0.5f);
                }else {
                    matrix.setScale(0.9f,0.9f);
                }
                // createBitmap with filtering smooths the scaled copy; the source bitmap is left
                // unchanged.
                Bitmap newBitmap = bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true );
                long newSize = newBitmap.getHeight()*newBitmap.getWidth();

                LogUtils.d("裁剪后照片尺寸大小为   "+newSize);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                 baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();

                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {

                    baos.flush();
                    baos.close();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 弹窗
     *
     * @param title
     * @param Message
     */
    private void showDialog(final String url, final String title, final String Message) {
        // Confirming opens url with ACTION_VIEW and cancelling only closes the dialog; openBrowser
        // uses this for type "2".
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(Message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                })
                .create()
                .show();
    }

    /**
     * 下载文件
     *
     * @param url 路径
     */
    private void onDownLoad(String url) {
        // 启动图片下载线程
        DownLoadImageService service = new DownLoadImageService(getApplicationContext(), url, new DownLoadImageService.ImageDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(Bitmap bitmap) {
            }

            @Override
            public void onDownLoadFailed() {
                // 图片保存失败
            }

            @Override
            public void onDownLoadSuccess(File file) {

            }

        });

        // DownLoadImageService runs on the shared pool and this method returns at once; completion
        // is reported only to the callback object given above.
        executorService.execute(service);

    }

    private MainActivity getThisActivity() {
        // Gives the anonymous classes the enclosing activity, since inside them this refers to the
        // inner object.
        return MainActivity.this;
    }

    //广播接收器
    private BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On each HOME_RECEVIER broadcast the value extra is sent to the page as
            // goGPSUrl_call, and goGPSUrl is registered again so the page's answer is rebroadcast
            // with action MAIN_RECEVIER and its status extra.
            String receiveUrl = intent.getStringExtra("value");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", "1");
            jsonObject.put("url", receiveUrl);
            String senddata = jsonObject.toString();
            mainwebview.callHandler("goGPSUrl_call", senddata, new CallBackFunction() {

                @Override
                public void onCallBack(String data) {
                    LogUtils.d("goGPSUrl_call" + data);
                }
            });

            mainwebview.registerHandler("goGPSUrl", new BridgeHandler() {

                @Override
                public void handler(String data, CallBackFunction function) {

                    JSONObject jsonObject = JSON.parseObject(data);
                    String gpsstatus = jsonObject.getString("status");

                    LogUtils.d("goGPSUrl_call" + data + gpsstatus);
                    Intent intent = new Intent("MAIN_RECEVIER");//启动广播
                    intent.putExtra("status", gpsstatus);
                    sendBroadcast(intent);
                }
            });
        }
    };

    //微信广播接收器
    private BroadcastReceiver mwxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // state "0" forwards the code through getAccessToken with status 1; any other state is
            // passed to the page as wxLogin_call with status 0 along with the received state and
            // code.
            String code = intent.getStringExtra("code");
            String state = intent.getStringExtra("state");
            LogUtils.d("codecodecodecodecode  12313123123  " + code);
            if (state.equals("0")) {
                //处理微信回调返回的CODE
                getAccessToken(code, state);
            } else {
                JSONObject sendjsonObject = new JSONObject();
                sendjsonObject.put("state", state);
                sendjsonObject.put("status", 0);
                sendjsonObject.put("code", code);
                String senddata = sendjsonObject.toString();
                Log.d("fan12", "微信失败: 12321414" + senddata);
                mainwebview.callHandler("wxLogin_call", senddata, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        }
    };

    /**
     * 递归删除目录及子目录下超过指定天数的文件
     *
     * @param dir 将要清理的文件目录
     * @return 删除的文件数
     */
    static int clearCacheFolder(File dir, int days) {
        // Walks the tree depth-first: subdirectories are cleared first, then any child,
        // directories included, older than the cutoff is deleted, which only succeeds for an empty
        // directory. The cutoff is now minus days × DAY_IN_MILLIS, where days is widened to long.
        // A directory whose listFiles returns null ends in the catch, and the count so far is
        // returned.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, days);
                    }
                    if (child.lastModified() < new Date().getTime() - days * DateUtils.DAY_IN_MILLIS) {
                        // Only deletions that succeed are counted.
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("WebView", String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }

    /**
     * 清除缓存
     *
     * @param context
     * @param numDays
     */
    public static void clearCache(Context context, int numDays) {
        Log.i("WebView", String.format("Starting cache prune, deleting files older than %d days", numDays));
        // Prunes the app's cache directory and logs how many files were removed.
        int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
        Log.i("WebView", String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }

    // 刷新webpage
    public void refreshWebpage(String viewname) {
        // Loads strList's URL for the given view name, so the name must already have an entry in
        // strList.
        String zhengcheng = strList.get(viewname).toString();
        LogUtils.d("123123123" + zhengcheng);
        mainwebview.loadUrl(zhengcheng);
    }
    // 网络请求收集数据
    private void sendRequestWithOkHttp(String uuid, String numcode) {
        //开启子线程用于联网请求
        String phone = SPUtil.getString(this, "phone", "");
        // The address joins Url.GetCarNum, the device id, Url.GetCarNumother, the car number,
        // Url.GetCarPhone and the phone read back from SPUtil, which is why sendCarNumber stores
        // the phone before calling here. A GET runs on the pool and its errors are only logged.
        String address = cn.zalmelio.driver.net.Url.GetCarNum + uuid + cn.zalmelio.driver.net.Url.GetCarNumother + numcode + cn.zalmelio.driver.net.Url.GetCarPhone + phone;

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(address).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 如果Service已启动 返回 true 否则 false
     */
    private boolean serverIsRunning(String className) {

        // Compares className with the class names of running services; from API 26
        // getRunningServices reports only the caller's own services.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);


        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {


            if (className.equals(serviceList.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        // Releases what onCreate registered: EventBus and both receivers.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mwxReceiver);
        unregisterReceiver(mHomeReceiver);

    }

    /**
     * ---------------处理返回键---------------
     */


    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 底部虚拟按键栏的高度
     *
     * @return
     */
    private int getNavigationBarHeight() {
        // Returns the system navigation_bar_height dimension in px only when
        // checkDeviceHasNavigationBar says a bar exists, otherwise 0; showSystemParameter sends it
        // to the page as safeAreaBottom.
        int result = 0;
        if (checkDeviceHasNavigationBar(this)) {
            Resources res = getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            result = res.getDimensionPixelSize(resourceId);
            Log.v("dbw", "Navi height:" + result);
        }

        return result;
    }

    /**
     * 判断是否存在NavigationBar
     *
     * @param context
     * @return
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Starts from the framework's config_showNavigationBar boolean, then lets the
        // qemu.hw.mainkeys property, read by reflection on android.os.SystemProperties, override
        // it: "1" means no bar, "0" means a bar, and anything else keeps the resource value.
        // Reflection failures are swallowed and also keep the resource value.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    /**
     * 状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        // Reads the system status_bar_height dimension in px, or 0 when the resource is not found.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * From API 23: white status bar with dark icons. Below 23 nothing changes; header type "2"
     * uses this.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            // 设置状态栏黑色字体
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    /**
     * From API 23: status bar colour from R.color.touming, layout kept stable. The flags are set
     * rather than added, so the dark icon flag from setStatusBar is cleared; header types "1" and
     * "3" use this.
     */
    protected void setStatusBarT() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.touming));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

    }

    /**
     * From API 23, if the app is not exempt from battery optimisation, the exemption is requested
     * and then a device-specific settings page is opened, chosen by the brand checks in
     * FcfrtAppBhUtils; the first check that matches wins. Any exception is swallowed.
     */
    protected void setwhiteList() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 判断该App是否已经加入了电池优化的白名单,如果没有就跳转系统设置页面,加入白名单
                if (!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(MainActivity.this)) {

                    FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(MainActivity.this);
                    if (FcfrtAppBhUtils.isXiaomi()) { //小米
                        FcfrtAppBhUtils.goXiaomiSetting(MainActivity.this);
                    } else if (FcfrtAppBhUtils.isOPPO()) {  //OPPO
                        FcfrtAppBhUtils.goOPPOSetting(MainActivity.this);
                    } else if (FcfrtAppBhUtils.isMeizu()) { //魅族
                        FcfrtAppBhUtils.goMeizuSetting(MainActivity.this);
                    } else if (FcfrtAppBhUtils.isSamsung()) {   //三星
                        FcfrtAppBhUtils.goSamsungSetting(MainActivity.this);
                    } else if (FcfrtAppBhUtils.isLeTV()) {  //乐视
                        FcfrtAppBhUtils.goLetvSetting(MainActivity.this);
                    } else if (FcfrtAppBhUtils.isVIVO()) {  //VIVO
                        FcfrtAppBhUtils.goVIVOSetting(MainActivity.this);
                    } else if (FcfrtAppBhUtils.isHuawei()) {
                        FcfrtAppBhUtils.goHuaweiSetting(MainActivity.this);
                    } else if (FcfrtAppBhUtils.isSmartisan()) {
                        FcfrtAppBhUtils.goSmartisanSetting(MainActivity.this);
                    }
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * 判断电池白名单的方法
     *
     * @param context
     * @return
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {

        // Asks PowerManager, whose check exists from API 23, whether this package is exempt;
        // returns false when the service is unavailable.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {

            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());

        }
        return isIgnoring;
    }

}
