/*
 * Shows a paged list of comments for one content id and lets the user reply to them or open a
 * comment's reply thread. initView reads the arguments, builds the adapter and asks ArticleVModel
 * for page 0. createObserver merges each result: page 0 replaces the list and, when the total is
 * above zero, posts the count over EventBus, while later pages are appended. A reply goes through
 * a popup that records its text. When a reply succeeds, it is inserted locally into the replied
 * comment's reply list and the count goes up. A USER_COMMENT_PUBLISH event reloads from page 0.
 */
package cn.kf.newsclient.module.news.fragment

import android.os.Bundle
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.PlayCommentsEvent
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.module.comment.ArticleCommentAdapter
import cn.kf.newsclient.module.news.view.MyLoadMoreView
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.ext.failed
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.pop.BottomReplyListPop
import cn.kf.newsclient.widget.pop.CommentBottomPopup
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import kotlinx.android.synthetic.main.fragment_normal_comment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 一般评论
 */
class NormalCommentFragment : BaseVMFragment<ArticleVModel>() {

    companion object {
        const val CATALOG: String = "id"
        const val ISEDIT: String = "isedit"

        /**
         * The id and flag are stored under CATALOG and ISEDIT, and initView reads them back; a
         * missing id leaves contentId empty, so nothing is loaded.
         */
        fun newInstance(
            id: String, isEdit: Boolean = true
        ): NormalCommentFragment {
            val fragment = NormalCommentFragment()
            val bundle = Bundle()
            bundle.putString(CATALOG, id)
            bundle.putBoolean(ISEDIT, isEdit)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_normal_comment


    /**
     * Zero-based page counter: it is raised before a load-more request and lowered again on
     * failure, so a retry asks for the same page.
     */
    var pageIndex = 0;
    private var contentId = ""
    val pageSize = 10
    /**
     * -1 means no reply is pending; any other value indexes commentAdapter.data and must stay
     * valid until the publish result arrives.
     */
    var nowReplyPst = -1//当前回复的评论位置
    var nowReplyContent = "";//当前评论语
    private var isEdit = true

    override fun initView() {
        contentId = arguments?.getString(CATALOG) ?: ""
        // A present Bundle without the key yields false, so the true fallback applies only when
        // arguments is null.
        isEdit = arguments?.getBoolean(ISEDIT) ?: true
        initRecycle()

        if (contentId.isNotEmpty()) {
            pageIndex = 0
            reload()
        }

        registerEBus(this)

    }

    override fun addListener() {

    }

    private lateinit var commentAdapter: ArticleCommentAdapter
    /**
     * 初始化列表
     */
    private fun initRecycle() {
        recyclerView?.run {
            commentAdapter = ArticleCommentAdapter().apply {
                listener {
                    onReply {
                        //进行回复
                        this@NormalCommentFragment.toNextPageNeedLogin {
                            // The position is recorded right after the popup is opened, so the
                            // publish observer can find the replied comment.
                            showCommentPop(commentAdapter.data[it].id)
                            nowReplyPst = it
                        }
                    }
                    onMore {
                        //查看更多回复
                        XPopup.Builder(requireContext()).moveUpToKeyboard(false)
                            .asCustom(
                                BottomReplyListPop(
                                    requireContext(), contentId, commentAdapter.data[it].id, isEdit
                                )
                            ).show()
                    }
                }
            }
            vertical()
            commentAdapter.loadMoreModule.run {
                loadMoreView = MyLoadMoreView()
                setOnLoadMoreListener {
                    // For example, after page 0 has loaded, scrolling to the end requests page 1.
                    pageIndex++
                    reload()
                }
            }
        }
        recyclerView.adapter = commentAdapter
    }

    private fun refreshComments() {
        pageIndex = 0
        reload()
    }

    fun reload() {
        // The loading view only shows while the list is empty, as on the first page.
        commentAdapter.setEmptyView(getLoadView(recyclerView))
        mViewModel.getNewComments(contentId, pageIndex, pageSize)
    }

    var currentCount = 0;
    var mNowCWR = 0;//当前总评论数
    override fun createObserver() {
        mViewModel.mCommentsResult.observe(this) { resultState ->
            onResult(resultState, {
                // Page 0 replaces the list, including after refreshComments, and pages above 0
                // append.
                if (pageIndex == 0) {
                    if (it.total > 0) {
                        mNowCWR = it.totalWithReplyCount
                        //更新底下的评论数量
                        EventBus.getDefault().post(PlayCommentsEvent(EventCode.COMMENT_COUNT_PLAY_UPDATE, mNowCWR.toString()))
                    }
                    if (it.data.isNullOrEmpty()) {
                        commentAdapter.setEmptyView(
                            getEmptyView(recyclerView, { reload() }, R.layout.pager_no_comment)
                        )
                    }
                    commentAdapter.setList(it.data)
                } else {
                    commentAdapter.addData(it.data)
                }
                commentAdapter.notifyDataSetChanged()
                commentAdapter.loadMoreModule.loadMoreComplete()
                currentCount = commentAdapter.data.size
                // With total 25 and pageSize 10, pages 0, 1 and 2 give 25 items and loading ends;
                // the flag is true only for totals under 20, such as 15.
                if (currentCount >= it.total) {
                    //数据全部加载完毕
                    commentAdapter.loadMoreModule.loadMoreEnd(if (it.total < 20) true else false)
                }
            }, {
                //请求失败
                toast(it.message)
                // Undoes the increment made by the load-more listener, so the failed page is
                // requested again.
                if (pageIndex > 0) pageIndex--
                commentAdapter.loadMoreModule.loadMoreFail()
                commentAdapter.setEmptyView(getErrorView(recyclerView))
            })
        }
        mViewModel.mPublishCommentResult.observe(this) { resultState ->
            onSResult(resultState) {
                // A rejected post changes nothing, and its reply target goes with it.
                if (it.failed()) {
                    nowReplyPst = -1
                    return@onSResult
                }
                toast(it.message);
                // The local insert needs a pending position, stored user info, recorded text and
                // isEdit false; otherwise only the toast shows.
                if (nowReplyPst != -1 && !SPUtils.getUserInfo().isNullOrEmpty() && nowReplyContent.isNotEmpty() && !isEdit) {

                    val userInfo = Gson().fromJson(SPUtils.getUserInfo(), UserInfoBean::class.java)
                    // This local name shadows the adapter field and holds the replied comment's
                    // reply list, which is why the field is qualified below.
                    val commentAdapter = commentAdapter.data[nowReplyPst].referdata
                    val bean = CommentBean().run {
                        // The display name falls back from userName to memberUserName, then to
                        // realName, then to an empty string.
                        val userId =
                            userInfo.userName ?: (userInfo.memberUserName ?: (userInfo.realName ?: ""))
                        realName = userId
                        nickName = userInfo.nickName ?: ""
                        content = nowReplyContent
                        avatar = userInfo.logoFile ?: ""
                        addTime = TimeUtils.getCurrentTimeInString() ?: ""
                        this
                    }

                    // Index 0 puts the new reply at the top of that comment's replies.
                    commentAdapter.add(0, bean)
                    this@NormalCommentFragment.commentAdapter.notifyDataSetChanged()

                    nowReplyPst = -1
                    nowReplyContent = ""
                    //更新底下的评论数量
                    mNowCWR += 1;
                    EventBus.getDefault().post(PlayCommentsEvent(EventCode.COMMENT_COUNT_PLAY_UPDATE, mNowCWR.toString()))
                }
            }
        }
    }

    /**
     * 显示评论的弹窗
     */
    private fun showCommentPop(commentId: String? = "") {
        // Without a content id there is nothing to comment on, so no popup opens.
        if (contentId.length <= 0) return
        XPopup.Builder(requireContext()).autoOpenSoftInput(true).asCustom(
            CommentBottomPopup(requireContext()).apply {
                setOnConfirmListener {
                    onConfirm {
                        // The text is kept so the publish observer can show the reply locally once
                        // the server accepts it.
                        nowReplyContent = it
                        // The default empty id publishes a top-level comment, and a comment id
                        // from onReply publishes a reply to that comment.
                        if (commentId.isNullOrEmpty()) {
                            mViewModel.publishComment(contentId, it)
                        } else {
                            mViewModel.publishComment(contentId, it, commentId)
                        }
                    }
                }
            }
        ).show()
    }

    //region eventbus

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when (event.eventType) {
            (EventCode.USER_COMMENT_PUBLISH) -> {
                // Another publish elsewhere invalidates the loaded pages, so the list restarts at
                // page 0.
                refreshComments()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerEBus call in initView, so events stop once the fragment is
        // destroyed.
        unRegisterEBus(this)
    }
    //endregion eventbus

}
