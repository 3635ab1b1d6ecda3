/*
 * Exposes three LiveData streams of ViewState for the browsing history list, the result of
 * deleting a history entry, and the like list. Each request coroutine first posts a loading state,
 * then passes the repository call's Result, together with the target LiveData, to a base-class
 * helper.
 */
package cn.kf.newsclient.module.mine.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.kf.newsclient.api.repository.ArticleRepository
import cn.kf.newsclient.entity.NewsListBean
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.coroutines.launch

class HistoryVModel : ZViewModel() {
    /**
     * Created on the first request, then reused for the rest of this view model's lifetime.
     */
    private val repository by lazy { ArticleRepository() }

    //历史列表
    val mHitoryList = MutableLiveData<ViewState<NewsListBean>>()
    //删除历史结果
    val mCancelResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    //点赞列表
    val mLikeListResult = MutableLiveData<ViewState<NewsListBean>>()


    fun viewHistoryList(pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            launchWork(runCatching {
                // Set inside runCatching on the main-thread viewModelScope, so observers see the
                // loading state before the repository call starts. A thrown exception becomes a
                // failed Result instead of ending the coroutine.
                mHitoryList.value = ViewState.onNetLoading()
                repository.viewHistoryList(pageIndex, pageSize)
            }, mHitoryList)
        }
    }

    fun delViewHistory(id: String) {
        viewModelScope.launch {
            // Unlike the two list requests, this one goes through launchSpecialWork.
            launchSpecialWork(runCatching {
                mCancelResult.value = ViewState.onNetLoading()
                repository.delViewHistory(id)
            }, mCancelResult)
        }
    }

    fun getLikeList(pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            launchWork(runCatching {
                mLikeListResult.value = ViewState.onNetLoading()
                repository.getLikeList(pageIndex, pageSize)
            }, mLikeListResult)
        }

    }
}
