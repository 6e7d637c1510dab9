/*
 * Exercises FiringActivity, the launch screen, under Robolectric: refusing and remembering
 * consent, the location tip and a denied system request, version comparison against
 * TestSupport.SERVER, version-list failures, the download and install chain into MainActivity,
 * cancelling the update, and the no-network exit. The helpers store preferences before each launch
 * and then wait for either the update dialog or the next started activity, so each test reads one
 * outcome at a time.
 */
package cn.zalmelio.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.zalmelio.driver.activity.FiringActivity;
import cn.zalmelio.driver.activity.MainActivity;
import cn.zalmelio.driver.service.DownloadService;
import cn.zalmelio.driver.util.SPUtil;

import java.io.InputStream;

/**
 * 启动页。同意 → 无新版本 → 允许定位 → 主页 见 AppStartTest。
 */
@RunWith(RobolectricTestRunner.class)
public class FiringActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String base = TestSupport.SERVER.getBaseUrl();   // 先引用 TestSupport：地址指向替代服务器

    /**
     * Uses the manifest launch intent so FiringActivity starts as from the home screen; setup
     * drives it through create, start and resume before returning it.
     */
    private FiringActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(FiringActivity.class, launch).setup().get();
    }

    /** 已同意协议时启动，服务器版本为 version */
    private FiringActivity launchAgreed(String version, boolean location) {
        // AGREE "1" skips the consent dialog, and LOCATION_PERMISSION picks the path: false brings
        // up the location tip, true goes on to the version check. Both are written before launch
        // so the new activity sees them.
        TestSupport.SERVER.setClient("说明", base + "driver.apk", version);
        SPUtil.putString(app, "AGREE", "1");
        SPUtil.putBoolean(app, AppConstants.LOCATION_PERMISSION, location);
        return launch();
    }

    /** 等出现 old 之后的新提示框，并检查其文字 */
    private static AlertDialog tip(AlertDialog old, String message) {
        // Passing the previous dialog as old makes the wait skip it; with null any shown alert
        // dialog ends the wait. The message must then match exactly.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(tip).getMessage().toString());
        return tip;
    }

    private static void click(AlertDialog tip, int button) {
        tip.getButton(button).performClick();
        TestSupport.idle();
    }

    /** 等到更新对话框（返回它）或打开下一页（返回 null） */
    private static DialogFragment updateOrNext(FiringActivity f) {
        // Either outcome ends the wait; the result is null when an activity was started and no
        // fragment tagged UpdateDialog exists.
        TestSupport.waitFor(() -> f.getSupportFragmentManager().findFragmentByTag("UpdateDialog") != null
                || shadowOf(f).peekNextStartedActivity() != null);
        return (DialogFragment) f.getSupportFragmentManager().findFragmentByTag("UpdateDialog");
    }

    @Test
    public void refuseClosesAndAgreeIsRemembered() {
        TestSupport.SERVER.setClient("说明", base + "driver.apk", "1.0.0");
        SPUtil.putBoolean(app, AppConstants.LOCATION_PERMISSION, true);
        FiringActivity firing = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.firing_refuse).performClick();
        // Refusing finishes the activity and leaves AGREE unset, so it reads back as the empty
        // default.
        assertTrue(firing.isFinishing());
        assertEquals("", SPUtil.getString(app, "AGREE", ""));

        firing = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.firing_agree).performClick();
        assertEquals("1", SPUtil.getString(app, "AGREE", ""));
        assertNull(updateOrNext(firing));
        shadowOf(firing).getNextStartedActivity();   // 取走它打开的主页：已启动的页面是整个应用共用的，下面等的是 later 的

        // 之后的启动不再弹协议，直接检查版本进入主页
        int shown = ShadowDialog.getShownDialogs().size();
        FiringActivity later = launch();
        assertNull(updateOrNext(later));
        // An unchanged count shows the later launch opened no dialog, the consent one included.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationTipCancelOrDenyCloses() {
        FiringActivity firing = launchAgreed("1.0.0", false);
        // With agreement stored but LOCATION_PERMISSION false the tip appears; its negative button
        // finishes the activity without asking the system.
        AlertDialog tip = tip(null, "App需要您的授权才能访问定位");
        click(tip, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(firing.isFinishing());

        // 去设置 → 系统申请定位 → 拒绝：提示、本应用的权限设置页、关闭
        firing = launchAgreed("1.0.0", false);
        click(tip(tip, "App需要您的授权才能访问定位"), DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.PermissionsRequest req = shadowOf(firing).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, req.requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the result is delivered by hand with
        // -1, PERMISSION_DENIED, for two entries.
        firing.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{-1, -1});
        TestSupport.idle();
        assertEquals("需要到系统设置开启定位权限 ", ShadowToast.getTextOfLatestToast());
        Intent page = shadowOf(firing).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        // The settings intent matches what PermissionPageUtils builds: application details for
        // package: plus this app's package name.
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        assertTrue(firing.isFinishing());
    }

    @Test
    public void offersUpdateOnlyWhenServerIsNewer() {
        // 本应用 1.0.0；"2.0"、"1.0" 段数不同，走字符串比较
        String[][] cases = {{"1.0.1", "更新"}, {"2.0", "更新"}, {"1.0.0", "不更新"}, {"0.9.9", "不更新"}, {"1.0", "不更新"}};
        for (String[] c : cases) {
            FiringActivity firing = launchAgreed(c[0], true);
            DialogFragment up = updateOrNext(firing);
            // c[0] is the assertion message, so a failure names the server version; e.g. "1.0.1"
            // must show the update dialog and "0.9.9" must not.
            assertEquals(c[0], c[1], up != null ? "更新" : "不更新");
            if (up == null) {
                // With no update the next activity gets checkUpdate false; the default true makes
                // a missing extra fail.
                assertFalse(shadowOf(firing).getNextStartedActivity().getBooleanExtra("checkUpdate", true));
            }
        }
    }

    @Test
    public void versionListFailuresGoOnWithoutUpdate() {
        TestSupport.SERVER.clear();
        // 版本列表里有短行：跳过它，仍找到本应用的行
        TestSupport.SERVER.setClientRow("x", "x");
        // After clear, setClientRow adds the short row and launchAgreed adds this app's row at
        // 2.0.0, so the update dialog must still appear.
        assertNotNull(updateOrNext(launchAgreed("2.0.0", true)));
        // 没有本应用的行、版本服务器连不上：当作没有新版本，进入主页
        TestSupport.SERVER.clear();
        SPUtil.putBoolean(app, AppConstants.LOCATION_PERMISSION, true);
        // launch is used instead of launchAgreed so no row for this app is added; AGREE is still
        // stored from the earlier launch in this test.
        FiringActivity none = launch();
        assertNull(updateOrNext(none));
        assertFalse(shadowOf(none).getNextStartedActivity().getBooleanExtra("checkUpdate", true));
        // setDown is undone in finally so a failed assertion cannot leave the server down for
        // later tests.
        TestSupport.SERVER.setDown(true);
        try {
            FiringActivity down = launchAgreed("2.0.0", true);
            assertNull(updateOrNext(down));
            assertFalse(shadowOf(down).getNextStartedActivity().getBooleanExtra("checkUpdate", true));
        } finally {
            TestSupport.SERVER.setDown(false);
        }
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        TestSupport.resetFileProvider();
        // The bytes are arbitrary; the test only needs them back unchanged through the
        // FileProvider URI.
        byte[] apk = "新版本安装包".getBytes("UTF-8");
        TestSupport.SERVER.putFile("driver.apk", apk);
        FiringActivity firing = launchAgreed("2.0.0", true);
        updateOrNext(firing).getDialog().findViewById(R.id.confirm).performClick();

        // 存储权限：提示 → 去设置 → 已允许 → 启动下载服务，进入主页
        AlertDialog tip = tip(null, "该功能需要您的授权才能下载和安装程序");
        // Granting storage first means the neutral click starts DownloadService with the APK URL
        // and opens MainActivity right away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(tip, DialogInterface.BUTTON_NEUTRAL);
        Intent service = shadowOf(firing).getNextStartedService();
        assertEquals(base + "driver.apk", service.getStringExtra("url"));
        Intent next = shadowOf(firing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(firing.isFinishing());

        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, next).setup();
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);

        // 下载完 → 主页 event(File)：先问安装权限，允许后打开安装器
        AlertDialog ask = tip(tip, "安装App软件功能需要您的授权才能使用");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        click(ask, DialogInterface.BUTTON_NEUTRAL);
        Intent view;
        do {
            // Other activities may have been started first, so recorded starts are drained until
            // the ACTION_VIEW one.
            view = shadowOf(mc.get()).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(view.getAction()));
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("cn.zalmelio.driver.FileProvider", view.getData().getAuthority());
        // Reading the content URI through the resolver proves the installer would get the
        // downloaded bytes unchanged.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        mc.destroy();
    }

    @Test
    public void updateCancelOpensMainWithCheckUpdate() {
        // Server 1.0.1 is newer, so the update dialog shows; cancel opens MainActivity with
        // checkUpdate true, unlike the no-update path.
        FiringActivity firing = launchAgreed("1.0.1", true);
        updateOrNext(firing).getDialog().findViewById(R.id.cancel).performClick();
        Intent next = shadowOf(firing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("checkUpdate", false));
    }

    @Test
    public void noNetworkToastsAndCloses() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        FiringActivity firing = launchAgreed("1.0.0", true);
        // The toast is already shown right after launch; finishing is then awaited and no next
        // activity may be recorded.
        assertEquals("无网络，请检查网络状态", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(firing::isFinishing);
        assertNull(shadowOf(firing).getNextStartedActivity());
    }
}
