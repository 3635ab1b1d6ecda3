/*
 * Like click action that only calls the activity's getLikeData.
 */
package cn.kf.newsclient.module.news.activity

/**
 *  点赞的点击事件
 */
internal class LikeDataAction(private val activity: ArticleDetailActivity) : () -> Unit {

    override fun invoke() {
        activity.getLikeData()
    }
}
