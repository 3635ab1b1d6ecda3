/*
 * Rebuilds each outgoing request before passing it down the chain. The device clientId header is
 * always set, and the token header is set only when a stored token exists. Because header replaces
 * any value of the same name, a clientId or token already on the request is overwritten. When
 * rerouting, only the scheme, host and port change, while the path and query are kept.
 */
package cn.kf.newsclient.api

import cn.kf.newsclient.util.DeviceUtils
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.base.BaseApp
import com.fenvoza.zvmodule.net.RetrofitSourceManager
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 给每个请求加上设备 clientId，已登录时加上会员 token。
 * 设置了服务地址（RetrofitSourceManager）时，接口的每个请求都改发到该地址（路径和参数不变），
 * 并在 X-Forwarded-Host 里带上原主机。
 */
class BaseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder().header("clientId", DeviceUtils.getUniqueId(BaseApp.contextExt))
        SPUtils.getUserToken().takeIf { it.isNotEmpty() }?.let { builder.header("token", it) }
        // A server string that HttpUrl.parse cannot read gives null, so the request keeps its
        // original host.
        val server = RetrofitSourceManager.getServer()?.let { HttpUrl.parse(it) }
        val url = request.url()
        if (server != null) {
            // The port comes from the parsed server, so a server with no explicit port uses the
            // default port for its scheme, such as 443 for https.
            builder.url(url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build())
                .header("X-Forwarded-Host", url.host())
        }
        return chain.proceed(builder.build())
    }

}
