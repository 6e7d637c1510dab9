package com.mobile.auth.gatewayauth;

/**
 * A stand-in for the number-auth (one-key phone login) SDK: the answer of a login-token request,
 * a JSON text with code, msg and token.
 */
public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
