/*
 * Builds the pay request bodies and passes them to NetClient.apiPay as plain string maps. The
 * order number always goes under the key scene. The list variants add payUserIds, and the
 * activate-code variants add amount. Each method is suspend, so callers must run it from a
 * coroutine.
 */
package cn.kf.newsclient.api

/**
 * 支付请求：按服务端要的参数名（scene、payUserIds、amount）调用 NetClient.apiPay
 */
object ApiManager {

    val service = PayService()

    class PayService {
        suspend fun getWxPayReq(orderNo: String) = NetClient.apiPay.wxPay(mapOf("scene" to orderNo))

        suspend fun payZfb(order: String) = NetClient.apiPay.aliPay(mapOf("scene" to order))

        suspend fun getWxPayReqList(orderNo: String, list: String) =
            NetClient.apiPay.wxPayList(mapOf("scene" to orderNo, "payUserIds" to list))

        suspend fun payZfbListForStudent(order: String, list: String) =
            NetClient.apiPay.aliPayList(mapOf("scene" to order, "payUserIds" to list))

        // The second argument, named list, is sent under the key amount rather than payUserIds.
        suspend fun getActivateCodeWxPayReq(order: String, list: String) =
            NetClient.apiPay.wxPayActivateCode(mapOf("scene" to order, "amount" to list))

        suspend fun payActivateCodeAli(order: String, list: String) =
            NetClient.apiPay.aliPayActivateCode(mapOf("scene" to order, "amount" to list))
    }
}
