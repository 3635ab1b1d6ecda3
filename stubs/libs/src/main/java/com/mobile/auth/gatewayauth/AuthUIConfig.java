// Stand-in for the Aliyun number-auth SDK's AuthUIConfig: the sign-in page look; the stand-in
// never shows that page, so the builder keeps nothing.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    public static class Builder {
        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
