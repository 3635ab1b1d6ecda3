/*
 * Holds a page of news items parsed from JSON, with the paging values kept as strings.
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

/**
 * The list field also accepts a JSON key named list.
 */
data class HomeRecommendInfoBean(
    val code: String,

    val link: String,

    @SerializedName(value = "data", alternate = ["list"])
    val list: MutableList<NewsBean>,

    val isMore: Boolean = false,

    val pageIndex: String,
    val pageSize: String,

    val isgrey: String
)
