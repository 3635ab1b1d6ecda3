/*
 * Runs a DSL-configured network request inside a coroutine and reports each phase to a ResultData
 * callback. Each variant builds a RequestAction from the dsl lambda and tries its cache loader
 * first. Only when no cached value comes back does it report start, call the api, classify the
 * ApiResponse, save the transformed body on the IO dispatcher and map the body's status to success
 * or error. Every path that reaches the request ends with a complete callback carrying the
 * transformed data or null. The ZViewModel variants run in viewModelScope, the CoroutineScope
 * variant in the receiver scope, and the callback overload reduces the phases to two lambdas.
 */
package cn.kf.newsclient.api

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope

import com.king.zxing.util.LogUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 使用kotlin的DSL高阶函数对请求结果进行封装，目的：请求结果根据自己项目进行封装，可自行修改此方法
 *
 * 如果你看不懂，可以先大概了解一下DSL，自行百度吧
 *
 * @param dsl lambda的http请求，declared in [RequestAction]
 * @param block 请求成功之后的返回结果  declared in [ResultData]
 */
inline fun <ResponseType, ResultType> ZViewModel.requestDataForKf(
    crossinline dsl: RequestAction<BaseResponse<ResponseType>, BaseResponse<ResultType>>.() -> Unit,
    crossinline block: ResultData<ResultType>.() -> Unit
) {
    //使用DSL方式，创建实例
    val requestAction = RequestAction<BaseResponse<ResponseType>, BaseResponse<ResultType>> ().apply(dsl)

    // Work runs in viewModelScope, so it is tied to the ViewModel's lifetime and is cancelled
    // together with that scope.
    viewModelScope.launch {
        //在协程中获取缓存
        requestAction.mLoadCache?.invoke()?.let {
            // The value held by the cache loader's result must be non-null, since a null value
            // throws at the !!; its data is then mapped into a success flagged as cached (true).
            val cacheResult = Transformations.map<ResultType, ResultData<ResultType>>(MutableLiveData(it.value!!.data)) {
                ResultData.success(it, true)
            }
            if (cacheResult.value != null) {
                // A cached result ends the coroutine here, so neither start, the api call nor
                // complete is reported.
                block.invoke(cacheResult.value!!)
                return@launch
            }
        }
        //请求开始
        block.invoke(ResultData.start())
        // Any Throwable from the api lambda is converted by ExceptionHandle.handleException and
        // wrapped by ApiResponse.create, so it reaches the when below instead of escaping the
        // coroutine.
        val response: ApiResponse<BaseResponse<ResponseType>> = try {
            ApiResponse.create(requestAction.api?.invoke())
        } catch (e: Throwable) {
            ApiResponse.create(ExceptionHandle.handleException(e))
        }
        //请求结果处理
        val result = when (response) {
            is ApiSuccessResponse -> {
                //用户请求成功的格式数据转换 ,可以重写method中的transformer方法,自己处理数据转换
                val data = requestAction.transformer?.invoke(response.body)
                // The cache is saved for every non-null transformed body before its status is
                // checked, so bodies with status "0" or "401" are stored as well; a missing
                // transformer leaves data null and skips saving.
                data?.let {
                    //在IO线程中保存缓存
                    requestAction.mSaveCache?.let { cache ->
                        withContext(Dispatchers.IO) {
                            cache.invoke(it)
                        }
                    }
                }

                //用户接口访问数据成功，根据status进行处理
                when (data?.status) {
                    "200", "1"    ->  block.invoke(ResultData.success(data.data, false))
                    "0", "401"  ->  block.invoke(ResultData.error(AppException(data.status!!, data.message)))

                    else    ->  block.invoke(ResultData.error(AppException(data?.status?:"-100", data?.message)))
                }
                // The body is the result even when its status was reported as an error, so
                // complete still gets its data. For example, status "1" gives success(data.data,
                // false), "500" gives an error with code "500", and a null transformer gives a
                // null status, hence code "-100" with no message.
                data
            }

            is ApiErrorResponse -> {
                //出错
                LogUtils.e("出错数据${response}")
                // The exception carried by the error response is passed on as is, and the result
                // stays null.
                block.invoke(ResultData.error(response.exception))
                null
            }
            is ApiEmptyResponse -> {
                //请求结束
                null
            }
        }
        // complete follows success, error and empty responses alike; its data is null for error
        // and empty responses and for a null transformer.
        block.invoke(ResultData.complete(result?.data))//有网无网都结束
    }
  }

/**
 * Same flow as the ZViewModel variant, but launched in the receiver scope, so that scope's context
 * and cancellation apply.
 */
