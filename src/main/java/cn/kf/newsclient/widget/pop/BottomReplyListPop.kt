/*
 * A bottom-sheet popup that pages through the replies to one comment and lets a logged-in user
 * post a new reply to it. onCreate sets up the close button, the list with load-more and empty
 * view, and the reply button, then calls request for the first page. request and postComment
 * launch on a Main-thread scope and move only the network call onto IO, so adapter changes stay on
 * the UI thread. pageIndex, currentCount and replyAdapter are shared paging state that only
 * successful page loads advance.
 */
package cn.kf.newsclient.widget.pop

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater

import cn.kf.newsclient.R
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.module.comment.ArticleReplyAdapter
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.TimeUtils

import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical

import kotlinx.android.synthetic.main.pop_reply_list.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("CheckResult")
class BottomReplyListPop(context: Context, contentId: String, commentId: String, var isNeedEdit: Boolean = true) :
    BottomPopupView(context) {

    val uiScope = CoroutineScope(Dispatchers.Main)
    private var mCommentId = ""
    private var mContentId = ""
    private var replyAdapter = ArticleReplyAdapter()
    /**
     * Set to the adapter's item count after each loaded page and compared against the server's
     * total to decide when paging ends.
     */
    var currentCount = 0
    /**
     * Zero means the next request replaces the list instead of appending; it rises by one only
     * after a page loads successfully.
     */
    private var pageIndex = 0

    init {
        mCommentId = commentId
        mContentId = contentId
    }

    override fun getImplLayoutId() = R.layout.pop_reply_list

    override fun onCreate() {
        super.onCreate()
        ivBack.setImageDrawable(tint(R.mipmap.ic_detail_close, R.color.color_262626))
        ivBack.click {
            smartDismiss()
        }

        recycle?.let {
            it.vertical().adapter = replyAdapter
            // Each load-more call reads the current pageIndex, so reaching the list end fetches
            // the following page.
            replyAdapter.loadMoreModule.setOnLoadMoreListener { request() }
            replyAdapter.setEmptyView(
                    LayoutInflater.from(context)
                        .inflate(R.layout.pager_no_content, it, false)
            )
        }

        tvComment.click {
            // A null or empty token opens the login screen and skips the reply dialog.
            if (SPUtils.getUserToken().isNullOrEmpty()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                return@click
            }
            context.let {
                val commentPop = CommentBottomPopup(it).apply {
                    setOnConfirmListener {
                        onConfirm {
                            // The confirmed text is posted with mCommentId as parent, so it is
                            // sent as a reply to this comment.
                            postComment(it, mContentId, mCommentId)
                        }
                    }
                }
                XPopup.Builder(it)
                    .autoOpenSoftInput(true)
                    .asCustom(commentPop).show()
            }
        }
        request()
    }


    /**
     * ParentID is added only when parentId is non-empty; the default empty string sends no parent.
     */
    private fun postComment(content: String, contentId: String, parentId: String = "") {
        val map = mutableMapOf<String, String>().apply {
            put("CmntContent", content)
            put("ContentID", contentId)
            put("siteID", SPUtils.getSiteId())
        }

        if (parentId.isNotEmpty()) {
            map.put("ParentID", parentId)
        }

        uiScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    NetClient.api.publishComment(map)
                } catch (e: Exception) {
                    // A thrown exception becomes null, which takes the failure branch below and
                    // toasts a null message.
                    null
                }
            }
            if (result != null && "1" == result.status) {
                toast(result.message)
                // Show the new reply locally at the top of the list
                if (!isNeedEdit && !SPUtils.getUserInfo()
                        .isNullOrEmpty() && content.isNotEmpty()
                ) {
                    val user =
                        Gson().fromJson(SPUtils.getUserInfo(), UserInfoBean::class.java)
                    replyAdapter.data.add(
                        0,
                        CommentBean().apply {
                            // The display name falls back from userName to memberUserName to
                            // realName, then to an empty string.
                            this.realName = user.userName ?: user.memberUserName
                            ?: user.realName ?: ""
                            this.nickName = user.nickName ?: ""
                            this.content = content
                            this.avatar = user.logoFile ?: ""
                            this.addTime = TimeUtils.getCurrentTimeInString() ?: ""
                        }
                    )
                    replyAdapter.notifyDataSetChanged()
                }
            } else {
                toast(result?.message)
            }
        }

    }

    private fun request() {
        uiScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    NetClient.api.getReplyList(
                        mCommentId,
                        mapOf("pageIndex" to pageIndex.toString(), "pageSize" to "20")
                    )
                } catch (e: Exception) {
                    null
                }
            }
            if (result != null && "1" == result.status) {
                result.data?.let {
                    // The first page replaces any existing items; later pages append. For example,
                    // pageIndex 1 adds the second 20 items after the first 20.
                    if (pageIndex == 0) {
                        replyAdapter.setList(it.data)
                    } else {
                        replyAdapter.addData(it.data)
                    }
                    replyAdapter.notifyDataSetChanged()
                    replyAdapter.loadMoreModule.loadMoreComplete()
                    pageIndex++
                    currentCount = replyAdapter.data.size
                    // With total 45, loads of 20, 20 and 5 reach 45 on the third page and pass
                    // false; with total 12, the first page ends paging and passes true.
                    if (currentCount >= it.total) {
                        replyAdapter.loadMoreModule.loadMoreEnd(it.total < 20)
                    }
                }
            } else {
                // pageIndex is left unchanged on failure, so a retried load-more asks for the same
                // page again.
                replyAdapter.loadMoreModule.loadMoreFail()
                toast(result?.message)
            }
        }
    }
}
