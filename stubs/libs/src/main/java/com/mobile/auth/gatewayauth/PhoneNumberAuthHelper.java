// Stand-in for the Aliyun number-auth SDK (one-key sign-in with the SIM's phone number): there is
// no carrier here, so the environment check and every token request fail, answered later on the
// main thread through onTokenFailed; the app then offers its own sign-in.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;
    /** Not 600000 (token), 600001 (page shown) or 600024 (environment usable). */
    private static final String FAILURE =
            "{\"code\":\"600025\",\"msg\":\"one-key sign-in is not available (stand-in SDK)\"}";
    private static PhoneNumberAuthHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String secret) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void checkEnvAvailable(int type) {
        fail();
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener preLoginListener) {
        handler.post(() -> preLoginListener.onTokenFailed("", FAILURE));
    }

    public void getLoginToken(Context context, int timeout) {
        fail();
    }

    public void quitLoginPage() {
    }

    private void fail() {
        handler.post(() -> {
            if (listener != null) listener.onTokenFailed(FAILURE);
        });
    }
}
