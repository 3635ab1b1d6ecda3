/*
 * Exposes profile, account and social-binding requests to the UI, each paired with its own
 * MutableLiveData of ViewState that observers watch. Every public method starts a request and
 * publishes into its paired field, so a screen observes the field and then calls the method. The
 * first two go through UserInfoRepository and launchWork. The rest pass a request block to the
 * base class helpers from or allFrom and call NetClient services directly.
 */
package cn.kf.newsclient.module.mine.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.api.repository.UserInfoRepository
import cn.kf.newsclient.entity.SafetyBean
import cn.kf.newsclient.entity.SocialBindBean
import cn.kf.newsclient.entity.UploadAvatorResult
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.entity.VersionInfoEntity
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import java.io.File
import kotlinx.coroutines.launch

class UserInfoVModel : ZViewModel() {
    /**
     * Created on first use by getMemberInfo or uploadAvatar; the other requests never touch it.
     */
    private val repository by lazy { UserInfoRepository() }

    val mUserInfoResult = MutableLiveData<ViewState<UserInfoBean>>()
    fun getMemberInfo() {
        viewModelScope.launch {
            launchWork(runCatching {
                // viewModelScope runs on the main thread, which setting value requires. The
                // loading state is set inside runCatching, so an exception from the repository
                // call becomes a failed Result handed to launchWork instead of escaping the
                // coroutine.
                mUserInfoResult.value = ViewState.onNetLoading()
                repository.getMemberInfo()
            }, mUserInfoResult)
        }
    }

    val mAvatarResult = MutableLiveData<ViewState<UploadAvatorResult>>()

    fun uploadAvatar(imgFile: File) {
        viewModelScope.launch {
            launchWork(runCatching {
                mAvatarResult.value = ViewState.onNetLoading()
                // Same sequence as getMemberInfo: loading first, then the upload result or its
                // failure goes to mAvatarResult.
                repository.uploadAvatar(imgFile)
            }, mAvatarResult)
        }
    }

    val mUpdateInfoResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    fun updateMemberInfo(options: Map<String, String>) {
        allFrom(mUpdateInfoResult) {
            NetClient.api.updateMemberInfo(options)
        }
    }

    val mLogoutResult = MutableLiveData<ViewState<Any>>()

    fun logout() {
        from(mLogoutResult) {
            NetClient.api.logout()
        }
    }

    val mDestroyResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    fun destroy() {
        allFrom(mDestroyResult) {
            NetClient.api.destroy()
        }
    }
    val mSafetyResult = MutableLiveData<ViewState<SafetyBean>>()
    fun safety() {
        from ( mSafetyResult ) {
            // The site ID is read from SPUtils at each call, not cached here.
            NetClient.api.safety(mapOf("siteID" to SPUtils.getSiteId()))
        }
    }
    /**
     * Each platform has its own LiveData, so the three status queries below can run together
     * without overwriting each other's results; they differ only in the platCode value.
     */
    val mWxBindStatus = MutableLiveData<ViewState<SocialBindBean>>()

    fun getWXBindStatus() {
        allFrom( mWxBindStatus ) {
            NetClient.api.getBindStatus( mapOf("platCode" to "Wechat") )
        }
    }

    val mQQBindStatus = MutableLiveData<ViewState<SocialBindBean>>()

    fun getQQBindStatus() {
        allFrom( mQQBindStatus ) {
            NetClient.api.getBindStatus( mapOf("platCode" to "QQ") )
        }
    }
    val mSinaBindStatus = MutableLiveData<ViewState<SocialBindBean>>()

    fun getSinaBindStatus() {
        allFrom( mSinaBindStatus ) {
            NetClient.api.getBindStatus( mapOf("platCode" to "Weibo") )
        }
    }
    val mDelBindResult = MutableLiveData<ViewState<BaseResponse<UserInfoBean>>>()

    /**
     * plat is sent unchanged as platCode, and the outcome lands in mDelBindResult whichever
     * platform it names.
     */
    fun delBindStatus( plat: String ) {
        allFrom( mDelBindResult ) {
            NetClient.api.delBindStatus( mapOf( "platCode" to plat ) )
        }
    }

    val mSocialBindResult = MutableLiveData<ViewState<UserInfoBean>>()
    fun socialBind( map: HashMap<String, String> ) {
        from( mSocialBindResult ) {
            NetClient.api.getSocialBind( map )
        }
    }

    val mCheckVersionResult = MutableLiveData <ViewState<VersionInfoEntity>>()
    fun checkVersion() {
        from(mCheckVersionResult) {
            NetClient.api.checkVersion(mapOf( "platformType" to "Android"))
        }
    }

    val mLogoutReporterResult = MutableLiveData<ViewState<Any>>()

    /**
     * Unlike logout, this goes through smallReporterApiService and reports into its own LiveData.
     */
    fun reporterLoginOut() {
        from(mLogoutReporterResult) {
            NetClient.smallReporterApiService.logout()
        }
    }
}
