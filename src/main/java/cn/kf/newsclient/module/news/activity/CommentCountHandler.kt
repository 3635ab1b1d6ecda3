/*
 * Shows the comment count label with the total including replies in parentheses, so 12 becomes "(
 * 12 )".
 */
package cn.kf.newsclient.module.news.activity

import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.CommentListBean

import com.fenvoza.zvmodule.ext.visible

internal class CommentCountHandler(
	private val activity: AudioDetailActivity
): (CommentListBean) -> Unit {
	override fun invoke(comments: CommentListBean) {
		activity.findViewById<TextView>(R.id.txtTopCount).visible()
		activity.findViewById<TextView>(R.id.txtTopCount).text =
			"( ${comments.totalWithReplyCount} )"
	}
}
