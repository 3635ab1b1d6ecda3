/*
 * Carries catalog and content ids plus two string flags; no field is nullable.
 */
package cn.kf.newsclient.entity

data class PaperInitBean(
    val catalogID: Int,
    val contentID: Int,
    val insertFlag: String,
    val openArticleAutoSave: String
)
