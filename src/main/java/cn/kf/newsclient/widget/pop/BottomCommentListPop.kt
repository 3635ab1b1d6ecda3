/*
 * Shows a bottom sheet of comments for one content ID, loading them from the network a page at a
 * time and letting the user post a top-level comment or a reply. onCreate sets up the adapter's
 * reply and more callbacks, the load-more listener and the comment field, then loads page 0
 * through request. request either replaces or extends the list, depending on pageIndex.
 * postComment sends the text and, on success, notifies the listener; when isNeedEdit is false, it
 * also either inserts the reply locally or reloads from page 0. nowReplyPst and nowReplyContent
 * carry the reply target from the confirm callback to the network result, so they are set before
 * postComment runs.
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
import cn.kf.newsclient.module.comment.ArticleCommentAdapter
import cn.kf.newsclient.module.news.view.MyLoadMoreView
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
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.pop_comment_list.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * isNeedEdit is passed on to BottomReplyListPop, and when it is false postComment also updates
 * this list after a successful post.
 */
class BottomCommentListPop(context: Context, contentId: String, var isNeedEdit: Boolean = true) : BottomPopupView(context) {
    lateinit var commentAdapter: ArticleCommentAdapter

    override fun getImplLayoutId(): Int {
        return R.layout.pop_comment_list
    }

    /**
     * Zero-based page number sent to the server. Load-more raises it, a failed load lowers it
     * again, and setting it to 0 makes the next request replace the list.
     */
    var pageIndex = 0
    /**
     * Adapter size after the last successful load, compared with the server total to decide when
     * paging ends.
     */
    var currentCount = 0
    /**
     * Coroutines start on the main thread, and each network call switches to IO with withContext,
     * so adapter updates happen on the main thread.
     */
    val uiScope = CoroutineScope(Dispatchers.Main)
    var mContentId = contentId

    // 添加回调接口
    private var onCommentSuccessListener: (() -> Unit)? = null

    fun setOnCommentSuccessListener(listener: () -> Unit) {
        this.onCommentSuccessListener = listener
    }

    @SuppressLint("UseCompatTextViewDrawableApis")
    override fun onCreate() {
        super.onCreate()

        ivBack.setImageDrawable(tint(R.mipmap.ic_detail_close, R.color.color_262626))
        ivBack.click { smartDismiss() }

        recycle?.let {
            commentAdapter = ArticleCommentAdapter().apply {
                listener {
                    // A null or empty token opens the login screen and stops here, before any
                    // popup is built.
                    onReply { pst ->
                        val userToken = SPUtils.getUserToken()
                        if (userToken.isNullOrEmpty()) {
                            context.startActivity(Intent(context, LoginActivity::class.java))
                            return@onReply
                        }

                        // The position is stored before the popup opens so that the success branch
                        // of postComment can find the comment the reply belongs to.
                        nowReplyPst=pst
                        val popup = CommentBottomPopup(context)
                        popup.setOnConfirmListener {
                            onConfirm {
                                nowReplyContent=it
                                // The parent ID is read when the user confirms, so pst must still
                                // point at the same comment then.
                                postComment(it, mContentId, commentAdapter.data[pst].id) // 传入被回复的评论ID
                            }
                        }
                        XPopup.Builder(context)
                            .autoOpenSoftInput(true)
                            .asCustom(popup)
                            .show()
                    }

                    // Closes this sheet and opens the reply list for the chosen comment.
                    onMore { it ->
                        smartDismiss()
                        XPopup.Builder(context).moveUpToKeyboard(false)    //如果不加这个，评论弹窗会移动到软键盘上面
                            .asCustom(BottomReplyListPop(context, mContentId, commentAdapter.data[it].id,isNeedEdit))
                            .show()
                    }
                }
            }
            it.vertical().adapter = commentAdapter

            commentAdapter.setEmptyView(
                LayoutInflater.from(context).inflate(R.layout.pager_no_content, it, false)
            )
            commentAdapter.loadMoreModule.loadMoreView = MyLoadMoreView()
            // The page number is raised before the call; request lowers it if the call fails, so
            // the next load-more asks for the same page again.
            commentAdapter.loadMoreModule.setOnLoadMoreListener {
                pageIndex++
                request()
            }
        }

        tvComment.hint = UIUtils.getString(R.string.comment_hint)
        tvComment.click {
            val userToken = SPUtils.getUserToken()
            if (userToken.isNullOrEmpty()) {
                context.startActivity(Intent(context, LoginActivity::class.java))
                return@click
            }

            val popup = CommentBottomPopup(context)
            popup.setOnConfirmListener {
                onConfirm {
                    // Clearing the reply target means a successful top-level post reloads page 0
                    // instead of inserting locally.
                    nowReplyPst=-1
                    nowReplyContent=""
                    postComment(it, mContentId)
                }
            }
            XPopup.Builder(context)
                .autoOpenSoftInput(true)
                .asCustom(popup)
                .show()
        }

        request()
    }


