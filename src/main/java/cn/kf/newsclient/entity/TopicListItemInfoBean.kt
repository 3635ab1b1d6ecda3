/*
 * Holds one topic entry with its news, parsed with Gson; the news list is read from either a
 * "data" or a "list" key.
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

data class TopicListItemInfoBean(
	val id: String,
	val name: String,
	@SerializedName(value = "data", alternate = ["list"]) val list: List<NewsBean>
)
