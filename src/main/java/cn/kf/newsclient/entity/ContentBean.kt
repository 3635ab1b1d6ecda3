/*
 * Holds one news content record as Gson builds it from JSON, with every field, counts, flags and
 * dates included, kept as a String.
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson fills contentId from either a contentId or a videoId key, so article and video records
 * share this type; only audioPath can be reassigned after parsing.
 */
data class ContentBean (
        val author: String,
        val catalogId : String,
        val catalogInnerCode : String,
        val catalogJsonLink: String,
        val catalogLogo : String,
        val catalogName : String,
        val content: String,
        @SerializedName(value = "contentId", alternate = ["videoId"])
        val contentId: String,
        val contentType: String,
        val contributeUID: String,
        val edit: String,
        val hitcount: String,
        val jsonLink: String,
        val keywords: String,
        val link: String,
        val logoFile : String,
        val publishDate: String,
        val source: String,
        val subTitle: String,
        val summary: String,
        val tag: String,
        val time: String,
        val title: String,
        val topflag: String,
        val videoPath: String,
        val interviewIntro: String,
        val videoPathMobile: String,
        var audioPath: String
)
