/*
 * Sets up the share popup's listener builder so that a platform tap goes to a new
 * ShareMediaHandler bound to this activity and popup.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.widget.pop.BottomNewsSharePopup

/**
 *  build 第三方分享的Builder
 */
internal class ShareListenerBuilderAction(val activity: ArticleDetailActivity,val popup: BottomNewsSharePopup) :
    (BottomNewsSharePopup.ListenerBuilder) -> Unit {
    override fun invoke(listener: BottomNewsSharePopup.ListenerBuilder) {
        listener.shareToPlatform(ShareMediaHandler(activity, popup))
    }
}
