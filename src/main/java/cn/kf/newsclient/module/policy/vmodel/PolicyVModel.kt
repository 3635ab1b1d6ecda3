/*
 * Runs the network requests for the policy screens: service branches, messages and their replies,
 * public disclosures, SMS codes and an image captcha. Each request publishes its outcome to its
 * own LiveData field, which the UI observes. Most methods pass a NetClient.api call and the field
 * that should receive its result to the inherited from or allFrom helper. sendMessage and
 * getAuthPicCookie launch their own coroutines in viewModelScope instead. Many requests add the
 * site id, which is read from SPUtils each time a call is made.
 */
package cn.kf.newsclient.module.policy.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.BranchBean
import cn.kf.newsclient.entity.BranchData
import cn.kf.newsclient.entity.BranchListBean
import cn.kf.newsclient.entity.HomeRecommendInfoBean
import cn.kf.newsclient.entity.OpenInitBean
import cn.kf.newsclient.entity.OpenListBean
import cn.kf.newsclient.entity.PolicyBranchListBean
import cn.kf.newsclient.entity.ReplayPath
import cn.kf.newsclient.entity.ReplyDetailBean
import cn.kf.newsclient.entity.SMSMessageBean
import cn.kf.newsclient.entity.WordBean
import cn.kf.newsclient.entity.WordListBean
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.RetrofitDownPicUtil
import cn.kf.newsclient.util.RetrofitRequestBodyUtil
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each request writes to exactly one field, and callers must observe that field to see the result.
 * Most fields hold a ViewState wrapper. mAuthInfo holds only the raw cookie string and gets a
 * value only after a captcha image has been saved.
 */
class PolicyVModel : ZViewModel() {

    //网点列表
    val mBranchsResult = MutableLiveData<ViewState<List<BranchBean>>>()

    //网点详情
    val mBranchDetailResult = MutableLiveData<ViewState<BranchBean>>()

    //发布留言
    val mPushWordResult = MutableLiveData<ViewState<Any>>()

    //网点排名
    val mRankResult = MutableLiveData<ViewState<List<BranchBean>>>()

    //留言列表
    val mWordsResult = MutableLiveData<ViewState<BaseResponse<List<WordBean>>>>()

    //网点关联的留言
    val mBranchWordsResult = MutableLiveData<ViewState<WordListBean>>()

    //网点留言详情
    val mReplyDetailResult = MutableLiveData<ViewState<ReplyDetailBean>>()

    //网点开放的列表
    val mOpenBranchsResult = MutableLiveData<ViewState<BranchListBean>>()

    //根据网点获取公开
    val mOpensResult = MutableLiveData<ViewState<OpenListBean>>()

    //发表公开的初始化
    val mInitResult = MutableLiveData<ViewState<OpenInitBean>>()

    //发表公开
    val mPushPubResult = MutableLiveData<ViewState<Any>>()

    //首页推荐公开
    val mHomeRecommendInfo = MutableLiveData<ViewState<List<HomeRecommendInfoBean>>>()

    //图片验证码
    val mAuthInfo = MutableLiveData<String>()

    //政务网点
    val mPolicyBrannchsResult = MutableLiveData<ViewState<PolicyBranchListBean>>()

    //验证码
    val mMessageResult = MutableLiveData<ViewState<BaseResponse<SMSMessageBean>>>()

    //留言评价
    val mRatingResult = MutableLiveData<ViewState<Any>>()

    //留言的流程图
    val mReplyPathResult = MutableLiveData<ViewState<ReplayPath>>()

    //事项列表
    val mEventTypeNameResult = MutableLiveData<ViewState<List<String>>>()

    //冲突的网点数据
    val mBranchsConflictData = MutableLiveData<ViewState<BranchData>>()

    /**
     * The check argument is sent as checkUsed and defaults to "N". The type argument is sent as
     * actionType.
     */
    fun sendMessage(mobile: String, type: String, check: String = "N") {
        viewModelScope.launch {
            val result = kotlin.runCatching {
                // Setting value directly, rather than calling postValue, depends on viewModelScope
                // running on the main dispatcher. The loading state is set before the request
                // starts.
                mMessageResult.value = ViewState.onNetLoading()
                NetClient.api.sendMessage(
                    mapOf(
                        "actionType" to type,
                        "mobile" to mobile,
                        "checkUsed" to check,
                        "siteID" to SPUtils.getSiteId()
                    )
                )
            }
            // The Result, holding either the response or the exception caught by runCatching, is
            // passed with mMessageResult to launchSpecialWork.
            result.launchSpecialWork(mMessageResult)
        }
    }

    /**
     * The request sends no parameters.
     */
    fun policyBranchs() {
        from(mPolicyBrannchsResult) {
            NetClient.api.policyBranchs()
        }
    }

    fun getEventTypeName() {
        from(mEventTypeNameResult) {
            NetClient.api.eventTypeName()
        }
    }

    /**
     * Only the site id is sent with this request.
     */
    fun getBranchConflictList() {
        from(mBranchsConflictData) {
            NetClient.api.branchListConflict(mapOf("siteID" to SPUtils.getSiteId()))
        }
    }

