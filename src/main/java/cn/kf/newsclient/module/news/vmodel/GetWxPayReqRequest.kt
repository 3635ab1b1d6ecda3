/*
 * Runs one RequestAction through cache, network and completion, and passes each stage's ResultData
 * to onSuccess or onFailed. If the cache holds a value, that value is reported and the call ends.
 * Otherwise a start result is reported first, and then api is invoked. A success body goes through
 * transformer, is saved with mSaveCache on the IO dispatcher, and is mapped by its status code to
 * success or error. Every non-cached path ends by reporting a complete result built from the
 * response data.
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
import cn.kf.newsclient.api.RequestStatus.ERROR
import cn.kf.newsclient.api.RequestStatus.SUCCESS
import cn.kf.newsclient.api.ResultData
import cn.kf.newsclient.entity.WxPayReqFK
import com.king.zxing.util.LogUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun getWxPayReqRequest(action: RequestAction<BaseResponse<WxPayReqFK>, BaseResponse<WxPayReqFK>>, onFailed: (String) -> Unit, onSuccess: (WxPayReqFK) -> Unit) {
    // Fallback message for any failing result that carries no errorMsg.
    val defaultErrMsg = "获取订单详情失败"
    //-- 加载缓存
    action.mLoadCache?.invoke()?.value?.run {
        // A cached LiveData with no value falls through to the network request.
        ResultData.success(data, true)
            .let {
                // The cast only changes the static type so that onSuccess receives WxPayReqFK;
                // generic arguments are not checked at runtime.
                @Suppress("UNCHECKED_CAST")
                it as ResultData<WxPayReqFK>
                //-- 处理调用成功
                when (it.requestStatus) {
                    SUCCESS -> it.data?.run { onSuccess(this) }
                    ERROR -> onFailed(it.error?.errorMsg ?: defaultErrMsg)
                    else -> {
                    }
                }
                // Returning here skips the start, network and complete stages whenever the cache
                // held a value.
                return
            }
    }
    // The start stage is reported before the network call; its branches act only if
    // ResultData.start sets SUCCESS or ERROR.
    ResultData.start<WxPayReqFK>().run {
        //-- 处理调用成功
        when (requestStatus) {
            SUCCESS -> data?.run { onSuccess(this) }
            ERROR -> onFailed(error?.errorMsg ?: defaultErrMsg)
            else -> {
            }
        }
    }
    // 请求异常时转换为错误响应
    val response: BaseResponse<WxPayReqFK>? = when (val apiResponse = try {
        // A null api lambda passes null to ApiResponse.create. Any throwable from the call becomes
        // an error response through ExceptionHandle instead of escaping.
        ApiResponse.create(action.api?.invoke())
    } catch (e: Throwable) {
        ApiResponse.create(ExceptionHandle.handleException(e))
    }) {
        is ApiSuccessResponse -> {
            apiResponse.body.let {
                // Without a transformer, temp is null, which skips caching and yields an error
                // with code "-100".
                val temp = action.transformer?.invoke(it)
                //-- 保存缓存
                temp?.run {
                    action.mSaveCache?.let { saveCache ->
                        withContext(Dispatchers.IO) {
                            // The cache is saved before the status is checked, so error bodies are
                            // stored too.
                            saveCache(temp)
                        }
                    }
                }
                //-- 按返回状态码处理结果
                val result = when (temp?.status) {
                    "200", "1" -> ResultData.success(temp!!.data, false)
                    "401", "0" -> ResultData.error<WxPayReqFK>(AppException(temp!!.status!!, temp.message))
                    else -> ResultData.error<WxPayReqFK>(AppException(temp?.status ?: "-100", temp?.message))
                }
                // For example, status "1" reports data as success, "0" reports an error carrying
                // that code and message, and "500" falls to the else branch and keeps "500".
                result.run {
                    when (requestStatus) {
                        SUCCESS -> data?.run { onSuccess(this as WxPayReqFK) }
                        ERROR -> onFailed(error?.errorMsg ?: defaultErrMsg)
                        else -> {
                        }
                    }
                }
                // The transformed body, not the raw one, becomes the response used by the complete
                // stage.
                temp
            }
        }
        is ApiEmptyResponse -> {
            // An empty response reports nothing here, so only the complete stage runs, with null
            // data.
            null
        }
        is ApiErrorResponse -> {
            LogUtils.e("出错数据$apiResponse")
            ResultData.error<WxPayReqFK>(apiResponse.exception).run {
                //-- 处理调用成功
                when (requestStatus) {
                    SUCCESS -> data?.run { onSuccess(this) }
                    ERROR -> onFailed(error?.errorMsg ?: defaultErrMsg)
                    else -> {
                    }
                }
            }
            null
        }
    }

    // After an empty or error response, response is null and the complete result carries null
    // data.
    ResultData.complete(response?.data).run {
        //-- 处理调用成功
        when (requestStatus) {
            SUCCESS -> data?.run { onSuccess(this) }
            ERROR -> onFailed(error?.errorMsg ?: defaultErrMsg)
            else -> {
            }
        }
    }
}
