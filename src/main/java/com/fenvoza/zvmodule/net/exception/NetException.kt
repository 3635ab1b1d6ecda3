/*
 * Network error built either from a server message or by wrapping a thrown cause.
 */
package com.fenvoza.zvmodule.net.exception

/**
 * 网络请求异常：服务端消息或请求时抛出的异常
 */
class NetException : Exception {
    constructor(message: String) : super(message)
    constructor(e: Throwable) : super(e.message, e)
}
