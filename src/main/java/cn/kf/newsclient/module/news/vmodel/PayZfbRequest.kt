/*
 * Sends the order as scene in a string map to NetClient.apiPay.aliPay and returns its response.
 */
package cn.kf.newsclient.module.news.vmodel

import cn.kf.newsclient.api.NetClient
import com.fenvoza.zvmodule.net.base.BaseResponse

suspend fun payZfbRequest(
    order: String
): BaseResponse<String> {
    val params: MutableMap<String, String> = mutableMapOf()
    params["scene"] = order
    return NetClient.apiPay.aliPay(params)
}
