/*
 * Sends orderNo to NetClient.apiPay.wxPay as the "scene" entry of a one-entry map and returns the
 * resulting BaseResponse.
 */
package cn.kf.newsclient.module.news.vmodel

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.WxPayReqFK
import com.fenvoza.zvmodule.net.base.BaseResponse

private suspend fun wxPayApiCall(orderNo: String): BaseResponse<WxPayReqFK> {
    return NetClient.apiPay.wxPay(
        mapOf(
            "scene" to orderNo
        )
    )
}
