/*
 * Shows a paged list of comments for one content id in a RecyclerView, requesting pages through
 * ArticleVModel and growing the list with the adapter's load-more module. initView reads the id
 * from the arguments, builds the adapter over mComments and asks for page 0. Reaching the end of
 * the list advances pageIndex and calls reload again. createObserver handles every result: page 0
 * replaces the list and posts the total, later pages append, and a failure rolls pageIndex back. A
 * USER_COMMENT_PUBLISH event restarts from page 0, and the EventBus subscription lives from
 * initView until onDestroy.
 */
package cn.kf.newsclient.module.news.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.entity.CommentListBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.PlayCommentsEvent
import cn.kf.newsclient.module.news.adapter.PlayingCommentAdapter
import cn.kf.newsclient.module.news.view.MyLoadMoreView
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.net.base.BaseResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayingCommentFragment : BaseVMFragment<ArticleVModel>() {

    lateinit var commentAdapter: PlayingCommentAdapter
    /**
     * Set to the adapter's item count after each successful page and compared with the server
     * total to end load-more.
     */
    var currentCount = 0//加载评论数量
    var pageIndex = 0
    private var contentId = ""
    val pageSize = 10
    /**
     * Backing list handed to the adapter, so adapter updates act on this same instance.
     */
    private var mComments = arrayListOf<CommentBean>()

    companion object {
        const val CATALOG = "id"
        // The id is stored under CATALOG, and initView reads it back from there.
        fun newInstance(id: String): PlayingCommentFragment {
            val fragment = PlayingCommentFragment()
            val bundle = Bundle()
            bundle.putString(CATALOG, id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        contentId = arguments?.getString(CATALOG) ?: ""
        initRecycle()
        // With an empty id no request is sent, so no comments are loaded.
        if (contentId.isNotEmpty()) {
            pageIndex = 0
            reload()
        }

        registerEBus(this)
    }

    private fun initRecycle() {
        // commentAdapter is only assigned inside this non-null view branch, so this must run
        // before reload touches it.
        getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            commentAdapter = PlayingCommentAdapter(mComments)
            vertical().adapter = commentAdapter
            commentAdapter.loadMoreModule.apply {
                loadMoreView = MyLoadMoreView()
                setOnLoadMoreListener {
                    // The index advances before the request, and the error branch steps it back so
                    // a retry asks for the same page.
                    pageIndex++
                    reload()
                }
            }
        }
    }

    override fun addListener() {
    }

    private fun refreshComments() {
        pageIndex = 0
        reload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when (event.eventType) {
            EventCode.USER_COMMENT_PUBLISH -> {
                refreshComments()
            }
        }
    }

    fun reload() {
        // Shows a loading placeholder as the adapter's empty view before every request.
        commentAdapter.setEmptyView(
            getLoadView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        )
        getMViewModel().getNewComments(contentId, pageIndex, pageSize)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_playing_comment
    }

    override fun createObserver() {
        getMViewModel().apply {
            mCommentsResult.observe(this@PlayingCommentFragment, { state ->
                onResult(state, { data: CommentListBean ->
                    when (pageIndex) {
                        // First page, from initView, a refresh or a retry from the empty view.
                        0 -> {
                            // A total of zero is not posted, so listeners keep their last count.
                            if (data.total>0)
                                EventBus.getDefault().post(PlayCommentsEvent(EventCode.COMMENT_COUNT_PLAY_UPDATE, data.total.toString()))
                            // An empty first page swaps the loading view for an empty-state view
                            // whose action calls reload.
                            if (data.data.isNullOrEmpty()){
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).let { view->
                                    commentAdapter.setEmptyView(
                                        getEmptyPlayCommentView(view) { reload() }
                                    )
                                }
                            }
                            // Replaces all earlier items, so a refresh after publishing drops
                            // pages already loaded.
                            commentAdapter.setList(data.data)

                        }
                        else -> commentAdapter.addData(data.data)
                    }

                    commentAdapter.notifyDataSetChanged()
                    commentAdapter.loadMoreModule.loadMoreComplete()
                    currentCount = commentAdapter.data.size
                    // With a total of 25 and pages of 10, the third page brings the count to 25
                    // and load-more ends with false. With a total of 15, the second page ends it
                    // with true, since 15 < 20.
                    if (currentCount >= data.total) {
                        commentAdapter.loadMoreModule.loadMoreEnd(data.total < 20)
                    }
                }, { errorMsg: BaseResponse<CommentListBean> ->
                    toast(errorMsg.message)
                    // Page 0 is never decremented, so a failed first load retries page 0.
                    if (pageIndex > 0) pageIndex--
                    commentAdapter.loadMoreModule.loadMoreFail()
                    // Replaces the empty view with an error view, which is seen when the list has
                    // no items.
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).let { view ->
                        commentAdapter.setEmptyView(getErrorView(view))
                    }
                })
            })

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerEBus in initView, so no events reach a destroyed fragment.
        unRegisterEBus(this)
    }
}
