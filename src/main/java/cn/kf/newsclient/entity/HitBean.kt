/*
 * Pairs a contentID string with an integer hitCount, and equality compares both fields.
 */
package cn.kf.newsclient.entity

data class HitBean(
        val contentID: String,
        val hitCount: Int
)
