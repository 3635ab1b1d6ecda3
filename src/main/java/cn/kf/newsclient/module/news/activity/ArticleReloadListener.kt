/*
 * When a load-error page asks to reload, this requests the article JSON again if the shared link
 * holds a value, and then always reloads the studio detail.
 */
package cn.kf.newsclient.module.news.activity

import android.view.View
import com.kingja.loadsir.callback.Callback
import kotlin.jvm.internal.Ref

class ArticleReloadListener(
    private val jsonLink: Ref.ObjectRef<String>,
    private val activity: ArticleDetailActivity
) : Callback.OnReloadListener {

    override fun onReload(v: View?) {
        if (jsonLink.element != null) {
            activity.mViewModel.getArticleJson(jsonLink.element)
        }
        activity.getStudioDetail()
    }

}
