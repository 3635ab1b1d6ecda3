/*
 * Serializable share payload; every field defaults to null.
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills des, icon and url from their own key or any listed alternate key.
 */
data class ShareModel(var title: String? = null,
    /**描述*/
    @SerializedName(value = "des", alternate = ["content", "desc", "summary"])
    var des: String? = null,
    /**图片地址*/
    @SerializedName(value = "icon", alternate = ["imageUrl", "imgUrl", "logo"])
    var icon: String? = null,
    /**点击跳转的url*/
    @SerializedName(value = "url", alternate = ["link", "jumpLink"])
    var url: String? = null,  var zServiceId: Int? = null) : Serializable
