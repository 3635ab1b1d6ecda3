/*
 * Binds recommended news into three card layouts: single video, interview live and video group.
 * init registers a layout per item type, and convert branches on the holder's view type to fill
 * that layout's views. Each branch sets the title, a source/time line and a cover. It then adds
 * type-specific state and a click that passes the item's fields to NewsJumpUtil.jumpTo. The last
 * item in data gets an extra trailing margin in every branch.
 */
package cn.kf.newsclient.module.news.adapter

import cn.jzvd.JZUtils.stringForTime
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.TimeUtils.StrDateToDate
import cn.kf.newsclient.util.TimeUtils.formatFriendly
import cn.kf.newsclient.util.ext.loadCenterCrop
import cn.kf.newsclient.util.ext.hostPre

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.margin
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils.dp2px

import kotlinx.android.synthetic.main.item_h_recommend_interview.view.*
import kotlinx.android.synthetic.main.item_h_recommend_video.view.*
import kotlinx.android.synthetic.main.item_h_recommend_videogroup.view.*

class HRecommendVideoAdapter : BaseMultiItemQuickAdapter<NewsBean, BaseViewHolder>(null) {

    // Each key maps to a layout. The branches in convert read views from these layouts, so keys
    // and branches must stay in step.
    init {
        // 单视频
        addItemType(NewsBean.TYPE_VIDEO, R.layout.item_h_recommend_video)
        // 视频组
        addItemType(NewsBean.TYPE_VIDEOGROUP, R.layout.item_h_recommend_videogroup)
        // 图文直播
        addItemType(NewsBean.TYPE_PLAYING, R.layout.item_h_recommend_interview)
    }

    override fun convert(holder: BaseViewHolder, item: NewsBean) {
        // Header-adjusted index, compared with data.size - 1 below to find the last item.
        val position = holder.adapterPosition - headerLayoutCount
        when (holder.itemViewType) {
            NewsBean.TYPE_VIDEO
            -> {//推荐视频
                val view = holder.itemView
                // Items other than the last get only a 15dp leading margin, and the last also gets
                // 15dp trailing. With 3 items, index 2 gets both.
                if (position != data.size - 1) {
                    view.lLayout.margin(dp2px(15),0,dp2px(0),0)
                } else {
                    view.lLayout.margin(dp2px(15),0,dp2px(15),0)
                }
                view.txtTitle.text = item.title
                // With no source the line is just the friendly time, and otherwise it is the
                // source, three spaces, then the time.
                view.txtFrom.text = if (item.source.isNullOrEmpty()) {
                    formatFriendly(StrDateToDate(CommonUtil.getNewsTime(item)))
                } else {
                    "${item.source ?: ""}   ${formatFriendly(StrDateToDate(CommonUtil.getNewsTime(item)))}"
                }

                // Duration is held as a seconds string. Null, empty or "0" shows "00:00", and
                // otherwise it is converted to milliseconds, so "95" becomes 95000ms before
                // formatting.
                view.txtVideoTime.text = if ((item.duration.isNullOrEmpty() || item.duration == "0")) "00:00" else stringForTime(item.duration.toInt() * 1000L)
                // The player is shown only for a non-empty path containing "http". Otherwise the
                // fNotVideo view is shown and the player is hidden.
                if (!item.videoPath.isNullOrEmpty() && item.videoPath.contains("http")) {
                    view.fNotVideo.gone()
                    view.video_player.visible()
                    view.video_player.setUp(item.videoPath, "")
                    view.video_player.posterImageView.loadCenterCrop(item.logoFile)
                } else {
                    view.fNotVideo.visible()
                    view.video_player.gone()
                }
                view.video_player.setUp(item.videoPath, "")
                view.video_player.posterImageView.loadCenterCrop(item.logoFile)

                // Passes the content type as a string and the links to the jump helper, with the
                // contributor ID defaulting to "0".
                view.lLayout.click {
                    NewsJumpUtil.jumpTo(view.context, item.contentType.toString(), item.jsonLink, item.url, item.contributeUID ?: "0", item.title, item.summary, item.logoFile, item.alias)
                }
            }
            NewsBean.TYPE_PLAYING -> {//图文直播
                val view = holder.itemView

                if (position != data.size - 1) {
                    view.lPlayLayout.margin(dp2px(15), 0, dp2px(0), 0)
                } else {
                    view.lPlayLayout.margin(dp2px(15), 0, dp2px(15), 0)
                }

                view.txtPlayTitle.text = item.title
                view.txtPlayFrom.text = if (item.source.isNullOrEmpty()) {
                    formatFriendly(StrDateToDate(CommonUtil.getNewsTime(item)))
                } else {
                    "${item.source ?: ""}   ${formatFriendly(StrDateToDate(CommonUtil.getNewsTime(item)))}"
                }
                // A null or empty logo loads the placeholder drawable, and otherwise the path is
                // passed through hostPre before loading.
                view.ivPlayNormal.loadCenterCrop(
                    if (item.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder
                    else
                        hostPre(item.logoFile))

                // A status that is empty or "1" shows "not started" and hides the count, and "2"
                // shows "in progress" with the count. Any other value shows "ended" and hides the
                // count.
                if (item.interviewStatus.isNullOrEmpty() || item.interviewStatus == "1") {
                    view.txtPlayState.text = "未开始"
                    view.txtPCount.gone()
                } else if (item.interviewStatus == "2") {
                    view.txtPlayState.text = "进行中"
                    view.txtPCount.visible()
                } else {
                    view.txtPlayState.text = "已结束"
                    view.txtPCount.gone()
                }
                // The count text is set in every state, defaulting to "0", even when the view is
                // hidden.
                view.txtPCount.text = item.voteCount ?: "0"

                view.llPlayContent.click {
                    NewsJumpUtil.jumpTo(view.context, item.contentType.toString(), item.jsonLink, item.url, item.contributeUID ?: "0", item.title, item.summary, item.logoFile, item.alias)
                }

            }
            // Rows whose view type is the literal 6 bind the lVG* views.
            6
            -> {//视频组
                val view = holder.itemView

                if (position != data.size - 1) {
                    view.lVGLayout.margin(dp2px(15), 0, dp2px(0), 0)
                } else {
                    view.lVGLayout.margin(dp2px(15), 0, dp2px(15), 0)
                }

                view.txtVGTitle.text = item.title
                view.txtVGFrom.text = if (item.source.isNullOrEmpty()) {
                    formatFriendly(StrDateToDate(CommonUtil.getNewsTime(item)))
                } else {
                    "${item.source ?: ""}   ${formatFriendly(StrDateToDate(CommonUtil.getNewsTime(item)))}"
                }
                view.ivVGNormal.loadCenterCrop(
                    if (item.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder
                    else
                        hostPre(item.logoFile))
                // The count view is made invisible, keeping its space, when the length is null,
                // empty or "0". Otherwise the raw string is shown.
                if (item.videoslength.isNullOrEmpty()) {
                    view.txtVGNormalCount.invisible()
                } else {
                    if (item.videoslength == "0") {
                        view.txtVGNormalCount.invisible()
                    } else {
                        view.txtVGNormalCount.visible()
                        view.txtVGNormalCount.text = item.videoslength
                    }
                }
                // Uses the same jump call as the other branches, attached to the whole group card.
                view.lVGLayout.click {
                    NewsJumpUtil.jumpTo(view.context, item.contentType.toString(), item.jsonLink, item.url, item.contributeUID ?: "0", item.title, item.summary, item.logoFile, item.alias)
                }
            }
            else -> {
            }
        }
    }
}
