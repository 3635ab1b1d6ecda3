// Stand-in for EasyFloat (floating windows): nothing here opens a floating window, so none is
// ever shown.
package com.lzf.easyfloat;

import android.app.Application;

public class EasyFloat {
    public static void init(Application application, boolean isDebug) {
    }

    public static Boolean isShow() {
        return Boolean.FALSE;
    }
}
