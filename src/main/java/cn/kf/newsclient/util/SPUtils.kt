/*
 * Persists app settings and session data in the MMKV store reached through MMKVAction, with one
 * fixed string key per value; each getter substitutes a default when the decode yields null. The
 * stored user-info JSON is the single source for token, user id and logo file, so login state
 * follows whatever setUserInfo last wrote. Reporter token and expiry sit under keys built from the
 * user id plus REPORTER, which scopes them per user. The properties at the end mirror the
 * getter/setter pairs, so both call styles reach the same keys.
 */
package cn.kf.newsclient.util

import android.text.TextUtils
import cn.kf.newsclient.api.RequestUrls
import cn.kf.newsclient.entity.UserInfoBean
import com.google.gson.Gson
import com.fenvoza.zvmodule.util.MMKVAction

object SPUtils {

    /**
     * 设置已经选择的频道列表，数据以json字符串保存
     */
    fun setSelectChannels(channelListString: String) {
        // The channel list is stored as an opaque JSON string; nothing here parses or checks it.
        MMKVAction.getInstance().encode("selectChannels", channelListString)
    }

    /**
     * 获取选择的频道列表
     */
    fun getSelectChannels(): String {
        // Returns "" when nothing is stored, so callers must handle an empty string before
        // parsing.
        return MMKVAction.getInstance().decodeString("selectChannels") ?: ""
    }

    /**
     * 设置所有的频道列表，数据以json字符串保存
     */
    fun setAllChannels(channelListString: String) {
        MMKVAction.getInstance().encode("allChannels", channelListString)
    }

    /**
     * 获取所有的频道列表
     */
    fun getAllChannels(): String {
        return MMKVAction.getInstance().decodeString("allChannels") ?: ""
    }


    /**
     * 设置APP加密数据，以json字符串保存
     */
    fun setEncroptInfo(encroptInfoString: String) {
        MMKVAction.getInstance().encode("encroptInfo", encroptInfoString)
    }

    /**
     * 获取APP加密数据
     */
    fun getEncroptInfo(): String {
        return MMKVAction.getInstance().decodeString("encroptInfo") ?: ""
    }


    /**
     * Empty string means no user info, which the token, id and logo getters and isLogin all treat
     * as logged out.
     */
    fun getUserInfo(): String {
        return MMKVAction.getInstance().decodeString("userInfo") ?: ""
    }

    fun setUserInfo(json: String) {
        MMKVAction.getInstance().encode("userInfo", json)
    }


    /**
     * Parses the user-info JSON into UserInfoBean on each call; malformed JSON or any parse
     * exception gives "" instead of throwing.
     */
    fun getLogoFile(): String {
        var logoFile = ""
        if (getUserInfo().isNotEmpty()) {
            logoFile = try {
                Gson().fromJson(getUserInfo(), UserInfoBean::class.java)
                    .logoFile
            } catch (e: Exception) {
                ""
            }
        }
        return logoFile
    }

    /**
     * Same parse-and-fallback pattern as getLogoFile, reading access_token; isLogin depends only
     * on this result.
     */
    fun getUserToken(): String {
        var token = ""
        if (getUserInfo().isNotEmpty()) {
            token = try {
                Gson().fromJson(getUserInfo(), UserInfoBean::class.java)
                    .access_token
            } catch (e: Exception) {
                ""
            }
        }
        return token
    }

    /**
     * The id returned here prefixes the reporter token and expiry keys, so changing user info
     * changes which stored reporter values are seen.
     */
    fun getUserId(): String {
        var id = ""
        if (getUserInfo().isNotEmpty()) {
            id = try {
                Gson().fromJson(getUserInfo(), UserInfoBean::class.java)
                    .userID
            } catch (e: Exception) {
                ""
            }
        }
        return id
    }

    /**
     * 手机号
     */
    fun getMobile(): String {
        return MMKVAction.getInstance().decodeString("mobile") ?: ""
    }

    fun setMobile(mobile: String) {
        MMKVAction.getInstance().encode("mobile", mobile)
    }

    /**
     * 获得邮箱
     */
    fun getEmail(): String {
        return MMKVAction.getInstance().decodeString("email") ?: ""
    }

    /**
     * 设置邮箱
     */
    fun setEmail(bindedEmail: String) {
        MMKVAction.getInstance().encode("email", bindedEmail)
    }

    fun getLastPhone(): String {
        return MMKVAction.getInstance().decodeString("lastPhone") ?: ""
    }

    fun setLastPhone(phone: String) {
        MMKVAction.getInstance().encode("lastPhone", phone)
    }

    //是否弹出通知通知
    fun isShowPushNotification(): Boolean {
        // Defaults to true, so notifications are shown until the user explicitly turns them off.
        return MMKVAction.getInstance().decodeBoolean("isShowPushNotification", true) ?: true
    }

