package cn.kf.newsclient.api

/**
 * 请求错误：服务端状态码（或本地错误码）及提示
 */
class AppException(val errCode: String, val errorMsg: String?, cause: Throwable? = null) : Exception(errorMsg, cause)
