/*
 * A test screen that wires buttons to a share dialog, a map screen, a one-shot vibration, a
 * one-key login screen and a hold-to-record audio control. Pressing the record button gives the
 * recorder a new random file name, starts recording and restarts the chronometer from zero.
 * Releasing it stops the chronometer and parses its text with getDuration to choose between
 * discarding a clip that is too short and saving it. While recording, the tick listener stops and
 * saves automatically once a minute has passed. The recorder, the chronometer and the isCancel
 * flag are shared by these handlers.
 */
package cn.zalmelio.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.zalmelio.driver.R;
import cn.zalmelio.driver.dialog.WXShareDialog;
import cn.zalmelio.driver.util.MediaUtils;
import cn.zalmelio.driver.util.ShareUtil;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.UUID;

public class TestActivity extends AppCompatActivity {

    private Button test_map, test_shake_on, test_shake_off, test_sound_recording, test_login, test_share;
    /**
     * Shows the elapsed recording time; its text is what getDuration parses on release, and its
     * base is what the tick listener measures the one-minute limit against.
     */
    private Chronometer chronometer;
    ShareUtil shareUtil;

    /**
     * Text form of the last parsed duration, written only by getDuration: the seconds field as
     * parsed, or "60" once the first field is nonzero.
     */
    private String duration;


    private MediaUtils mediaUtils;

    private IWXAPI mWeixinAPI;

    /**
     * When true, the next release discards the recording instead of saving it, and the release
     * handler then resets it to false.
     */
    private boolean isCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        test_map = findViewById(R.id.test_map);
        test_shake_on = findViewById(R.id.test_shake_on);
        test_shake_off = findViewById(R.id.test_shake_off);
        test_sound_recording = findViewById(R.id.test_sound_recording);
        test_login = findViewById(R.id.test_login);
        test_share = findViewById(R.id.test_share);

        //录音计时
        chronometer = findViewById(R.id.time_display);
        chronometer.setOnChronometerTickListener(tickListener);

        //微信分享 - 初始化
        shareUtil = new ShareUtil(this);

        //录音
        mediaUtils = new MediaUtils(this);
        mediaUtils.setRecorderType(0);
        // Recordings go to the shared public Music directory, so the unique UUID names are what
        // keep clips apart there.
        mediaUtils.setTargetDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        // The first file name is drawn here; each press draws a new one, so saved recordings from
        // this screen don't overwrite each other in the public Music directory.
        String name = UUID.randomUUID() + ".m4a";
        mediaUtils.setTargetName(name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }


