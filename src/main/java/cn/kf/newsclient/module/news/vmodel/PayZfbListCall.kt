/*
 * Sends the order as scene and the list as payUserIds in one map to NetClient.apiPay.aliPayList,
 * returning its response.
 */
package cn.kf.newsclient.module.news.vmodel

import cn.kf.newsclient.api.NetClient
import com.fenvoza.zvmodule.net.base.BaseResponse

suspend fun payZfbListCall(
    order: String,list:String
): BaseResponse<String> {
    val params: MutableMap<String, String> = mutableMapOf()
    params["scene"] = order
    params["payUserIds"]=list
    return NetClient.apiPay.aliPayList(params)
}
