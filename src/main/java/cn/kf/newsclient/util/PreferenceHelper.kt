/*
 * Wraps one SharedPreferences file with typed get, put and remove helpers, and opens that file
 * from the app context on every call. put and remove use apply, which writes in the background and
 * returns nothing. The Commit variants use commit, which writes synchronously and returns whether
 * the write succeeded.
 */
package cn.kf.newsclient.util

import android.content.Context

import com.fenvoza.zvmodule.base.BaseApp

/**
 * packageName + "_preferences" in private mode is the file that Android's default shared
 * preferences use, so these values are the same ones PreferenceManager's default instance sees.
 */
private fun getDefaultPreferences() = BaseApp.contextExt.getSharedPreferences(BaseApp.contextExt.packageName+"_preferences",Context.MODE_PRIVATE)

fun getPreferencesString(key: String, defaultValue: String?): String? =
    getDefaultPreferences()?.getString(key,defaultValue)

fun putPreferencesString(key: String, value: String?): Unit? = getDefaultPreferences()?.edit()?.putString(key,value)?.apply()
/**
 * Every remove helper clears the key whatever type it holds; they differ only by name.
 */
fun removePreferencesString(key: String): Unit? = getDefaultPreferences()?.edit()?.remove(key)?.apply()

/**
 * The elvis fallback returns defaultValue if no preferences object comes back.
 */
fun getPreferencesBoolean(key: String, defaultValue: Boolean): Boolean =
    getDefaultPreferences()?.getBoolean(key,defaultValue) ?: defaultValue

fun putPreferencesBoolean(key: String, value: Boolean): Unit? = getDefaultPreferences()?.edit()?.putBoolean(key,value)?.apply()
fun putPreferencesBooleanCommit(key: String, value: Boolean): Boolean? {
    return getDefaultPreferences()?.edit()?.putBoolean(key,value)?.commit()
}

fun putPreferencesStringCommit(key: String, value: String): Boolean? {
    return getDefaultPreferences()?.edit()?.putString(key,value)?.commit()
}

fun removePreferencesBoolean(key: String): Unit? = getDefaultPreferences()?.edit()?.remove(key)?.apply()

fun getPreferencesInt(key: String, defaultValue: Int): Int =
    getDefaultPreferences()?.getInt(key,defaultValue) ?: defaultValue

fun putPreferencesInt(key: String, value: Int): Unit? = getDefaultPreferences()?.edit()?.putInt(key,value)?.apply()


fun removePreferencesInt(key: String): Unit? = getDefaultPreferences()?.edit()?.remove(key)?.apply()

fun putPreferencesLong(key: String, value: Long): Unit? = getDefaultPreferences()?.edit()?.putLong(key,value)?.apply()
fun getPreferencesLong(key: String, defaultValue: Long): Long =
    getDefaultPreferences()?.getLong(key,defaultValue) ?: defaultValue
