/*
 * Applies the loaded detail list to VideoGroupDetailActivity. The first entry becomes detailBean
 * and sets id_2, the current content id. When that entry has a video list, a horizontal chapter
 * list is built. It then loads comments and bottom info, sends view-history, stat, hit and
 * analytics calls, and sets share visibility. id_2 is shared state that HitListHandler and
 * CommentPublishHandler read later.
 */
package cn.kf.newsclient.module.video.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.module.video.adapter.VideoChapterAdapter
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper

import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.horizontal
import com.fenvoza.zvmodule.ext.visible

internal class DetailListHandler(private val activity: VideoGroupDetailActivity) : Function1<List<NewsDetailBean>, Unit> {
    override fun invoke(it: List<NewsDetailBean>) {
        activity.detailBean = it[0]
        // When a second entry has a video list, that list replaces the first entry's list, so the
        // chapters come from the second entry. With only one entry, the first entry keeps its own
        // list.
        if (it.size > 1 && it[1] != null && !it[1].videolist.isNullOrEmpty()) {
            it[0].videolist = it[1].videolist
        }
        activity.id_2 = it[0].id
        if (!it[0].videolist.isNullOrEmpty()) {
            (activity.findViewById<View>(R.id.txtVideoTitle) as TextView).visible()
            (activity.findViewById<View>(R.id.recycleRelate) as RecyclerView).visible()
            // The heading includes the chapter count: a list of 5 videos gives "视频合集目录 (共5集)".
            activity.findViewById<TextView>(R.id.txtVideoTitle).text = "视频合集目录 (共" + it[0].videolist.size + "集)"
            val trendList = it[0].videolist
            val adapter = VideoChapterAdapter(trendList.toMutableList())
            // A chapter click changes only id_2 and reloads comments and like/collect state.
            // detailBean, the source and the time stay those of the first entry.
            adapter.listener { onItemClick { position ->
                val chapterBean = it[0].videolist!![position]
                activity.id_2 = chapterBean.id
                //刷新评论及点赞收藏状态
                activity.getCommentList()
                activity.getBottomInfo()
            } }
            activity.chapterAdapter = adapter
            activity.findViewById<RecyclerView>(R.id.recycleRelate).horizontal().setAdapter(activity.chapterAdapter)
            // Starts nowClick at position 0, the first chapter.
            activity.chapterAdapter?.nowClick = 0
            if (it[0].source != null && !it[0].source!!.isEmpty()) {
                activity.findViewById<TextView>(R.id.txtSource).visible()
                activity.findViewById<TextView>(R.id.txtSource).text = it[0].source
            }
            // If the time string cannot be parsed into a date, the raw string is shown instead of
            // the formatted one.
            val date1 = TimeUtils.StrDateToDate(it[0].time)
            if (date1 != null) {
                activity.findViewById<TextView>(R.id.txtTime).text = TimeUtils.formartDate(it[0].time)
            } else {
                activity.findViewById<TextView>(R.id.txtTime).text = it[0].time
            }
        }

        if (!SPUtils.getUserToken().isNullOrEmpty()) {
            //保存login浏览记录历史
            activity.getMViewModel().addViewHistory(activity.id_2)
        }
        activity.getCommentList()

        activity.getBottomInfo()

        // Both calls use id_2, which at this point is still the first entry's id.
        activity.getMViewModel().addStat(activity.id_2, it[0].title, it[0].contentType,
                it[0].artUrl, it[0].catalogId)
        activity.getMViewModel().articleHit(activity.id_2)    //调用阅读量接口

        if (null != activity.detailBean) {
            UmengAnalyticsHelper.trackRead(activity, activity.detailBean!!.id, activity.detailBean!!.author, activity.detailBean!!.publishDate)
        }

        // When detailBean is null, null is passed, so allowShareAction alone decides whether the
        // share icon is shown.
        if (!CommonUtil.allowShareAction(if (activity.detailBean != null) activity.detailBean!!.allowedShare else null)) {
            activity.findViewById<ImageView>(R.id.ivShare).gone()
        } else {
            activity.findViewById<ImageView>(R.id.ivShare).visible()
        }
    }
}