    fun setShowPushNotification(isShowPushNotification: Boolean) {
        MMKVAction.getInstance().encode("isShowPushNotification", isShowPushNotification)
    }


    fun isAutoVideoToggle(): Boolean {
        // No default is passed; the elvis turns a null decode into false.
        return MMKVAction.getInstance().decodeBoolean("isAutoVideoToggle") ?: false
    }

    fun setAutoVideoToggle(isAutoVideoToggle: Boolean) {
        MMKVAction.getInstance().encode("isAutoVideoToggle", isAutoVideoToggle)
    }

    /**
     * 获得字体大小
     */
    fun getFontSize(): Int {
        // Font size level is 1 when never set.
        return MMKVAction.getInstance().decodeInt("fontSize",1) ?: 1
    }

    fun setFontSize(fontSize: Int) {
        MMKVAction.getInstance().encode("fontSize", fontSize)
    }


    /**
     * When nothing is stored, a fresh empty list is returned; changes reach storage only through
     * setPushList.
     */
    fun getPushList(): MutableList<String> {
        return MMKVAction.getInstance().decodeMutableList<String>("pushList") ?: mutableListOf<String>()
    }

    fun setPushList(mediaType: List<String>) {
        MMKVAction.getInstance().encodeMutableList("pushList", mediaType)
    }

    /**
     * 获得是否设置了密码
     */
    fun isSetPassword(): String {
        // Stored as a string, not a boolean; "" when never set.
        return MMKVAction.getInstance().decodeString("isSetPassword") ?: ""
    }

    fun setSetPassword(isSetPassword: String) {
        MMKVAction.getInstance().encode("isSetPassword", isSetPassword)
    }

    /**
     * 搜索历史
     */
    fun getSearchHistoryList(): MutableList<String> {
        // Each search history list has its own key: general, studio and policy histories never
        // share entries.
        return MMKVAction.getInstance().decodeMutableList<String>("searchhistory") ?: mutableListOf<String>()
    }

    fun setSearchHistoryList(noteItemList: MutableList<String>) {
        MMKVAction.getInstance().encodeMutableList("searchhistory", noteItemList)
    }

    /**
     * 工作室搜索历史
     */
    fun getStudioHistoryList(): MutableList<String> {
        return MMKVAction.getInstance().decodeMutableList<String>("StudioHistoryList") ?: mutableListOf<String>()
    }

    fun setStudioHistoryList(noteItemList: MutableList<String>) {
        MMKVAction.getInstance().encodeMutableList("StudioHistoryList", noteItemList)
    }

    /**
     * 政策搜索历史
     */
    fun getPolicyHistoryList(): MutableList<String> {
        return MMKVAction.getInstance().decodeMutableList<String>("PolicyHistoryList") ?: mutableListOf<String>()
    }

    fun setPolicyHistoryList(noteItemList: MutableList<String>) {
        MMKVAction.getInstance().encodeMutableList("PolicyHistoryList", noteItemList)
    }



    /**
     * 是否是灰色模式
     */
    fun isGrey(): Boolean {
        return MMKVAction.getInstance().decodeBoolean("isGrey") ?: false
    }

    fun setGrey(isGrey: Boolean) {
        MMKVAction.getInstance().encode("isGrey", isGrey)
    }


    /**
     * 是否同意了用户协议和隐私政策，从闪屏页可以直接进入app
     */
    fun isSplashAgree(): Boolean {
        return MMKVAction.getInstance().decodeBoolean("isSplashAgree") ?: false
    }

    fun setSplashAgree(isAgree: Boolean) {
        MMKVAction.getInstance().encode("isSplashAgree", isAgree)
    }


    /*
    * 站点ID
    * */
    fun getSiteId(): String {
        // Falls back to RequestUrls.SITE_ID when the stored value is null or empty, so
        // setSiteId("") effectively restores the default; any non-empty value such as "7" is
        // returned as is.
        return if (MMKVAction.getInstance().decodeString("siteId")
                .isNullOrEmpty()
        ) RequestUrls.SITE_ID else MMKVAction.getInstance()
            .decodeString("siteId") ?: RequestUrls.SITE_ID
    }

    fun setSiteId(siteId: String) {
        MMKVAction.getInstance().encode("siteId", siteId)
    }


    /**
     *  APK 下载的id
     */
    fun getApkDownloadId(): Long {
        // Yields -1 when no download id has been recorded.
        return MMKVAction.getInstance().decodeLong("apkDownloadId",-1L) ?: -1L
    }

    fun setApkDownloadId(id: Long) {
        MMKVAction.getInstance().encode("apkDownloadId", id)
    }


    fun getNightMode(): Boolean {
        return MMKVAction.getInstance().decodeBoolean("nightMode") ?: false
    }

