package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

/**
 * 视频资源类
 */
data class SimpleVideoChapterBean(
        val VTitle: String,
        val duration: String,
        val id: String,
        val videologo: String,
        @SerializedName(value = "videopath", alternate = ["videoPath"])
        val videopath: String,
        val videourl: String,
        val vintro: String)
