/*
 * Runs the app's launch path end to end under Robolectric: finds the launcher activity from the
 * manifest, accepts the consent dialog, grants location from the tip dialog, and checks that
 * MainActivity opens with checkUpdate false and loads the portal address containing the device id.
 * Each screen's content is printed as the flow passes it.
 */
package cn.zalmelio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;


import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.zalmelio.driver.activity.MainActivity;
import cn.zalmelio.driver.util.DeviceIdUtil;

/**
 * 像 Android 那样启动本应用：清单里的启动页，同意协议、允许定位，到主页加载门户地址。
 * README 的启动命令即运行本测试，它把各屏显示的内容打印出来。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromLauncherToPortal() throws Exception {
        TestSupport.reset();
        // Server version 1.0.0 brings no update dialog, as offersUpdateOnlyWhenServerIsNewer
        // checks, so the flow runs to the location tip and then MainActivity.
        TestSupport.SERVER.setClient("修复问题", TestSupport.SERVER.getBaseUrl() + "driver.apk", "1.0.0");
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent rather than being named, so the test follows
        // whatever activity the manifest declares as the entry.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity firing = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("启动页：" + launcher.getSimpleName());

        Dialog consent = ShadowDialog.getLatestDialog();
        TextView text = consent.findViewById(R.id.agree_neirong);
        System.out.println("协议弹窗：" + text.getText());
        assertTrue(text.getText().toString().contains("《隐私政策》"));
        consent.findViewById(R.id.firing_agree).performClick();

        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("提示：" + shadowOf(tip).getMessage());
        // Location is granted before the neutral button is pressed, so the flow goes on to
        // MainActivity instead of stopping at a system request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        tip.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        TestSupport.waitFor(() -> shadowOf(firing).peekNextStartedActivity() != null);
        Intent next = shadowOf(firing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default true makes a missing extra fail, so this proves checkUpdate was sent as
        // false.
        assertFalse(next.getBooleanExtra("checkUpdate", true));

        // Robolectric only records started activities, so the recorded intent is replayed into a
        // new MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BridgeWebView web = main.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("主页：" + main.getClass().getSimpleName() + "，门户地址：" + url);
        // Only the prefix is checked: base URL, public/WebDefault and CLIENTID n_ followed by the
        // device id.
        assertTrue(url.startsWith(TestSupport.SERVER.getBaseUrl() + "public/WebDefault?CLIENTID=n_" + DeviceIdUtil.getDeviceId(main)));
    }
}
