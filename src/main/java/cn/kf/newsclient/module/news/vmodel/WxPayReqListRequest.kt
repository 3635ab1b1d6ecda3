/*
 * Runs one request and reports each stage through the onSuccess and onFailed callbacks. A cached
 * value ends the function after it is dispatched. Otherwise a start result is dispatched and the
 * api lambda is invoked. A successful body goes through the transformer and mSaveCache, its status
 * code is mapped to a result, and a complete result follows. Each stage runs the same status
 * switch, so both callbacks can fire more than once per call.
 */
package cn.kf.newsclient.module.news.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cn.kf.newsclient.api.ApiEmptyResponse
import cn.kf.newsclient.api.ApiErrorResponse
import cn.kf.newsclient.api.ApiResponse
import cn.kf.newsclient.api.ApiSuccessResponse
import cn.kf.newsclient.api.AppException
import cn.kf.newsclient.api.ExceptionHandle
import cn.kf.newsclient.api.RequestAction
import cn.kf.newsclient.api.RequestStatus
import cn.kf.newsclient.api.ResultData
import com.king.zxing.util.LogUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 先读缓存，再请求接口，按请求状态回调 onSuccess / onFailed
 */
suspend inline fun <reified T> wxPayReqListRequest(
    action: RequestAction<BaseResponse<T>, BaseResponse<T>>,
    crossinline onFailed: (errorMsg: String) -> Unit,
    crossinline onSuccess: (result: T) -> Unit
) {
    //读取缓存，有缓存结果时直接返回
    action.mLoadCache?.invoke()?.value?.also {
        // A cache LiveData with no value yet falls through to the network request.
        MutableLiveData(ResultData.success(it.data, true)).also {
            if (it.value == null) {
                return@also
            }
            it.value!!.apply {
                when (requestStatus) {
                    RequestStatus.SUCCESS -> {
                        this.data?.let { cached ->
                            onSuccess(cached)
                        }
                    }
                    RequestStatus.ERROR -> {
                        onFailed(this.error?.errorMsg ?: "获取订单详情失败")
                    }
                    else -> {

                    }
                }
            }
            // This is a non-local return, allowed because also is inline: once a cached value is
            // dispatched, the network request never runs.
            return
        }
    }

    //开始请求
    ResultData.start<T>().apply {
        // Every stage maps requestStatus the same way: SUCCESS with non-null data calls onSuccess,
        // ERROR calls onFailed with a fixed fallback message, and any other status calls nothing.
        when (requestStatus) {
            RequestStatus.SUCCESS -> {
                if (data != null) onSuccess(data!!)
            }
            RequestStatus.ERROR -> {
                onFailed(error?.errorMsg ?: "获取订单详情失败")
            }
            else -> {

            }
        }
    }

    //请求接口
    var response: BaseResponse<T>? = null
    // Anything thrown inside the try, including by the api lambda, becomes an error ApiResponse,
    // so the when below handles failures as ApiErrorResponse.
    val apiResponse = try {
        ApiResponse.create(action.api?.invoke() as BaseResponse<T>?)
    } catch (e: Throwable) {
        ApiResponse.create(ExceptionHandle.handleException(e))
    }
    when (apiResponse) {
        is ApiEmptyResponse -> {

        }
        is ApiSuccessResponse -> {
            // With no transformer, response stays null, so nothing is saved and the status mapping
            // below falls to the "-100" error.
            response = action.transformer?.invoke(apiResponse.body) as BaseResponse<T>?
            response?.let { result ->
                action.mSaveCache?.let {
                    // Suspends until the cache save finishes on the IO dispatcher before status
                    // mapping continues.
                    withContext(Dispatchers.IO) {
                        it(result)
                    }
                }
            }
        }
        is ApiErrorResponse -> {
            LogUtils.e("出错数据${apiResponse}")
            ResultData.error<T>(apiResponse.exception).apply {
                when (requestStatus) {
                    RequestStatus.SUCCESS -> {
                        if (data != null) onSuccess(data!!)
                    }
                    RequestStatus.ERROR -> {
                        onFailed(this.error?.errorMsg ?: "获取订单详情失败")
                    }
                    else -> {

                    }
                }
            }
        }
    }

    //加载结束后，数据处理
    if (apiResponse is ApiSuccessResponse) {
        // For example, status "200" or "1" gives success with the flag false, unlike true on the
        // cache path, while "401", "0" or "12" gives an error carrying that status and message.
        val data = when (response?.status) {
            "401" -> AppException(
                response?.status!!, response?.message
            ).let {
                ResultData.error<T>(it)
            }
            "200", "1" -> {
                ResultData.success(response!!.data, false)
            }
            "0" -> AppException(
                response?.status!!, response?.message
            ).let {
                ResultData.error<T>(it)
            }
            else -> AppException(
                response?.status ?: "-100", response?.message
            ).let {
                ResultData.error<T>(it)
            }
        }
        data.apply {
            when (requestStatus) {
                RequestStatus.SUCCESS -> {
                    if (this.data != null) onSuccess(this.data!!)
                }
                RequestStatus.ERROR -> {
                    onFailed(this.error?.errorMsg ?: "获取订单详情失败")
                }
                else -> {

                }
            }
        }
    }

    //请求结束
    ResultData.complete(response?.data).apply {
        // Passes the final data, which is null after an error or a missing transformer, so whether
        // a callback fires here depends on the status complete assigns.
        when (requestStatus) {
            RequestStatus.SUCCESS -> {
                if (data != null) onSuccess(data!!)
            }
            RequestStatus.ERROR -> {
                onFailed(this.error?.errorMsg ?: "获取订单详情失败")
            }
            else -> {

            }
        }
    }
}
