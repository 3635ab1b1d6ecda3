/*
 * Produces two persisted identifiers: a random app-level UUID and a device ID hashed from
 * hardware, system and app values. Each getter reads its preference key first. It generates and
 * commits a new value only when the stored one is null or empty, so later calls return the same
 * string. getDeviceID depends on getLocalUUID, and the hardware helpers catch failures and fall
 * back to empty strings.
 */
package cn.kf.newsclient.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.fenvoza.zvmodule.base.BaseApp
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import kotlin.text.Regex

private val deviceIDKey = "deviceIDKey"
private val uuidKey = "localUUIDKey"

//生成应用内uuid,
fun getLocalUUID():String{
    // On first use the stored value is empty, so a fresh random UUID is committed and returned.
    val localUUID =  getPreferencesString(uuidKey, "")
    if (null == localUUID || "" == localUUID) {
        val randomUUID: String? = getUuid(); setLocalUUID(randomUUID ?: "");
        return randomUUID ?: ""
    }
    return localUUID;
}
fun setLocalUUID(uuid:String){
    putPreferencesStringCommit(uuidKey, uuid)
}
//获取设备id
fun getDeviceID():String{
    val deviceID = getPreferencesString(deviceIDKey, "");
    if (null == deviceID || "" == deviceID) {
        // The current time is part of the hash, so the ID can never be recomputed; only the stored
        // copy keeps it stable. The IMEI is included only on Android 8.0 and above, where
        // TelephonyManager.imei exists.
        val deviceId =
            md5((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) getIMEI() + getAndroidId() + getUniqueId() else getAndroidId() + getUniqueId()) + getLocalUUID() + System.currentTimeMillis());
        setDeviceID(deviceId)
        return deviceId;
    }
    return deviceID
}
fun setDeviceID(uuid:String) {
    putPreferencesStringCommit(deviceIDKey, uuid)
}

// IMEI
fun getIMEI(): String{
    var imei = ""
    try {
        val telephonyManager: TelephonyManager = BaseApp.contextExt
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Any failure here, such as a missing phone-state permission, leaves imei empty.
        imei = "${telephonyManager.imei}_${telephonyManager.meid}"//imei
    } catch (e: Exception) {
    }
    return imei
}


/**
 * 获取AndroidID
 *
 * @return
 */
fun getAndroidId(): String {
    var androidId = ""
    try {
        // The Android ID is cached in SPUtils under the ANDROID_ID key, so the system is queried
        // only while nothing is cached.
        androidId = SPUtils.decodeString(Settings.Secure.ANDROID_ID)
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(
                BaseApp.contextExt.getContentResolver(), Settings.Secure.ANDROID_ID
            )
            SPUtils.encode(Settings.Secure.ANDROID_ID, androidId)
        }
    } catch (e: Exception) {
        androidId = ""
    }
    return androidId
}

/**
 * 获取设备唯一id
 *
 * @return
 */
fun getUniqueId(): String {
    var uniqueId = ""
    try {
        // The result is "35" plus 13 digits, each the last digit of one Build field's length. For
        // example, a BRAND of length 12 adds the digit 2.
        uniqueId =
            "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 + Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 + Build.USER.length % 10
    } catch (e: Exception) {
    }
    return uniqueId
}

fun getUuid(): String? {
    // Removing the dashes leaves 32 hex characters.
    return UUID.randomUUID().toString().replace(Regex("-"), "")
}

fun md5(text: String): String {
    try { //获取 MD5 信息摘要器
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(text.toByteArray())
        val buffer = StringBuffer()
        for (b in digest) { //把每一个byte 做一个与运算 0xff;
            // Masking turns a signed byte into 0 to 255, so -1 becomes ff. A value such as 10
            // gives a, which is padded to 0a, keeping the digest at 32 characters.
            var hex = Integer.toHexString(b.toInt() and 0xff)
            if (hex.length < 2) { //如果是一位的 补0
                hex = "0$hex"
            }
            buffer.append(hex)
        }
        return buffer.toString()
    } catch (ex: NoSuchAlgorithmException) {
        ex.printStackTrace()
    }
    return ""
}
