/*
 * On reload, refetches the article JSON if a link is held, then the studio detail.
 */
package cn.kf.newsclient.module.video.activity

import android.view.View
import com.kingja.loadsir.callback.Callback
import kotlin.jvm.internal.Ref

class StudioReloadListener(private val jsonLink: Ref.ObjectRef<String?>, private val activity: VideoDetailActivity) : Callback.OnReloadListener {

    override fun onReload(context: View?) {
        // The link is read through a shared reference at reload time, so later assignments apply.
        if (jsonLink.element != null) {
            activity.mViewModel.getArticleJson(jsonLink.element!!)
        }
        activity.getStudioDetail()
    }
}
