/*
 * Holds a reporter's profile as mutable string fields; even values such as integral, status and
 * isCert are kept as strings.
 */
package com.ralnenor.module_main.model

data class ReporterUserInfo(var id: String, var reporterNo: String,var truename:String, var sex:String, var avatar:String,var integral:String, var mobile:String, var   schoolId:String,var grade:String,var classes:String,var address:String,var type:String,var status:String,var clientUserId:String,var clientUserNickname:String,var isCert:String)
