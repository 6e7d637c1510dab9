package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stand-in for the number-auth (one-key phone login) SDK. No carrier gateway is reached: a device
 * with a ready SIM and a carrier network gets a generated token, any other gets code 600008.
 * Answers are posted on the main thread.
 */
public class PhoneNumberAuthHelper {

    private static final String FAILED = "{\"code\":\"600008\",\"msg\":\"移动网络未开启\"}";

    private final Context mContext;
    private final TokenResultListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(context, listener);
    }

    /**
     * 预取号（加速登录页）
     */
    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        final String vendor = operator();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (vendor != null) {
                    listener.onTokenSuccess(vendor);
                } else {
                    listener.onTokenFailed("", FAILED);
                }
            }
        });
    }

    /**
     * 获取登录 token
     */
    public void getLoginToken(Context context, int timeout) {
        // The context and timeout arguments are ignored and the answer is posted at once, so the
        // timeout failure that the real SDK can report never occurs here.
        final boolean ok = operator() != null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    mListener.onTokenSuccess("{\"code\":\"600000\",\"msg\":\"获取token成功\",\"token\":\""
                            + UUID.randomUUID().toString().replace("-", "") + "\"}");
                } else {
                    mListener.onTokenFailed(FAILED);
                }
            }
        });
    }

    // 运营商网络代码；无可用 SIM 卡或无运营商网络时为 null
    private String operator() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY
                || TextUtils.isEmpty(tm.getNetworkOperator())) {
            return null;
        }
        return tm.getNetworkOperator();
    }
}
