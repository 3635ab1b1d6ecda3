/*
 * Key-value store backed by the app's SharedPreferences file "mmkv_action", reached through the
 * Context that BaseApp sets, so BaseApp.onCreate must run first. Strings and primitives are
 * written with their native put methods. Everything else, lists included, is written as a Gson
 * JSON string, which decodeMutableList reads back.
 */
package com.fenvoza.zvmodule.util

import android.content.Context
import com.fenvoza.zvmodule.base.BaseApp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 键值存储。MMKV 的 native 库在本机（Robolectric）无法加载，所以值保存在 Android 自己的
 * SharedPreferences 里，跨次运行保留。
 */
class MMKVAction private constructor() {

    /**
     * PublishedApi lets the inline reified decodeMutableList reach it; the preferences are looked
     * up again on each access.
     */
    @PublishedApi
    internal val prefs get() = BaseApp.contextExt.getSharedPreferences("mmkv_action", Context.MODE_PRIVATE)

    fun encode(key: String, value: Any) {
        // apply() writes asynchronously; a value of any other type, such as a Double or a data
        // object, is stored as its JSON text.
        prefs.edit().apply {
            when (value) {
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, Gson().toJson(value))
            }
        }.apply()
    }

    fun decodeString(key: String): String? = prefs.getString(key, null)

    /**
     * A missing key gives the default, so these nullable returns carry a value when a key is
     * absent.
     */
    fun decodeBoolean(key: String, default: Boolean = false): Boolean? = prefs.getBoolean(key, default)

    fun decodeInt(key: String, default: Int = 0): Int? = prefs.getInt(key, default)

    fun decodeLong(key: String, default: Long = 0L): Long? = prefs.getLong(key, default)

    fun <T> encodeMutableList(key: String, list: List<T>) {
        prefs.edit().putString(key, Gson().toJson(list)).apply()
    }

    /** T 在调用处确定，元素按 T 读回（不是 Gson 的通用 Map） */
    inline fun <reified T> decodeMutableList(key: String): MutableList<T>? {
        val json = prefs.getString(key, null) ?: return null
        // The anonymous TypeToken subclass captures the reified T, so elements are parsed as T
        // rather than as generic maps.
        return Gson().fromJson(json, object : TypeToken<MutableList<T>>() {}.type)
    }

    companion object {
        private val instance = MMKVAction()

        @JvmStatic
        fun getInstance() = instance
    }
}
