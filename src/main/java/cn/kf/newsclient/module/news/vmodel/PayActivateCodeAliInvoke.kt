/*
 * Hands a response to its callback, inlined at the call site.
 */
package cn.kf.newsclient.module.news.vmodel

import com.fenvoza.zvmodule.net.base.BaseResponse

inline fun <T> PayActivateCodeAliInvoke(
    callback: (BaseResponse<T>) -> Unit,
    result: BaseResponse<T>
) {
    callback.invoke(result)
}
