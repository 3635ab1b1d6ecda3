/*
 * Click action that flips following of the activity's studio: a current state of true sends "N" to
 * the view model, and false sends "Y".
 */
package cn.kf.newsclient.module.news.activity

/**
 *  关注和取消关注的点击事件
 */
internal class AttentionAction(private val activity: ArticleDetailActivity, private val nowState: Boolean) :
    () -> Unit {
    override fun invoke() {
        activity.mViewModel.studioAttention(activity.studioId, if (nowState) "N" else "Y")
    }
}
