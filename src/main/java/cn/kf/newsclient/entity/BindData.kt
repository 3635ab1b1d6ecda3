/*
 * Holds a single mutable platCode string as a Kotlin data class.
 */
package cn.kf.newsclient.entity

data class BindData(var platCode: String
)
