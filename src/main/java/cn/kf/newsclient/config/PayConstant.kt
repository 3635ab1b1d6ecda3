/*
 * Compile-time string constants for payment parameter keys, pay-way names and the Alipay success
 * code.
 */
package cn.kf.newsclient.config

object PayConstant {
    const val PAY_USER_IDS = "payUserIds"
    const val PAY_XJZREZ="xjzrz"
    const val SCENE = "scene"
    const val AMOUNT = "amount"
    const val PAY_WAY_WECHAT = "wechat"
    const val PAY_WAY_ALIPAY = "alipay"
    const val SUCCESS_A_LI_PAY="9000"
}
