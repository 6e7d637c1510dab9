/*
 * Settings screen opened from the map's more button; it wires two views, one opening
 * PositioningProtectionActivity and one closing this screen.
 */
package cn.zalmelio.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.zalmelio.driver.R;

public class GaodeMapSetActivity extends AppCompatActivity {


    private RelativeLayout gaode_set_popro;
    private ImageView gaode_set_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_map_set);
        gaode_set_popro=findViewById(R.id.gaode_set_popro);
        gaode_set_back=findViewById(R.id.gaode_set_back);
        onclick();
    }

    private void onclick() {
        // Opens PositioningProtectionActivity on top, leaving this screen in the back stack.
        gaode_set_popro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(GaodeMapSetActivity.this, PositioningProtectionActivity.class);
                startActivity(intent);
            }
        });
        gaode_set_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes; no result is set for the caller.
                finish();
            }
        });
    }
}
