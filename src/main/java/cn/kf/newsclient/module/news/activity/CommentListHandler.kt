/*
 * Applies one page of comments returned by the server to the article detail screen. It updates the
 * bottom comment badge, then replaces or appends the adapter data depending on activity.pageIndex.
 * Load-more is finished once the adapter holds at least `total` items. It writes commentNum and
 * currentCount, which other handlers on the same activity read.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.CommentListBean
import cn.kf.newsclient.widget.ShapeTextView

import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible

/**
 * 获取评论列表返回结果
 * */
internal class CommentListHandler(private val activity: ArticleDetailActivity) : (CommentListBean) -> Unit {
    override fun invoke(it: CommentListBean) {
        activity.commentNum = it.totalWithReplyCount
        // The badge shows totalWithReplyCount, which includes replies, so it is hidden only when
        // that count is zero.
        if (activity.commentNum > 0) {
            activity.findViewById<ShapeTextView>(R.id.tvBottomCommentNum).visible()
            activity.findViewById<ShapeTextView>(R.id.tvBottomCommentNum).text =
                activity.commentNum.toString()
        } else {
            activity.findViewById<ShapeTextView>(R.id.tvBottomCommentNum).gone()
        }
        // Page 0 is a fresh load (first open or after a post) and replaces the list; later pages
        // append. A null data list counts as an empty page.
        if (activity.pageIndex == 0)
            activity.commentAdapter.setList(it.data ?: ArrayList())
        else
            activity.commentAdapter.addData(it.data ?: ArrayList())
        activity.commentAdapter.notifyDataSetChanged()
        activity.commentAdapter.loadMoreModule.loadMoreComplete()
        activity.currentCount = activity.commentAdapter.data.size
        activity.mHeaderView?.setCommentNum(activity.currentCount)
        // currentCount counts top-level items only. For example, with total 25 and pages of 10,
        // the third page brings the adapter to 25 and stops further loads.
        if (activity.currentCount >= it.total) {
            activity.commentAdapter.loadMoreModule.loadMoreEnd()
        }
    }

}
