/*
 * Registers this app with the WeChat SDK when constructed, using APP_ID, which
 * WXShareUtil.imageShare also reads; no state is kept.
 */
package cn.zalmelio.driver.util;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享初始化：把应用注册到微信。
 */
public class ShareUtil {

    // 微信 APPID（与 MainActivity 中的一致）
    static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public ShareUtil(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
    }
}