        // Listeners are attached last because the touch and tick handlers use mediaUtils and
        // chronometer, which must already be set up.
        onclick();
    }

    protected void onclick() {

        //分享点击
        test_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WXShareDialog.WXShareDialog(TestActivity.this, new WXShareDialog.WXShareDialogListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onShareWX() {

                    }
                });


            }
        });

        //高德地图点击
        test_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(TestActivity.this, GaodeMapActivity.class);
                startActivity(intent);
            }
        });


        //振动点击
        test_shake_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("振动已启动");
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // With repeat index -1 the pattern plays once: wait 1000 ms, then vibrate for 1000
                // ms.
                long[] pattern = {1000, 1000};
                vibrator.vibrate(pattern, -1);

            }
        });

        //振动关闭点击
        test_shake_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //声音录制
        test_sound_recording.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    //开始录音，每段一个新文件名
                    mediaUtils.setTargetName(UUID.randomUUID() + ".m4a");
                    mediaUtils.record();

                    /*************************************** 录音计时 ***************************************/
                    chronometer.setBase(SystemClock.elapsedRealtime());//设置基准时间为当前系统开机时间
                    chronometer.setFormat("%S");//设置显示格式
                    chronometer.start();//开始计时

                    System.out.println("按下");
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    /*********************************** 录音计时终止 ************************************/
                    chronometer.stop();
                    /*********************************** 录音保存 *******************************************/
                    if (!isCancel) {
                        // The chronometer text is its elapsed string, e.g. "00:05" after five
                        // seconds, which getDuration turns into a number or a negative code.
                        int duration = getDuration(chronometer.getText().toString());
                        // A result of -2 means under one second and is discarded; -1 means the
                        // first field is nonzero and is left alone here; any other value is saved.
                        switch (duration) {
                            // After the tick listener has auto-saved at one minute, the text reads
                            // "01:00", so getDuration returns -1 and the release does not stop or
                            // save a second time.
                            case -1:
                                break;

                            case -2:
                                mediaUtils.stopRecordUnSave();
                                //提示用户
                                Toast.makeText(TestActivity.this, "时间太短", Toast.LENGTH_SHORT).show();
                                break;

                            default:
                                // 停止录音
                                mediaUtils.stopRecordSave();
                                //获取路径
                                String targetFilePath1 = mediaUtils.getTargetFilePath();
                                Toast.makeText(TestActivity.this, "文件以保存至：" + targetFilePath1, Toast.LENGTH_SHORT).show();

                                break;
                        }
                    } else {
                        isCancel = false;
                        mediaUtils.stopRecordUnSave();
                        Toast.makeText(TestActivity.this, "取消保存", Toast.LENGTH_SHORT).show();
                    }

                    System.out.println("松开");
                }
                // Returning false leaves the event unconsumed, so the Button's own touch handling
                // still runs and, being clickable, it keeps receiving the later ACTION_UP.
                return false;
            }
        });


        //一键登录界面
        test_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(TestActivity.this, OneKeyLoginActivity.class);
                intent.putExtra("theme", 0);
                startActivity(intent);
            }
        });


    }

    //录音时间监控
    Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {

            /**************************** 录音大于1分钟自动停止并保存 **********************************/
            long time = SystemClock.elapsedRealtime() - chronometer.getBase();
            // Ticks arrive about once a second; the first tick past 60000 ms stops the
            // chronometer, and since a stopped chronometer sends no more ticks the save runs only
            // once.
            if (time > 60 * 1000) {
                // 停止计时与录音（只停一次）
                chronometer.stop();
                mediaUtils.stopRecordSave();
                //提示用户
                Toast.makeText(TestActivity.this, "录音超时", Toast.LENGTH_SHORT).show();
                //获取路径
                String targetFilePath = mediaUtils.getTargetFilePath();
                Toast.makeText(TestActivity.this, "文件以保存至：" + targetFilePath, Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * 录音计时逻辑判断
     */
    private int getDuration(String dura) {

        // Positions 0-1 hold the first field and positions 3 onward the second, matching the
        // elapsed text "MM:SS"; e.g. "00:05" gives '0', '0', '0', "5".
        String duration_hour_decade = dura.substring(0, 1);
        String duration_hour_unit = dura.substring(1, 2);
        String duration_minute_decade = dura.substring(3, 4);
        String duration_minute_unit = dura.substring(4);
        if (duration_hour_decade.equals("0") && duration_hour_unit.equals("0")) {
            // "00:00" gives unit 0, so a clip under one second returns -2.
            if (duration_minute_decade.equals("0") && Integer.valueOf(duration_minute_unit) < 1)
                return -2;
            // "00:05" takes this branch and returns 5; "00:01" skips both checks because 1 is
            // neither below nor above 1.
            if (duration_minute_decade.equals("0") && Integer.valueOf(duration_minute_unit) > 1) {
                duration = duration_minute_unit;
                return Integer.valueOf(duration_minute_unit);
            }
            // Reached for "00:01" (returns 1) and for any second field of ten or more, e.g.
            // "00:12" returns 12.
            duration = duration_minute_decade + duration_minute_unit;
            return Integer.valueOf(duration_minute_decade + duration_minute_unit);
        } else {
            // Any nonzero first field, e.g. "01:00", is reported as -1.
            duration = "60";
            return -1;
        }
    }


}
