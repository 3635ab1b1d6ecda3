package cn.kf.newsclient.module.news.activity

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper

import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible

internal class AudioDetailLoadedHandler(
	private val activity: AudioDetailActivity
): (List<NewsDetailBean>) -> Unit {
	/**
	 * Expects at least one entry, and only the first is used.
	 */
	override fun invoke(p1: List<NewsDetailBean>) {
		val layout =
			activity.findViewById<FrameLayout>(R.id.flContent)
		layout.visible()
		// Set before loadData, and the share handlers read it later.
		activity.detailBean = p1[0]

		activity.loadData()
		// 获取评论内容
		activity.contentId = p1[0].id
		// contentId must be set first because comments, stats, history and the hit count all use
		// it.
		activity.getCommentList()
		// 取底部信息
		activity.getBottomInfo()
		// 添加统计记录
		activity.mViewModel.addStat(
			activity.contentId, p1[0].title, p1[0].contentType,
			p1[0].artUrl, p1[0].catalogId
		)
		// 如果已登录则添加至历史记录
		if (!SPUtils.getUserToken().isNullOrEmpty())
			activity.mViewModel.addViewHistory(activity.contentId)
		activity.findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(
			AudioSeekBarListener(activity)
		)
		// A preset nowAudioBean overrides the detail's own audio path, title and intro.
		if (activity.nowAudioBean != null) {
			activity.nowAudioBean?.let {
				if (!it.audiopath.isNullOrEmpty()) {
					activity.myBinder?.play(it.audiopath)
					activity.animator.start()
					activity.audioStatus = 2
				} else
					toast(
						"获取播放地址出错!"
					)
				activity.findViewById<TextView>(R.id.tvAudioTitle).text = it.aTitle
				activity.initViewPager(
					it.aintro ?: "", activity.contentId
				)
			}
		} else {
			if (!p1[0].audioPath.isNullOrEmpty()) {
				activity.myBinder?.play(p1[0].audioPath)
				activity.animator.start()
				activity.audioStatus = 2
			} else
				toast(
					"获取播放地址出错!"
				)
			activity.findViewById<TextView>(R.id.tvAudioTitle).text = p1[0].title

			activity.initViewPager(
				p1[0].summary
					?: "", activity.contentId
			)
		}
		// 文章点击量增加
		activity.mViewModel.articleHit(activity.contentId)
		activity.detailBean?.run {
				UmengAnalyticsHelper.trackRead(
					activity, id, author, publishDate
				)
			}
		// Share button visibility follows allowedShare from the detail just loaded.
		if (!CommonUtil.allowShareAction(activity.detailBean?.allowedShare)) {
			activity.findViewById<ImageView>(R.id.ivShare).gone()
		} else {
			activity.findViewById<ImageView>(R.id.ivShare).visible()
		}
	}
}
