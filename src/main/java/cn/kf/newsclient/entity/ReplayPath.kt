/*
 * Holds qrCode, serialNumber, trailList and isAuthor; each one is nullable.
 */
package cn.kf.newsclient.entity

data class ReplayPath(
    val qrCode: String?,
    val serialNumber: String?,
    val trailList: TrailList?,
    val isAuthor: String?
)
