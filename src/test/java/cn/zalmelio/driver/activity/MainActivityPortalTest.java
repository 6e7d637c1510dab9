/*
 * Robolectric tests of the main screen's web portal in which each test plays the page's side: it
 * calls a named handler through TestSupport.page and reads the app's reply with TestSupport.last
 * under the handler name plus _call. setUp opens MainActivity as the start screen does, with
 * checkUpdate false, and keeps its controller and bridge web view in fields. tearDown takes the
 * activity through pause, stop and destroy and then resets TestSupport. The tests cover the page
 * stack, header styles, stored driver identity, badges, cache cleanup, keys, stored location,
 * browser opening and the receivers.
 */
package cn.zalmelio.driver.activity;

import static cn.zalmelio.driver.TestSupport.last;
import static cn.zalmelio.driver.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import cn.zalmelio.driver.AppConstants;
import cn.zalmelio.driver.R;
import cn.zalmelio.driver.TestSupport;
import cn.zalmelio.driver.util.DeviceIdUtil;
import cn.zalmelio.driver.util.SPUtil;

/**
 * 主页门户与页面的处理者，页面的一方经桥的页面入口扮演。
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPortalTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root URL of the test server; every expected address is built from it, so no assertion
     * depends on the port.
     */
    private final String base = TestSupport.SERVER.getBaseUrl();
    /**
     * Kept so tearDown can run the rest of the activity's lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private BridgeWebView web;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the activity starts from the reset state.
        TestSupport.reset();
        // 像启动页那样打开主页（没有新版本）
        Intent intent = new Intent(app, MainActivity.class).putExtra("checkUpdate", false);
        // checkUpdate false is what checkUpdateAnswersStartScreensFlag later expects the page to
        // be told.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        web = main.findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the second reset, so nothing left by this test reaches
        // the next one.
        controller.pause().stop().destroy();
        TestSupport.reset();
    }

    private String loaded() {
        // The URL the bridge web view last loaded, as recorded by its shadow; the page-stack test
        // compares it after each close.
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Joins the stored strings for the given keys with |, so several values can be checked in one
     * comparison; for example code, phone and sid stored as X, 138 and s1 give X|138|s1.
     */
    private String prefs(String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            // The separator goes only before the second and later values, and a key with nothing
            // stored is appended as the text null.
            b.append(b.length() > 0 ? "|" : "").append(SPUtil.getString(main, k, null));
        }
        return b.toString();
    }

    private void open(String name) {
        // Asks the page side to open name.html on the test server under the view name name, so
        // open("a") requests base + a.html as view a.
        page(web, "openWebview", "{\"url\":\"" + base + name + ".html\",\"viewName\":\"" + name + "\"}");
    }

    // 点最新对话框的按钮
    private void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Draining the main looper runs whatever the button posted before the test checks its
        // effects.
        TestSupport.idle();
    }

    private Intent started() {
        // Pops the next started intent, or gives null when nothing was started; several tests
        // assert null to show nothing opened.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void appInitAnswersSystemParameters() throws Exception {
        String id = DeviceIdUtil.getDeviceId(main);
        // The first load is the portal's WebDefault page with CLIENTID set to n_ plus the device
        // id, followed by further query parameters.
        assertTrue(loaded().startsWith(base + "public/WebDefault?CLIENTID=n_" + id + "&"));
        // 页面一方的桥：JavaScript 打开，页面加载完成时注入桥脚本
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // HTTPS 的门户页不加载 HTTP 的脚本等资源
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Robolectric does not complete page loads, so the test calls onPageFinished itself to
        // trigger the bridge script injection checked on the next line.
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        page(web, "appInit", "{}");
        JSONObject a = last(web, "appInit_call");
        assertEquals(id, a.getString("deviceId"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, a.getString("version"));
        // viewName is the current page and viewNames the stack as a JSON array; a fresh start
        // holds only main.
        assertEquals("main [\"main\"]", a.getString("viewName") + " " + a.getString("viewNames"));
    }

    @Test
    public void pageStackOpensClosesAndLogsOut() {
        String home = loaded();
        // Records home#/home as the address the main page returns to when a page above it closes.
        page(web, "setAppliedTitle", "{\"name\":\"首页\",\"url\":\"" + home + "#/home\"}");
        open("a");
        assertEquals("1", last(web, "openWebview_call").getString("status"));
        open("b");
        page(web, "appInit", "{}");
        JSONObject a = last(web, "appInit_call");
        // After opening a and then b, the stack is main, a, b and the current view is b.
        assertEquals("b [\"main\",\"a\",\"b\"]", a.getString("viewName") + " " + a.getString("viewNames"));
        // 关中间的页面转到它后面的，关最后的回到它前面的（主页带 setAppliedTitle 存的地址）
        page(web, "closeWebview", "{\"viewName\":\"a\"}");
        // Closing a from the middle of the stack loads b, the page after it.
        assertEquals(base + "b.html", loaded());
        page(web, "closeWebview", "{\"viewName\":\"b\"}");
        // Closing b, now the top page, returns to main at the address setAppliedTitle recorded
        // rather than the plain start URL.
        assertEquals(home + "#/home", loaded());
        // 退出账号：堆栈与 cookie 清空，回到主页
        CookieManager.getInstance().setCookie(base, "sid=s1");
        open("c");
        // Logout loads the plain start URL without #/home and removes the sid cookie set above.
        page(web, "appLogout", "{}");
        assertEquals(home, loaded());
        assertNull(CookieManager.getInstance().getCookie(base));
        // 再关掉栈里唯一的页：没有可回的页，留在主页
        page(web, "closeWebview", "{\"viewName\":\"main\"}");
        // With only main left there is nothing to return to, so the loaded URL is unchanged and
        // the stack still holds main.
        assertEquals(home, loaded());
        page(web, "appInit", "{}");
        assertEquals("[\"main\"]", last(web, "appInit_call").getString("viewNames"));
    }

    @Test
    public void setAppHeaderTypes() {
        View bar = main.findViewById(R.id.main_top_view);
        TextView title = main.findViewById(R.id.main_top_text);
        // Type 1 shows the bar and colors the title; #00ff00 is read back as the opaque color
        // 0xff00ff00.
        page(web, "setAppHeader", "{\"type\":\"1\",\"image\":\"\",\"color\":\"#00ff00\"}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0xff00ff00, title.getCurrentTextColor());
        // The web view is expected to have a top margin of 190 while the bar shows and 0 once type
        // 3 hides it.
        assertEquals(190, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
        page(web, "setAppHeader", "{\"type\":\"2\",\"background\":\"#ff0000\",\"color\":\"#0000ff\"}");
        // Type 2 also paints the bar background, with #ff0000 read back as 0xffff0000.
        assertEquals(0xffff0000, ((ColorDrawable) bar.getBackground()).getColor());
        page(web, "setAppHeader", "{\"type\":\"3\"}");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
        // Type 9 is not recognized and shows the network-error toast, yet all four calls are still
        // answered, as the count below checks.
        page(web, "setAppHeader", "{\"type\":\"9\"}");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals(4, TestSupport.sent(web, "setAppHeader_call").size());
    }

    @Test
    public void headerButtonsAskPageAndPopupListAnswersIndex() {
        main.findViewById(R.id.main_top_text).performClick();
        // Tapping the title asks the page with a headerEvent of type center; the more button sends
        // type right along with the current view name.
        assertEquals("center", last(web, "headerEvent_call").getString("type"));
        main.findViewById(R.id.main_top_more).performClick();
        JSONObject e = last(web, "headerEvent_call");
        assertEquals("right main", e.getString("type") + " " + e.getString("viewName"));
        page(web, "viewTitleClick", "{\"nameArr\":[\"全部\",\"待装车\"]}");
        // viewTitleClick fills the popup list with one row per entry of nameArr, two here.
        assertEquals(2, main.listView.getAdapter().getCount());
        // Calling getView with a null convert view builds row 1 fresh, so its child views can be
        // inspected.
        View row = main.listView.getAdapter().getView(1, null, main.listView);
        assertEquals("待装车", ((TextView) row.findViewById(R.id.main_top_top_new)).getText().toString());
        row.findViewById(R.id.wujiaoxing).performClick();
        // Clicking the star in row 1 answers the page with its index as the string 1.
        assertEquals("1", last(web, "viewTitleClick_call").getString("index"));
    }

    @Test
    public void toastShowsPageMessage() {
        page(web, "toast", "{\"msg\":\"已提交\"}");
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driverIdentityStoredFirstCarPushedAndMapOpened() {
        String id = DeviceIdUtil.getDeviceId(main);
        for (String car : new String[]{"沪A12345", "沪B54321"}) {
            // Sends two car numbers in turn with the same phone, name and sid.
            page(web, "sendCarNumber", "{\"car_num\":\"" + car + "\",\"phone\":\"138\",\"driverName\":\"张三\",\"sid\":\"s1\"}");
        }
        // Storage keeps only the last call: the second plate replaces the first while phone 138
        // and sid s1 stay the same.
        assertEquals("沪B54321|138|张三|s1", prefs("code", "phone", "driverName", "sid"));
        // 只有第一个真实车牌推送到采集服务器，带着这次的手机号
        TestSupport.waitFor(() -> !pushes(id).isEmpty());
        // The push reaches the server asynchronously, hence the wait above; exactly one entry, the
        // first plate with phone 138, is expected.
        assertEquals("[沪A12345 138]", pushes(id).toString());

        // getUserInfoMessage replaces only the stored sid.
        page(web, "getUserInfoMessage", "{\"sid\":\"s2\"}");
        assertEquals("s2", prefs("sid"));
        page(web, "toDriverGPS", "{\"code\":\"沪C11111\",\"sid\":\"s3\",\"phone\":\"139\"}");
        // toDriverGPS stores code, phone and sid, starts the map screen and answers status 1.
        assertEquals("沪C11111|139|s3", prefs("code", "phone", "sid"));
        assertEquals(GaodeMapActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("1", last(web, "toDriverGPS_call").getString("status"));
    }

    private static List<String> pushes(String id) {
        // Keeps this device's pushes from the server's record and formats each as plate then
        // phone, so {id, 沪A12345, 138} becomes 沪A12345 138.
        return TestSupport.SERVER.getPushes().stream().filter(p -> p[0].equals(id))
                .map(p -> p[1] + " " + p[2]).collect(Collectors.toList());
    }

    @Test
    public void setAppIconBadgeNotifiesCount() {
        page(web, "setAppIconBadge", "{\"badge\":3}");
        // The badge count 3 is expected as the number on the first posted notification.
        assertEquals(3, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).number);
        assertEquals("1", last(web, "setAppIconBadge_call").getString("status"));
    }

    @Test
    public void clearCacheDeletesOnlyOldFiles() throws Exception {
        // The old file sits in a subfolder of the cache and the fresh one at its top, so the test
        // also shows deletion reaches nested files.
        File dir = new File(main.getCacheDir(), "web");
        dir.mkdirs();
        File old = new File(dir, "old.bin");
        File fresh = new File(main.getCacheDir(), "fresh.bin");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // 5 × 24 × 3600 × 1000 = 432,000,000 ms, five days back, well past a timeThreshold of 2,
        // while the fresh file keeps its creation time and must survive.
        old.setLastModified(System.currentTimeMillis() - 5 * 24 * 3600 * 1000L);
        page(web, "clearCache", "{\"timeThreshold\":2}");
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertEquals("1", last(web, "clearCache_call").getString("status"));
    }

    @Test
    public void closeAppAndBackAskToLeaveVolumeKeysChangeVolume() {
        page(web, "closeApp", "{}");
        // closeApp answers status 1 first and then shows a dialog; its positive button starts the
        // launcher through a HOME category intent.
        assertEquals("1", last(web, "closeApp_call").getString("status"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

        // Back 键同样问，取消则留下
        key(KeyEvent.KEYCODE_BACK);
        // The back key shows the same dialog, and its negative button starts nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(started());

        AudioManager audio = app.getSystemService(AudioManager.class);
        // Each volume key moves the music stream by one step: 5 up to 6, then back down to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void key(int code) {
        // Calls onKeyDown directly instead of dispatching, so only the activity's own key handling
        // is exercised.
        main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void getlocationAnswersStoredPosition() {
        // 还没有定位结果
        page(web, "getlocation", "{}");
        // With no Latitude or Longitude stored yet the answer has status 0.
        assertEquals("0", last(web, "getlocation_call").getString("status"));
        // The handler answers with the strings saved under these keys unchanged, as lat and lon.
        SPUtil.putString(main, "Latitude", "31.230416");
        SPUtil.putString(main, "Longitude", "121.473701");
        page(web, "getlocation", "{}");
        JSONObject a = last(web, "getlocation_call");
        assertEquals("31.230416,121.473701", a.getString("lat") + "," + a.getString("lon"));
    }

    @Test
    public void openBrowserTypes() {
        String url = base + "x.html";
        page(web, "openBrowser", "{\"type\":\"1\",\"url\":\"" + url + "\"}");
        Intent view = started();
        // Type 1 opens at once with ACTION_VIEW on the URL; action and data are joined so one
        // comparison checks both.
        assertEquals(Intent.ACTION_VIEW + url, view.getAction() + view.getDataString());
        // 2：先问，确定后才打开
        page(web, "openBrowser", "{\"type\":\"2\",\"url\":\"" + url + "\"}");
        // Type 2 starts nothing until the dialog's positive button is pressed.
        assertNull(started());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(url, started().getDataString());
        // 其它：只显示对话框
        page(web, "openBrowser", "{\"type\":\"3\",\"url\":\"" + url + "\"}");
        // For type 3 even the positive button only shows a toast and starts nothing.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("未识别的二维码", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void checkUpdateAnswersStartScreensFlag() {
        page(web, "checkUpdate", "{}");
        // The page is told no update is pending because setUp opened the screen with checkUpdate
        // false.
        assertFalse(last(web, "checkUpdate_call").getBooleanValue("update"));
    }

    @Test
    public void mapButtonAsksPageAndPageAnswerClosesMap() {
        // 接收器要求本应用的签名级权限：别的应用发的同名广播收不到
        List<String> permissions = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(MainActivity.HOME_RECEVIER) || w.intentFilter.hasAction(MainActivity.WX_RECEVIER))
                .map(w -> w.broadcastPermission).collect(Collectors.toList());
        // Exactly one registered receiver for each of the two actions is expected, and both carry
        // the same broadcast permission.
        assertEquals(Arrays.asList(AppConstants.RECEIVER_PERMISSION, AppConstants.RECEIVER_PERMISSION), permissions);
        // A HOME_RECEVIER broadcast with value order makes the activity call the page's goGPSUrl
        // with url order.
        app.sendBroadcast(new Intent(MainActivity.HOME_RECEVIER).putExtra("value", "order"));
        TestSupport.idle();
        assertEquals("order", last(web, "goGPSUrl_call").getString("url"));
        // The page's answer is relayed as a MAIN_RECEVIER broadcast carrying the same status, the
        // broadcast the map screen closes on.
        page(web, "goGPSUrl", "{\"status\":\"1\"}");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent close = sent.get(sent.size() - 1);
        assertEquals(GaodeMapActivity.MAIN_RECEVIER, close.getAction());
        assertEquals("1", close.getStringExtra("status"));
    }
}
