// Stand-in for the OpenInstall install-attribution SDK: init keeps the configuration; there is
// no attribution service, so getWakeUp never calls the adapter.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;

import com.fm.openinstall.listener.AppWakeUpAdapter;

public class OpenInstall {
    private static Configuration configuration;

    public static void init(Context context, Configuration config) {
        configuration = config;
    }

    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
    }
}
