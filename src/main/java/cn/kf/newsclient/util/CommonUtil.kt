/*
 * Helpers for article lists and details. They cover the share flag, HTML-to-text stripping (script
 * and style blocks are removed with their content before other tags), view counts (12345 shows as
 * "1.2万"), the id list, display time and duration text.
 */
package cn.kf.newsclient.util

import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.entity.NewsDetailBean
import java.util.Locale

object CommonUtil {

    /**
     * 稿件是否允许分享：服务端标记为 "N"（或 "0"）时不允许，没有标记时允许
     */
    fun allowShareAction(allowedShare: String?): Boolean = allowedShare != "N" && allowedShare != "0"

    /**
     * 去掉 html 标签和空白实体，只留文字
     */
    fun delHTMLTag(html: String?): String? = html
        ?.replace(Regex("<(script|style)[^>]*?>[\\s\\S]*?</\\1>", RegexOption.IGNORE_CASE), "")
        ?.replace(Regex("<[^>]+>"), "")
        ?.replace("&nbsp;", " ")
        ?.trim()

    /**
     * 浏览量：一万及以上显示为 x.x万
     */
    fun formatterHit(count: Int): String =
        if (count >= 10000) String.format(Locale.US, "%.1f万", count / 10000.0) else count.toString()

    /**
     * 列表稿件的 id，逗号分隔（查询浏览量用）
     */
    fun getArticleIds(list: List<NewsBean>): String = list.filter { it.id != -1 }.joinToString(",") { it.id.toString() }

    /**
     * 稿件的显示时间：发布时间，没有时用 time
     */
    fun getNewsTime(bean: NewsBean): String? = newsTime(bean.publishDate, bean.time)

    /**
     * Detail beans use the same rule: publishDate when it is non-empty, otherwise time, which may
     * itself be null.
     */
    fun getNewsTime(bean: NewsDetailBean): String? = newsTime(bean.publishDate, bean.time)

    // Gson 可能把这些字段置为 null
    private fun newsTime(publishDate: String?, time: String?) = if (publishDate.isNullOrEmpty()) time else publishDate

    /**
     * 秒数转成 mm:ss（满一小时为 h:mm:ss）
     */
    fun getTime(seconds: Int): String {
        // For example, 3725 seconds gives h=1, m=2, s=5.
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        // So 3725 becomes "1:02:05", and 125 becomes "02:05".
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
