/*
 * Runs one payment-order request as an extension on RequestAction and reports the outcome through
 * two callbacks. A cached value, when present, replaces the network call. Otherwise the api lambda
 * is invoked and wrapped in ApiResponse. A successful body passes through transformer, is saved
 * via mSaveCache on the IO dispatcher, and is checked by status code. Every outcome becomes a
 * ResultData routed through handleResult, which picks onSuccess or onFailed from its request
 * status.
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
import cn.kf.newsclient.entity.WxPayReqFK
import com.king.zxing.util.LogUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RequestAction<BaseResponse<WxPayReqFK>, BaseResponse<WxPayReqFK>>.requestActivateCodeWxPayReq(
    onFailed: (String) -> Unit,
    onSuccess: (WxPayReqFK) -> Unit) {

    // A cached result, if there is one, is delivered instead of a network request
    val cache = mLoadCache?.invoke()
    if (cache != null) {
        // A cached LiveData with no value yet falls through to the network request.
        val result = cache.value?.data?.let { ResultData.success(it, true) }
        if(result != null){
            handleResult(result, onSuccess, onFailed)
            return
        }
    }
    handleResult(ResultData.start() , onSuccess, onFailed)
    // Catching Throwable turns a failing api call into an ApiResponse instead of letting it escape
    // this function.
    val apiResponse = try {
        ApiResponse.create(api?.invoke())
    } catch (e: Throwable) {
        ApiResponse.create(ExceptionHandle.handleException(e))
    }
    // Holds the transformed body only on success; empty and error cases give null, so the final
    // complete result then carries null data.
    val response: BaseResponse<WxPayReqFK>? = when (apiResponse) {
        is ApiEmptyResponse -> null
        is ApiSuccessResponse -> {
            val result = transformer?.invoke(apiResponse.body)
            // A null transformer result is not cached but still reaches handleStatus, where its
            // null status makes it an error with code "-100".
            if (result != null) {
                mSaveCache?.let { saveCache ->
                    withContext(Dispatchers.IO) {
                        saveCache(result)
                    }
                }
            }
            handleStatus(result, onSuccess, onFailed)
            result
        }
        is ApiErrorResponse -> {
            LogUtils.e("出错数据$apiResponse")
            handleResult(ResultData.error(apiResponse.exception), onSuccess, onFailed)
            null
        }
    }
    // Sent after every network outcome, including errors; it reaches a callback only if
    // handleResult finds a SUCCESS or ERROR status.
    handleResult(ResultData.complete(response?.data), onSuccess, onFailed)
}

private fun handleStatus(
    response: BaseResponse<WxPayReqFK>?,
    onSuccess: (WxPayReqFK) -> Unit,
    onFailed: (String) -> Unit
) {
    // Only "1" and "200" count as success; e.g. status "0" with message "x" becomes
    // AppException("0", "x"), and onFailed receives its errorMsg or DEFAULT_ERROR_MESSAGE.
    val result: ResultData<WxPayReqFK> = when (response?.status) {
        "1", "200" -> {
            // The !! cannot fail, since a null response has a null status and goes to else; data
            // may still be null.
            ResultData.success(response!!.data, false)
        }
        else -> {
            ResultData.error(
                AppException(
                    response?.status ?: "-100",
                    response?.message
                )
            )
        }
    }
    handleResult(result, onSuccess, onFailed)
}

private fun handleResult(
    result: ResultData<WxPayReqFK>,
    onSuccess: (WxPayReqFK) -> Unit,
    onFailed: (String) -> Unit
) {
    when (result.requestStatus) {
        RequestStatus.SUCCESS -> {
            // A success with null data returns silently, so neither callback runs.
            result.data?.let { onSuccess.invoke(it) } ?: return
        }
        RequestStatus.ERROR -> {
            onFailed.invoke(result.error?.errorMsg ?: DEFAULT_ERROR_MESSAGE)
        }
        else -> {
        }
    }
}

private const val DEFAULT_ERROR_MESSAGE = "获取订单详情失败"
