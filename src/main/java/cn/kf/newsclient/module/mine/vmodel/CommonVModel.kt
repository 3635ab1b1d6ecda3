/*
 * Fetches column info, the invite history and account destruction, each publishing a ViewState
 * into its own LiveData for the UI to observe. getColumnIn runs its request by hand, while the
 * other two hand a NetClient.api call to the ZViewModel helpers from and allFrom.
 */
package cn.kf.newsclient.module.mine.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.api.repository.CommonRepository
import cn.kf.newsclient.entity.InviteListBean
import cn.kf.newsclient.entity.PrivteBean
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.coroutines.launch

/**
 * @Description: 应用通用方法VModel类
 */
class CommonVModel : ZViewModel() {

    /**
     * Created on the first getColumnIn call only.
     */
    private val repository by lazy { CommonRepository() }

    /**
     * 栏目信息结果集
     */
    val columnInInfo = MutableLiveData<ViewState<List<PrivteBean>>>()

    /**
     * 获取邀请好友列表结果集
     */
    val mInviteResult = MutableLiveData<ViewState<InviteListBean>>()

    /**
     * 销毁账户
     */
    val mDestroyResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    /**
     *描述:获取栏目信息
     **/
    fun getColumnIn(url: String) {
        viewModelScope.launch {
            // Any exception from setting loading or from the request becomes a failed Result
            // instead of propagating out of the coroutine.
            val result = runCatching {
                columnInInfo.value = ViewState.onNetLoading()
                repository.getColumnIn(url)
            }
            // The captured success or failure is handed over together with columnInInfo as its
            // target.
            launchSpecialWork(result, columnInInfo)
        }
    }

    /**
     * 获取邀请列表
     */
    fun inviteHistory() {
        from(mInviteResult) { NetClient.api.inviteHistory() }
    }

    /**
     * 销毁账户
     */
    fun destroy() {
        allFrom(mDestroyResult) { NetClient.api.destroy() }
    }
}
