/*
 * Wraps three search-related API calls, one for hot words, one for a keyword news search and one
 * for an article search, each run inside apiNormalRequest and returning a BaseResponse. The two
 * search calls build a map of string query parameters. The site ID in that map is read from
 * SPUtils on every call, so a change of site affects the next request without rebuilding the
 * repository.
 */
package cn.kf.newsclient.api.repository

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.HotWordListBean
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZRepository

class SearchRepository : ZRepository() {
    suspend fun hotWord(): BaseResponse<HotWordListBean> = apiNormalRequest {
        // Hot words are requested with an empty parameter map.
        NetClient.api.hotWord(mapOf())
    }

    suspend fun wordSearch(word: String, pageIndex: Int, pageSize: Int): BaseResponse<NewsListBean> = apiNormalRequest {
        // Paging values are turned into strings because the map holds only strings. Results are
        // sorted by publishDate, with titleOnly and highLighter both off.
        val map = mapOf(
            "query" to word,
            "pageSize" to pageSize.toString(),
            "pageIndex" to pageIndex.toString(),
            "siteID" to SPUtils.getSiteId(),
            "titleOnly" to "N",
            "highLighter" to "N",
            "resolveAbsolutePath" to "true",
            "platformID" to "Json",
            "sort" to "publishDate"
        )

        NetClient.api.wordSearch(map)
    }

    suspend fun studioArtcles(word: String, pageIndex: Int, pageSize: Int): BaseResponse<NewsListBean> = apiNormalRequest {
        // Uses the same paging as wordSearch, but the term goes under searchName and results are
        // ordered descending.
        val map = mapOf(
            "searchName" to word,
            "pageSize" to pageSize.toString(),
            "pageIndex" to pageIndex.toString(),
            "siteID" to SPUtils.getSiteId(),
            "orderType" to "desc",
            "searchType" to "1",
            "highLighter" to "N"
        )

        NetClient.api.studioArtcles(map)
    }

}
