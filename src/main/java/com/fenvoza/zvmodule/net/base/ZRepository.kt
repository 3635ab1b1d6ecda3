/*
 * Repository base whose request helpers just invoke the given suspend block in the caller's
 * coroutine, with no extra handling.
 */
package com.fenvoza.zvmodule.net.base

/**
 * 仓库基类：在调用方的协程里执行请求
 */
open class ZRepository {

    protected suspend fun <T> apiNormalRequest(block: suspend () -> BaseResponse<T>): BaseResponse<T> = block()

    protected suspend fun <T> apiSpecialRequest(block: suspend () -> T): T = block()
}
