package com.mobile.auth.gatewayauth;

/**
 * A stand-in for the number-auth (one-key phone login) SDK: the answer of preparing the login page.
 */
public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
