/*
 * Wraps a site's channel list response; Gson fills list from the JSON key "data" or "list".
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

data class ChannelListBean(val intro: String,
                           val siteId: String,
                           val siteName: String,
                           val code: String,
                           val link: String,
                           @SerializedName(alternate = ["list"], value = "data")
                           val list: List<ChannelBean>)
