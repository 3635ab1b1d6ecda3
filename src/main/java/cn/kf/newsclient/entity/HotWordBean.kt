/*
 * Holds one trending search word with its search count and pinning fields.
 */
package cn.kf.newsclient.entity

data class HotWordBean(
    val searchCount: String,

    val topFlag: String,
    val topTime: Any,
    val word: String
)
