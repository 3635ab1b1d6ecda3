/*
 * Builds request parameter maps for studio and article endpoints and passes each request, with the
 * LiveData that receives its ViewState result, to the inherited from helper. Screens observe these
 * holders. studioList and studioRank share one holder, while studioDetail and getDetail send the
 * same request to two separate holders.
 */
package cn.kf.newsclient.module.kfplus.vmodel

import androidx.lifecycle.MutableLiveData
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.entity.StudioDetailBean
import cn.kf.newsclient.entity.StudioListBean
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState

class KFPlusVModel : ZViewModel() {

    val mArticleList = MutableLiveData<ViewState<NewsListBean>>()
    val mStudioListResult = MutableLiveData<ViewState<StudioListBean>>()
    val mStudioDetailResult = MutableLiveData<ViewState<StudioDetailBean>>()
    val mAttentionResult = MutableLiveData<ViewState<Any>>()
    /**
     * Only getDetail fills this holder, so its observers are not triggered by studioDetail, even
     * though both send the same request.
     */
    val mDetaillResult = MutableLiveData<ViewState<StudioDetailBean>>()

    /**
     * Page numbers are sent as strings, and studioID stays in the map even when it keeps its empty
     * default.
     */
    fun localRecommendList(pageIndex: Int, pageSize: Int, studioID: String = "") {
        from(mArticleList) {
            NetClient.api.localRecommendList(mapOf("siteID" to SPUtils.siteId,
                    "pageIndex" to pageIndex.toString(),
                    "pageSize" to pageSize.toString(),
                    "studioID" to studioID))
        }
    }

    fun studioList(pageIndex: Int, pageSize: Int, type: String = "recommend", searchWord: String = "") {
        from(mStudioListResult) {
            NetClient.api.studioList(mapOf("siteID" to SPUtils.siteId,
                    "pageIndex" to pageIndex.toString(),
                    "pageSize" to pageSize.toString(),
                    "type" to type,
                    "searchWord" to searchWord))
        }
    }

    fun studioDetail(studioID: String) {
        from(mStudioDetailResult) {
            NetClient.api.studioDetail(mapOf("siteID" to SPUtils.siteId, "studioID" to studioID))
        }
    }

    fun getDetail(studioID: String) {
        from(mDetaillResult) {
            NetClient.api.studioDetail(mapOf("siteID" to SPUtils.siteId, "studioID" to studioID))
        }
    }

    /**
     * This is the only request besides studioRank that omits siteID. Only the studio and the type
     * string are sent.
     */
    fun studioAttention(studioID:String,type:String) {
        from(mAttentionResult) {
            NetClient.api.studioAttention(mapOf("studioID" to studioID, "type" to type))
        }
    }


    /**
     * Results land in mStudioListResult, like studioList's, so an observer of that holder cannot
     * tell which call produced a given result.
     */
    fun studioRank(pageIndex:Int,pageSize: Int,dateType: String="30",orderType:String="1",studioType:String="0"){
        from(mStudioListResult) {
            NetClient.api.studioRank(mapOf("pageIndex" to pageIndex.toString(), "pageSize" to pageSize.toString(),
                    "dateType" to dateType, "orderType" to orderType, "studioType" to studioType))
        }
    }
}
