/*
 * Dispatches ViewState results to callbacks of different shapes. onResult gives failures the full
 * response, onSResult gives only the message, onSEResult adds Empty as a failure, onEmpty treats
 * any success as done, and onListResponse maps Empty to an empty list. The two-argument overloads
 * supply a toast as the failure callback. failed() applies the same login and toast rules to a raw
 * BaseResponse, and toNextPageNeedLogin gates actions on login state.
 */
package cn.kf.newsclient.util.ext

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import cn.kf.newsclient.api.ExceptionHandle
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.util.ReLoginDialog
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.exception.NetException
import com.fenvoza.zvmodule.net.state.StatusCode
import com.fenvoza.zvmodule.net.state.ViewState

/*
 * 请求结果（ViewState）的分发，在 LiveData 的观察者里调用。
 * 登录失效（TokenError）时一律清除登录并打开登录页（ReLoginDialog.relogin）；Loading 不处理。
 * 以 owner 为第一个参数的写法与以 owner 为接收者的写法相同。
 */

/**
 * 成功时 onSuccess(数据)；失败时 onError(服务端返回体，网络异常时为 status "-1" 带异常提示)。
 * 各函数都有不带失败回调的写法，这时末尾的 lambda 是成功回调，失败时提示失败原因（toast）。
 */
fun <T> Any.onResult(state: ViewState<T>, onSuccess: (T) -> Unit, onError: (BaseResponse<T>) -> Unit) {
    // Empty falls into else, so onResult calls neither callback when the response has no data.
    when (state) {
        is ViewState.Success -> onSuccess(state.data)
        is ViewState.TokenError -> ReLoginDialog.relogin(state.data.message)
        is ViewState.Fail -> onError(state.data)
        is ViewState.Error -> onError(BaseResponse("-1", errorMessage(state.error), prevPageUrl = "", nextPageUrl = ""))
        else -> {}
    }
}

fun <T> Any.onResult(state: ViewState<T>, onSuccess: (T) -> Unit) = onResult(state, onSuccess, { it.message.toast() })

/**
 * The owner-first forms would clash with the extensions on the JVM, hence the renaming. The two
 * onResultOf overloads differ in parameter count, so they can share the name.
 */
@JvmName("onResultOf")
fun <T> onResult(owner: Any, state: ViewState<T>, onSuccess: (T) -> Unit) = owner.onResult(state, onSuccess)

@JvmName("onResultOf")
fun <T> onResult(owner: Any, state: ViewState<T>, onSuccess: (T) -> Unit, onError: (BaseResponse<T>) -> Unit) =
    owner.onResult(state, onSuccess, onError)

/**
 * 同 onResult，失败时只给出提示文字
 */
fun <T> Any.onSResult(state: ViewState<T>, onSuccess: (T) -> Unit, onError: (String) -> Unit) {
    // Empty is ignored here as well.
    when (state) {
        is ViewState.Success -> onSuccess(state.data)
        is ViewState.TokenError -> ReLoginDialog.relogin(state.data.message)
        is ViewState.Fail -> onError(state.data.message)
        is ViewState.Error -> onError(errorMessage(state.error))
        else -> {}
    }
}

fun <T> Any.onSResult(state: ViewState<T>, onSuccess: (T) -> Unit) = onSResult(state, onSuccess, { it.toast() })

@JvmName("onSResultOf")
fun <T> onSResult(owner: Any, state: ViewState<T>, onSuccess: (T) -> Unit) = owner.onSResult(state, onSuccess)

@JvmName("onSResultOf")
fun <T> onSResult(owner: Any, state: ViewState<T>, onSuccess: (T) -> Unit, onError: (String) -> Unit) =
    owner.onSResult(state, onSuccess, onError)

/**
 * 同 onSResult，没有数据（Empty）也算失败
 */
fun <T> Any.onSEResult(state: ViewState<T>, onSuccess: (T) -> Unit, onError: (String) -> Unit) {
    // Empty goes to onError with the server's message. Every other state goes through onSResult.
    if (state is ViewState.Empty) onError(state.data.message) else onSResult(state, onSuccess, onError)
}

/**
 * 不关心返回数据的操作（关注、评分、提交等）：成功（含没有数据）时 onEmpty(服务端提示)，失败时 onFail(异常)
 */
fun <T> Any.onEmpty(state: ViewState<T>, onEmpty: (String) -> Unit, onFail: (NetException) -> Unit) {
    // Success discards the data and reports an empty message, while Empty reports the server's
    // message.
    when (state) {
        is ViewState.Empty -> onEmpty(state.data.message)
        is ViewState.Success -> onEmpty("")
        is ViewState.TokenError -> ReLoginDialog.relogin(state.data.message)
        is ViewState.Fail -> onFail(NetException(state.data.message))
        is ViewState.Error -> onFail(state.error)
        else -> {}
    }
}

fun <T> Any.onEmpty(state: ViewState<T>, onEmpty: (String) -> Unit) = onEmpty(state, onEmpty, { it.message.toast() })

@JvmName("onEmptyOf")
fun <T> onEmpty(owner: Any, state: ViewState<T>, onEmpty: (String) -> Unit) = owner.onEmpty(state, onEmpty)

/**
 * 列表结果：没有数据时给出空列表
 */
fun <T> Any.onListResponse(state: ViewState<List<T>>, onSuccess: (List<T>) -> Unit, onError: (String) -> Unit) {
    // Empty becomes onSuccess(emptyList()), so a list page sees no data rather than an error.
    if (state is ViewState.Empty) onSuccess(emptyList()) else onSResult(state, onSuccess, onError)
}

/**
 * allFrom 交出整个返回体，不看其状态：状态不是成功时提示原因（登录失效时重新登录），返回 true
 */
fun BaseResponse<*>.failed(): Boolean = when (status) {
    // Both success codes count as success and return false.
    StatusCode.REQUEST_CODE_SUCCESS, StatusCode.REQUEST_CODE_SUCCESS_REPORTER -> false
    else -> {
        // A token-error status, or loginExpired or otherDeviceLogin equal to 1, leads to a new
        // login. Any other failure only shows the message.
        if (status == StatusCode.REQUEST_TOKEN_ERROR || loginExpired == 1 || otherDeviceLogin == 1) ReLoginDialog.relogin(message) else message.toast()
        true
    }
}

/**
 * 已登录时执行 action，否则打开登录页
 */
fun Context.toNextPageNeedLogin(action: () -> Unit) {
    // When not logged in, only the login page opens. The action is not kept for after login.
    if (SPUtils.isLogin()) action() else startActivity(Intent(this, LoginActivity::class.java))
}

/**
 * requireContext throws if the fragment is not attached.
 */
fun Fragment.toNextPageNeedLogin(action: () -> Unit) = requireContext().toNextPageNeedLogin(action)

@JvmName("toNextPageNeedLoginOf")
fun toNextPageNeedLogin(context: Context, action: () -> Unit) = context.toNextPageNeedLogin(action)

/**
 * Uses ExceptionHandle's message for the exception's cause when there is one. Otherwise it uses
 * the exception's own message, or "".
 */
private fun errorMessage(e: NetException): String =
    e.cause?.let { ExceptionHandle.handleException(it).errorMsg } ?: e.message ?: ""
