// Stand-in for ToastUtils (com.hjq.toast): an Android Toast with the set layout and gravity.
// The layout's text goes into its TextView with id android:id/message, or into the root when
// the root is a TextView.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;
    private static int layoutId;
    private static boolean hasGravity;
    private static int gravity, xOffset, yOffset;

    public static void init(Application app) {
        application = app;
    }

    public static void setView(int id) {
        layoutId = id;
    }

    public static void setGravity(int g, int x, int y) {
        hasGravity = true;
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    /** Shows on the main thread, from any thread. */
    public static void show(CharSequence text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(text));
            return;
        }
        Toast toast;
        if (layoutId != 0) {
            View view = LayoutInflater.from(application).inflate(layoutId, null);
            TextView message = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
            message.setText(text);
            toast = new Toast(application);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
        }
        if (hasGravity) toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
