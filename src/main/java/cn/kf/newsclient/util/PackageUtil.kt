/*
 * Checks whether either of two QQ package names is installed. any stops at the first package the
 * PackageManager finds, and NameNotFoundException counts as not installed.
 */
package cn.kf.newsclient.util

import android.content.Context
import android.content.pm.PackageManager

object PackageUtil {

    /**
     * 是否安装了 QQ（或 TIM）
     */
    fun isQQClientAvailable(context: Context): Boolean =
        listOf("com.tencent.mobileqq", "com.tencent.tim").any {
            try {
                context.packageManager.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
}
