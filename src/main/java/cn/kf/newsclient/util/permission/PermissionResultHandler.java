/*
 * Sorts the outcome of a runtime permission request into one of three callback methods: all
 * granted, not granted, or rationale needed. Denied permissions are collected in request order. On
 * Android M and later they are then filtered by shouldShowRequestPermissionRationale. Each call
 * invokes exactly one callback method.
 */
package cn.kf.newsclient.util.permission;

import android.app.Activity;
import android.os.Build;

import cn.kf.newsclient.util.permission.callback.PermissionResultCallback;

import java.util.LinkedList;
import java.util.List;

public class PermissionResultHandler {
    private PermissionResultHandler() {
        throw new UnsupportedOperationException("U can't initialize me!");
    }


    /**
     * permissions and grantResults are parallel arrays. Any non-zero result counts as denied,
     * since PERMISSION_GRANTED is 0. Empty grantResults mean the request was interrupted and
     * count as not granted.
     */
    public static void handlePermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionResultCallback callback) {
        if (grantResults.length == 0) {
            callback.onPermissionNotGranted(permissions);
            return;
        }
        int permissionDeniedCount = 0;
        List<String> deniedPermissions = new LinkedList<>();
        // permissions is indexed in parallel with grantResults, so it must be at least as long.
        for (int index = 0, length = grantResults.length; index < length; index++) {
            if (grantResults[index] != 0) {
                permissionDeniedCount++;
                deniedPermissions.add(permissions[index]);
            }
        }
        if (permissionDeniedCount == 0) {
            callback.onGetAllPermissions();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedAndNoMoreAskPermissions = new LinkedList<>();
            for (String permission : deniedPermissions) {
                // Keeps denied permissions for which the system says a rationale should be shown.
                // When any exist, only those reach showPermissionsRationale and the others are
                // left out of that call. When none exist, the full denied list goes to
                // onPermissionNotGranted.
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    deniedAndNoMoreAskPermissions.add(permission);
                }
            }
            if (deniedAndNoMoreAskPermissions.isEmpty()) {
                callback.onPermissionNotGranted(deniedPermissions.toArray(new String[0]));
            } else {
                callback.showPermissionsRationale(deniedAndNoMoreAskPermissions.toArray(new String[0]));
            }
        } else {
            callback.onPermissionNotGranted(deniedPermissions.toArray(new String[0]));
        }
    }
}
