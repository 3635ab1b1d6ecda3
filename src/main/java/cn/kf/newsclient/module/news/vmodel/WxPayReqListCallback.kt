/*
 * Forwards a BaseResponse of WxPayReqFK unchanged to onResult, adding no handling of its own.
 */
package cn.kf.newsclient.module.news.vmodel

import cn.kf.newsclient.entity.WxPayReqFK
import com.fenvoza.zvmodule.net.base.BaseResponse

private fun wxPayReqListCallback(onResult: (BaseResponse<WxPayReqFK>) -> Unit, result: BaseResponse<WxPayReqFK>) {
    onResult(result)
}
