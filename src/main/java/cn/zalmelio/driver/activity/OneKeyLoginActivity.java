/*
 * Asks PhoneNumberAuthHelper for a login token as soon as the screen is created, then finishes on
 * the success or the failure callback and hands the token, msg and code fields of the returned
 * JSON back to the caller. Subclasses change when the token is requested by overriding
 * requestToken. The helper field is assigned before requestToken runs, so overrides can use it.
 */
package cn.zalmelio.driver.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

import cn.zalmelio.driver.AppConstants;

/**
 * 一键登录：进入即向认证服务取登录 token，结果以 resultCode 22 带回 token、msg、code
 */
public class OneKeyLoginActivity extends AppCompatActivity {

    protected PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // theme 为登录页样式下标
        setTitle(AppConstants.TYPES[getIntent().getIntExtra("theme", 0)]);
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                finishWith(ret);
            }

            @Override
            public void onTokenFailed(String ret) {
                finishWith(ret);
            }
        });
        requestToken();
    }

    //取登录 token
    protected void requestToken() {
        // 5000 is the timeout handed to the helper for fetching the token.
        mPhoneNumberAuthHelper.getLoginToken(this, 5000);
    }

    //把认证服务返回的结果带回上一页
    private void finishWith(String ret) {
        // Success and failure results are parsed the same way; a field absent from the JSON
        // becomes a null extra.
        JSONObject jsonObject = JSON.parseObject(ret);
        Intent intent = new Intent();
        intent.putExtra("token", jsonObject.getString("token"));
        intent.putExtra("msg", jsonObject.getString("msg"));
        intent.putExtra("code", jsonObject.getString("code"));
        // Result code 22 is sent for both outcomes, so the code extra is what tells success from
        // failure.
        setResult(22, intent);
        finish();
    }
}
