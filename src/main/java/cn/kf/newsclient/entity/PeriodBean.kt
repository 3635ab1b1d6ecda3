package cn.kf.newsclient.entity

/**
 * 期数
 */
data class PeriodBean(
    val addTime: String,
    val addUser: String,
    val id: Int,
    val modifyTime: String,
    val modifyUser: String,
    val paperID: Int,
    val paperName: String,
    val periodsNum: String,
    val publishDate: String,
    val status: String
)
