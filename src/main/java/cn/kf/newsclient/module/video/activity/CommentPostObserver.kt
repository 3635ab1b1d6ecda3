/*
 * Reacts to a posted comment or reply. After success it records analytics, then either inserts the
 * reply locally under the comment at nowReplyPst or reloads the list from page 0. nowReplyPst, set
 * by ShowCommentPopAction, and nowReplyContent are consumed and cleared here.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.failed
import com.google.gson.Gson
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

internal class CommentPostObserver(
    private val activity: VideoDetailActivity
) : Function1<BaseResponse<*>, Unit> {
    override fun invoke(it: BaseResponse<*>) {
        // A rejected post shows why (or asks for a new login) and changes nothing here. Its reply
        // target and text go too, so that a later post can't show the rejected reply.
        if (it.failed()) {
            activity.nowReplyPst = -1
            activity.nowReplyContent = ""
            return
        }
        toast(it.message)

        // 友盟评论统计
        activity.detailBean?.let { news ->
            UmengAnalyticsHelper.trackComment(activity, news.id, news.author, news.publishDate)
        }

        // When isEdit is true (copied from commentVerify by StatusInfoObserver), the list is
        // neither changed locally nor reloaded.
        if (activity.isEdit) return
        if (-1 != activity.nowReplyPst && activity.nowReplyContent.isNotEmpty() &&
            !SPUtils.userInfo.isNullOrEmpty()
        ) {
            // Logged-in reply: insert it locally instead of reloading the list
            if (activity.commentAdapter.data.size > activity.nowReplyPst) {
                val userInfo = Gson().fromJson(SPUtils.userInfo, UserInfoBean::class.java)
                val referList = activity.commentAdapter.data[activity.nowReplyPst].referdata
                // Index 0 puts the new reply first among that comment's replies.
                referList.add(
                    0, CommentBean().apply {
                        // The name falls back from userName to memberUserName to realName, then to
                        // an empty string.
                        this.realName = userInfo.userName ?: userInfo.memberUserName ?: userInfo.realName ?: ""
                        this.nickName = userInfo.nickName ?: ""
                        this.content = activity.nowReplyContent
                        this.avatar = userInfo.logoFile ?: ""
                        this.addTime = TimeUtils.getCurrentTimeInString() ?: ""
                    }
                )

                // replyCount is raised by hand because the list is not fetched again.
                activity.commentAdapter.data[activity.nowReplyPst].replyCount++
                activity.commentAdapter.notifyDataSetChanged()

                activity.nowReplyPst = -1
                activity.nowReplyContent = ""
            }
        } else {
            // Otherwise (no reply target, empty reply text or no stored user info) the list
            // reloads from page 0, which CommentListObserver treats as a full replacement.
            activity.pageIndex = 0
            activity.getCommentList()
        }
    }
}
