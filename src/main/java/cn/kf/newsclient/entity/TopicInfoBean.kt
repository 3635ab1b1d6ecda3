/*
 * Holds one page of a topic's news items, parsed with Gson; the news list is read from either a
 * "data" or a "list" key.
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

data class TopicInfoBean(
	val code: String,
	val name: String,
	@SerializedName(value = "data", alternate = ["list"]) val list: List<NewsBean>,
	val isMore: Boolean,
	val appNextPageUrl: String,
	val pageIndex: Int
)
