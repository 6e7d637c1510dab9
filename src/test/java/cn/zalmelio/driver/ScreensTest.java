/*
 * Exercises screens that work without the bridge: TestActivity's buttons and its hold-to-record
 * button, DisplayActivity's list of login styles, MessageActivity's number form, and the two
 * bottom-sheet dialogs. Each test builds its activity with Robolectric and reads outcomes through
 * shadows: started intents, toasts, dialogs, vibrator state and activity results. Recording length
 * is controlled by advancing the main looper's clock with idleFor instead of waiting in real time.
 */
package cn.zalmelio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.zalmelio.driver.activity.DisplayActivity;
import cn.zalmelio.driver.activity.GaodeMapActivity;
import cn.zalmelio.driver.activity.MessageActivity;
import cn.zalmelio.driver.activity.OneKeyLoginActivity;
import cn.zalmelio.driver.activity.OneKeyLoginDelayActivity;
import cn.zalmelio.driver.activity.TestActivity;
import cn.zalmelio.driver.dialog.WXLoginDialog;
import cn.zalmelio.driver.dialog.WXShareDialog;

/**
 * 测试页、登录样式列表、号码页与微信登录/分享底部弹窗（工作 34、35、36、38）。
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void testActivityButtonsAndHoldToRecord() {
        // Share opens a dialog showing share_wx, map starts GaodeMapActivity, shake starts
        // vibration, and login starts OneKeyLoginActivity with theme 0; the -1 default in
        // getIntExtra would show up if the extra were absent.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.test_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_wx).isShown());
        test.findViewById(R.id.test_map).performClick();
        assertEquals(GaodeMapActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        test.findViewById(R.id.test_shake_on).performClick();
        assertTrue(shadowOf((Vibrator) test.getSystemService(Vibrator.class)).isVibrating());
        test.findViewById(R.id.test_login).performClick();
        Intent login = shadowOf(test).getNextStartedActivity();
        assertEquals(OneKeyLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("theme", -1));

        // Touch events are dispatched directly with time 0 for both down and up, so the recording
        // length depends only on the looper time advanced between them.
        View record = test.findViewById(R.id.test_sound_recording);
        // 计时器只在窗口可见时走；Robolectric 在 SDK 35 上不报窗口可见，这里替窗口报给它
        test.findViewById(R.id.time_display).dispatchWindowVisibilityChanged(View.VISIBLE);
        // 按下即松开：不足一秒，丢弃
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Releasing with no looper time in between gives under a second, so the recording is
        // discarded with a toast.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("时间太短", ShadowToast.getTextOfLatestToast());
        // 按住 7 秒：保存
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // idleFor moves the paused looper's clock seven seconds ahead, running the timer's posted
        // ticks along the way, so on release the recording is long enough and the toast names an
        // .m4a path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(ShadowToast.getTextOfLatestToast().matches("文件以保存至：.*\\.m4a"));
        // 按住超过一分钟：自动停止并保存一次，之后计时不再重复保存
        int shown = ShadowToast.shownToastCount();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Holding 65 s passes the one-minute limit; exactly two new toasts, one of them the
        // timeout toast, means the auto-stop saved once and the later release did not save again.
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("录音超时"));
    }

    @Test
    public void displayOpensChosenLoginStyle() {
        // Runs for login_type 1 and 2; the list has one row per AppConstants.TYPES entry, and
        // clicking row 3 starts OneKeyLoginActivity for type 1 or OneKeyLoginDelayActivity for
        // type 2, passing the row position 3 as theme.
        for (int type : new int[]{1, 2}) {
            DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class,
                    new Intent().putExtra("login_type", type)).setup().get();
            ListView list = display.findViewById(R.id.lv_type);
            assertEquals(AppConstants.TYPES.length, list.getAdapter().getCount());
            list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
            Intent login = shadowOf(display).getNextStartedActivity();
            assertEquals((type == 1 ? OneKeyLoginActivity.class : OneKeyLoginDelayActivity.class).getName(),
                    login.getComponent().getClassName());
            assertEquals(3, login.getIntExtra("theme", -1));
        }
    }

    @Test
    public void messageGivesResultOnlyForNumber() {
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // With an empty number the button leaves the activity open; after a number is entered it
        // sets result code 1 and a JSON result string containing an account key.
        message.findViewById(R.id.auth_btn).performClick();
        assertFalse(message.isFinishing());
        ((EditText) message.findViewById(R.id.et_number)).setText("13800000000");
        message.findViewById(R.id.auth_btn).performClick();
        assertEquals(1, shadowOf(message).getResultCode());
        assertTrue(JSON.parseObject(shadowOf(message).getResultIntent().getStringExtra("result")).containsKey("account"));
    }

    @Test
    public void wxDialogsReportChoice() {
        // A plain Activity hosts the dialogs and got records callback order: the login entry
        // reports onLoginWX, the share entry onShareWX, and the share cancel button onDismiss,
        // giving "login share cancel ".
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder got = new StringBuilder();
        WXLoginDialog.WXWXLoginDialogListener login = new WXLoginDialog.WXWXLoginDialogListener() {
            public void onLoginWX() { got.append("login "); }
            public void onDismiss() { got.append("cancel "); }
        };
        WXShareDialog.WXShareDialogListener share = new WXShareDialog.WXShareDialogListener() {
            public void onShareWX() { got.append("share "); }
            public void onDismiss() { got.append("cancel "); }
        };
        WXLoginDialog.WXLoginDialog(activity, login);
        tap(R.id.login_wx);
        WXShareDialog.WXShareDialog(activity, share);
        tap(R.id.share_wx);
        WXShareDialog.WXShareDialog(activity, share);
        tap(R.id.share_cancel);
        assertEquals("login share cancel ", got.toString());
    }

    // 点底部弹窗的一项：弹窗关闭
    private static void tap(int id) {
        // Takes the most recently shown dialog, so it must follow the factory call that showed it;
        // the click must also close the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }
}
