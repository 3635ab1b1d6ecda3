/*
 * Holds a token, its expiry and optional user info, which Gson reads from the memberInfo key.
 */
package com.ralnenor.module_main.model

import com.google.gson.annotations.SerializedName

data class ReporterData(
    var token: String,
    var tokenExpire: String,
    @SerializedName("memberInfo")
    var userInfo: ReporterUserInfo?
)
