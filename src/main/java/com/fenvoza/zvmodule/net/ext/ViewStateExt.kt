/*
 * Turns a network response, a bare value or a thrown error into a ViewState and sets it on the
 * LiveData with setValue, so these functions must run on the main thread. For a response, the
 * status string picks the state. A token error, or a fail flagged as login expired or other device
 * login, gives TokenError; any other fail gives Fail. Success with null data or an empty list
 * gives Empty. Any unlisted status gives Error.
 */
package com.fenvoza.zvmodule.net.ext

import androidx.lifecycle.MutableLiveData
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.exception.NetException
import com.fenvoza.zvmodule.net.state.StatusCode
import com.fenvoza.zvmodule.net.state.ViewState

fun <T> MutableLiveData<ViewState<T>>.paresResult(result: BaseResponse<out T>){
    when(result.status){
        StatusCode.REQUEST_TOKEN_ERROR -> {
            setValue(ViewState.tokenError(result))
        }
        StatusCode.REQUEST_CODE_FAIL -> if(result.loginExpired==1||result.otherDeviceLogin==1){
            setValue(ViewState.tokenError(result))
        }else{
            setValue(ViewState.onNetFail(result))
        }
        StatusCode.REQUEST_CODE_SUCCESS_REPORTER, StatusCode.REQUEST_CODE_SUCCESS -> {
            result.data?.let {
                // Only a List is tested for emptiness, so an empty map or string still counts as
                // Success.
                if (result.data is List<*>) {
                    if ((result.data as List<*>).isEmpty()) {
                        setValue(ViewState.empty(result))
                    } else {
                        setValue(ViewState.onNetSuccess(result.data))
                    }
                } else {
                    setValue(ViewState.onNetSuccess(result.data))
                }
            }?: setValue(ViewState.empty(result))
        }
        else -> {
            // The response message is wrapped in a NetException, so observers get Error rather
            // than the response itself.
            setValue(ViewState.onNetError(NetException(result.message)))
        }
    }
}

fun <T> MutableLiveData<ViewState<T>>.paresResult(result: T){
    setValue(ViewState.onNetSuccess(result))
}

fun <T> MutableLiveData<ViewState<T>>.paresException(e : Throwable){
    setValue(ViewState.onNetError(NetException(e)))
}
