/*
 * A LoadSir retry callback that requests the article JSON again through a shared Ref. It reads the
 * link only when a retry happens, and does nothing while the link is null.
 */
package cn.kf.newsclient.module.video.activity

import android.view.View

import com.kingja.loadsir.callback.Callback

import kotlin.jvm.internal.Ref

internal class ReloadListener(private val jsonLink: Ref.ObjectRef<String>, private val activity: VideoGroupDetailActivity) : Callback.OnReloadListener {
    override fun onReload(v: View) { //点击重试时触发的操作
        if (jsonLink.element != null) activity.getMViewModel().getArticleJson(jsonLink.element)
    }
}
