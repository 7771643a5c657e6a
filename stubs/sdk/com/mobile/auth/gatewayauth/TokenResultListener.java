package com.mobile.auth.gatewayauth;

/*
 * Stand-in for Aliyun's one-key login SDK (com.mobile.auth.gatewayauth), which no registry serves:
 * the listener that receives each result as a TokenRet JSON string.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
