/*
 * Lists the names in AppConstants.TYPES and opens a one-key login screen for the tapped entry,
 * passing the row position as the "theme" extra. The "login_type" extra, which defaults to 1,
 * picks OneKeyLoginActivity for 1 and OneKeyLoginDelayActivity for any other value.
 */
package cn.zalmelio.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.zalmelio.driver.AppConstants;
import cn.zalmelio.driver.R;

import java.util.HashMap;

/**
 * 类描述：界面列表
 */
public class DisplayActivity extends Activity {

    private ListView mListView;
    /**
     * Maps each name in AppConstants.TYPES to its index; a repeated name keeps the later index.
     */
    private HashMap<String, Integer> mThemeMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        initData();

        // Read once and captured by the listener, so every tap uses the type the screen was
        // started with.
        final int type = getIntent().getIntExtra("login_type", 1);
        mListView = findViewById(R.id.lv_type);
        //适配器实例化，并绑定数据
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_item, R.id.tv_type, AppConstants.TYPES);

        //设置点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (type == 1) {
                    Intent intent = new Intent(DisplayActivity.this, OneKeyLoginActivity.class);
                    intent.putExtra("theme", position);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(DisplayActivity.this, OneKeyLoginDelayActivity.class);
                    intent.putExtra("theme", position);
                    startActivity(intent);
                }
            }

        });
        //适配器绑定
        mListView.setAdapter(adapter);
    }

    private void initData() {
        mThemeMap = new HashMap<>();
        for (int i=0; i< AppConstants.TYPES.length; i++){
            mThemeMap.put(AppConstants.TYPES[i], i);
        }
    }

}
