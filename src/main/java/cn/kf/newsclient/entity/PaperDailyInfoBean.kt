/*
 * Pairs ID, ImgPath, Link and PeriodicalID with the descriptive fields PaperBean also carries,
 * though the two types share no code.
 */
package cn.kf.newsclient.entity

data class PaperDailyInfoBean(
    val ID: Int,
    val ImgPath: String,
    val Link: String,
    val PeriodicalID: Int,
    val directory: String,
    val logoFile: String,
    val name: String,
    val templateInfo: String,
    val unit: String
)