    var nowReplyPst=-1
    var nowReplyContent=""

    /**
     * ParentID is only added when it is non-empty, so a null or "" parentId posts a top-level
     * comment.
     */
    fun postComment(content: String, contentId: String, parentId: String? = "") {
        val map = mutableMapOf(
            "CmntContent" to content,
            "ContentID" to contentId,
            "siteID" to SPUtils.getSiteId()
        )
        if (!parentId.isNullOrEmpty()) {
            map["ParentID"] = parentId
        }
        uiScope.launch {
            // Any exception becomes null, which takes the same else branch as a non-"1" status.
            val info = withContext(Dispatchers.IO) {
                try {
                    NetClient.api.publishComment(map)
                } catch (e: Exception) {
                    null
                }
            }
            if (info != null && "1" == info.status) {
                toast(info.message)
                onCommentSuccessListener?.invoke()

                // Example: a reply "ok" to item 3 with stored user info inserts a CommentBean at
                // index 0 of item 3's referdata and adds one to its replyCount, with no network
                // call. No user info, no reply target or empty content reloads page 0 instead. If
                // item 3 is no longer in the list, nothing is refreshed and the reply fields stay
                // set.
                if(!isNeedEdit){
                    if(nowReplyPst!=-1){
                        if(nowReplyContent.length>0){
                            val userInfo = SPUtils.getUserInfo()
                            if (!userInfo.isNullOrEmpty()) {
                                if(commentAdapter.data.size>nowReplyPst){

                                    val userInfoBean = Gson().fromJson(
                                        SPUtils.getUserInfo(),
                                        UserInfoBean::class.java
                                    )

                                    commentAdapter.data[nowReplyPst].referdata.add(0,CommentBean().apply {
                                        // The display name is taken from userName, then
                                        // memberUserName, then realName, and falls back to "".
                                        realName = userInfoBean.userName ?: userInfoBean.memberUserName ?: userInfoBean.realName ?: ""
                                        nickName= userInfoBean.nickName ?: ""
                                        this.content = nowReplyContent
                                        avatar=userInfoBean.logoFile?:""
                                        this.addTime = TimeUtils.getCurrentTimeInString() ?: ""
                                    })
                                    commentAdapter.data[nowReplyPst].replyCount++
                                    commentAdapter.notifyDataSetChanged()

                                    nowReplyPst=-1
                                    nowReplyContent=""
                                }
                            } else {
                                pageIndex = 0
                                request()
                            }
                        }else{
                            pageIndex = 0
                            request()
                        }
                    }else{
                        pageIndex = 0
                        request()
                    }
                }

            } else {
                toast(info?.message)
            }
        }
    }

    /**
     * Asks for 20 comments per page, with referdata set to "true", for the current pageIndex.
     */
    private fun request() {
        uiScope.launch {
            val info = withContext(Dispatchers.IO) {
                try {
                    val map = mapOf(
                        "contentID" to mContentId,
                        "referdata" to "true",
                        "pageIndex" to pageIndex.toString(),
                        "pageSize" to "20"
                    )
                    NetClient.api.getNewComments(map)
                } catch (e: Exception) {
                    null
                }
            }
            if (info != null && "1" == info.status) {
                info.data?.let {
                    // Page 0 replaces the list and later pages are appended.
                    if (pageIndex == 0) {
                        commentAdapter.setList(it.data)
                    } else {
                        commentAdapter.addData(it.data)
                    }
                    commentAdapter.notifyDataSetChanged()
                    commentAdapter.loadMoreModule.loadMoreComplete()
                    currentCount = commentAdapter.data.size
                    // Example: with a total of 45, the third page (pageIndex 2) brings the size to
                    // 45, which ends paging. The flag is true only when the total is under 20,
                    // that is, when everything fits in one page.
                    if (currentCount >= it.total) {
                        commentAdapter.loadMoreModule.loadMoreEnd(it.total < 20)
                    }
                }
            } else {
                // A failed load steps the page back, but never below 0, so a retry asks for the
                // same page.
                if (pageIndex > 0) pageIndex--
                commentAdapter.loadMoreModule.loadMoreFail()
                toast(info?.message)
            }
        }
    }
}
