/*
 * Turns each account operation, such as password or code login, phone or email sign-up, sending a
 * text or email code, changing, resetting or binding credentials, and fetching security or auth
 * data, into a call on NetClient.api. Each suspend method builds a flat string map of form fields
 * inside a lambda and hands that lambda to apiNormalRequest or apiSpecialRequest, both inherited
 * from ZRepository. The lambda's result comes back as a BaseResponse. The class keeps no state of
 * its own. Most maps also carry SPUtils.siteId, which is read at the moment each lambda runs.
 */
package cn.kf.newsclient.api.repository

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.AuthCode
import cn.kf.newsclient.entity.SMSMessageBean
import cn.kf.newsclient.entity.SafetyBean
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZRepository

/**
 * Registration and code-sending go through apiSpecialRequest, and every other method goes through
 * apiNormalRequest, so the choice of wrapper differs between these two groups.
 */
class LoginRepository : ZRepository() {

    /**
     * 登录接口
     */
    suspend fun normalLogin(
        userName: String,
        password: String,
        isPhone: Boolean = false
    ): BaseResponse<UserInfoBean> {
        return apiNormalRequest {
            // A mutable map is needed here so that the optional authType entry can be added after
            // the map is built.
            val map = mutableMapOf (
                "userName" to userName,
                "password" to password,
                "siteID" to SPUtils.siteId
            )
            // When isPhone is true, the request gets authType "PhoneNum" and userName is sent
            // unchanged. When it is false, no authType key is sent at all.
            if (isPhone) {
                map["authType"] = "PhoneNum"
            }
            NetClient.api.normalLogin(map)
        }
    }

    /**
     * 手机验证码登录时获取用户数据
     */
    suspend fun phoneLogin(
        mobile: String,
        code: String
    ): BaseResponse<UserInfoBean> {
        return apiNormalRequest {
            val map = mapOf (
                "mobile" to mobile,
                "code" to code,
                "siteID" to SPUtils.siteId
            )
            NetClient.api.phoneLogin(map)
        }
    }

    /**
     * 手机号注册
     */
    suspend fun phoneRegister(
        userName: String,
        password: String,
        code: String
    ): BaseResponse<Any> {
        // The single userName value fills both the userName and mobile fields, so a phone number
        // passed here also becomes the account name.
        return apiSpecialRequest {
            val map = mapOf (
                "userName" to userName,
                "password" to password,
                "code" to code,
                "mobile" to userName,
                "siteID" to SPUtils.siteId
            )
            NetClient.api.phoneRegister(map)
        }
    }

    /**
     * 邮箱注册
     */
    suspend fun emailRegister(
        userName: String,
        password: String,
        code: String
    ): BaseResponse<Any> {
        // The same userName value is sent as both userName and email.
        return apiSpecialRequest {
            val map = mapOf (
                "userName" to userName,
                "password" to password,
                "code" to code,
                "email" to userName,
                "siteID" to SPUtils.siteId
            )
            NetClient.api.emailRegister(map)
        }
    }

    /**
     * 获取短信验证码
     */
    suspend fun sendMessage(
        type: String,
        mobile: String,
        checkUse: String = "N",
        verifyCode: String = "",
        encryptCode:String = "",
        expireTime:String = ""
    ): BaseResponse<SMSMessageBean> {
        return apiSpecialRequest {
            // Every key is always sent. Unused options go out as empty strings rather than being
            // left out. The checkUse parameter is sent under the key checkUsed and defaults to
            // "N".
            val map = mapOf (
                "actionType" to type,
                "mobile" to mobile,
                "checkUsed" to checkUse,
                "siteID" to SPUtils.siteId,
                "verifyCode" to verifyCode,
                "encryptCode" to encryptCode,
                "expireTime" to expireTime
            )
            NetClient.api.sendMessage(map)
        }
    }

