// Stand-in for uix-common's UView: the dp conversion only.
package me.shouheng.uix.common.utils;

import android.content.res.Resources;

public final class UView {
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
