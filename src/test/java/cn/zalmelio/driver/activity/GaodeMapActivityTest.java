/*
 * Robolectric tests for the map screen and the pages reached from it. openMap drives MainActivity
 * through its toDriverGPS page handler, takes the intent that call starts and builds
 * GaodeMapActivity from it, so the car number and phone shown are the ones the main page stored.
 * Device positions are injected with simulateFix through the shadow LocationManager, and the main
 * looper is then drained so the page's text fields can be read back. Other tests follow buttons
 * into broadcasts, toasts, dialogs and the settings, guide and more pages.
 */
package cn.zalmelio.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import cn.zalmelio.driver.R;
import cn.zalmelio.driver.TestSupport;
import cn.zalmelio.driver.list.StrList;
import cn.zalmelio.driver.util.DeviceIdUtil;

/**
 * 地图页（及主页的 toDriverGPS）：从主页的 toDriverGPS 打开，定位来自设备。
 */
@RunWith(RobolectricTestRunner.class)
public class GaodeMapActivityTest {
    /**
     * The Robolectric application behind every shadow here: granted permissions, sent broadcasts
     * and system services are all read back through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();   // 先于任何页面：地址设置指向替代服务器
    }

    // 启动时已允许定位；页面调 toDriverGPS，主页存下车牌、电话、sid 并打开地图
    private GaodeMapActivity openMap() {
        // Granting fine location before the map is built lets it start positioning straight away;
        // failedFixIsNotShownAndFixesGoOnAfterMapDeactivates builds the map without this grant to
        // reach the error path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() runs create, start and resume, so the bridge web view and its handlers exist
        // before the page call below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.page(main.findViewById(R.id.webview), "toDriverGPS",
                "{\"code\":\"浙A12345\",\"sid\":\"s1\",\"phone\":\"13800000000\"}");
        // getNextStartedActivity pops the intent, so it is returned only once; the map below is
        // built from exactly this intent and its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GaodeMapActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GaodeMapActivity.class, intent).setup().get();
    }

    /**
     * Casts without checking, so an id whose view is not a TextView fails with ClassCastException.
     */
    private static String text(GaodeMapActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /**
     * Covers the whole visible flow of one map session: header fields, a position fix, copying,
     * the consumed back key and the back button.
     */
    @Test
    public void showsCarAndPositionCopiesAndGoesBack() {
        GaodeMapActivity map = openMap();
        assertEquals("浙A12345", text(map, R.id.map_carnum));
        assertEquals("绑定手机：13800000000", text(map, R.id.map_phone));

        // 设备给出一个位置：地址、纬度、经度（六位小数，小数点不随系统语言变成逗号）
        Locale locale = Locale.getDefault();
        // German formatting writes decimals with a comma, so expecting a dot while this is the
        // default shows the coordinates are formatted without regard to locale; the finally block
        // restores the old default so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Rounded at the sixth decimal, 30.12345678 becomes 30.123457 because the seventh
            // digit is 7, and 120.12345678 becomes 120.123457 in the same way.
            simulateFix(30.12345678, 120.12345678);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("杭州市西湖区文三路", text(map, R.id.map_current_location));
        assertEquals("30.123457", text(map, R.id.map_latitude));
        assertEquals("120.123457", text(map, R.id.map_longitude));

        // 长按复制：经纬度连在一起
        map.findViewById(R.id.map_longitude).performLongClick();
        // The clipboard holds latitude followed directly by longitude with no separator: 30.123457
        // then 120.123457.
        assertEquals("30.123457120.123457", app.getSystemService(ClipboardManager.class).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // 返回键被留住
        assertTrue(map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // dispatchKeyEvent returning true means the back key was consumed, and isFinishing staying
        // false shows it did not close the page.
        assertFalse(map.isFinishing());

        // 返回按钮：首页存门户地址，打开主页
        map.findViewById(R.id.map_back).performClick();
        // The stored portal address is expected to be the server base plus public/WebDefault,
        // CLIENTID with the n_ prefix and the device id, device=android twice and the package id,
        // saved under the first web name key.
        assertEquals(TestSupport.SERVER.getBaseUrl() + "public/WebDefault?CLIENTID=n_" + DeviceIdUtil.getDeviceId(map)
                + "&device=android&device=android&pkgId=cn.zalmelio.driver", StrList.strList.get(StrList.webname.get(0)));
        assertEquals(MainActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a GPS fix whose extras carry an address string and delivers it through the shadow
     * LocationManager; the idle afterwards runs the queued main-looper work so the caller can read
     * the updated views.
     */
    private void simulateFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("address", "杭州市西湖区文三路");
        fix.setExtras(extras);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        TestSupport.idle();
    }

    /**
     * Builds the map without going through the main page and without the location permission, so
     * the first positioning attempt fails.
     */
    @Test
    public void failedFixIsNotShownAndFixesGoOnAfterMapDeactivates() {
        // 没有定位权限：定位出错，地图的蓝点不收这个结果
        GaodeMapActivity map = Robolectric.buildActivity(GaodeMapActivity.class).setup().get();
        // Draining the looper lets the failed attempt complete before the map's own location is
        // checked.
        TestSupport.idle();
        AMap aMap = ((MapView) map.findViewById(R.id.Gaode_MapView)).getMap();
        assertNull(aMap.getMyLocation());
        // 允许后定位照常；地图关掉定位层（deactivate）之后的结果仍填进页面
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // idleFor advances the main looper clock by two seconds and runs any tasks due in that
        // time, giving work posted after the grant a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Turning the my-location layer off deactivates the map's location source; the next fix
        // must still reach the page text while the map itself records no location.
        aMap.setMyLocationEnabled(false);
        simulateFix(31.5, 121.5);
        // 31.5 is expected as 31.5 rather than 31.500000, so short values are not padded to six
        // places even though longer ones are rounded there.
        assertEquals("31.5", text(map, R.id.map_latitude));
        assertNull(aMap.getMyLocation());
    }

    /**
     * Checks what the bottom buttons send and that the main page's broadcast closes the map.
     */
    @Test
    public void bottomButtonsAndMainBroadcast() {
        GaodeMapActivity map = openMap();
        map.findViewById(R.id.map_route).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is inspected, so anything sent earlier while opening the pages
        // does not affect the check.
        Intent home = sent.get(sent.size() - 1);
        assertEquals("HOME_RECEVIER", home.getAction());
        assertEquals("FrmDriverMapCar", home.getStringExtra("value"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // 加载框

        // 无网络：只提示
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Counting broadcasts before the click lets the assertion below prove the track button
        // sent none while offline.
        int before = shadowOf(app).getBroadcastIntents().size();
        map.findViewById(R.id.map_track_log).performClick();
        assertEquals("无网络，请检查网络状态", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shadowOf(app).getBroadcastIntents().size());

        // 主页的 MAIN_RECEVIER 关闭地图
        app.sendBroadcast(new Intent("MAIN_RECEVIER"));
        // The broadcast is delivered on the main looper, so it must be drained before isFinishing
        // can change.
        TestSupport.idle();
        assertTrue(map.isFinishing());
    }

    /**
     * Follows the more button into the settings page, then the positioning guide under two
     * manufacturer strings, then the more page built directly from an intent.
     */
    @Test
    public void settingsGuideAndMorePage() {
        GaodeMapActivity map = openMap();
        map.findViewById(R.id.map_more).performClick();
        GaodeMapSetActivity set = Robolectric.buildActivity(GaodeMapSetActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        set.findViewById(R.id.gaode_set_popro).performClick();
        Intent guide = shadowOf(set).getNextStartedActivity();
        assertEquals(PositioningProtectionActivity.class.getName(), guide.getComponent().getClassName());

        // setManufacturer changes Build.MANUFACTURER; a new guide page is built after each change
        // from the same intent, and the two expect opposite sets of visible steps.
        ShadowBuild.setManufacturer("Xiaomi");
        PositioningProtectionActivity mi = Robolectric.buildActivity(PositioningProtectionActivity.class, guide).setup().get();
        assertEquals(View.VISIBLE, mi.findViewById(R.id.xiaomi_4).getVisibility());
        assertEquals(View.GONE, mi.findViewById(R.id.other_1).getVisibility());
        ShadowBuild.setManufacturer("HUAWEI");
        PositioningProtectionActivity other = Robolectric.buildActivity(PositioningProtectionActivity.class, guide).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.xiaomi_1).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.other_2).getVisibility());

        // 更多页：门户的 public/ 加页面名，标题为 name
        Intent more = new Intent(map, GaodeMoreActivity.class).putExtra("value", "FrmDriverAppState").putExtra("name", "运行状态");
        // value supplies the page name appended to public/ on the server, and name supplies the
        // title shown.
        GaodeMoreActivity page = Robolectric.buildActivity(GaodeMoreActivity.class, more).setup().get();
        WebView web = page.findViewById(R.id.gaodemore_webview);
        assertEquals(TestSupport.SERVER.getBaseUrl() + "public/FrmDriverAppState", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());   // 不加载 HTTP 的资源
        assertEquals("运行状态", ((TextView) page.findViewById(R.id.gaodemore_title)).getText().toString());
    }
}
