package cn.kf.newsclient.entity

/**
 * Description：发送短信息返回的信息
 */
data class SMSMessageBean(val randomCode: String, val requestId: String, val mobile: String)
