/*
 * Declares one setter through which an OnGetPermissionCallback is handed to the implementer.
 */
package cn.kf.newsclient.util.permission;

import cn.kf.newsclient.util.permission.callback.OnGetPermissionCallback;

public interface PermissionResultResolver {

    void setOnGetPermissionCallback(OnGetPermissionCallback callback);

}
