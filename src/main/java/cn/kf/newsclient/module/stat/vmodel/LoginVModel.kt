package cn.kf.newsclient.module.stat.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.api.repository.LoginRepository
import cn.kf.newsclient.entity.AuthCode
import cn.kf.newsclient.entity.SMSMessageBean
import cn.kf.newsclient.entity.SafetyBean
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.util.SPUtils
import com.ralnenor.module_main.model.ReporterData
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.LogUtils
import kotlinx.coroutines.launch

class LoginVModel : ZViewModel() {
    /**
     * The repository is only created on first use by one of the repository-backed calls.
     */
    private val repository: LoginRepository by lazy { LoginRepository() }

    /**
     * 用户登录信息
     */
    val mLoginResult = MutableLiveData<ViewState<UserInfoBean>>()

    /**
     * The M phone login result.
     */
    val mPhoneLoginResult = MutableLiveData<ViewState<UserInfoBean>>()

    /**
     * 注册结果
     */
    val mRegisterResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    /**
     * 发送验证码结果
     */
    val mMessageResult = MutableLiveData<ViewState<BaseResponse<SMSMessageBean>>>()
    val mSafetyResult = MutableLiveData<ViewState<SafetyBean>>()

    /**
     * The M init password result.
     */
    val mInitPasswordResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    /**
     * The M update password result.
     */
    val mUpdatePasswordResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    /**
     * 混合校验结果
     */
    val mVerifyPwdResult = MutableLiveData<ViewState<BaseResponse<SMSMessageBean>>>()

    /**
     * The M reset pwd result.
     */
    val mResetPwdResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    /**
     * The M bind phone result.
     */
    val mBindPhoneResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    /**
     * 销毁用户
     */
    val mDestoryUserResult = MutableLiveData<ViewState<BaseResponse<Any>>>()


    /**
     * The M social bind result.
     */
    val mSocialBindResult = MutableLiveData<ViewState<UserInfoBean>>()

    /**
     * The M one key login result.
     */
    val mOneKeyLoginResult = MutableLiveData<ViewState<UserInfoBean>>()

    val mUserInfoResult = MutableLiveData<ViewState<UserInfoBean>>()

    fun getMemberInfo() {
        from(mUserInfoResult) {
            // The site ID is read from SPUtils at each call, so a changed site takes effect on the
            // next request.
            NetClient.api.getMemberInfo(
                mapOf(
                    "siteID" to SPUtils.getSiteId(),
                    "loadCollect" to "true",
                    "loadextend" to "true"
                )
            )
        }
    }

    fun reporterLogin() {
        // mReporterData and mLogoutResult are declared at the end of the class. They are still
        // initialised during construction, before any method can run.
        from(mReporterData) {
            // The client token is read from SPUtils at call time. Calling this before the user
            // token has been stored sends whatever value SPUtils currently returns.
            NetClient.smallReporterApiService.reporterLogin(
                mapOf(
                    "clientToken" to SPUtils.getUserToken()
                )
            )
        }
    }

    fun reporterLoginOut() {
        from(mLogoutResult) {
            NetClient.smallReporterApiService.logout()
        }
    }

    /**
     * One key login.
     *
     * @param token the token
     */
    fun oneKeyLogin(token: String) {
        from(mOneKeyLoginResult) {
            NetClient.api.oneKeyLogin(mapOf("siteID" to SPUtils.getSiteId(), "token" to token))
        }
    }

    /**
     * Social bind.
     *
     * @param map the map
     */
    fun socialBind(map: HashMap<String, String>) {
        LogUtils.e(map.toString())
        from(mSocialBindResult) {
            NetClient.api.getSocialBind(map)
        }
    }


    /**
     * Normal login.
     *
     * @param userName the user name
     * @param password the password
     * @param isPhone  the is phone
     */
    fun normalLogin(userName: String, password: String, isPhone: Boolean = false) {
        // isPhone defaults to false, so callers logging in with a phone number must pass it
        // explicitly.
        from(mLoginResult) {
            repository.normalLogin(userName, password, isPhone)
        }
    }


