/*
 * Serializable holder for WeChat Pay request fields, where every field is a read-only nullable
 * String initialised to null, so filled values must come from outside normal construction, such as
 * deserialization.
 */
package cn.kf.newsclient.entity

import java.io.Serializable

class WxPayReq : Serializable{

    /** 微信开放平台审核通过的应用APPID  */
    val appId: String? = null
    /** 微信支付分配的商户号  */
    val partnerId: String? = null
    /** 微信返回的支付交易会话ID  */
    val prepayId: String? = null
    /** 扩展字段package  */
    val packageStr: String? = null
    /** 随机字符串  */
    val nonceStr: String? = null
    /** 时间戳  */
    val timestamp: String? = null
    /** 签名  */
    val sign: String? = null
}
