/*
 * Runs one pay-list request for PayVM, feeding each stage to handleResult as a ResultData. A
 * cached value ends the call early; otherwise start, the mapped success or error, then complete
 * are reported in that order. handleResult passes success data to payTask and shows error messages
 * as toasts.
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
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PayVM.payZfbListRequest(
    action: RequestAction<BaseResponse<String>, BaseResponse<String>>
) {
    // A non-null LiveData value is handled as cached data and skips the network; a null value
    // falls through to the request.
    val cacheLiveData = action.mLoadCache?.invoke()
    if (cacheLiveData != null) {
        //使用缓存
        val ldReadCache = cacheLiveData.value?.let {
            ResultData.success(it.data, true)
        }
        ldReadCache?.let {
            handleResult(it)
            return
        }
    }
    handleResult(ResultData.start())
    //发送请求
    val response = try {
        ApiResponse.create(action.api?.invoke() as BaseResponse<String>?)
    } catch (e: Throwable) {
        // Exceptions from the api call are caught and wrapped via ExceptionHandle instead of
        // propagating out of this coroutine.
        ApiResponse.create(ExceptionHandle.handleException(e))
    }
    var body: BaseResponse<String>? = null
    //处理请求结果
    when (response) {
        is ApiSuccessResponse -> {
            // The cache is saved only for a non-null transformed body.
            body = action.transformer?.invoke(response.body) as BaseResponse<String>?//响应结果
            if (body != null && action.mSaveCache != null) {
                //保存缓存
                withContext(Dispatchers.IO) {
                    action.mSaveCache?.invoke(body)
                }
            }
            handleResult(statusResult(body))
        }

        is ApiEmptyResponse -> {
        }

        is ApiErrorResponse -> {
            LogUtils.e("出错数据$response");
            handleResult(ResultData.error(response.exception))
        }
    }
    // Also reached after an empty response, when body is still null.
    handleResult(ResultData.complete(body?.data))
}

private fun PayVM.handleResult(it: ResultData<String>?) {
    when (it?.requestStatus) {
        RequestStatus.SUCCESS -> {
            it?.data?.let { payTask(it) }
        }

        RequestStatus.ERROR -> {
            toast(it?.error?.errorMsg)
        }
        else -> {}
    }
}

private fun statusResult(body: BaseResponse<String>?): ResultData<String> {
    // A missing body or status becomes -100, an error; only 1 or 200 succeed, so body!! cannot be
    // null.
    val code = body?.status ?: "-100"
    return if (code == "1" || code == "200") {
        ResultData.success(body!!.data, isCache = false)
    } else {
        ResultData.error(AppException(code, body?.message))
    }
}
