/*
 * Immutable holder of three String values and an integer siteID.
 */
package cn.kf.newsclient.entity

data class EncroptEntity(
        val memberIv: String,
        val memberKey: String,
        val referer: String,
        val siteID: Int
)
