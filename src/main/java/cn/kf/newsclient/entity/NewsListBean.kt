/*
 * Holds one page of news items, paging fields and an image player list, as Gson reads them.
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

data class NewsListBean(
    @SerializedName(value = "data", alternate = ["list"])
    val data: List<NewsBean> = arrayListOf(),
    val pageIndex: Int,
    val pageSize: Int,
    @SerializedName(value = "total", alternate = ["pageTotal"])
    val total: Int,
    val useTime: Double,
    val isMore: Boolean,
    var appNextPageUrl: String,
    val code: String,
    val name: String,
    val imagePlayerList: List<NewsBean> = arrayListOf()
)
