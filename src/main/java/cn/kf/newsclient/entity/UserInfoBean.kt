/*
 * Holds one user's account, profile and token fields in a data class, so equality and hashing use
 * every constructor field.
 */
package cn.kf.newsclient.entity

/**
 * Only access_token and userID are var and can be reassigned after construction; level, score,
 * syncLogin and url are typed Any, so they accept any non-null value.
 */
data class UserInfoBean(
        var access_token: String,
        val email: String,
        val mobile: String,
        val expires_in: Int,
        val level: Any,
        val logoFile: String,
        val realName: String,
        val nickName: String,
        val score: Any,
        val syncLogin: Any,
        val url: Any,
        var userID: String,
        val gender: String,
        val userName: String,
        val verifyCode: Int,
        val collectData: CollectDataBean,
        val extend: String,
        val birthday: String,
        val needFillInfo: String,
        val unreadMsgCount: Int,
        val memberUserName: String
)
