/*
 * Holds one page of comments with its paging position and totals; data defaults to an empty list
 * when not given.
 */
package cn.kf.newsclient.entity

data class CommentListBean(val data: List<CommentBean> = ArrayList(), val pageIndex: Int, val pageSize: Int, val totalWithReplyCount: Int, val total: Int)
