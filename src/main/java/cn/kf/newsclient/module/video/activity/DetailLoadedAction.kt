/*
 * Handles the loaded detail list for the video page. The first bean becomes the activity's
 * detailBean and contentId, and it fills the header. The video path picks between the native
 * player and a web view. The step then asks the activity for comments, bottom info and a hit
 * count, shows recommendations from an optional second bean, logs a read, and shows or hides the
 * share icon.
 */
package cn.kf.newsclient.module.video.activity

import android.widget.FrameLayout
import android.widget.ImageView

import cn.jzvd.JzvdStd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.loadCenterCrop

import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible

/**
 * 获取详情完成回调
 */
class DetailLoadedAction(private val activity: VideoDetailActivity) :
    (List<NewsDetailBean>) -> Unit {
    override fun invoke(it: List<NewsDetailBean>) {
        // The list must not be empty: it[0] throws IndexOutOfBoundsException otherwise.
        activity.detailBean = it[0]
        // contentId is set first because the history, stat and hit requests below read it, and
        // HitAction later matches hit beans against it.
        activity.contentId = it[0].id
        activity.mHeaderView?.setDetail(it[0])
        // View history is only recorded when a user token is stored.
        if (!SPUtils.getUserToken().isNullOrEmpty()) {
            activity.mViewModel.addViewHistory(activity.contentId)
        }

        //添加统计
        activity.mViewModel.addStat(
            activity.contentId,
            it[0].title,
            it[0].contentType,
            it[0].artUrl,
            it[0].catalogId
        )
        //视频时
        if (it[0].videoPath.isNullOrEmpty() || !it[0].videoPath.startsWith("http")) {
            // Paths that are null, empty or not starting with "http" take the web view, while
            // "https" passes the startsWith check and plays in the native player.
            activity.findViewById<FrameLayout>(R.id.flVideo).gone()
            activity.findViewById<FrameLayout>(R.id.lVideoWebview).visible()

            activity.initWebview(it[0].videoPath)
        } else {
            activity.findViewById<FrameLayout>(R.id.flVideo).visible()
            activity.findViewById<FrameLayout>(R.id.lVideoWebview).gone()

            // setUp has to run before startVideo so the player has a URL and title when playback
            // starts on its own.
            activity.findViewById<JzvdStd>(R.id.video_player)
                .setUp(it[0].videoPath, it[0].title)
            activity.findViewById<JzvdStd>(R.id.video_player).posterImageView.loadCenterCrop(it[0].logoFile)
            //自动播放
            activity.findViewById<JzvdStd>(R.id.video_player).startVideo()
            activity.findViewById<JzvdStd>(R.id.video_player).backButton.visible()
            // The player's back button uses the same BackClickAction as the page, so screen mode
            // is handled before the activity closes.
            activity.findViewById<JzvdStd>(R.id.video_player).backButton.click(BackClickAction(activity))
        }

        //评论
        activity.getCommentList()
        //底部信息
        activity.getBottomInfo()
        //推荐列表
        if (it.size > 1) { //相关推荐
            // A second bean, if present, only carries the recommendation list for the header.
            if (!it[1].list.isNullOrEmpty()) {
                activity.mHeaderView?.loadRecommend(it[1].list)
            }
        }
        //点击量
        activity.mViewModel.articleHit(activity.contentId)

        //统计阅读
        activity.detailBean?.let {
            UmengAnalyticsHelper.trackRead(
                activity, it.id, it.author, it.publishDate
            )
        }

        //控制分享按钮显示 allowedShare
        if (!CommonUtil.allowShareAction(activity.detailBean?.allowedShare)) {
            // The share icon follows CommonUtil.allowShareAction on the new detail's allowedShare
            // and is set both ways, so the icon never keeps an earlier state.
            activity.findViewById<ImageView>(R.id.ivShare).gone()
        } else {
            activity.findViewById<ImageView>(R.id.ivShare).visible()
        }

    }
}
