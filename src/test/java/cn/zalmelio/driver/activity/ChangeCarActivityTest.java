/*
 * Tests ChangeCarActivity as reached from GaodeMapActivity's change-car button: setUp builds the
 * map with a stored plate and location permission, and openChangeCar clicks the button and builds
 * the activity from the intent the map started. The vehicle list and rebinding go through the
 * local BackendServer, whose bindings per session id are set with setBindings. Outcomes are
 * checked on the rows' check icons, stored preferences, server state and the map's plate label.
 */
package cn.zalmelio.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.zalmelio.driver.R;
import cn.zalmelio.driver.TestSupport;
import cn.zalmelio.driver.util.DeviceIdUtil;
import cn.zalmelio.driver.util.SPUtil;

/**
 * 换车：从地图的换车按钮打开，车辆列表与换绑来自后台替代服务器。
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeCarActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GaodeMapActivity map;

    @Before
    public void setUp() {
        // Only the server's data is cleared; the stored code is the car the map starts with, and
        // the location permission is granted before the map is built.
        TestSupport.SERVER.clear();
        SPUtil.putString(app, "code", "浙A11111");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map = Robolectric.buildActivity(GaodeMapActivity.class, new Intent(app, GaodeMapActivity.class)).setup().get();
    }

    private ChangeCarActivity openChangeCar() {
        // The started intent the click produces is what builds ChangeCarActivity, so any extras
        // the map adds reach it.
        map.findViewById(R.id.map_change_car).performClick();
        return Robolectric.buildActivity(ChangeCarActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
    }

    private static int icon(RecyclerView list, int pos) {
        // Reads which drawable resource the row's change_car_chack background came from, telling
        // ic_chack, the current car, from ic_unchack.
        View v = list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.change_car_chack);
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    // 点第 pos 行的“设为默认”，在提示框里确定
    private static void choose(RecyclerView list, int pos) {
        // The row's view holder must already exist, i.e. the list has laid it out; the
        // confirmation is an androidx AlertDialog whose positive button commits the choice.
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.change_car_chack1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsAndChangesTheCar() {
        SPUtil.putString(app, "sid", "s1");
        // The session gets three plates with the second as current, which is why row 1 carries
        // ic_chack once all three rows are laid out.
        TestSupport.SERVER.setBindings("s1", "浙B22222", "浙A11111", "浙B22222", "浙C33333");
        ChangeCarActivity change = openChangeCar();
        RecyclerView list = change.findViewById(R.id.change_carlist);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);   // 三辆车，当前的在中间
        assertEquals(R.drawable.ic_unchack, icon(list, 0));
        assertEquals(R.drawable.ic_chack, icon(list, 1));
        assertEquals(R.drawable.ic_unchack, icon(list, 2));

        SPUtil.putString(app, "code", "");   // 还没有车牌：换上的车牌推送到采集服务器
        SPUtil.putString(app, "phone", "138");
        // Choosing row 2 stores the new plate in code and CARCODE, switches the server's current
        // car and pushes device id, plate and phone to the server; these finish in the background,
        // hence the waits.
        choose(list, 2);
        TestSupport.waitFor(() -> "浙C33333".equals(SPUtil.getString(app, "code", "")));
        TestSupport.waitFor(() -> !TestSupport.SERVER.getPushes().isEmpty());
        assertEquals("[" + DeviceIdUtil.getDeviceId(app) + ", 浙C33333, 138]", Arrays.toString(TestSupport.SERVER.getPushes().get(0)));
        assertEquals("浙C33333", TestSupport.SERVER.getCurrentCar("s1"));
        assertEquals("浙C33333", SPUtil.getString(app, "CARCODE", ""));
        // Running the looper lets the adapter refresh so the check moves from row 1 to row 2, and
        // the map's label shows the new plate.
        TestSupport.idle();
        assertEquals(R.drawable.ic_chack, icon(list, 2));
        assertEquals(R.drawable.ic_unchack, icon(list, 1));
        // 地图收到 Changecar，标签跟着换
        assertEquals("浙C33333", ((TextView) map.findViewById(R.id.map_carnum)).getText().toString());
    }

    @Test
    public void notLoggedInNoNetworkAndNoCars() {
        // Without a sid the activity stops at a toast; with sid s2 and no bindings the session
        // error text shows, and null bindings give the no-vehicle text.
        openChangeCar();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // 会话失效的简短出错应答、没有车辆、服务器连不上：都显示提示
        SPUtil.putString(app, "sid", "s2");
        assertEquals("请重新登录", noneText());
        TestSupport.SERVER.setBindings("s2", null);
        assertEquals("没有查询到绑定的车辆", noneText());
        // setDown makes the server unreachable; the finally restores it, since SERVER is a shared
        // static used by every test.
        TestSupport.SERVER.setDown(true);
        try {
            assertEquals("无网络，请检查网络状态!", noneText());
        } finally {
            TestSupport.SERVER.setDown(false);
        }

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network the label text is read without waiting, so it must be set during
        // setup.
        ChangeCarActivity offline = openChangeCar();
        assertEquals("无网络，请检查网络状态!", ((TextView) offline.findViewById(R.id.change_car_none)).getText().toString());
    }

    // 打开换车页，等列表取回后显示的提示
    private String noneText() {
        // Each call opens a new ChangeCarActivity, waits until its none label has text and checks
        // that the label is visible.
        TextView none = openChangeCar().findViewById(R.id.change_car_none);
        TestSupport.waitFor(() -> none.getText().length() > 0);
        assertEquals(View.VISIBLE, none.getVisibility());
        return none.getText().toString();
    }

    @Test
    public void appendErrorIsShown() {
        SPUtil.putString(app, "sid", "s3");
        TestSupport.SERVER.setBindings("s3", "浙A11111", "浙A11111", "浙B22222");
        ChangeCarActivity change = openChangeCar();
        RecyclerView list = change.findViewById(R.id.change_carlist);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // 列表取回后车辆在服务器上被解绑
        TestSupport.SERVER.setBindings("s3", "浙A11111", "浙A11111");
        // Row 1 was unbound after the list loaded, so the server's error shows as a toast, and
        // both the server's current car and the stored code stay unchanged.
        choose(list, 1);
        TestSupport.waitFor(() -> "该车辆未绑定到当前账号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("浙A11111", TestSupport.SERVER.getCurrentCar("s3"));
        assertEquals("浙A11111", SPUtil.getString(app, "code", ""));
    }
}