    /**
     * 首页推荐的公开数据
     */
    fun getHomeRecommendInfo() {
        // Uses allFrom rather than from, as getWordList does.
        allFrom(mHomeRecommendInfo) {
            NetClient.api.getRecommendInfo()
        }
    }

    /**
     * 验证码
     */
    fun getAuthPicCookie(url: String) {
        // The work moves to the IO dispatcher because execute() is a blocking call and must not
        // run on the main thread.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val responseCall = NetClient.api.authPic(url)
                try {
                    val response = responseCall.execute()
                    // The cookie comes from the raw OkHttp response headers.
                    val cookie = response.raw().headers()["Set-Cookie"]
                    // If the header is missing, no image is written and mAuthInfo keeps its
                    // previous value.
                    if (cookie != null) {
                        RetrofitDownPicUtil.writeResponseBodyToDisk(
                            Constant.AUTH_PIC_NAME,
                            response.body()
                        ) {
                            // postValue is used because this runs on the IO thread. The cookie is
                            // posted only from the callback passed to writeResponseBodyToDisk.
                            mAuthInfo.postValue(cookie)
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, whether from execute() or from writing the image, is only
                    // logged. Observers of mAuthInfo receive nothing.
                    LogUtils.e(e.toString())
                }
            }
        }
    }

    /**
     * The cookie is passed to addPub as its own argument, separate from the form map.
     */
    fun pushPub(picCookie: String, map: Map<String, String>) {
        from(mPushPubResult) {
            NetClient.api.addPub(picCookie, map)
        }
    }


    fun openInit() {
        from(mInitResult) {
            NetClient.api.getOpenInit()
        }
    }

    /**
     * The page size is fixed at 20, and the index is sent as text. For example, index 3 gives
     * pageIndex "3" and pageSize "20".
     */
    fun getOpens(index: Int, innerCode: String) {
        from(mOpensResult) {
            NetClient.api.getOpensByBranchCode(
                mapOf(
                    "pageIndex" to index.toString(),
                    "pageSize" to "20",
                    "siteID" to SPUtils.getSiteId(),
                    "branchInnerCode" to innerCode
                )
            )
        }
    }

    fun getOpenBranchList() {
        from(mOpenBranchsResult) {
            NetClient.api.getOpenBranchList()
        }
    }

    /**
     * With no name given, searchName is sent as an empty string.
     */
    fun getBranchList(name: String = "") {
        from(mBranchsResult) {
            NetClient.api.branchList(mapOf("searchName" to name))
        }
    }

    /**
     * The id is passed straight through to branchDetail.
     */
    fun branchDetail(id: String) {
        from(mBranchDetailResult) {
            NetClient.api.branchDetail(id)
        }
    }

    /**
     * 留言详情
     */
    fun wordDetail(id: String) {
        // The id is a separate argument, and the site id goes in the map.
        from(mReplyDetailResult) {
            NetClient.api.wordDetail(id, mapOf("siteID" to SPUtils.getSiteId()))
        }
    }

    /**
     * 留言评价
     */
    fun wordRating(id: String, score: String) {
        // The score is sent as the caller's string, with no range check here.
        from(mRatingResult) {
            NetClient.api.wordRating(
                mapOf(
                    "id" to id,
                    "score" to score,
                    "siteID" to SPUtils.getSiteId()
                )
            )
        }
    }

    /**
     * 留言流程
     */
    fun wordDetailPath(id: String) {
        // The request is built the same way as in wordDetail, but the result goes to
        // mReplyPathResult.
        from(mReplyPathResult) {
            NetClient.api.wordDetailPath(id, mapOf("siteID" to SPUtils.getSiteId()))
        }
    }

    /**
     * Unlike getOpens, the page size here is chosen by the caller.
     */
    fun branchWordList(id: String, index: Int, size: Int) {
        from(mBranchWordsResult) {
            NetClient.api.branchWordList(
                id, mapOf(
                    "pageIndex" to index.toString(),
                    "pageSize" to size.toString(),
                    "siteID" to SPUtils.getSiteId()
                )
            )
        }
    }

    /**
     * 发布留言
     */
    fun onlineWord(map: Map<String, Any?>) {
        from(mPushWordResult) {
            // The map may contain null values. It is converted by RetrofitRequestBodyUtil into
            // request bodies before the call.
            NetClient.api.onlineWord(RetrofitRequestBodyUtil.getRequestBodyMap(map))
        }
    }

    fun branchRank() {
        // The request sends no parameters.
        from(mRankResult) {
            NetClient.api.branchRank()
        }
    }

    /**
     * replyFlag and owner default to the text "null", not to a Kotlin null. All nine keys are
     * always sent, empty ones included, and orderby is always "desc".
     */
    fun getWordList(
        index: Int,
        size: Int,
        type: String = "",
        replyFlag: String = "null",
        owner: String = "null",
        query: String = "",
        branchInnerCode: String = ""
    ) {

        allFrom(mWordsResult) {
            NetClient.api.wordList(
                mapOf(
                    "pageIndex" to index.toString(),
                    "pageSize" to size.toString(),
                    "siteID" to SPUtils.getSiteId(),
                    "type" to type,
                    "orderby" to "desc",
                    "replyFlag" to replyFlag,
                    "owner" to owner,
                    "query" to query,
                    "branchInnerCode" to branchInnerCode
                )
            )
        }
    }
}
