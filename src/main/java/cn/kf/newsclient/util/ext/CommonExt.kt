/*
 * Extension helpers: resolving relative URLs against the Retrofit base URL, JSON serialisation,
 * EventBus registration that can be repeated, and status-bar icon colour.
 */
package cn.kf.newsclient.util.ext

import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat
import com.fenvoza.zvmodule.net.RetrofitSourceManager
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

/**
 * 相对路径加上服务地址（RetrofitSourceManager.getBaseUrl），完整地址原样返回，空值返回 ""
 */
fun String?.hostPre(): String = when {
    isNullOrEmpty() -> ""
    // A relative path gets exactly one slash added in front, so "img/a.png" and "/img/a.png" yield
    // the same result.
    startsWith("http://") || startsWith("https://") -> this
    else -> RetrofitSourceManager.getBaseUrl() + (if (startsWith("/")) this else "/$this")
}

/**
 * The JVM name avoids a clash: this function and the extension above would otherwise compile to
 * the same static method.
 */
@JvmName("hostPreOf")
fun hostPre(url: String?): String = url.hostPre()

/**
 * Creates a new Gson on each call. A null receiver gives "null".
 */
fun Any?.toJson(): String = Gson().toJson(this)

/**
 * 注册 / 注销 EventBus，默认为调用者自己
 */
fun Any.registerEBus(subscriber: Any = this) {
    // The isRegistered checks let register and unregister run repeatedly, because EventBus throws
    // on a second registration.
    if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
}

fun Any.unRegisterEBus(subscriber: Any = this) {
    if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
}

/**
 * 状态栏文字图标为深色（浅色背景用）
 */
fun Window.setTopBarDark() {
    // true selects dark status-bar icons.
    WindowInsetsControllerCompat(this, decorView).isAppearanceLightStatusBars = true
}

/**
 * 状态栏文字图标为白色（深色背景用）
 */
fun Window.setTopBarWhite() {
    WindowInsetsControllerCompat(this, decorView).isAppearanceLightStatusBars = false
}
