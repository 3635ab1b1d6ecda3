/*
 * Translates between the app's Permission codes, Android manifest permission strings and readable
 * labels. map turns a code into a manifest string. name looks up a label first through the
 * optional PermissionNameGetter from PermissionUtils, then through the app's string resources.
 * names joins labels for several permissions. When name has no answer it falls back to
 * PackageManager labels and finally to the raw permission string. Resources and the PackageManager
 * come from the application context exposed by BaseApp.
 */
package cn.kf.newsclient.util.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.kf.newsclient.R;

import com.fenvoza.zvmodule.base.BaseApp;

public class PermissionHelper {
    /**
     * Sits in the same 0xFF range as the Permission codes, one below STORAGE.
     */
    static final int REQUEST_PERMISSIONS = 0xFF00;

    private PermissionHelper() {
        throw new UnsupportedOperationException("U can't initialize me!");
    }

    /**
     * Transform a permission code to the real permission string.
     *
     * @param value @Permission
     * @return permission string
     * @see Manifest
     */
    public static String map(@Permission int value) {
        String permission;
        switch (value) {
            case Permission.STORAGE:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case Permission.PHONE_STATE:
                permission = Manifest.permission.READ_PHONE_STATE;
                break;
            case Permission.LOCATION:
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case Permission.MICROPHONE:
                permission = Manifest.permission.RECORD_AUDIO;
                break;
            case Permission.SMS:
                permission = Manifest.permission.SEND_SMS;
                break;
            case Permission.SENSORS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    permission = Manifest.permission.BODY_SENSORS;
                } else {
                    permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
                break;
            case Permission.CONTACTS:
                permission = Manifest.permission.READ_CONTACTS;
                break;
            case Permission.CAMERA:
                permission = Manifest.permission.CAMERA;
                break;
            case Permission.CALENDAR:
                permission = Manifest.permission.READ_CALENDAR;
                break;
            case Permission.MEDIA_AUDIO:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case Permission.MEDIA_VIDEO:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case Permission.MEDIA_IMAGES:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            default:
                throw new IllegalArgumentException("Unrecognized permission code " + value);
        }
        return permission;
    }

    /**
     * A non-null answer from the registered getter wins. Otherwise resId stays 0 for any
     * permission not listed below, and also for BODY_SENSORS below API 20, and the method then
     * returns null. Switching on a String requires permission to be non-null.
     */
    public static String name(String permission) {
        PermissionNameGetter nameGetter = PermissionUtils.getPermissionNameGetter();
        if (nameGetter != null) {
            String name = nameGetter.getName(permission);
            if (name != null) {
                return name;
            }
        }
        int resId = 0;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                resId = R.string.permission_storage_permission;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                resId = R.string.permission_phone_permission;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                resId = R.string.permission_location_permission;
                break;
            case Manifest.permission.RECORD_AUDIO:
                resId = R.string.permission_microphone_permission;
                break;
            case Manifest.permission.SEND_SMS:
                resId = R.string.permission_sms_permission;
                break;
            case Manifest.permission.CAMERA:
                resId = R.string.permission_camera_permission;
                break;
            case Manifest.permission.BODY_SENSORS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    resId = R.string.permission_sensor_permission;
                }
                break;
            case Manifest.permission.READ_CONTACTS:
                resId = R.string.permission_contacts_permission;
                break;
            case Manifest.permission.READ_CALENDAR:
                resId = R.string.permission_calendar_permission;
                break;
            default:
                // nothing
        }
        return resId != 0 ? BaseApp.Companion.getContextExt().getString(resId) : null;
    }

    /**
     * Builds a comma-separated list with no spaces; an empty array gives "". The comma is appended
     * outside the try, so an entry that throws, such as an unknown permission name, leaves an
     * empty slot, as in "A,,C".
     */
    public static String names(String[] permissions) {
        PackageManager pm = BaseApp.Companion.getContextExt().getPackageManager();
        StringBuilder builder = new StringBuilder();
        int length = permissions.length;
        for (int index = 0; index < length; index++) {
            try {
                String permissionName = name(permissions[index]);
                if (permissionName == null) {
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permissions[index], 0);
                    if (permissionInfo != null) {
                        permissionName = permissionInfo.loadLabel(pm).toString();
                    }
                    // A group label replaces the permission's own label unless it ends in
                    // "UNDEFINED".
                    if (permissionInfo != null && permissionInfo.group != null) {
                        String groupName = pm.getPermissionGroupInfo(permissionInfo.group, 0).loadLabel(pm).toString();
                        if (!groupName.endsWith("UNDEFINED")) {
                            permissionName = groupName;
                        }
                    }
                    if (!TextUtils.isEmpty(permissionName)) {
                        // errResId holds the index of the last '.', so a dotted label such as
                        // "android.permission.X" is cut to "X".
                        int errResId = permissionName.lastIndexOf('.');
                        if (errResId != -1) {
                            permissionName = permissionName.substring(errResId + 1);
                        }
                    }
                }
                // Last resort: the raw permission string is shown when no label was found.
                if (permissionName == null) {
                    permissionName = permissions[index];
                }
                builder.append(permissionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (index != length - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

}
