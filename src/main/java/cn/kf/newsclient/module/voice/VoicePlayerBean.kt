/*
 * Holds one article to be read aloud; text is rebuilt from the fields on every access.
 */
package cn.kf.newsclient.module.voice

import cn.kf.newsclient.util.CommonUtil

/**
 * 一篇要朗读的文章
 */
data class VoicePlayerBean(
    val articleId: String,
    val baseUrl: String,
    val content: String?,
    val title: String?,
    val logoFile: String?,
    val summary: String?,
    val author: String?,
    val source: String?
) {
    /** 朗读的文字：标题加去掉标签的正文（正文为空时用摘要） */
    val text: String
        get() {
            // If stripping tags leaves nothing, the summary is used instead. With no summary, the
            // empty body is still joined, so a title "A" gives "A。".
            val body = CommonUtil.delHTMLTag(content).takeUnless { it.isNullOrEmpty() } ?: summary ?: ""
            return listOfNotNull(title?.takeIf { it.isNotEmpty() }, body).joinToString("。")
        }
}
