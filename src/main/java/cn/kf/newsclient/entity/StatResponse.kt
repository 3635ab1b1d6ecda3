/*
 * Maps the JSON key ip to a nullable string, left null when missing.
 */
package cn.kf.newsclient.entity

import com.google.gson.annotations.SerializedName

data class StatResponse(
        @SerializedName("ip")
        val ip: String? = null
)
