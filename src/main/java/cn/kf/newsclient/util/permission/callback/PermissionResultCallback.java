package cn.kf.newsclient.util.permission.callback;

/**
 * The outcomes PermissionResultHandler reports: all granted, or the permissions still denied,
 * split by whether the system still allows a rationale.
 */
public interface PermissionResultCallback extends OnGetPermissionCallback {

    void onPermissionNotGranted(String[] permissions);

    void showPermissionsRationale(String[] permissions);

}
