/*
 * Holds one topic with its article fields and the list of items shown under it.
 */
package cn.kf.newsclient.entity

data class NewsTopicBean(
    val id: String,
    val title: String,
    val contentType: String,
    val publishData: String,
    val time: String,
    val source: String,
    val summary: String,
    val allowedShare: String,
    val link: String,
    val artUrl: String,
    val logoFile: String,
    val data: List<TopicListItemInfoBean>
)
