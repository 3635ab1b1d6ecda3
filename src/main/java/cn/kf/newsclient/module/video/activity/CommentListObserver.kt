/*
 * Applies one page of comments to the activity: it updates the bottom count badge, replaces or
 * appends adapter rows and tells the load-more module whether more pages remain.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.CommentListBean
import cn.kf.newsclient.widget.ShapeTextView
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible

internal class CommentListObserver(
    private val activity: VideoDetailActivity
) : Function1<CommentListBean, Unit> {
    override fun invoke(it: CommentListBean) {
        activity.commentNum = it.totalWithReplyCount

        if (activity.commentNum > 0) {
            activity.findViewById<ShapeTextView>(R.id.tvBottomCommentNum).visible()
            activity.findViewById<ShapeTextView>(R.id.tvBottomCommentNum).text = "${activity.commentNum}"
        } else activity.findViewById<ShapeTextView>(R.id.tvBottomCommentNum).gone()

        // Page 0 is a fresh load, as after a post, so rows are replaced; later pages append. A
        // null data list counts as empty.
        if (activity.pageIndex == 0) {
            activity.commentAdapter.setList(it.data ?: ArrayList())
        } else activity.commentAdapter.addData(it.data ?: ArrayList())

        activity.commentAdapter.notifyDataSetChanged()
        activity.commentAdapter.loadMoreModule.loadMoreComplete()
        activity.currentCount = activity.commentAdapter.data.size
        // E.g. 20 rows loaded with total 20 ends paging; with total 35 the module stays open for
        // the next page.
        if (activity.currentCount >= it.total) activity.commentAdapter.loadMoreModule.loadMoreEnd()
    }
}
