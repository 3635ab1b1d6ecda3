package cn.kf.newsclient.util.permission.callback;

/**
 * Called once every requested permission is granted.
 */
public interface OnGetPermissionCallback {

    void onGetAllPermissions();

}
