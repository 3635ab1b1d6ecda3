/*
 * Immutable record of an entry's id, name, unit, directory, logo file, template and adding user
 * and time.
 */
package cn.kf.newsclient.entity

data class PaperBean(
    val addTime: String,
    val addUser: String,
    val directory: String,
    val id: Int,
    val logoFile: String,
    val name: String,
    val templateInfo: String,
    val unit: String
)
