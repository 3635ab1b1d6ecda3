/*
 * Handles the server response after a comment or reply is posted. On failure it clears the pending
 * reply. On success it toasts the message and reports to analytics. When isEdit is false, it then
 * either reloads comments from page 0 or inserts the reply locally. The reply popup flow must set
 * nowReplyPst and nowReplyContent before this runs.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.failed

import com.google.gson.Gson
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

/**
 * 发表评论结果
 * */
internal class CommentPostResultHandler(private val activity: ArticleDetailActivity) : (BaseResponse<*>) -> Unit {

    override fun invoke(it: BaseResponse<*>) {
        // A rejected post changes nothing, and its reply target and text go with it.
        if (it.failed()) {
            activity.nowReplyPst = -1
            activity.nowReplyContent = ""
            return
        }
        toast(it.message)
        //评论友盟埋点
        activity.detailBean?.run {
            UmengAnalyticsHelper.trackComment(
                activity,
                id,
                author,
                publishDate
            )
        }
        // isEdit is set from commentVerify in StatusInfoHandler; when it is true, a successful
        // post leaves the list untouched.
        if (!activity.isEdit) {
            // A plain comment, missing reply text or missing stored user info all lead to a full
            // reload. The local insert needs the user's name and avatar.
            if (-1 == activity.nowReplyPst || activity.nowReplyContent.isEmpty() || SPUtils.getUserInfo()
                    .isNullOrEmpty()
            ) {
                activity.pageIndex = 0
                activity.getCommentList()
            } else if (activity.commentAdapter.data.size > activity.nowReplyPst) {
                val mine = Gson().fromJson(SPUtils.getUserInfo(), UserInfoBean::class.java)
                // Inserting at index 0 puts the new reply first in that comment's reply list.
                activity.commentAdapter.data[activity.nowReplyPst].referdata.add(
                    0,
                    CommentBean().apply {
                        // The display name falls back from userName to memberUserName to realName,
                        // then to an empty string.
                        realName = mine.userName ?: mine.memberUserName ?: mine.realName ?: ""
                        nickName = mine.nickName ?: ""
                        content = activity.nowReplyContent
                        avatar = mine.logoFile ?: ""
                        addTime = TimeUtils.getCurrentTimeInString() ?: ""
                    }
                )
                //增加回复数
                activity.commentAdapter.data[activity.nowReplyPst].replyCount =
                    activity.commentAdapter.data[activity.nowReplyPst].replyCount + 1
                activity.commentAdapter.notifyDataSetChanged()
                // Resetting the target means the next post is treated as a top-level comment
                // unless a reply is chosen again.
                activity.nowReplyPst = -1
                activity.nowReplyContent = ""
            }
        }
    }

}
