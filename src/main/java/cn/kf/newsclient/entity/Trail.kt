/*
 * Holds one entry in which type, status, the timestamp string and the ReplyProcess details may all
 * be null.
 */
package cn.kf.newsclient.entity

data class Trail(
    val ID: Int,
    val leaderMailBoxCode: String,
    val type: String?,
    val status: String?,
    val time_timeStamp: String?,
    val detail: List<ReplyProcess>?
)
