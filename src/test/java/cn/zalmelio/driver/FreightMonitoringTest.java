/*
 * Drives the page bridge handler shearchTruckOrderStatus in MainActivity with order states 1 to 4
 * and checks three results: the orders LocationOpenApi holds, the ShippingNoteInfo saved through
 * SPUtil, and the replies sent back to the page. The saved Latitude and Longitude act as the
 * current position for pause and restart points. Restarting MainActivity then shows whether a held
 * order is kept or ended, depending on the order state TestSupport.SERVER reports.
 */
package cn.zalmelio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.zalmelio.driver.activity.MainActivity;
import cn.zalmelio.driver.util.SPUtil;

/**
 * 交管局运单定位上报：页面的 shearchTruckOrderStatus 开启/暂停/重启/结束运单，
 * 以及再次启动时 auth 找到未结束的运单、向后台查配送单状态后保留或结束它。
 */
@RunWith(RobolectricTestRunner.class)
public class FreightMonitoringTest {
    private static final String NO = "YD001";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts from reset TestSupport and LocationOpenApi state and a saved position of
     * 30.5, 114.25, the values later checks expect.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        LocationOpenApi.reset();
        SPUtil.putString(app, "Latitude", "30.5");
        SPUtil.putString(app, "Longitude", "114.25");
    }

    // 像 FiringActivity 那样启动主页
    private BridgeWebView start() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("checkUpdate", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idle();
        return main.findViewById(R.id.webview);
    }

    // 页面发来运单状态
    private void order(BridgeWebView web, int state) {
        // Fields sit under data: order YD001, plate, driver, start latitude 31.2 and the integer
        // state.
        TestSupport.page(web, "shearchTruckOrderStatus", "{\"data\":{\"shippingNoteNumber\":\"" + NO
                + "\",\"sdkCarNumber\":\"苏A12345\",\"sdkDriverName\":\"张三\",\"startLatitude\":31.2,\"state\":" + state + "}}");
    }

    // 替身里未结束的运单
    private static List<ShippingNoteInfo> held() {
        List<ShippingNoteInfo> out = new ArrayList<>();
        // auth is called here only to read what is held; the credential strings are arbitrary, and
        // a failure leaves the list empty because onFailure adds nothing.
        LocationOpenApi.auth(RuntimeEnvironment.getApplication(), "a", "b", "c", "release", new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> orders) {
                out.addAll(orders);
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        TestSupport.idle();
        return out;
    }

    private ShippingNoteInfo stored() {
        // SPUtil keeps one object per class, so this is the single order MainActivity saved, or
        // null.
        return SPUtil.getObject(app, ShippingNoteInfo.class);
    }

    @Test
    public void statesStartPauseRestartStop() {
        BridgeWebView web = start();
        order(web, 1);
        assertEquals(1, TestSupport.last(web, "shearchTruckOrderStatus_call").getIntValue("status"));
        assertEquals(NO, held().get(0).getShippingNoteNumber());
        assertEquals("苏A12345", stored().getVehicleNumber());
        // Start latitude 31.2 comes from the page payload, not from the saved 30.5.
        assertEquals(31.2, stored().getStartLatitude(), 0);

        // 暂停：终点为保存的位置，清掉保存的运单
        order(web, 2);
        assertEquals(30.5, held().get(0).getEndLatitude(), 0);
        assertEquals(114.25, held().get(0).getEndLongitude(), 0);
        assertNull(stored());

        // 重启：起点为保存的位置，重新保存
        order(web, 3);
        assertEquals(30.5, stored().getStartLatitude(), 0);
        assertEquals(114.25, held().get(0).getStartLongitude(), 0);

        order(web, 4);
        assertTrue(held().isEmpty());
        assertNull(stored());
        // Four state changes produced four replies, one per call.
        assertEquals(4, TestSupport.sent(web, "shearchTruckOrderStatus_call").size());
    }

    @Test
    public void stopOfPausedOrderRestartsThenStops() {
        BridgeWebView web = start();
        order(web, 1);
        order(web, 2);
        order(web, 4);   // 888884 → 重启 → 结束
        assertTrue(held().isEmpty());
        assertNull(stored());
    }

    @Test
    public void laterStartKeepsOrStopsByOrderState() {
        // sid s1 is stored before the later starts that read the order state from the server.
        SPUtil.putString(app, "sid", "s1");
        // 暂停的运单（保存的已清）：配送中（1）则保留并重新保存
        BridgeWebView web = start();
        order(web, 1);
        order(web, 2);
        assertNull(stored());
        TestSupport.SERVER.setOrderState(NO, 1, 3);
        start();
        // The re-save comes after setup returns, so the test waits for it instead of asserting at
        // once.
        TestSupport.waitFor(() -> stored() != null);
        assertEquals(NO, stored().getShippingNoteNumber());
        assertEquals(1, held().size());

        // 已送达（2）则结束
        TestSupport.SERVER.setOrderState(NO, 2, 1);
        // Restarting the order saves it again, so the next start has an unfinished order to check.
        order(web, 3);
        start();
        // Ending also comes after setup returns; once it does, nothing is held or saved.
        TestSupport.waitFor(() -> held().isEmpty());
        assertNull(stored());
    }
}