    fun setNightMode(nightMode: Boolean) {
        MMKVAction.getInstance().encode("nightMode", nightMode)
    }

    /*
       *  是否需要展示引导页
       */
    fun getNeedGuide(): String {
        // Holds a version string, per the setter's parameter; "" when unset.
        return MMKVAction.getInstance().decodeString("needGuide") ?: ""
    }

    fun setNeedGuide(version: String) {
        MMKVAction.getInstance().encode("needGuide", version)
    }

    fun getExposureId(): String {
        // Unlike the other string getters, falls back to a fixed non-empty id instead of "" when
        // nothing is stored.
        return MMKVAction.getInstance().decodeString("exposureId") ?: "15214"
    }

    fun setExposureId(id: String) {
        MMKVAction.getInstance().encode("exposureId", id)
    }

    /**
     *  意见反馈地址
     */
    fun getFeedbackUrl(): String {
        return MMKVAction.getInstance().decodeString("feedbackUrl") ?: ""
    }

    fun setFeedbackUrl(url: String) {
        MMKVAction.getInstance().encode("feedbackUrl", url)
    }


    fun getAdsList(): String {
        return MMKVAction.getInstance().decodeString("adsList") ?: ""
    }

    fun setAdsList(list: String) {
        MMKVAction.getInstance().encode("adsList", list)
    }


    fun getGuideList(): String {
        return MMKVAction.getInstance().decodeString("guideList") ?: ""
    }

    fun setGuideList(list: String) {
        MMKVAction.getInstance().encode("guideList", list)
    }


    fun getPrivacyPolicy(): String {
        return MMKVAction.getInstance().decodeString("privacyPolicy") ?: ""
    }

    fun setPrivacyPolicy(url: String) {
        MMKVAction.getInstance().encode("privacyPolicy", url)
    }

    fun getUserAgreement(): String {
        return MMKVAction.getInstance().decodeString("userAgreement") ?: ""
    }

    fun setUserAgreement(url: String) {
        MMKVAction.getInstance().encode("userAgreement", url)
    }

    fun getDestroyPolicy(): String {
        return MMKVAction.getInstance().decodeString("destroyPolicy") ?: ""
    }

    fun setDestroyPolicy(url: String) {
        MMKVAction.getInstance().encode("destroyPolicy", url)
    }

    fun getInviteUrl(): String {
        return MMKVAction.getInstance().decodeString("inviteUrl") ?: ""
    }

    fun setInviteUrl(url: String) {
        MMKVAction.getInstance().encode("inviteUrl", url)
    }



    /*
       *  通用存取，这里使用MMKV进行保存。
       */

    fun encode(key: String, value: Any) {
        // Generic write under a caller-chosen key; the reporter methods below use it with
        // user-scoped keys.
        MMKVAction.getInstance().encode(key, value)
    }
    fun decodeString(key: String): String {
        // Defaults to "" like the named getters.
        return MMKVAction.getInstance().decodeString(key) ?: ""
    }

    fun decodeLong(key: String): Long {
        // Defaults to 0 when the key is absent.
        return MMKVAction.getInstance().decodeLong(key) ?: 0L
    }



    /**
     * 对应的token
     */
    fun getReporterUserInfoToken(): String? {
        // The key is the user id followed by REPORTER, e.g. user id "42" gives "42kf_reporter";
        // with no user info the id is "", so the key is REPORTER alone.
        val userId = getUserId() ?: return null
        return decodeString(userId + REPORTER)
    }

    /**
     * Writes to the same key the getter reads, so a token saved under one user's info is not
     * visible after user info changes.
     */
    fun updateReporterUserInfoToken(token: String) {
        val userId = getUserId() ?: return
        encode(userId + REPORTER, token)
    }

    /**
     * 过期时间
     */
    fun getReporterUserTokenExpireTime(): Long {
        val userId = getUserId() ?: return 0L
        // For user id "42" the key is "42kf_reporter_expire"; returns 0 when no expiry was saved.
        return decodeLong(userId + REPORTER + "_expire")
    }

    fun updateReporterUserTokenExpireTime(time: Long) {
        val userId = getUserId() ?: return
        encode(userId + REPORTER + "_expire", time)
    }

    fun isLogin(): Boolean {
        // Logged in means the parsed access token is non-empty, so setUserInfo("") or unparsable
        // user info reads as logged out.
        return !TextUtils.isEmpty(getUserToken())
    }

