/*
 * Groups a BindData list with message, status and otherDeviceLogin, all reassignable.
 */
package cn.kf.newsclient.entity

data class SocialBindBean(
        var data: List<BindData>,
        var message: String,
        var status: Int,
        var otherDeviceLogin: Int
        )
