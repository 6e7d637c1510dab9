/*
 * Shows a web page in a BridgeWebView under a title bar with a back button. onCreate reads the
 * "value" and "name" extras from the launching intent, appends value to Url.GaodeMoreUrl to form
 * the address and shows name as the title. initWebView then configures storage, the user agent and
 * mixed-content rules before loading that address.
 */
package cn.zalmelio.driver.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.zalmelio.driver.R;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class GaodeMoreActivity extends AppCompatActivity {

    private BridgeWebView gaodemore_webview;
    /**
     * Page address built in onCreate; because this field's name hides the Url class, onCreate
     * names that class in full.
     */
    private String Url;
    private TextView gaodemore_top_title;
    private ImageView gaodemore_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_more);
        gaodemore_webview = findViewById(R.id.gaodemore_webview);
        gaodemore_top_title = findViewById(R.id.gaodemore_title);
        gaodemore_back=findViewById(R.id.gaodemore_back);
        Intent intent = getIntent();
        String value = intent.getStringExtra("value");
        // A missing "value" extra is appended as the text "null".
        Url = cn.zalmelio.driver.net.Url.GaodeMoreUrl + value;
        gaodemore_top_title.setText(intent.getStringExtra("name"));
        initWebView();
        onclick();
    }

    public void onclick(){
        gaodemore_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initWebView() {
        gaodemore_webview.getSettings().setAllowFileAccess(true);
        gaodemore_webview.getSettings().setDatabaseEnabled(true);//开启表存储
        gaodemore_webview.getSettings().setLoadsImagesAutomatically(true);//这个是现在默认的，false为不加载。
        gaodemore_webview.getSettings().setDomStorageEnabled(true);////开启dom存储
        String userAgent = gaodemore_webview.getSettings().getUserAgentString();
        // Appends "app" directly to the default user agent string, with no space.
        String newUserAgent = userAgent+"app"; //作为后缀即可。
        gaodemore_webview.getSettings().setUserAgentString(newUserAgent);
        if (Build.VERSION.SDK_INT >= 21) {
            //不允许混合内容加载：HTTPS 页面不加载 HTTP 的资源
            gaodemore_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // BridgeWebViewClient is bound to this view so the JS bridge library can handle its page
        // loads; WebChromeClient supplies default dialog and progress handling.
        gaodemore_webview.setWebViewClient(new BridgeWebViewClient(gaodemore_webview));
        gaodemore_webview.setWebChromeClient(new WebChromeClient());
        System.out.println("Url" + Url);
        gaodemore_webview.loadUrl(Url);
    }

}
