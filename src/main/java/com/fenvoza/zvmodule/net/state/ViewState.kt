/*
 * Closed set of states a screen can be in while fetching remote data. The companion factories
 * return each subtype typed as ViewState<T>, so any of them can be set on a
 * MutableLiveData<ViewState<T>>. Loading and Error are ViewState<Nothing>, which the out variance
 * lets stand in for any T.
 */
package com.fenvoza.zvmodule.net.state

import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.exception.NetException

sealed class ViewState<out T> {
    //请求中
    object Loading : ViewState<Nothing>()
    data class Success<T>(val data: T) : ViewState<T>()
    /**
     * Fail, Empty and TokenError keep the whole response, so observers can read its message and
     * flags. Success holds only the unwrapped data.
     */
    data class Fail<T>(val data: BaseResponse<out T>) : ViewState<T>()
    data class Error(val error: NetException) : ViewState<Nothing>()
    data class Empty<T>(val data: BaseResponse<out T>) : ViewState<T>()
    data class TokenError<T>(val data: BaseResponse<out T>) : ViewState<T>()

    companion object {

        fun <T> onNetSuccess(data: T): ViewState<T> {
            return Success(data)
        }
        fun <T> onNetFail(bean: BaseResponse<out T>): ViewState<T> {
            return Fail(bean)
        }

        fun <T> onNetLoading(): ViewState<T> {
            return Loading
        }

        fun <T> onNetError(error: NetException): ViewState<T> {
            return Error(error)
        }

        fun <T> empty(bean : BaseResponse<out T>) : ViewState<T>{
            return Empty(bean)
        }

        fun <T> tokenError(bean: BaseResponse<out T>) : ViewState<T>{
            return TokenError(bean)
        }
    }
}
