/*
 * Applies a loaded detail list to the audio screen using its first entry, which becomes the
 * activity's detailBean and contentId. It then fires the comment, bottom-info, statistics, history
 * and hit requests, starts playback, sets the title and pager, and toggles the share icon, writing
 * everything into AudioDetailActivity fields.
 */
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
	override fun invoke(details: List<NewsDetailBean>) {
		val layout =
			activity.findViewById<FrameLayout>(R.id.flContent)
		layout.visible()
		// The list must hold at least one entry; details[0] throws on an empty list.
		activity.detailBean = details[0]

		activity.loadData()
		// 获取评论内容
		activity.contentId = details[0].id
		activity.getCommentList()
		// 取底部信息
		activity.getBottomInfo()
		// 添加统计记录
		activity.mViewModel.addStat(
			activity.contentId, details[0].title, details[0].contentType,
			details[0].artUrl, details[0].catalogId
		)
		// 如果已登录则添加至历史记录
		if (!SPUtils.getUserToken().isNullOrEmpty())
			// History is recorded only when a non-empty user token is stored.
			activity.mViewModel.addViewHistory(activity.contentId)
		activity.findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(
			AudioSeekBarListener(activity)
		)
		// A nowAudioBean already on the activity wins: its audiopath, aTitle and aintro replace
		// the detail's audioPath, title and summary. A blank path only shows a toast, and the
		// title and pager are still set.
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
			if (!details[0].audioPath.isNullOrEmpty()) {
				activity.myBinder?.play(details[0].audioPath)
				activity.animator.start()
				activity.audioStatus = 2
			} else
				toast(
					"获取播放地址出错!"
				)
			activity.findViewById<TextView>(R.id.tvAudioTitle).text = details[0].title

			activity.initViewPager(
				details[0].summary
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
		// The share icon shows only when allowShareAction accepts the detail's allowedShare value.
		if (!CommonUtil.allowShareAction(activity.detailBean?.allowedShare)) {
			activity.findViewById<ImageView>(R.id.ivShare).gone()
		} else {
			activity.findViewById<ImageView>(R.id.ivShare).visible()
		}
	}
}
