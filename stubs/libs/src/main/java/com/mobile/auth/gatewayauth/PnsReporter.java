// Stand-in for the Aliyun number-auth SDK's PnsReporter: there is nothing to log.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}
