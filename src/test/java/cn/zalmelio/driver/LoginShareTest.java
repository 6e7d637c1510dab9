/*
 * Tests the login and share bridge calls of MainActivity under Robolectric. Each test opens
 * MainActivity with checkUpdate false, sends a handler call from the page with TestSupport.page
 * and reads the page's reply with TestSupport.last. One-key login runs OneKeyLoginActivity or its
 * delayed form and returns result code 22 to MainActivity. WeChat login and share need the package
 * com.tencent.mm installed, and login answers arrive by building WXEntryActivity from an intent in
 * the SDK's format.
 */
package cn.zalmelio.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import cn.zalmelio.driver.activity.MainActivity;
import cn.zalmelio.driver.activity.OneKeyLoginActivity;
import cn.zalmelio.driver.activity.OneKeyLoginDelayActivity;
import cn.zalmelio.driver.wxapi.WXEntryActivity;

/**
 * 一键登录、微信登录与分享：页面经桥调用 MainActivity，登录页与微信回调页的结果回到页面（工作 13、15、16）。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginShareTest {
    private MainActivity main;
    private BridgeWebView web;

    @Before
    public void setUp() {
        TestSupport.reset();
        // 像启动页那样打开主页
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("checkUpdate", false)).setup().get();
        web = main.findViewById(R.id.webview);
    }

    // 有 SIM 卡与运营商网络（operator 为空即没有网络）
    private void sim(String operator) {
        TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkOperator(operator);
    }

    // 装上微信：签名是微信 SDK 自己校验的那个
    private void installWeChat() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // The value is read by reflection from the SDK class at run time, so the test holds no
        // copy of it.
        info.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        // Only a package entry is installed; Robolectric records the intents sent to it without
        // running anything.
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    // 扮演微信：照微信的格式把登录应答放进 intent，打开 WXEntryActivity
    private Activity wxAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle b = new Bundle();
        // toBundle writes the response fields in the SDK's extras layout, which handleIntent in
        // WXEntryActivity reads back.
        resp.toBundle(b);
        int ver = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", ver).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, ver, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        // setup runs onCreate, where the SDK handles the intent and calls onResp, which broadcasts
        // and finishes.
        return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
    }

    // 页面要分享（type 1 图片在 contentUrl，2 缩略图在 thumb），返回应答的 status
    private int share(String type, String img) {
        // The reply count is taken first so the wait below ends on this call's reply, not an
        // earlier share's.
        int n = TestSupport.sent(web, "shareWebpage_call").size();
        TestSupport.page(web, "shareWebpage", "{\"type\":\"" + type + "\",\"contentUrl\":\""
                + (type.equals("1") ? img : "http://x/p") + "\",\"thumb\":\"" + img + "\",\"title\":\"标题\"}");
        TestSupport.waitFor(() -> TestSupport.sent(web, "shareWebpage_call").size() > n);
        return TestSupport.last(web, "shareWebpage_call").getIntValue("status");
    }

    @Test
    public void oneKeyLoginResultGoesToPage() {
        // With a ready SIM and an operator the login activity obtains a token and returns code 22.
        sim("46000");
        TestSupport.page(web, "goOneKeyLogin", "{}");
        // The intent MainActivity recorded is replayed into OneKeyLoginActivity by hand.
        Intent start = shadowOf(main).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(OneKeyLoginActivity.class, start).setup().get();
        TestSupport.idle();
        assertEquals(22, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        // receiveResult delivers the login result to MainActivity as onActivityResult would, and
        // MainActivity then answers the page.
        shadowOf(main).receiveResult(start, 22, result);
        JSONObject call = TestSupport.last(web, "goOneKeyLogin_call");
        assertEquals("600000", call.getString("code"));
        // The page receives the same token the login activity returned.
        assertEquals(result.getStringExtra("token"), call.getString("token"));
    }

    @Test
    public void delayedLoginWaitsForTapAndFailureIsReturned() {
        sim("46000");
        Activity delayed = Robolectric.buildActivity(OneKeyLoginDelayActivity.class,
                new Intent().putExtra("theme", 4)).setup().get();
        TestSupport.idle();
        // 预取号后等用户点“一键登录”
        assertFalse(delayed.isFinishing());
        ((ViewGroup) delayed.findViewById(android.R.id.content)).getChildAt(0).performClick();
        TestSupport.idle();
        assertEquals("600000", shadowOf(delayed).getResultIntent().getStringExtra("code"));

        // 没有运营商网络：取 token 失败，也以 22 带回 code 与 msg
        sim("");
        // Built without an intent this time; the result still returns with code 22 and no token.
        Activity login = Robolectric.buildActivity(OneKeyLoginActivity.class).setup().get();
        TestSupport.idle();
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(22, shadowOf(login).getResultCode());
        assertEquals("600008", result.getStringExtra("code"));
        assertNull(result.getStringExtra("token"));
    }

    @Test
    public void wxLoginAnswersPage() throws Exception {
        // 没装微信
        TestSupport.page(web, "wxLogin", "{\"state\":\"1\"}");
        JSONObject call = TestSupport.last(web, "wxLogin_call");
        // Without WeChat the page gets status 0 and code 3, and a toast explains why.
        assertEquals(0, call.getIntValue("status"));
        assertEquals(3, call.getIntValue("code"));
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        installWeChat();
        TestSupport.page(web, "wxLogin", "{\"state\":\"1\"}");
        // With the package present the login request is an activity start to com.tencent.mm, whose
        // extras decode back into a SendAuth.Req.
        Intent toWeChat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", new SendAuth.Req(toWeChat.getExtras()).scope);

        // WXEntryActivity finishes after handling the answer, and the page reply carries status 1
        // with the WeChat code.
        assertTrue(wxAnswer(BaseResp.ErrCode.ERR_OK, "wxcode1").isFinishing());
        call = TestSupport.last(web, "wxLogin_call");
        assertEquals(1, call.getIntValue("status"));
        assertEquals("wxcode1", call.getString("code"));

        // A denied login sends no code; the page reply has status 0 and state "-4", the error code
        // as text from WXEntryActivity.
        wxAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        call = TestSupport.last(web, "wxLogin_call");
        assertEquals(0, call.getIntValue("status"));
        assertEquals("-4", call.getString("state"));
    }

    @Test
    public void shareSendsToWeChatOrAnswersZero() throws Exception {
        installWeChat();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 200 by 200 PNG is served so the share path has an image it can decode.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        TestSupport.SERVER.putFile("img/a.png", png.toByteArray());
        String img = TestSupport.SERVER.getBaseUrl() + "img/a.png";

        assertEquals(1, share("1", img));
        // Each successful share starts WeChat; its extras decode into a SendMessageToWX.Req whose
        // media object shows which branch ran.
        SendMessageToWX.Req req = new SendMessageToWX.Req(shadowOf(main).getNextStartedActivity().getExtras());
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(1, share("2", img));
        req = new SendMessageToWX.Req(shadowOf(main).getNextStartedActivity().getExtras());
        assertEquals("http://x/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("标题", req.message.title);

        // 图片取不到
        img = TestSupport.SERVER.getBaseUrl() + "img/none.png";
        // An image that cannot be fetched makes both share types answer status 0.
        assertEquals(0, share("1", img));
        assertEquals(0, share("2", img));
    }
}
