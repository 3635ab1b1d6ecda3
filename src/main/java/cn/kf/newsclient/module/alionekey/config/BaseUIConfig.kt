/*
 * Holds the activity and auth helper passed to init, and configAuthPage applies one UI config to
 * that helper.
 */
package cn.kf.newsclient.module.alionekey.config

import android.app.Activity

import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * 一键登录授权页的界面配置，拉起授权页前调用 configAuthPage
 */
class BaseUIConfig private constructor(
    private val activity: Activity,
    private val authHelper: PhoneNumberAuthHelper?
) {

    fun configAuthPage() {
        // The config is built with the builder's defaults, and a null helper makes this a no-op.
        authHelper?.setAuthUIConfig(AuthUIConfig.Builder().create())
    }

    companion object {
        fun init(activity: Activity, authHelper: PhoneNumberAuthHelper?): BaseUIConfig =
            BaseUIConfig(activity, authHelper)
    }
}
