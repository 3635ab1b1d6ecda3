/*
 * Drives the news home screens by sending network requests and posting each outcome into its own
 * LiveData of ViewState, which the UI observes. Each public method starts one request. The earlier
 * ones hand a suspending block and the target LiveData to the inherited from or allFrom helpers.
 * The later ones launch their own coroutine in viewModelScope, post a loading state, wrap the call
 * in runCatching and pass the Result to launchWork or launchSpecialWork. Requests go either
 * straight through NetClient.api or through a lazily created HomeInfoRepository; the calls share
 * no state beyond the site id read from SPUtils.
 */
package cn.kf.newsclient.module.news.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.api.repository.HomeInfoRepository
import cn.kf.newsclient.entity.Adsbean
import cn.kf.newsclient.entity.ChannelListBean
import cn.kf.newsclient.entity.ConfigBean
import cn.kf.newsclient.entity.Diamond
import cn.kf.newsclient.entity.EncroptEntity
import cn.kf.newsclient.entity.GreyBean
import cn.kf.newsclient.entity.HitBean
import cn.kf.newsclient.entity.HomeRecommendInfoBean
import cn.kf.newsclient.entity.HotWordListBean
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.entity.StatusInfoBean
import cn.kf.newsclient.entity.StudioListBean
import cn.kf.newsclient.entity.VersionInfoEntity
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.coroutines.launch

class HomeInfoVModel : ZViewModel() {

    /**
     * Built on first use, so a session that only triggers direct NetClient.api calls never creates
     * the repository.
     */
    private val repository: HomeInfoRepository by lazy {
        HomeInfoRepository()
    }

    val mChannelsResult = MutableLiveData<ViewState<List<ChannelListBean>>>()

    val mNewsListResult = MutableLiveData<ViewState<List<NewsListBean>>>()

    val mVideoChannelsResult = MutableLiveData<ViewState<List<ChannelListBean>>>()

    val mHotWordResult = MutableLiveData<ViewState<HotWordListBean>>()

    val mGreyResult = MutableLiveData<ViewState<GreyBean>>()

    val mHomeRecommendInfo = MutableLiveData<ViewState<List<HomeRecommendInfoBean>>>()

    val mStudioListResult = MutableLiveData<ViewState<StudioListBean>>()

    val mNewsResult = MutableLiveData<ViewState<NewsListBean>>()

    val mAttentionResult = MutableLiveData<ViewState<Any>>()

    val mConfigBeanResult = MutableLiveData<ViewState<ConfigBean>>()

    val mAdsResult = MutableLiveData<ViewState<List<Adsbean>>>()

    val mGuideResult = MutableLiveData<ViewState<List<Adsbean>>>()

    val mCheckVersionResult = MutableLiveData<ViewState<VersionInfoEntity>>()

    val mAttentionArticlesResult = MutableLiveData<ViewState<NewsListBean>>()

    val mArticleHitsResult = MutableLiveData<ViewState<List<HitBean>>>()

    val mInitEncroptResult = MutableLiveData<ViewState<EncroptEntity>>()

    /**
     * These LiveData keep the whole BaseResponse instead of an unwrapped body, matching the
     * methods below that finish with launchSpecialWork rather than launchWork.
     */
    val mLikeResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mCollectResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mCancelCollectResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    val mContentResult = MutableLiveData<ViewState<StatusInfoBean>>()
    val mPublishCommentResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    /**
     * Same BaseResponse wrapping as the like and collect results, here around the list of Diamond
     * items.
     */
    val mDiamond = MutableLiveData<ViewState<BaseResponse<List<Diamond>>>>()

    fun initLogin() {
        from(mInitEncroptResult) {
            repository.initLogin()
        }
    }

    /**
     * ids is sent unchanged under the contentIDs key, so any joining of several ids into one
     * string has to happen in the caller.
     */
    fun articleHit(ids: String) {
        from(mArticleHitsResult) {
            NetClient.api.articleHit(mapOf("contentIDs" to ids))
        }
    }

    /**
     * Page size is fixed at 20, and siteID is read from SPUtils on every call, so a changed site
     * applies from the next page request onward.
     */
    fun getAttentionArticles(pageIndex: Int) {
        from(mAttentionArticlesResult) {
            NetClient.api.getAttentionArticles(
                mapOf(
                    "pageIndex" to "$pageIndex",
                    "pageSize" to "20",
                    "siteID" to SPUtils.siteId
                )
            )
        }
    }

    /**
     * The platform is fixed to "Android"; no local app version goes into the request.
     */
    fun checkVersion() {
        from(mCheckVersionResult) {
            NetClient.api.checkVersion(mapOf("platformType" to "Android"))
        }
    }

    fun adsInfo() {
        from(mAdsResult) {
            NetClient.api.homeAds()
        }
    }

    /**
     * uri is forwarded as the adsInfo argument, and the result lands in mGuideResult rather than
     * mAdsResult even though both hold lists of Adsbean.
     */
    fun guideInfo(uri: String) {
        allFrom(mGuideResult) {
            NetClient.api.adsInfo(uri)
        }
    }

    fun configInfo() {
        from(mConfigBeanResult) {
            NetClient.api.configInfo()
        }
    }

    fun studioAttention(studioID: String, type: String) {
        from(mAttentionResult) {
            NetClient.api.studioAttention(mapOf("studioID" to studioID, "type" to type))
        }
    }

