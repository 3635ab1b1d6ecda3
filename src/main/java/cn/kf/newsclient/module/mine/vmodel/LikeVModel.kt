/*
 * Holds screen state for a like list, a like action, a studio list and studio follows, each
 * written to its own LiveData. The two like calls run in viewModelScope: they post a loading
 * state, call the repository inside runCatching, and hand the Result to launchWork or
 * launchSpecialWork. The two studio calls pass a request block to from, along with the LiveData it
 * targets.
 */
package cn.kf.newsclient.module.mine.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.api.repository.ArticleRepository
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.entity.StudioListBean
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.coroutines.launch

class LikeVModel : ZViewModel() {
    /**
     * Created on first use, so only the like calls build the repository.
     */
    private val repository: ArticleRepository by lazy {
        ArticleRepository()
    }
    val mLikeList = MutableLiveData<ViewState<NewsListBean>>()
    val mLikeResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    fun getLikeList(pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            runCatching {
                // Set before the request, so observers get the loading state first; viewModelScope
                // runs on the main thread, where setting value is allowed.
                mLikeList.value = ViewState.onNetLoading()
                repository.getLikeList(pageIndex, pageSize)
            }.launchWork(mLikeList)
        }
    }

    fun like(id: String) {
        viewModelScope.launch {
            runCatching {
                mLikeResult.value = ViewState.onNetLoading()
                repository.like(id)
            }.launchSpecialWork(mLikeResult)
        }
    }


    val mStudioList: MutableLiveData<ViewState<StudioListBean>> = MutableLiveData()

    // 工作室列表
    fun studioList(
        pageIndex: Int,
        pageSize: Int,
        type: String = "recommend",
        searchWord: String = ""
    ) {
        // All parameters go as strings, so pageIndex 2 is sent as "2".
        from(mStudioList) {
            NetClient.api.studioList(
                mapOf(
                    "siteID" to SPUtils.siteId,
                    "pageIndex" to "$pageIndex",
                    "pageSize" to "$pageSize",
                    "type" to type,
                    "searchWord" to searchWord
                )
            )
        }
    }

    // 工作室关注
    val mAttentionResult: MutableLiveData<ViewState<Any>> = MutableLiveData()
    fun studioAttention(studioID: String, type: String) {
        from(mAttentionResult) {
            NetClient.api.studioAttention(
                mapOf(
                    "studioID" to studioID,
                    "type" to type
                )
            )
        }
    }
}
