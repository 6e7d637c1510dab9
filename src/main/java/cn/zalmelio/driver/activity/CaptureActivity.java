package cn.zalmelio.driver.activity;

/**
 * 扫码页面（IntentIntegrator.setCaptureActivity 绑定）。
 */
public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {
}