    /**
     * uId is accepted but never put into the query; the request carries only paging, the site id
     * and fillType "last".
     */
    fun getHomeNews(pageIndex: Int, uId: String = "") {
        from(mNewsResult) {
            NetClient.api.getNewsList(
                mapOf(
                    "pageIndex" to "$pageIndex",
                    "pageSize" to "20",
                    "siteID" to SPUtils.siteId,
                    "fillType" to "last"
                )
            )
        }
    }

    /**
     * All five keys are always sent, so an empty searchWord still goes out as an empty value, and
     * pageSize comes from the caller instead of the fixed 20 used elsewhere.
     */
    fun studioList(pageIndex: Int, pageSize: Int, type: String = "recommend", searchWord: String = "") {
        from(mStudioListResult) {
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

    /**
     * Uses allFrom instead of from, as guideInfo, getHomeRecommendInfo, getVideoChannel and
     * getNewsList do; both helpers come from ZViewModel.
     */
    fun getChannel() {
        allFrom(mChannelsResult) {
            repository.getChannel()
        }
    }

    fun getHomeRecommendInfo() {
        allFrom(mHomeRecommendInfo) {
            NetClient.api.getRecommendInfo()
        }
    }

    fun getVideoChannel(json: String) {
        allFrom(mVideoChannelsResult) {
            repository.getVideoChannel(json)
        }
    }

    fun getNewsList(url: String) {
        allFrom(mNewsListResult) {
            repository.getNewsList(url)
        }
    }

    /**
     * The loading state is set inside runCatching on the viewModelScope coroutine, so observers
     * see it before the request suspends; the Result, whether a value or a caught exception, then
     * goes to launchWork.
     */
    fun hotWord() {
        viewModelScope.launch {
            val result = runCatching {
                mHotWordResult.value = ViewState.onNetLoading()
                repository.hotWord()
            }
            result.launchWork(mHotWordResult)
        }
    }

    /**
     * Same loading, runCatching and launchWork sequence as hotWord, fetched through the repository
     * into mGreyResult.
     */
    fun isGrey() {
        viewModelScope.launch {
            val result = runCatching {
                mGreyResult.value = ViewState.onNetLoading()
                repository.isGrey()
            }
            result.launchWork(mGreyResult)
        }
    }

    /**
     * Follows the hotWord pattern but ends in launchSpecialWork, which pairs with mLikeResult
     * holding the raw BaseResponse.
     */
    fun like(id: String) {
        viewModelScope.launch {
            val result = runCatching {
                mLikeResult.value = ViewState.onNetLoading()
                NetClient.api.like(
                        mapOf(
                            "likedRefID" to id
                        )
                    )
            }
            result.launchSpecialWork(mLikeResult)
        }
    }

    /**
     * type and id are passed as separate arguments and again inside the map under _favType and
     * _ID.
     */
    fun getAddCollect(type: String, id: String) {
        viewModelScope.launch {
            val result = runCatching {
                mCollectResult.value = ViewState.onNetLoading()
                NetClient.api.addCollect(
                        type,
                        id,
                        mapOf(
                            "_favType" to type,
                            "_ID" to id
                        )
                    )
            }
            result.launchSpecialWork(mCollectResult)
        }
    }

    /**
     * Unlike adding, only type is passed separately; the id travels solely in the map, under the
     * plural key _IDS.
     */
    fun getCancelCollect(type: String, id: String) {
        viewModelScope.launch {
            val result = runCatching {
                mCancelCollectResult.value = ViewState.onNetLoading()
                NetClient.api.cancelCollect(
                    type, mapOf(
                        "_favType" to type,
                        "_IDS" to id
                    )
                    )
            }
            result.launchSpecialWork(mCancelCollectResult)
        }
    }

    /**
     * Posts the loading state, then routes the status lookup through launchWork, so mContentResult
     * carries a StatusInfoBean rather than a BaseResponse.
     */
    fun getStatusInfo(id: String) {
        viewModelScope.launch {
            val result = runCatching {
                mContentResult.value = ViewState.onNetLoading()
                NetClient.api.getStatusInfo(id)
            }
            result.launchWork(mContentResult)
        }
    }

    /**
     * The map is built fresh on each call, and ParentID is added only when it is non-empty. With
     * the default "", the request holds just CmntContent, ContentID and siteID. With ParentID
     * "42", it also carries ParentID=42.
     */
    fun publishComment(id: String, content: String, ParentID: String = "") {
        viewModelScope.launch {
            val result = runCatching {
                mPublishCommentResult.value = ViewState.onNetLoading()
                NetClient.api.publishComment(
                    mutableMapOf<String, String>().apply {
                        put("CmntContent", content)
                        put("ContentID", id)
                        put("siteID", SPUtils.siteId)
                        if (ParentID.isNotEmpty()) {
                            put("ParentID", ParentID)
                        }
                    }
                )
            }
            result.launchSpecialWork(mPublishCommentResult)
        }
    }

    /**
     * Takes no input; like the other launchSpecialWork callers, it leaves mDiamond holding the
     * BaseResponse around the Diamond list.
     */
    fun diamond() {
        viewModelScope.launch {
            val result = runCatching {
                mDiamond.value = ViewState.onNetLoading()
                NetClient.api.diamond()
            }
            result.launchSpecialWork(mDiamond)
        }
    }

}
