/*
 * Builds request parameters for article content, comments, favourites, view history and likes, and
 * passes each call on NetClient.api to one of two wrappers inherited from ZRepository. Paged calls
 * turn their Int page index and size into strings, and several maps add SPUtils.siteId, read each
 * time a request is built. Methods under apiNormalRequest are typed to return a BaseResponse with
 * a typed body, while those under apiSpecialRequest return whatever the wrapped call yields, such
 * as a plain list for article and image JSON. The class itself holds no fields, and no method
 * depends on another having been called first.
 */
package cn.kf.newsclient.api.repository

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.CommentListBean
import cn.kf.newsclient.entity.ImageGroupBean
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.entity.StatusInfoBean
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZRepository

/**
 * 内容详情仓库
 */
class ArticleRepository : ZRepository() {

    /**
     * The caller's url goes to the api call unchanged; no site or paging parameters are added
     * here.
     */
    suspend fun getArticleJson(url: String): List<NewsDetailBean> = apiSpecialRequest {
        NetClient.api.getArticleJson(url)
    }

    suspend fun getImageJson(url: String): List<ImageGroupBean> = apiSpecialRequest {
        NetClient.api.getImageJson(url)
    }

    suspend fun publishComment(
        id: String,
        content: String,
        parentId: String = ""
    ): BaseResponse<*> = apiSpecialRequest {
        // ContentID, CmntContent and siteID are always sent; the map is mutable so the optional
        // parent key can be added below.
        val map = mutableMapOf(
            "CmntContent" to content,
            "ContentID" to id,
            "siteID" to SPUtils.siteId
        )
        // With the default empty parentId, ParentID is left out of the request entirely; any
        // non-empty value is sent as ParentID.
        if (!parentId.isNullOrEmpty()) map["ParentID"] = parentId
        NetClient.api.publishComment(map)
    }

    suspend fun getComments(
        id: String,
        pageIndex: Int,
        pageSize: Int
    ): BaseResponse<CommentListBean> = apiNormalRequest {
        // The content id travels as its own argument and the map carries only paging, e.g.
        // pageIndex 2 and pageSize 20 become "2" and "20".
        val map = mapOf(
            "pageIndex" to pageIndex.toString(),
            "pageSize" to pageSize.toString()
        )
        NetClient.api.getComments(id, map)
    }

    suspend fun collectList(
        pageIndex: Int,
        pageSize: Int
    ): BaseResponse<NewsListBean> = apiNormalRequest {
        // Besides paging and the site, this list always asks for type Content and platformID Json.
        val map = mapOf(
            "pageIndex" to pageIndex.toString(),
            "pageSize" to pageSize.toString(),
            "siteID" to SPUtils.siteId,
            "type" to "Content",
            "platformID" to "Json"
        )
        NetClient.api.collectList(map)
    }

    suspend fun getAddCollect(type: String, id: String): BaseResponse<Any> = apiSpecialRequest {
        val map = mapOf(
            "_favType" to type,
            "_ID" to id
        )
        // The id is sent twice, once as a separate argument next to the type and once in the map
        // under _ID.
        NetClient.api.addCollect(type, id, map)
    }

    suspend fun getCancelCollect(type: String, id: String): BaseResponse<Any> = apiSpecialRequest {
        // Unlike adding, the id is sent only in the map, under the key _IDS rather than _ID.
        val map = mapOf(
            "_favType" to type,
            "_IDS" to id
        )
        NetClient.api.cancelCollect(type, map)
    }

    suspend fun addViewHistory(id: String): BaseResponse<Any> = apiSpecialRequest {
        val map = mapOf("contentID" to id)
        NetClient.api.addViewHistory(map)
    }

    suspend fun delViewHistory(id: String): BaseResponse<Any> = apiSpecialRequest {
        // Uses the same _IDS key as cancelling a favourite, with no type or site.
        val map = mapOf("_IDS" to id)
        NetClient.api.delViewHistory(map)
    }

    suspend fun viewHistoryList(
        pageIndex: Int,
        pageSize: Int
    ): BaseResponse<NewsListBean> = apiNormalRequest {
        val map = mapOf(
            "pageIndex" to pageIndex.toString(),
            "pageSize" to pageSize.toString(),
            "siteID" to SPUtils.siteId
        )
        NetClient.api.viewHistoryList(map)
    }

    suspend fun getLikeList(
        pageIndex: Int,
        pageSize: Int
    ): BaseResponse<NewsListBean> = apiNormalRequest {
        val map = mapOf(
            "pageIndex" to pageIndex.toString(),
            "pageSize" to pageSize.toString(),
            "siteID" to SPUtils.siteId,
            "platformID" to "Json"
        )
        NetClient.api.getLikeList(map)
    }

    suspend fun getStatusInfo(id: String): BaseResponse<StatusInfoBean> = apiNormalRequest {
        NetClient.api.getStatusInfo(id)
    }

    suspend fun like(id: String): BaseResponse<Any> = apiSpecialRequest {
        val map = mapOf("likedRefID" to id)
        NetClient.api.like(map)
    }

}
