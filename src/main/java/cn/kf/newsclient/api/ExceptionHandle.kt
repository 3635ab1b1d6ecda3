/*
 * Maps any throwable to an AppException whose errCode is a string code, which the UI can show or
 * branch on.
 */
package cn.kf.newsclient.api

import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * 把请求中抛出的异常转成带错误码和提示的 AppException
 */
object ExceptionHandle {

    /**
     * An AppException passes through unchanged, so it is never wrapped twice. An HTTP 404 gives
     * errCode "404" with the code in the message. A null input falls to "-100" with the generic
     * message.
     */
    fun handleException(e: Throwable?): AppException = when (e) {
        is AppException -> e
        is HttpException -> AppException(e.code().toString(), "网络错误(${e.code()})", e)
        is JsonParseException -> AppException("1001", "数据解析错误", e)
        is ConnectException, is UnknownHostException -> AppException("1002", "网络连接失败，请检查网络", e)
        is SocketTimeoutException -> AppException("1003", "网络连接超时", e)
        else -> AppException("-100", e?.message ?: "未知错误", e)
    }
}
