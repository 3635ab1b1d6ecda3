package cn.kf.newsclient.api

import com.ralnenor.module_main.model.ReporterData
import com.fenvoza.zvmodule.net.base.BaseResponse
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 接口服务
 *
 */
interface ReporterApiService {
    /**
     * 记者登录
     */
    @POST(RequestUrls.APP_REPORTER_LOGIN)
    suspend fun reporterLogin(@QueryMap options: Map<String, @JvmSuppressWildcards String>): BaseResponse<ReporterData>

    /**
     * 退出登录
     */
    @POST(RequestUrls.APP_MEMBER_LOGOUT)
    suspend fun logout(): BaseResponse<Any>
}
