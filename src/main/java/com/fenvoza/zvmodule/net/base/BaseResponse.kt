/*
 * Gson-mapped response envelope. The alternate names let one class read code or status, Message or
 * message, list or data, and pageTotal or total into the same properties.
 */
package com.fenvoza.zvmodule.net.base

import com.google.gson.annotations.SerializedName

/**
 * Because T is declared out, a BaseResponse of a subtype can stand where one of its supertype is
 * expected.
 */
data class BaseResponse<out T>(
    @SerializedName(value = "code", alternate = ["status"]) val status: String,
    @SerializedName(value = "Message", alternate = ["message"]) val message: String,
    @SerializedName(value = "list", alternate = ["data"]) val data: T? = null,

    val loginExpired: Int = 0,
    val otherDeviceLogin: Int = 0,

    val prevPageUrl: String,
    val nextPageUrl: String,

    val pageIndex: Int = 0,         //当前页
    val pageSize: Int = 0,          //每页条数
    @SerializedName(value = "pageTotal", alternate = ["total"]) val pageTotal: Int = 0,          //总页数
    val isMore: Boolean = false,    //是否有更多

    val name: String = "",
    val lasttime: Long = 0L,
    val filename: String = "",
    val hash: String = "",
)
