/*
 * Article-page ViewModel that keeps one MutableLiveData per request type, and each public method
 * starts one request and reports its outcome only into its own LiveData for views to observe. Some
 * requests call NetClient.api directly through the inherited from or allFrom helpers. Others go
 * through a lazily created ArticleRepository inside viewModelScope: they set a loading state, wrap
 * the call in runCatching and pass the Result to launchSpecialWork or launchWork. No call order is
 * required, but repeated calls of one method share the same LiveData.
 */
package cn.kf.newsclient.module.news.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.api.repository.ArticleRepository
import cn.kf.newsclient.entity.CommentListBean
import cn.kf.newsclient.entity.HitBean
import cn.kf.newsclient.entity.ImageGroupBean
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.entity.StatusInfoBean
import cn.kf.newsclient.entity.StudioDetailBean
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.coroutines.launch

class ArticleVModel : ZViewModel() {
    /**
     * Built on first access, so only the repository-based methods (image, article, collect,
     * history, like, status) create it.
     */
    private val repository: ArticleRepository by lazy { ArticleRepository() }

    /**
     * Each request type has its own LiveData, so observers of one action never see another
     * action's states.
     */
    val mArticleResult = MutableLiveData<ViewState<List<NewsDetailBean>>>()
    val mImageResult = MutableLiveData<ViewState<List<ImageGroupBean>>>()
    val mCommentsResult = MutableLiveData<ViewState<CommentListBean>>()
    val mPublishCommentResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mCollectResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mCancelCollectResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    val mViewHistoryResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mLikeResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mContentResult = MutableLiveData<ViewState<StatusInfoBean>>()
    val mReplyResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mStudioDetailResult = MutableLiveData<ViewState<StudioDetailBean>>()

    /**
     * Typed as Any, so observers get no typed body for attention and statistics results.
     */
    val mAttentionResult = MutableLiveData<ViewState<Any>>()
    val mStatResult = MutableLiveData<ViewState<Any>>()
    val mArticleHitsResult = MutableLiveData<ViewState<List<HitBean>>>()


    /**
     * All ids travel as one string under "contentIDs"; this method does not split or check them.
     */
    fun articleHit(ids: String) {
        from(mArticleHitsResult) { NetClient.api.articleHit(mapOf("contentIDs" to ids)) }
    }

    /**
     * 统计用户操作
     */
    fun addStat(
        contentId: String, title: String, type: String, url: String,
        catalogID: String = ""
    ) {
        // The parameter map is built anew on each call, so keys from one call never carry into the
        // next.
        allFrom(mStatResult) {
            val map: MutableMap<String, String> = mutableMapOf(
                "la" to "zh-CN",
                "cs" to "UTF-8",
                "HOST" to "https://www.example-news.example",
                "siteID" to SPUtils.getSiteId(),
                "LeafID" to contentId,
                "Title" to title,
                "URL" to url,
                "Type" to type
            )
            // The catalog key is added only when it is non-empty. For example, addStat("1", "t",
            // "click", "u") sends eight keys, while passing catalogID "5" adds CatalogInnerCode
            // and sends nine.
            if (catalogID.isNotEmpty()) {
                map["CatalogInnerCode"] = catalogID
            }
            NetClient.api.dataStat(map)
        }
    }

    /**
     * 演播室关注
     */
    fun studioAttention(studioID: String, type: String) {
        from(mAttentionResult) { NetClient.api.studioAttention(mapOf("studioID" to studioID, "type" to type)) }
    }

    fun studioDetail(studioID: String) {
        from(mStudioDetailResult) { NetClient.api.studioDetail(mapOf("siteID" to SPUtils.getSiteId(), "studioID" to studioID)) }
    }

    /**
     * 获取图集json
     */
    fun getImageJson(url: String) {
        // viewModelScope runs on the main dispatcher, which is why the LiveData can be set with
        // .value rather than postValue.
        viewModelScope.launch {
            // Any exception from the repository call becomes a failed Result instead of escaping
            // the coroutine, and the loading state has already been set before the call.
            val result = kotlin.runCatching {
                mImageResult.value = ViewState.onNetLoading()
                repository.getImageJson(url)
            }
            launchSpecialWork(result, mImageResult)
        }
    }

    fun getArticleJson(url: String) {
        allFrom(mArticleResult) { repository.getArticleJson(url) }
    }

    /**
     *新版评论列表
     */
    fun getNewComments(id: String, pageIndex: Int, pageSize: Int) {
        // Page numbers are sent as strings through templates, for example pageIndex 2 becomes "2",
        // and referdata is always "true".
        from(mCommentsResult) {
            NetClient.api.getNewComments(
                mapOf(
                    "contentID" to id,
                    "referdata" to "true",
                    "pageIndex" to "$pageIndex",
                    "pageSize" to "$pageSize"
                )
            )
        }
    }

    /**
     * 发表评论
     */
    fun publishComment(id: String, content: String, ParentID: String = "") {
        allFrom(mPublishCommentResult) {
            val map: MutableMap<String, String> = mutableMapOf(
                "CmntContent" to content,
                "ContentID" to id,
                "siteID" to SPUtils.getSiteId()
            )
            // An empty ParentID leaves the key out, so the same endpoint posts a top-level
            // comment.
            if (ParentID.isNotEmpty()) {
                map["ParentID"] = ParentID
            }
            NetClient.api.publishComment(map)
        }
    }

    /**
     * 回复评论，结果在 mReplyResult
     */
    fun doComment(id: String, content: String, parentId: String) {
        // Uses the same endpoint as publishComment but always sends ParentID, even when it is
        // empty, and reports to mReplyResult instead of mPublishCommentResult.
        allFrom(mReplyResult) {
            NetClient.api.publishComment(mapOf("CmntContent" to content, "ContentID" to id, "siteID" to SPUtils.getSiteId(), "ParentID" to parentId))
        }
    }

    /**
     * Collect, cancel, history and like each follow the same sequence: set loading, call the
     * repository, then hand the Result to launchSpecialWork.
     */
    fun getAddCollect(type: String, id: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mCollectResult.value = ViewState.onNetLoading()
                repository.getAddCollect(type, id)
            }
            launchSpecialWork(result, mCollectResult)
        }
    }

    fun getCancelCollect(type: String, id: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mCancelCollectResult.value = ViewState.onNetLoading()
                repository.getCancelCollect(type, id)
            }
            launchSpecialWork(result, mCancelCollectResult)
        }
    }

    fun addViewHistory(id: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mViewHistoryResult.value = ViewState.onNetLoading()
                repository.addViewHistory(id)
            }
            launchSpecialWork(result, mViewHistoryResult)
        }
    }

    fun like(id: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mLikeResult.value = ViewState.onNetLoading()
                repository.like(id)
            }
            launchSpecialWork(result, mLikeResult)
        }
    }

    fun getStatusInfo(id: String) {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                mContentResult.value = ViewState.onNetLoading()
                repository.getStatusInfo(id)
            }
            // Unlike the other repository-based methods, this one hands its Result to launchWork
            // rather than launchSpecialWork.
            launchWork(result, mContentResult)
        }
    }
}