    /**
     * 发送邮件
     */
    suspend fun sendEmail(
        email: String,
        actionType: String,
        checkUsed: String = "N"
    ): BaseResponse<SMSMessageBean> {
        // The email field is sent with the siteID, the actionType and checkUsed, which defaults to
        // "N".
        return apiSpecialRequest {
            val map = mapOf(
                "email" to email,
                "siteID" to SPUtils.siteId,
                "actionType" to actionType,
                "checkUsed" to checkUsed
            )
            NetClient.api.sendEmail(map)
        }
    }

    /**
     * 获取帐号的基本安全信息
     */
    suspend fun safety(): BaseResponse<SafetyBean> {
        // This request sends only the siteID and takes no user input.
        return apiNormalRequest {
            val map = mapOf (
                "siteID" to SPUtils.siteId
            )
            NetClient.api.safety(map)
        }
    }

    /**
     * 初始化密码
     */
    suspend fun initPassword(password: String): BaseResponse<Any> {
        return apiNormalRequest {
            val map = mapOf (
                "password" to password,
                "siteID" to SPUtils.siteId
            )
            NetClient.api.initPassword(map)
        }
    }

    /**
     * 修改登录密码
     */
    suspend fun updatePwd(
        password: String,
        newPassword: String
    ): BaseResponse<Any> {
        return apiNormalRequest {
            // The new password fills both newPassword and confirmNewPassword, so a match is always
            // sent. The password parameter is sent as oldPassword.
            val map = mapOf (
                "newPassword" to newPassword,
                "confirmNewPassword" to newPassword,
                "oldPassword" to password,
                "siteID" to SPUtils.siteId
            )
            NetClient.api.updatePwd(map)
        }
    }

    /**
     * 验证码
     */
    suspend fun verifyPwd(
        mobile: String,
        code: String
    ): BaseResponse<SMSMessageBean> {
        // Unlike the phone login, this map sends no siteID, only the mobile number and the code.
        return apiNormalRequest {
            val map = mapOf (
                "mobile" to mobile,
                "code" to code
            )
            NetClient.api.verifyPwd(map)
        }
    }

    /**
     * 手机重置密码
     */
    suspend fun resetPwdPhone(
        mobile: String,
        password: String,
        requestId: String
    ): BaseResponse<Any> {
        // requestId is passed through unchanged, together with the mobile number, the new password
        // and the siteID.
        return apiNormalRequest {
            val map = mapOf (
                "mobile" to mobile,
                "password" to password,
                "requestId" to requestId,
                "siteID" to SPUtils.siteId
            )
            NetClient.api.resetPwdPhone(map)
        }
    }

    /**
     * 邮箱重置密码
     */
    suspend fun resetPwdEmail(
        email: String,
        password: String,
        code: String
    ): BaseResponse<Any> {
        // Unlike resetPwdPhone, this request takes a code instead of a requestId and sends no
        // siteID.
        return apiNormalRequest {
            val map = mapOf (
                "email" to email,
                "password" to password,
                "code" to code
            )
            NetClient.api.resetPwdEmail(map)
        }
    }

    /**
     * 帐号绑定手机
     */
    suspend fun bindPhone(
        mobile: String,
        code: String
    ): BaseResponse<Any> {
        // Only the mobile number and the code are sent, with no siteID.
        return apiNormalRequest {
            val map = mapOf (
                "mobile" to mobile,
                "code" to code
            )
            NetClient.api.bindPhone(map)
        }
    }

    /**
     * 帐号绑定邮箱
     */
    suspend fun bindEmail(
        email: String,
        code: String
    ): BaseResponse<Any> {
        // Only the email and the code are sent, with no siteID.
        return apiNormalRequest {
            val map = mapOf (
                "email" to email,
                "code" to code,
            )
            NetClient.api.bindEmail(map)
        }
    }

    /**
     * 获取授权信息
     */
    suspend fun authCode(): BaseResponse<AuthCode> {
        // This is the only call that builds no form map and passes no arguments to the API.
        return apiNormalRequest {
            NetClient.api.authCode()
        }
    }
}
