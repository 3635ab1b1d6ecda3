/*
 * Auth code data; only image has a default, others are required.
 */
package cn.kf.newsclient.entity

data class AuthCode(
    var image: String = "",
    var encryptCode: String,
    var expireTime: String
)
