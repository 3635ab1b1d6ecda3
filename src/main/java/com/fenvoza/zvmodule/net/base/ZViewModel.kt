/*
 * Base ViewModel that runs a suspend request in viewModelScope. It first sets a loading ViewState
 * on the target LiveData, then wraps the outcome in a Result. A success goes to paresResult, and a
 * failure is logged and passed to paresException. from expects the BaseResponse envelope, while
 * allFrom takes any result type.
 */
package com.fenvoza.zvmodule.net.base

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.fenvoza.zvmodule.net.ext.paresException
import com.fenvoza.zvmodule.net.ext.paresResult
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.LogUtils

import kotlinx.coroutines.launch

/**
 * ZViewModel
 * 基类
 */
open class ZViewModel : ViewModel() {

    /**
     * Null until bindActivity is called, and only that method can set it.
     */
    var activity: Activity? = null
        private set

    fun bindActivity(activity: Activity) {
        this.activity = activity
    }


    /**
     * 处理状态返回结果及异常
     */
    fun <T> Result<BaseResponse<T>>.launchWork(viewState: MutableLiveData<ViewState<T>>) {
        // onSuccess returns the same Result, so the chained onFailure covers the other case and
        // exactly one branch runs.
        onSuccess {
            viewState.paresResult(it)
        }.onFailure {
            LogUtils.e(it.toString())
            viewState.paresException(it)
        }
    }

    /**
     * Same handling as launchWork, but the success value reaches paresResult as plain T rather
     * than as a BaseResponse.
     */
    fun <T> Result<T>.launchSpecialWork(viewState: MutableLiveData<ViewState<T>>) {
        onSuccess {
            viewState.paresResult(it)
        }.onFailure {
            LogUtils.e(it.toString())
            viewState.paresException(it)
        }
    }

    /**
     * 使用 livedata观察结果
     *
     * @param action 返回数据的回调，可在此之前做loading或者弹窗等操作
     */
    fun <T> MutableLiveData<ViewState<T>>.from(
        action: suspend () -> BaseResponse<T>
    ) {
        // viewModelScope runs on the main thread, so value can be set directly.
        viewModelScope.launch {
            // runCatching turns any exception thrown by action into a failed Result. Because the
            // loading state is set first inside it, that state is emitted before the request
            // starts.
            runCatching {
                //事件 开始请求
                value = ViewState.onNetLoading()
                //请求体
                action()
            }.let {
                // Inside launch, plain this is the CoroutineScope, so this@from is needed to reach
                // the receiving LiveData.
                it.launchWork(this@from)
            }
        }
    }

    /**
     * 使用 livedata观察结果
     *
     * @param action 返回数据的回调，可在此之前做loading或者弹窗等操作
     */
    fun <T> MutableLiveData<ViewState<T>>.allFrom(
        action: suspend () -> T
    ) {
        viewModelScope.launch {
            runCatching {
                //事件 开始请求
                value = ViewState.onNetLoading()
                //请求体
                action()
            }.let {
                // As in from, this@allFrom names the LiveData rather than the coroutine scope.
                it.launchSpecialWork(this@allFrom)
            }
        }
    }

    /*
     * The same four calls written as plain functions, from(liveData) { ... } and
     * launchWork(result, liveData), as most view models call them. The JVM names keep them apart
     * from the extension forms above.
     */
    @JvmName("fromLiveData")
    fun <T> from(viewState: MutableLiveData<ViewState<T>>, action: suspend () -> BaseResponse<T>) = viewState.from(action)

    @JvmName("allFromLiveData")
    fun <T> allFrom(viewState: MutableLiveData<ViewState<T>>, action: suspend () -> T) = viewState.allFrom(action)

    /**
     * Useful when a Result is already in hand, for example launchWork(result, liveData) behaves
     * like result.launchWork(liveData).
     */
    @JvmName("launchWorkResult")
    fun <T> launchWork(result: Result<BaseResponse<T>>, viewState: MutableLiveData<ViewState<T>>) = result.launchWork(viewState)

    @JvmName("launchSpecialWorkResult")
    fun <T> launchSpecialWork(result: Result<T>, viewState: MutableLiveData<ViewState<T>>) = result.launchSpecialWork(viewState)
}
