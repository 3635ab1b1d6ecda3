// Stand-in for the Umeng share SDK's UMShareConfig: accepted, with no effect on the stand-in.
package com.umeng.socialize;

public class UMShareConfig {
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
