/*
 * Bookmark click action that defers to the activity's requestCollect.
 */
package cn.kf.newsclient.module.news.activity

/**
 *  收藏的点击事件
 */
internal class CollectAction(val activity: ArticleDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.requestCollect()
    }
}