inline fun <ResponseType, ResultType> CoroutineScope.requestDataForKf(
    crossinline dsl: RequestAction<BaseResponse<ResponseType>, BaseResponse<ResultType>>.() -> Unit,
    crossinline block: ResultData<ResultType>.() -> Unit
) {
    //使用DSL方式，创建实例
    val requestAction = RequestAction<BaseResponse<ResponseType>, BaseResponse<ResultType>> ().apply(dsl)

    launch {
        //在协程中获取缓存
        requestAction.mLoadCache?.invoke()?.let {
            // The same precondition holds here: the loaded cache must already hold a non-null
            // value.
            val cacheResult = Transformations.map<ResultType, ResultData<ResultType>>(MutableLiveData(it.value!!.data)) {
                ResultData.success(it, true)
            }
            if (cacheResult.value != null) {
                block.invoke(cacheResult.value!!)
                return@launch
            }
        }
        //请求开始
        block.invoke(ResultData.start())
        val response: ApiResponse<BaseResponse<ResponseType>> = try {
            ApiResponse.create(requestAction.api?.invoke())
        } catch (e: Throwable) {
            // Thrown failures are folded into an ApiResponse here too, so the when below covers
            // them.
            ApiResponse.create(ExceptionHandle.handleException(e))
        }
        //请求结果处理
        val result = when (response) {
            is ApiSuccessResponse -> {
                //用户请求成功的格式数据转换 ,可以重写method中的transformer方法,自己处理数据转换
                val data = requestAction.transformer?.invoke(response.body)
                data?.let {
                    //在IO线程中保存缓存
                    requestAction.mSaveCache?.let { cache ->
                        withContext(Dispatchers.IO) {
                            cache.invoke(it)
                        }
                    }
                }

                //用户接口访问数据成功，根据status进行处理
                when (data?.status) {
                    "200", "1"    ->  block.invoke(ResultData.success(data.data, false))
                    "0", "401"  ->  block.invoke(ResultData.error(AppException(data.status!!, data.message)))

                    else    ->  block.invoke(ResultData.error(AppException(data?.status?:"-100", data?.message)))
                }
                data
            }

            is ApiErrorResponse -> {
                //出错
                LogUtils.e("出错数据${response}")
                block.invoke(ResultData.error(response.exception))
                null
            }
            is ApiEmptyResponse -> {
                //请求结束
                null
            }
        }
        // Runs after every non-cached path, so a caller can use it to end loading state.
        block.invoke(ResultData.complete(result?.data))//有网无网都结束
    }
  }

/**
 * Single-type variant: the transformer maps BaseResponse<ResultType> to the same type, so it can
 * adjust the body but not change its data type.
 */
inline fun <ResultType> ZViewModel.simpleRequestDataForKF(
    crossinline dsl: RequestAction<BaseResponse<ResultType>,BaseResponse<ResultType>>.() -> Unit,
    crossinline block: ResultData<ResultType>.() -> Unit
) {
    // The dsl lambda runs synchronously on the caller's thread, before the coroutine starts.
    val requestAction = RequestAction<BaseResponse<ResultType>, BaseResponse<ResultType>>().apply(dsl)

    viewModelScope.launch {
        //在协程中获取缓存
        requestAction.mLoadCache?.invoke()?.let {
            val cacheResult = Transformations.map<ResultType, ResultData<ResultType>>(MutableLiveData(it.value!!.data)) {
                ResultData.success(it, true)
            }
            if (cacheResult.value != null) {
                block.invoke(cacheResult.value!!)
                return@launch
            }
        }

        block.invoke(ResultData.start())

        val response: ApiResponse<BaseResponse<ResultType>> = try {
            ApiResponse.create(requestAction.api?.invoke())
        } catch (e: Throwable) {
            ApiResponse.create(ExceptionHandle.handleException(e))
        }

        val result = when (response) {
            is ApiSuccessResponse -> {
                val data = requestAction.transformer?.invoke(response.body)

                // Saving runs on Dispatchers.IO and is awaited, so the status callbacks come only
                // after the cache write finishes.
                data?.let {
                    requestAction.mSaveCache?.let { cache ->
                        withContext(Dispatchers.IO) {
                            cache(it)
                        }
                    }
                }

                // "200" and "1" succeed, "0" and "401" fail with their own code, and any other
                // status fails with that code, or with "-100" when it is null.
                when (data?.status) {
                    "200", "1"    ->  block.invoke(ResultData.success(data.data, false))
                    "0", "401"  ->  block.invoke(ResultData.error(AppException(data.status!!, data.message)))

                    else    ->  block.invoke(ResultData.error(AppException(data?.status?:"-100", data?.message)))
                }
                data
            }

            is ApiErrorResponse -> {
                LogUtils.e("出错数据${response}")
                block.invoke(ResultData.error(response.exception))
                null
            }
            is ApiEmptyResponse -> {
                null
            }
        }
        // The empty-response branch yields null, so complete here carries no data.
        block.invoke(ResultData.complete(result?.data))//有网无网都结束
    }
}

/**
 * Callback form of simpleRequestDataForKF: the data of a success goes to onSuccess, the message
 * of an error (or a default one) to onFailed; start and complete are not reported.
 */
inline fun <ResultType> ZViewModel.simpleRequestDataForKF(
    crossinline dsl: RequestAction<BaseResponse<ResultType>, BaseResponse<ResultType>>.() -> Unit,
    crossinline onSuccess: (ResultType) -> Unit,
    crossinline onFailed: (String) -> Unit
) = simpleRequestDataForKF(dsl) {
    when (requestStatus) {
        // A success whose data is null calls neither onSuccess nor onFailed.
        RequestStatus.SUCCESS -> data?.let { onSuccess(it) }
        RequestStatus.ERROR -> onFailed(error?.errorMsg ?: "请求失败")
        else -> {}
    }
}
