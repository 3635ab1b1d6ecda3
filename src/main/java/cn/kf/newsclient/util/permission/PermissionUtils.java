/*
 * Checks and requests runtime permissions passed around as Permission int codes, turning each code
 * into a platform permission string through PermissionHelper.map before calling ContextCompat or
 * ActivityCompat. The single-code and array overloads of hasPermissions use the context from
 * BaseApp and end in the varargs version. checkPermissions runs that check first, then hands its
 * callback to the activity when it is a PermissionResultResolver. It then requests the whole set
 * under PermissionHelper.REQUEST_PERMISSIONS, so the result has to come back through the activity.
 */
package cn.kf.newsclient.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.kf.newsclient.util.permission.callback.OnGetPermissionCallback;

import com.fenvoza.zvmodule.base.BaseApp;

/**
 * Checks and requests permissions given as {@link Permission} codes.
 */
public class PermissionUtils {

    private static PermissionNameGetter permissionNameGetter;

    private PermissionUtils() {
        // Throws even when reached through reflection, so no instance ever exists and every member
        // is used statically.
        throw new UnsupportedOperationException("U can't initialize me!");
    }

    public static PermissionNameGetter getPermissionNameGetter() {
        return permissionNameGetter;
    }

    public static boolean hasPermissions(@Permission int permission) {
        return hasPermissions(BaseApp.Companion.getContextExt(), permission);
    }

    public static boolean hasPermissions(@Permission int[] permissions) {
        return hasPermissions(BaseApp.Companion.getContextExt(), permissions);
    }

    public static boolean hasPermissions(Context context, @Permission int... permissions) {
        // Stops at the first code that is not granted; an empty array has nothing to fail on and
        // returns true.
        for (int permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, PermissionHelper.map(permission)) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls back at once when every permission is held. Otherwise the callback goes to the
     * activity (a {@link PermissionResultResolver}), which reports the outcome of the request.
     */
    public static void checkPermissions(Activity activity, OnGetPermissionCallback callback, @Permission int... permissions) {
        if (hasPermissions(activity, permissions)) {
            callback.onGetAllPermissions();
            return;
        }
        // For any other activity the request is still made, but the callback is not stored here,
        // so only the immediate all-granted path above reaches it.
        if (activity instanceof PermissionResultResolver) {
            ((PermissionResultResolver) activity).setOnGetPermissionCallback(callback);
        }
        // Every passed code is mapped and requested, including ones already granted, in the order
        // given, so the result arrays line up with the permissions argument.
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            names[i] = PermissionHelper.map(permissions[i]);
        }
        ActivityCompat.requestPermissions(activity, names, PermissionHelper.REQUEST_PERMISSIONS);
    }
}
