/*
 * Supplies custom permission labels; PermissionHelper.name prefers any non-null result.
 */
package cn.kf.newsclient.util.permission;

public interface PermissionNameGetter {

    String getName(String permission);

}
