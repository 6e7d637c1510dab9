/*
 * Replaces the immediate token request with a screen holding one button. Creating the screen
 * starts pre-fetching the number, and each tap runs the parent's token request, so results still
 * leave through finishWith with code 22.
 */
package cn.zalmelio.driver.activity;

import android.view.View;
import android.widget.Button;

import com.mobile.auth.gatewayauth.PreLoginResultListener;

import cn.zalmelio.driver.util.Log.LogUtils;

/**
 * 一键登录（延时）：先预取号加速登录页，点“一键登录”按钮后再取登录 token，结果以 resultCode 22 带回 token、msg、code
 */
public class OneKeyLoginDelayActivity extends OneKeyLoginActivity {

    @Override
    protected void requestToken() {
        Button login = new Button(this);
        login.setText("一键登录");
        setContentView(login);
        //预取号
        mPhoneNumberAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                LogUtils.d("预取号成功: " + vendor);
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                LogUtils.d("预取号失败: " + ret);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling requestToken() here would reach this override and rebuild the button, so
                // the parent version is invoked explicitly.
                OneKeyLoginDelayActivity.super.requestToken();
            }
        });
    }
}
