package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 图片资源类
 */
data class SimpleImageBean(
        @SerializedName(value = "imagepath", alternate = ["imagePath"])
        val imagepath: String,
        val info: String,
        val name: String,
        val thumbnailPath: String,
        val resourceId: String
) : Serializable
