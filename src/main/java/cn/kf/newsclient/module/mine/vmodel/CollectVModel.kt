/*
 * Loads the user's collected articles page by page and cancels single collections. Each call
 * starts a coroutine in viewModelScope, sets a loading state on its own LiveData, and calls the
 * repository. It then hands the wrapped Result to a ZViewModel helper that fills the same
 * LiveData.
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

/**
 * vm-收藏
 */
class CollectVModel : ZViewModel() {

    /**
     * lazy creates the repository on first use, which is the first request.
     */
    private val repository by lazy { ArticleRepository() }

    val mCollectList = MutableLiveData<ViewState<NewsListBean>>()

    fun collectList(pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            runCatching {
                // The loading state is set before the request is suspended, so observers see it
                // before any result arrives.
                mCollectList.value = ViewState.onNetLoading()
                repository.collectList(pageIndex, pageSize)
            }.launchWork(mCollectList)
        }
    }

    val mCancelResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    /**
     * The result goes to mCancelResult through launchSpecialWork, separate from the list's
     * LiveData.
     */
    fun cancelCollect(type: String, id: String) {
        viewModelScope.launch {
            runCatching {
                mCancelResult.value = ViewState.onNetLoading()
                repository.getCancelCollect(type, id)
            }.launchSpecialWork(mCancelResult)
        }
    }
}
