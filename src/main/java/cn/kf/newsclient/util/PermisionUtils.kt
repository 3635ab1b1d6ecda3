/*
 * Runs a callback once the given permissions are held, and requests them first when they are
 * missing.
 */
package cn.kf.newsclient.util

import android.app.Activity

import cn.kf.newsclient.util.permission.PermissionResultResolver
import cn.kf.newsclient.util.permission.PermissionUtils
import cn.kf.newsclient.util.permission.callback.OnGetPermissionCallback
import cn.kf.newsclient.widget.dialog.CommonDialogUtils

/**
 * T must be both an Activity and a PermissionResultResolver so PermissionUtils can request
 * permissions and receive the results through it. needTip comes after the vararg, so callers must
 * pass it by name.
 */
fun <T> T.checkPermissionsWithDenied(callback: () -> Unit, vararg permissions: Int, needTip: Boolean = true)
        where T : Activity, T : PermissionResultResolver {

    if (PermissionUtils.hasPermissions(this ,*permissions)) {
        callback()
    } else {
        if (needTip) {
            // The explanation dialog comes first, and the system request starts only from its
            // confirm action.
            CommonDialogUtils.showPermissionDialog(this) {
                PermissionUtils.checkPermissions(this, OnGetPermissionCallback { callback() }, *permissions)
            }
        } else {
            PermissionUtils.checkPermissions(this, OnGetPermissionCallback { callback() }, *permissions)
        }

    }
}
