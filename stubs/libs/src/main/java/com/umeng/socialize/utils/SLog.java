// Stand-in for the Umeng share SDK's SLog.
package com.umeng.socialize.utils;

import android.util.Log;

public class SLog {
    public static void error(Throwable t) {
        Log.e("UMLog", "share error", t);
    }
}
