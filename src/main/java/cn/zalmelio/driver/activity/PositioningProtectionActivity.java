/*
 * Shows location-protection setup guidance that depends on the phone maker. When
 * Build.MANUFACTURER equals "xiaomi", ignoring case, the four xiaomi_ sections are shown and the
 * two other_ sections are hidden; on any other device it is the reverse. The back image closes the
 * screen.
 */
package cn.zalmelio.driver.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.zalmelio.driver.R;

public class PositioningProtectionActivity extends AppCompatActivity {

    private ImageView popro_set_back;

    private LinearLayout xiaomi_1, xiaomi_2, xiaomi_3, xiaomi_4,other_1,other_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positioning_protection);
        popro_set_back = findViewById(R.id.popro_set_back);
        other_1 = findViewById(R.id.other_1);
        other_2 = findViewById(R.id.other_2);
        xiaomi_1 = findViewById(R.id.xiaomi_1);
        xiaomi_2 = findViewById(R.id.xiaomi_2);
        xiaomi_3 = findViewById(R.id.xiaomi_3);
        xiaomi_4 = findViewById(R.id.xiaomi_4);
        System.out.println("是否为小米手机  " + isMIUI());
        // The choice rests only on the manufacturer string, so "Xiaomi" and "XIAOMI" both select
        // the xiaomi_ sections.
        if (isMIUI()) {
            xiaomi_1.setVisibility(View.VISIBLE);
            xiaomi_2.setVisibility(View.VISIBLE);
            xiaomi_3.setVisibility(View.VISIBLE);
            xiaomi_4.setVisibility(View.VISIBLE);
            other_1.setVisibility(View.GONE);
            other_2.setVisibility(View.GONE);
        } else {
            xiaomi_1.setVisibility(View.GONE);
            xiaomi_2.setVisibility(View.GONE);
            xiaomi_3.setVisibility(View.GONE);
            xiaomi_4.setVisibility(View.GONE);
            other_1.setVisibility(View.VISIBLE);
            other_2.setVisibility(View.VISIBLE);
        }
        // This must run after the findViewById calls above, because the listener is attached to
        // popro_set_back.
        onclick();
    }

    /**
     * 判断是否为小米手机
     */
    public static boolean isMIUI() {
        boolean isMiuiRom = false;
        // Calling equalsIgnoreCase on the literal means a null manufacturer gives false instead of
        // throwing.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            isMiuiRom = true;
        }
        return isMiuiRom;
    }

    private void onclick() {
        popro_set_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen without setting a result, which returns to the previous
                // activity.
                finish();
            }
        });
    }
}