    /*
     * The same values as properties (SPUtils.siteId = ...), for the callers that use that form.
     * The JVM names keep them apart from the functions above.
     */
    var selectChannels: String
        @JvmName("selectChannelsValue") get() = getSelectChannels()
        @JvmName("selectChannelsValue") set(value) = setSelectChannels(value)
    var allChannels: String
        @JvmName("allChannelsValue") get() = getAllChannels()
        @JvmName("allChannelsValue") set(value) = setAllChannels(value)
    var userInfo: String
        @JvmName("userInfoValue") get() = getUserInfo()
        @JvmName("userInfoValue") set(value) = setUserInfo(value)
    var mobile: String
        @JvmName("mobileValue") get() = getMobile()
        @JvmName("mobileValue") set(value) = setMobile(value)
    var email: String
        @JvmName("emailValue") get() = getEmail()
        @JvmName("emailValue") set(value) = setEmail(value)
    var lastPhone: String
        @JvmName("lastPhoneValue") get() = getLastPhone()
        @JvmName("lastPhoneValue") set(value) = setLastPhone(value)
    var showPushNotification: Boolean
        @JvmName("showPushNotificationValue") get() = isShowPushNotification()
        @JvmName("showPushNotificationValue") set(value) = setShowPushNotification(value)
    /**
     * The getter's parentheses call the function isAutoVideoToggle, not the property, so there is
     * no recursion; the same holds for isGrey, isSplashAgree and isLogin.
     */
    var isAutoVideoToggle: Boolean
        @JvmName("isAutoVideoToggleValue") get() = isAutoVideoToggle()
        @JvmName("isAutoVideoToggleValue") set(value) = setAutoVideoToggle(value)
    /**
     * Reads and writes the isSetPassword key, holding a string value.
     */
    var setPassword: String
        @JvmName("setPasswordValue") get() = isSetPassword()
        @JvmName("setPasswordValue") set(value) = setSetPassword(value)
    var isGrey: Boolean
        @JvmName("isGreyValue") get() = isGrey()
        @JvmName("isGreyValue") set(value) = setGrey(value)
    var isSplashAgree: Boolean
        @JvmName("isSplashAgreeValue") get() = isSplashAgree()
        @JvmName("isSplashAgreeValue") set(value) = setSplashAgree(value)
    var siteId: String
        @JvmName("siteIdValue") get() = getSiteId()
        @JvmName("siteIdValue") set(value) = setSiteId(value)
    var apkDownloadId: Long
        @JvmName("apkDownloadIdValue") get() = getApkDownloadId()
        @JvmName("apkDownloadIdValue") set(value) = setApkDownloadId(value)
    var exposureId: String
        @JvmName("exposureIdValue") get() = getExposureId()
        @JvmName("exposureIdValue") set(value) = setExposureId(value)
    var feedbackUrl: String
        @JvmName("feedbackUrlValue") get() = getFeedbackUrl()
        @JvmName("feedbackUrlValue") set(value) = setFeedbackUrl(value)
    var adsList: String
        @JvmName("adsListValue") get() = getAdsList()
        @JvmName("adsListValue") set(value) = setAdsList(value)
    var guideList: String
        @JvmName("guideListValue") get() = getGuideList()
        @JvmName("guideListValue") set(value) = setGuideList(value)
    var privacyPolicy: String
        @JvmName("privacyPolicyValue") get() = getPrivacyPolicy()
        @JvmName("privacyPolicyValue") set(value) = setPrivacyPolicy(value)
    var userAgreement: String
        @JvmName("userAgreementValue") get() = getUserAgreement()
        @JvmName("userAgreementValue") set(value) = setUserAgreement(value)
    var destroyPolicy: String
        @JvmName("destroyPolicyValue") get() = getDestroyPolicy()
        @JvmName("destroyPolicyValue") set(value) = setDestroyPolicy(value)
    var inviteUrl: String
        @JvmName("inviteUrlValue") get() = getInviteUrl()
        @JvmName("inviteUrlValue") set(value) = setInviteUrl(value)
    /**
     * From here on the properties are read-only; these values change through their set functions
     * or, for token and id, through setUserInfo.
     */
    val encroptInfo: String
        @JvmName("encroptInfoValue") get() = getEncroptInfo()
    val userToken: String
        @JvmName("userTokenValue") get() = getUserToken()
    val userId: String
        @JvmName("userIdValue") get() = getUserId()
    /**
     * Reads the same key as showPushNotification, including its default of true, but offers no
     * setter.
     */
    val isShowPushNotification: Boolean
        @JvmName("isShowPushNotificationValue") get() = isShowPushNotification()
    val needGuide: String
        @JvmName("needGuideValue") get() = getNeedGuide()
    /**
     * Depends on the current user id, like getReporterUserTokenExpireTime.
     */
    val reporterUserTokenExpireTime: Long
        @JvmName("reporterUserTokenExpireTimeValue") get() = getReporterUserTokenExpireTime()
    val isLogin: Boolean
        @JvmName("isLoginValue") get() = isLogin()
}
