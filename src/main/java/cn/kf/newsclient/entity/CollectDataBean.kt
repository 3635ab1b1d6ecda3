/*
 * Holds three counters: browses, favorites and likes.
 */
package cn.kf.newsclient.entity

data class CollectDataBean(val browseCount: Int,
                           val favoriteCount: Int,
                           val likeCount: Int)
