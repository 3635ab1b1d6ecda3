/*
 * Reads the system screen brightness once, when this file's top-level code is first used, and lets
 * an activity override only its own window brightness on the 0 to 255 scale.
 */
package cn.kf.newsclient.util

import android.app.Activity
import android.provider.Settings
import android.provider.Settings.System.SCREEN_BRIGHTNESS
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

val MAX_BRIGHTNEWSS = 0xFF//屏幕的最大亮度
val NIGHTMODE_VALUES = 0x08//夜间模式屏幕亮度
var systemBrightness = try {
    LogUtils.e("" + Settings.System.getInt(UIUtils.getContext().contentResolver, SCREEN_BRIGHTNESS))
    Settings.System.getInt(
        UIUtils.getContext().contentResolver,
        SCREEN_BRIGHTNESS
    )
} catch (e: Settings.SettingNotFoundException) {
    e.printStackTrace()
    -1
}

/**
 * Sets this window's brightness on the 0..MAX_BRIGHTNEWSS scale; a negative value follows the system.
 */
fun Activity.setAppBrightness(brightness: Int) {
    // Dividing by 255f maps onto the window's 0 to 1 range. For example, NIGHTMODE_VALUES 8 gives
    // about 0.031, and 255 gives 1.0.
    window.attributes = window.attributes.apply { screenBrightness = brightness / MAX_BRIGHTNEWSS.toFloat() }
}
