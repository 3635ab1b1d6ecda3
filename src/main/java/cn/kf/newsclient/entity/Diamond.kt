/*
 * Gson maps the JSON title, contentType and logoFile keys onto this entry's name, type and icon.
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

data class Diamond (
        @SerializedName("title")
        var name: String,
        @SerializedName("contentType")
        var type: String,
        var link: String,
        @SerializedName("logoFile")
        var icon: String,
        var sort: Int
)
