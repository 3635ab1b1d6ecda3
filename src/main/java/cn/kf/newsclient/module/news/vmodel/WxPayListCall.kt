/*
 * Sends orderNo as the scene field and list as payUserIds to the pay API's wxPayList call, and
 * returns its response unchanged.
 */
package cn.kf.newsclient.module.news.vmodel

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.WxPayReqFK
import com.fenvoza.zvmodule.net.base.BaseResponse

suspend inline fun WxPayListCall(
    orderNo: String,
    list: String
): BaseResponse<WxPayReqFK> {
    return NetClient.apiPay.wxPayList(
        mapOf(
            "scene" to orderNo,
            "payUserIds" to list
        )
    )
}
