package cn.zalmelio.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;

import cn.zalmelio.driver.AppConstants;
import cn.zalmelio.driver.util.Log.LogUtils;

/**
 * 一键登录（延时）：先预取号加速登录页，点“一键登录”按钮后再取登录 token，结果以 resultCode 22 带回 token、msg、code
 */
public class OneKeyLoginDelayActivity extends AppCompatActivity {

    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // theme 为登录页样式下标
        setTitle(AppConstants.TYPES[getIntent().getIntExtra("theme", 0)]);
        Button login = new Button(this);
        login.setText("一键登录");
        setContentView(login);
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
                mPhoneNumberAuthHelper.getLoginToken(OneKeyLoginDelayActivity.this, 5000);
            }
        });
    }

    //把认证服务返回的结果带回上一页
    private void finishWith(String ret) {
        JSONObject jsonObject = JSON.parseObject(ret);
        Intent intent = new Intent();
        intent.putExtra("token", jsonObject.getString("token"));
        intent.putExtra("msg", jsonObject.getString("msg"));
        intent.putExtra("code", jsonObject.getString("code"));
        setResult(22, intent);
        finish();
    }
}
