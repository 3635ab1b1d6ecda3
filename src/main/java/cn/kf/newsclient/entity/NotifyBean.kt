/*
 * Holds one notification record: its title, content, status and type fields, and ids.
 */
package cn.kf.newsclient.entity

data class NotifyBean(
    val addTime: String,
    val content: String,
    val dataID: Int,
    val dataType: String,
    val desUser: String,
    val id: Int,
    val status: String,
    val subType: String,
    val title: String,
    val type: String
)
