/*
 * Makes the header count view visible and shows the comment total, including replies, in it. For
 * example, a totalWithReplyCount of 12 is shown as "( 12 )".
 */
package cn.kf.newsclient.module.video.activity

import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.CommentListBean

import com.fenvoza.zvmodule.ext.visible

internal class CommentCountHandler(private val activity: VideoGroupDetailActivity) : Function1<CommentListBean, Unit> {
    override fun invoke(it: CommentListBean) {
        activity.findViewById<TextView>(R.id.txtTopCount).visible()
        activity.findViewById<TextView>(R.id.txtTopCount).text = "( " + it.totalWithReplyCount + " )"
    }
}
