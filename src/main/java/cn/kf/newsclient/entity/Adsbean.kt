/*
 * Serializable ad entry; the last four fields default to empty strings when left out in Kotlin
 * construction.
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * With Gson, alias also reads catalogAlias and contentType also reads contentTypeID; if both keys
 * appear, the last read wins.
 */
data class Adsbean(
        val imagepath: String,
        val logoFile: String,
        val link: String,
        val info: String,
        val name: String,
        val summary: String = "",
        val id: String = "",
        @SerializedName(value = "alias", alternate = ["catalogAlias"])
        val alias: String = "",
        @SerializedName(value = "contentType", alternate = ["contentTypeID"])
        val contentType: String = ""
) : Serializable
