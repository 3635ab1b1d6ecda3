/*
 * Wraps a list of Trail entries with a total count; the list itself may be null.
 */
package cn.kf.newsclient.entity

data class TrailList(
    val data: List<Trail>?,
    val total: Int
)
