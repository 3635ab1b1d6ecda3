/*
 * Mutable data holder carrying one student's profile fields, every value kept as a string.
 */
package com.ralnenor.module_main.model

data class SubmitStudentDto(
    var id: String,
    var avatar: String,
    var truename: String,
    var sex: String,
    var mobile: String,
    var grade: String,
    var classes: String
)