    /**
     * phone login.
     *
     * @param mobile the mobile
     * @param code   the code
     */
    fun phoneLogin(mobile: String, code: String) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so assigning LiveData.value here
            // directly is allowed. Moving this block to another dispatcher would require postValue
            // instead.
            val result = kotlin.runCatching {
                mPhoneLoginResult.value = ViewState.onNetLoading()
                repository.phoneLogin(mobile, code)
            }
            // The loading state is set inside runCatching, so a failure while emitting it or in
            // the request ends up in the same Result. Nothing is thrown out of the coroutine; both
            // outcomes go to launchWork.
            launchWork(result, mPhoneLoginResult)
        }
    }


    /**
     * mRegisterResult is shared with emailRegister and register. Whichever call finishes last
     * decides the value observers see.
     */
    fun phoneRegister(userName: String, password: String, code: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mRegisterResult.value = ViewState.onNetLoading()
                repository.phoneRegister(userName, password, code)
            }
            // The LiveData holds the whole BaseResponse rather than only its data. Observers can
            // therefore read the response wrapper as well as the payload.
            launchSpecialWork(result, mRegisterResult)
        }
    }

    fun emailRegister(userName: String, password: String, code: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mRegisterResult.value = ViewState.onNetLoading()
                repository.emailRegister(userName, password, code)
            }
            launchSpecialWork(result, mRegisterResult)
        }
    }

    /**
     * 注册接口
     * @param map the register parameters
     */
    fun register(map: Map<String, String>) {
        allFrom(mRegisterResult) {
            NetClient.api.register(map)
        }
    }

    /**
     * Send message.
     *
     * @param mobile    the mobile
     * @param type      the type
     * @param check     the check
     * @param verifyCode the check code
     * @param encryptCode the encrypt code
     * @param expireTime the expire time
     */
    fun sendMessage(
        mobile: String,
        type: String,
        check: String = "N",
        verifyCode: String = "",
        encryptCode: String = "",
        expireTime: String = ""
    ) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mMessageResult.value = ViewState.onNetLoading()
                // The repository takes type before mobile, the reverse of this method's own
                // parameter order. Keep the order when editing either signature.
                repository.sendMessage(type, mobile, check, verifyCode, encryptCode, expireTime)
            }
            launchSpecialWork(result, mMessageResult)
        }
    }

    /**
     * Send email.
     *
     * @param email    the email email
     * @param actionType actionType
     * @param checkUsed N
     */
    fun sendEmail(email: String, actionType: String, checkUsed: String = "N") {
        // Results go to mMessageResult, which sendMessage also uses. A pending SMS request and an
        // email request overwrite each other's state.
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mMessageResult.value = ViewState.onNetLoading()
                repository.sendEmail(email, actionType, checkUsed)
            }
            launchSpecialWork(result, mMessageResult)
        }
    }

    /**
     * 获取安全设置
     */
    fun safety() {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mSafetyResult.value = ViewState.onNetLoading()
                repository.safety()
            }
            launchWork(result, mSafetyResult)
        }
    }

    /**
     * Init password.
     *
     * @param password the password
     */
    fun initPassword(password: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mInitPasswordResult.value = ViewState.onNetLoading()
                repository.initPassword(password)
            }
            launchSpecialWork(result, mInitPasswordResult)
        }
    }

    /**
     * Update pwd.
     *
     * @param password    the password
     * @param newPassword the new password
     */
    fun updatePwd(password: String, newPassword: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mUpdatePasswordResult.value = ViewState.onNetLoading()
                repository.updatePwd(password, newPassword)
            }
            launchSpecialWork(result, mUpdatePasswordResult)
        }
    }

    /**
     * 验证码校验
     * @param mobile the mobile
     * @param code String
     */
    fun verifyPwd(mobile: String, code: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mVerifyPwdResult.value = ViewState.onNetLoading()
                repository.verifyPwd(mobile, code)
            }
            launchSpecialWork(result, mVerifyPwdResult)
        }
    }


    /**
     * Reset pwd.
     *
     * @param mobile    the mobile
     * @param password  the password
     * @param requestId the request id
     */
    fun resetPwdPhone(mobile: String, password: String, requestId: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mResetPwdResult.value = ViewState.onNetLoading()
                repository.resetPwdPhone(mobile, password, requestId)
            }
            launchSpecialWork(result, mResetPwdResult)
        }
    }

    /**
     * Reset pwd.
     *
     * @param email    the email
     * @param password  the password
     * @param code  the code
     */
    fun resetPwdEmail(email: String, password: String, code: String) {
        // This shares mResetPwdResult with resetPwdPhone. The email variant sends a code, whereas
        // the phone variant sends a requestId.
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mResetPwdResult.value = ViewState.onNetLoading()
                repository.resetPwdEmail(email, password, code)
            }
            launchSpecialWork(result, mResetPwdResult)
        }
    }

    /**
     * Bind phone.
     * @param mobile the mobile
     * @param code   the code
     */
    fun bindPhone(mobile: String, code: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mBindPhoneResult.value = ViewState.onNetLoading()
                repository.bindPhone(mobile, code)
            }
            launchSpecialWork(result, mBindPhoneResult)
        }
    }

    /**
     * Bind email.
     * @param email the email
     * @param code  the code
     */
    fun bindEmail(email: String, code: String) {
        // This reuses mBindPhoneResult, so a phone bind and an email bind report to the same
        // observer. Their results cannot be told apart by the LiveData alone.
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mBindPhoneResult.value = ViewState.onNetLoading()
                repository.bindEmail(email, code)
            }
            launchSpecialWork(result, mBindPhoneResult)
        }
    }

    fun destoryUser() {
        allFrom(mDestoryUserResult) {
            NetClient.api.destoryUser()
        }
    }

    val mAuthCode = MutableLiveData<ViewState<BaseResponse<AuthCode>>>()
    /**
     * Unlike the other calls, this one never emits a loading state. Observers of mAuthCode only
     * see the final success or failure.
     */
    fun authCode() {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                repository.authCode()
            }
            launchSpecialWork(result, mAuthCode)
        }
    }

    val mReporterData = MutableLiveData<ViewState<ReporterData>>()
    val mLogoutResult = MutableLiveData<ViewState<Any>>()
}
