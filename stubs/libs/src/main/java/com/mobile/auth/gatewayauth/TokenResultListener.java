// Stand-in for the Aliyun number-auth SDK's TokenResultListener; both methods get a TokenRet JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
