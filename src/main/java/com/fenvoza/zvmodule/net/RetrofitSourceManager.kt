/*
 * Chooses the server base URL, reading the system property again on each call.
 */
package com.fenvoza.zvmodule.net

import cn.kf.newsclient.api.RequestUrls

/**
 * 服务地址：系统属性 newsclient.server（如 http://127.0.0.1:8080）设置时用它，否则用 RequestUrls.BASE_HOST。
 * 每次调用都重新读取，运行中改了设置立即生效。
 */
object RetrofitSourceManager {

    const val SERVER_PROPERTY = "newsclient.server"

    /** 设置的服务地址，未设置时为 null */
    fun getServer(): String? = System.getProperty(SERVER_PROPERTY)?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    fun getBaseUrl(): String = getServer() ?: RequestUrls.BASE_HOST
}
