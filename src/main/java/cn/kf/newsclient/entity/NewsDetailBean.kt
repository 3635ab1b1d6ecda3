/*
 * Holds one news detail record as read from JSON through Gson annotations: article text and
 * metadata, interview fields, audio and video chapter lists, and the state read by the video
 * collection page. Related items arrive as nested NewsBean, SimpleAudioBean and
 * SimpleVideoChapterBean lists. Scalar values, counts included, are kept as strings. The one
 * exception is isedit, which is a Boolean. The path fields take either the lowercase or the
 * camel-case JSON key.
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

/**
 * Only videolist and htp are var, so those two can be reassigned after construction. Every other
 * property is fixed once built. equals, hashCode and copy() cover all of the properties.
 */
data class NewsDetailBean(
        val list: List<NewsBean> = ArrayList(),
        val videoGroups: List<NewsBean> = ArrayList(),  // 多组视频新闻
        val adduser: String,
        val artUrl: String,
        val catalogId: String,
        val catalogLink: String,
        val catalogLogo: String,
        val catalogName: String,
        val contentType: String,
        val editor: String,
        val id: String,
        val keyword: String,
        val link: String,
        val logoFile: String,
        val publishDate: String,
        val source: String,
        val summary: String,
        val author: String,
        val time: String,
        val upTitle: String,
        val title: String,
        val allowedShare: String,    // 是否允许分享
        @SerializedName(value = "videopath", alternate = ["videoPath"])
        val videoPath: String,
        @SerializedName(value = "audiopath", alternate = ["audioPath"])
        val audioPath: String,
        val content: String,
        val tag: String,
        val hitcount: String,
        val contributeUID: String,
        // 下面是访谈的新闻:
        val interviewIntro: String,
        val interviewAddress: String,
        val interviewStatus: String,
        val voteCount: String,
        // 下面是包含视频和音频章节的内容
        val audiolist: List<SimpleAudioBean> = ArrayList(),
        val audioslength: String,    // 音频播放长度
        var videolist: List<SimpleVideoChapterBean> = ArrayList(),
        val videolength: String,
        // 视频合集详情页读取的字段
        var htp: String,
        val isedit: Boolean,
        val likeState: String,
        val likes: String,
        val collectionStates: String,
        val columnType: String,
        val typeLuid: String
)
