/*
 * An immutable pair of a Long value and an Int flag.
 */
package cn.kf.newsclient.entity

data class MusicOperationBean(
        val data: Long,
        val flag: Int
)
