/*
 * Sends order as "scene" and list as "amount" to NetClient.apiPay.wxPayActivateCode and returns
 * that response unchanged.
 */
package cn.kf.newsclient.module.news.vmodel

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.WxPayReqFK
import com.fenvoza.zvmodule.net.base.BaseResponse

internal suspend fun activateCodeWxPayApi(order: String, list: String): BaseResponse<WxPayReqFK> {
    val map = mapOf("scene" to order, "amount" to list)
    return NetClient.apiPay.wxPayActivateCode(
        map
    )
}
