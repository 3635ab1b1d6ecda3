/*
 * Header listener that reacts only to the follow button; the load-finished and other-selection
 * callbacks are left empty.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.module.news.view.ArticleHeaderView
import cn.kf.newsclient.util.ext.toNextPageNeedLogin

/**
 *  点击  关注的监听
 */
class StudioLoadWebListener(private val activity: ArticleDetailActivity) : ArticleHeaderView.LoadWebListener {
    override fun onLoadFinished() {
    }

    override fun onOtherSelected(position: Int, type: String) {
    }

    override fun onAttention(nowState: Boolean) {
        // A null, empty or "0" studioId means there is no studio to follow, so the click is
        // ignored.
        if (activity.studioId.isNullOrEmpty() || "0" == activity.studioId) {
            return
        }
        // The follow request runs through toNextPageNeedLogin with an AttentionAction that carries
        // the current state.
        activity.toNextPageNeedLogin(
            AttentionAction(activity, nowState)
        )
    }
}
