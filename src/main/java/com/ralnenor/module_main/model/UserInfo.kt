/*
 * Mutable data holder for one user's profile fields, all strings, with generated equality and
 * copy.
 */
package com.ralnenor.module_main.model

data class UserInfo(
    var id: String,
    var reporterNo: String,
    var parendId: String,
    var truename: String,
    var sex: String,
    var avatar: String,
    var mobile: String,
    var schoolId: String
)
