/*
 * Runs one request from a RequestAction and reports each outcome as a string through onSuccess or
 * onFailed. A non-null cached value ends the call early. Otherwise a start state, the network
 * result mapped by transformer and status code, and a complete state each pass through the same
 * dispatch, where only SUCCESS and ERROR reach a callback.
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
import com.fenvoza.zvmodule.net.base.BaseResponse
import cn.kf.newsclient.api.RequestStatus
import cn.kf.newsclient.api.ResultData

import com.king.zxing.util.LogUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun payActivateCodeAliRequest(
    requestAction: RequestAction<BaseResponse<String>, BaseResponse<String>>,
    onFailed: (String) -> Unit,
    onSuccess: (String) -> Unit
) {
    requestAction.run {
        // 有缓存结果时直接回调并结束
        mLoadCache?.invoke()?.value?.run {
            // Skipped if the cached LiveData holds no value; the cached data is marked as coming
            // from cache (true).
            MutableLiveData(ResultData.success(data, true))
        }?.run {
            // Returns as soon as the wrapped cache value is non-null, whatever its status, so no
            // network call follows.
            value?.run {
                when (requestStatus) {
                    RequestStatus.SUCCESS -> (data as String?)?.let { onSuccess(it) }

                    RequestStatus.ERROR -> onFailed(error?.errorMsg ?: "获取订单详情失败")

                    else -> {}
                }
                return
            }
        }

        // The start state is reported before the network call is made.
        ResultData.start<String>().run {
            when (requestStatus) {
                RequestStatus.SUCCESS -> data?.let { onSuccess(it) }

                RequestStatus.ERROR -> onFailed(error?.errorMsg ?: "获取订单详情失败")

                else -> {}
            }

        }
        // Exceptions thrown by api are caught and turned into an ApiResponse by ExceptionHandle,
        // so the when below always receives a response.
        when (val localResponse = runCatching {
            ApiResponse.create(api?.invoke())
        }.fold(
            onSuccess = { it },
            onFailure = { ApiResponse.create(ExceptionHandle.handleException(it)) }
        )) {
            is ApiEmptyResponse -> null
            is ApiSuccessResponse -> {
                // The transformed body becomes this branch's value, and its data later feeds the
                // complete state; saving runs on the IO dispatcher.
                transformer?.invoke(localResponse.body).also { response ->
                    // 判断是否需要保存
                    if (response != null) {
                        mSaveCache?.let { saveCache ->
                            withContext(Dispatchers.IO) {
                                saveCache(response)
                            }
                        }
                    }
                    // For example, "200" gives a non-cached success, "401" gives an error carrying
                    // that status, and a null response gives an AppException with status "-100".
                    when (response?.status) {
                        "1", "200" -> ResultData.success(response!!.data, false)
                        "0", "401" -> ResultData.error<String>(AppException(response?.status!!, response?.message))
                        else -> ResultData.error<String>(AppException(response?.status ?: "-100", response?.message))
                    }.run {
                        when (requestStatus) {
                            RequestStatus.SUCCESS -> (data as String?)?.let { onSuccess(it) }

                            RequestStatus.ERROR -> onFailed(error?.errorMsg ?: "获取订单详情失败")

                            else -> {}
                        }

                    }
                }
            }


            is ApiErrorResponse -> {
                LogUtils.e("出错数据" + localResponse)
                // The error is reported here, and the branch yields null, so the complete state
                // carries null data, as it does for an empty response.
                ResultData.error<String>(localResponse.exception).run {
                    when (requestStatus) {
                        RequestStatus.SUCCESS -> data?.let { onSuccess(it) }

                        RequestStatus.ERROR -> onFailed(error?.errorMsg ?: "获取订单详情失败")

                        else -> {}
                    }
                }
                null
            }
        }?.data.run {

            // The complete state is dispatched last, after any success or error already reported.
            ResultData.complete(this)

        }.run {
            when (requestStatus) {
                RequestStatus.SUCCESS -> (data as String?)?.let { onSuccess(it) }

                RequestStatus.ERROR -> onFailed(error?.errorMsg ?: "获取订单详情失败")

                else -> {}
            }
        }
    }

}
