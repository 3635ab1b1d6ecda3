/*
 * Backs the search screens: each public method starts one request and publishes its state into one
 * of the MutableLiveData fields that the UI observes. hotWord, wordSearch and studioArtcles launch
 * in viewModelScope, post a loading state, run the repository call inside runCatching, and hand
 * the Result to launchWork. The other methods pass a lambda calling NetClient.api straight to from
 * or allFrom. wordSearch and studioArtcles both write to mWordListResult, so an observer cannot
 * tell which call a state came from.
 */
package cn.kf.newsclient.module.search.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.api.repository.SearchRepository
import cn.kf.newsclient.entity.HotWordListBean
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.entity.StudioListBean
import cn.kf.newsclient.entity.WordBean
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.coroutines.launch

class SearchVModel : ZViewModel() {
    /**
     * Lazy, so the repository is built only on the first call to hotWord, wordSearch or
     * studioArtcles.
     */
    private val repository by lazy {
        SearchRepository()
    }
    val mHotWordResult = MutableLiveData<ViewState<HotWordListBean>>()
    val mWordListResult = MutableLiveData<ViewState<NewsListBean>>()
    val mStudioListResult = MutableLiveData<ViewState<StudioListBean>>()
    val mWordsResult = MutableLiveData<ViewState<BaseResponse<List<WordBean>>>>()
    val mAttentionResult = MutableLiveData<ViewState<Any>>()

    /**
     * Sends studioID and type as a string map to the attention endpoint; the outcome lands in
     * mAttentionResult.
     */
    fun studioAttention(studioID: String, type: String) {
        from(mAttentionResult) { NetClient.api.studioAttention(mapOf("studioID" to studioID,"type" to type)) }
    }

    fun hotWord() {
        viewModelScope.launch {
            var bean = runCatching {
                // Setting value directly works because viewModelScope runs on the main dispatcher.
                mHotWordResult.value = ViewState.onNetLoading()
                repository.hotWord()
            }
            // An exception from the repository call is held in bean instead of escaping the
            // coroutine.
            launchWork(bean, mHotWordResult)
        }
    }

    fun wordSearch(word: String, pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            var bean = runCatching {
                mWordListResult.value = ViewState.onNetLoading()
                repository.wordSearch(word, pageIndex, pageSize)
            }
            launchWork(bean, mWordListResult)
        }
    }

    fun studioArtcles(word: String, pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            var bean = runCatching {
                mWordListResult.value = ViewState.onNetLoading()
                repository.studioArtcles(word, pageIndex, pageSize)
            }
            launchWork(bean, mWordListResult)
        }
    }

    /**
     * Page numbers go out as strings; for example, pageIndex 2 becomes "2". With no type or
     * searchWord given, the request uses "recommend" and an empty search word.
     */
    fun studioList(pageIndex: Int, pageSize: Int, type: String = "recommend", searchWord: String = "") {
        from(mStudioListResult) { NetClient.api.studioList(mapOf("siteID" to SPUtils.siteId, "pageIndex" to pageIndex.toString(), "pageSize" to pageSize.toString(), "type" to type, "searchWord" to searchWord)) }
    }

    /**
     * replyFlag and owner default to the literal text "null", not Kotlin null, so both keys are
     * always sent; title is sent under the key "query".
     */
    fun getWordList(index: Int, size: Int, type: String = "", replyFlag: String = "null", owner: String = "null", title: String = "") {
        allFrom(mWordsResult){
            NetClient.api.wordList(
                mapOf(
                    "pageIndex" to index.toString(),
                    "pageSize" to size.toString(),
                    "siteID" to SPUtils.siteId,
                    "type" to type,
                    "replyFlag" to replyFlag,
                    "orderby" to "desc",
                    "owner" to owner,
                    "query" to title,
                    "highLighter" to "N"
                )
            )
        }
    }

}
