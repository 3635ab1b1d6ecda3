/*
 * Starts read-aloud playback by stripping HTML from the article content and showing the floating
 * player with a VoiceStateHandler. Nothing new is shown if a float is already visible, and empty
 * content gives a toast instead.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.util.CommonUtil

import com.lzf.easyfloat.EasyFloat
import com.fenvoza.zvmodule.ext.toast

/**
 * @description : 显示悬浮播放控件
 */
internal class ShowVoiceFloatAction(val bean: NewsDetailBean, val activity: ArticleDetailActivity) : () -> Unit {

    override fun invoke() {
        val content = CommonUtil.delHTMLTag(bean.content) ?: ""
        if (content.isNotEmpty()) {
            // Comparing with true means a null result also counts as not shown.
            if (EasyFloat.isShow() != true) {
                activity.showFloatView(content, bean.logoFile, VoiceStateHandler(activity))
            }
        } else {
            toast("需要播放的内容为空!")
        }
    }
}
