package cn.kf.newsclient.util

import android.content.Context
import android.provider.Settings

/**
 * 设备标识
 */
object DeviceUtils {

    /**
     * ANDROID_ID；取不到时用本地生成并保存的设备 id（getDeviceID）
     */
    fun getUniqueId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotEmpty() } ?: getDeviceID()
}
