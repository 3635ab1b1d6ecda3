/*
 * Declares the payment endpoints under BASE_HOST_PAY as suspend Retrofit calls, so they must run
 * inside a coroutine. Each call sends its options map as URL query parameters of a POST, not as a
 * request body.
 */
package cn.kf.newsclient.api

import cn.kf.newsclient.entity.WxPayReqFK
import com.fenvoza.zvmodule.net.base.BaseResponse
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The Alipay variants return a plain String inside BaseResponse, while each WeChat variant is
 * parsed into WxPayReqFK.
 */
interface PayApiService {

    //支付宝支付 多项
    @POST(RequestUrls.APP_ALIPAY_LIST)
    suspend fun aliPayList(@QueryMap options: Map<String, @JvmSuppressWildcards String>): BaseResponse<String>

    //微信支付 多项
    @POST(RequestUrls.APP_WXPAY_LIST)
    suspend fun wxPayList(@QueryMap options: Map<String, @JvmSuppressWildcards String>): BaseResponse<WxPayReqFK>

    //支付宝支付
    @POST(RequestUrls.APP_ALIPAY)
    suspend fun aliPay(@QueryMap options: Map<String, @JvmSuppressWildcards String>): BaseResponse<String>

    //微信支付
    @POST(RequestUrls.APP_WXPAY)
    suspend fun wxPay(@QueryMap options: Map<String, @JvmSuppressWildcards String>): BaseResponse<WxPayReqFK>

    /**
     * 支付宝支付 激活码
     */
    @POST(RequestUrls.APP_ALIPAY_ACTIVE_CODE)
    suspend fun aliPayActivateCode(@QueryMap options: Map<String, @JvmSuppressWildcards String>): BaseResponse<String>

    /**
     * 微信支付 激活码
     */
    @POST(RequestUrls.APP_WXPAY_ACTIVE_CODE)
    suspend fun wxPayActivateCode(@QueryMap options: Map<String, @JvmSuppressWildcards String>): BaseResponse<WxPayReqFK>
}
