/*
 * Sends order and list as the "scene" and "amount" map fields to aliPayActivateCode on
 * NetClient.apiPay and returns its response.
 */
package cn.kf.newsclient.module.news.vmodel

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.api.PayApiService

import com.fenvoza.zvmodule.net.base.BaseResponse

suspend fun payActivateCodeAliApi(order: String, list: String): BaseResponse<String> {
    val apiPay: PayApiService = NetClient.apiPay
    return apiPay.aliPayActivateCode(mapOf("scene" to order, "amount" to list))
}
