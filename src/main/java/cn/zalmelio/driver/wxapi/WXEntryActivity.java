/*
 * Receives callbacks from WeChat: onCreate and onNewIntent hand the intent to the SDK, which calls
 * onReq or onResp. Only login responses are forwarded, as a broadcast with action
 * MainActivity.WX_RECEVIER, and every callback finishes the activity.
 */
package cn.zalmelio.driver.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.zalmelio.driver.activity.MainActivity;

/**
 * 微信回调页：微信登录的结果以 WX_RECEVIER 广播发给 MainActivity（code、state，state 为 "0" 表示成功）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);//与 MainActivity 微信登录的 APPID 一致
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest delivery when this activity instance is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            String code = ((SendAuth.Resp) resp).code;
            Intent intent = new Intent(MainActivity.WX_RECEVIER);
            // A null code is replaced by the error code as text, so errCode -4 with no code sends
            // code "-4".
            intent.putExtra("code", code != null ? code : String.valueOf(resp.errCode));
            // state is "0" only for ERR_OK; any other result sends its error code, e.g.
            // ERR_AUTH_DENIED gives "-4".
            intent.putExtra("state", resp.errCode == BaseResp.ErrCode.ERR_OK ? "0" : String.valueOf(resp.errCode));
            sendBroadcast(intent);
        }
        finish();
    }
}
