/*
 * Consumes the detail response, where element 0 is the article and an optional element 1 carries a
 * related list. It stores the article, triggers comment and bottom-info loading, flags related
 * items, records history, statistics and hits, fills the header and shows or hides share buttons.
 * The list must be non-empty, since it[0] is read unconditionally.
 */
package cn.kf.newsclient.module.news.activity

import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper

import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible

/**
 * 领取详情数据完成
 */
internal class DetailLoadedHandler(private val activity: ArticleDetailActivity) : (List<NewsDetailBean>) -> Unit {
    override fun invoke(it: List<NewsDetailBean>) {
        activity.detailBean = it[0]
        activity.id_2 = it[0].id
        // Collects the article id and every related id, each followed by a comma, for the hit
        // request.
        var tempId = activity.id_2 + ","
        activity.getCommentList()
        activity.getBottomInfo()
        if (it.size > 1) { //阅读数
            if (it[1].list != null && it[1].list.isNotEmpty()) {
                it[1].list.forEach { bean ->
                    if (bean.contentType == "Interview") {
                        bean.homeInterview = true
                    }
                    // Both Video and VideoGroup items get listVideo cleared; Interview items get
                    // homeInterview set instead.
                    if (bean.contentType == "Video" || bean.contentType == "VideoGroup") {
                        bean.listVideo = false
                    }
                    tempId = tempId + bean.id + ","
                }
                activity.mHeaderView?.initRecycle(it[1].list.toMutableList())
            }
        }
        if (!SPUtils.getUserToken().isNullOrEmpty()) {
            // View history is recorded only when a user token is stored; statistics and hits are
            // sent for every load.
            activity.mViewModel.addViewHistory(activity.id_2)
        }
        activity.mViewModel.addStat(activity.id_2, it[0].title, it[0].contentType, it[0].artUrl, it[0].catalogId)
        activity.mHeaderView?.setDetail(it[0], StudioLoadWebListener(activity))
        // Trims the trailing comma. For example, article "a" with related "b" and "c" builds
        // "a,b,c," and sends "a,b,c".
        activity.mViewModel.articleHit(if (tempId.endsWith(",")) tempId.substring(0..tempId.length - 2) else tempId)
        activity.detailBean?.run {
            UmengAnalyticsHelper.trackRead(activity, id, author, publishDate)
        }
        //处理分享
        if (!CommonUtil.allowShareAction(activity.detailBean?.allowedShare)) {
            activity.findViewById<ImageView>(R.id.ivRight).gone()
            activity.findViewById<ImageView>(R.id.ivShare).gone()
        } else {
            activity.findViewById<ImageView>(R.id.ivRight).visible()
            activity.findViewById<ImageView>(R.id.ivShare).visible()
        }
    }

}
