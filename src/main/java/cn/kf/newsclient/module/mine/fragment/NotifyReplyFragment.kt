/*
 * Lists "replies to me" notices in pages of 20, with pull-to-refresh and load-more. The refresh
 * and load-more listeners set pageIndex and then ask NotifyVModel.msgReplyList for it. The
 * observer shares that pageIndex to choose between replacing the list on page 0 and appending on
 * later pages. It turns load-more off once the adapter has at least total items.
 */
package cn.kf.newsclient.module.mine.fragment

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.module.mine.adapter.NotifyReplyAdapter
import cn.kf.newsclient.module.mine.vmodel.NotifyVModel
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.loading.EmptyCallback

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.vertical

/**
 * 消息通知-回复我的
 */
class NotifyReplyFragment : BaseLoadingVMFragment<NotifyVModel>() {

    private val rAdapter = NotifyReplyAdapter()

    // 页码从 0 开始；0 为刷新，替换列表
    private var pageIndex = 0

    override fun getLayoutId(): Int = R.layout.layout_refresh_list

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).vertical().adapter = rAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            setOnRefreshListener { reload() }
            setOnLoadMoreListener {
                // The index is raised before the request, and the failure branch decrements it, so
                // a retry asks for the same page.
                pageIndex++
                mViewModel.msgReplyList(pageIndex, 20)
            }
        }
        reload()
    }

    override fun addListener() {}

    override fun reload() {
        // Going back to 0 makes the next result replace the list and switch the page state.
        pageIndex = 0
        mViewModel.msgReplyList(pageIndex, 20)
    }

    override fun createObserver() {
        mViewModel.mMsgReplyResult.observe(this) {
            // 只有第一页切换加载/错误页，加载更多失败时列表仍然显示
            if (pageIndex == 0) parseState(it)
            val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            onResult(it, { bean ->
                if (pageIndex == 0) {
                    // An empty first page shows the empty state, and setList still empties the
                    // adapter.
                    if (bean.data.isEmpty()) loadService.showCallback(EmptyCallback::class.java)
                    rAdapter.setList(bean.data)
                    refreshLayout.finishRefresh()
                } else {
                    rAdapter.addData(bean.data)
                    refreshLayout.finishLoadMore()
                }
                // With total 40, two full pages of 20 bring the size to 40, and 40 >= 40 disables
                // load-more.
                if (rAdapter.data.size >= bean.total) refreshLayout.finishLoadMoreWithNoMoreData()
            }, {
                // On failure, page 0 stays 0 and any later page steps back by one, and the refresh
                // header or footer is closed.
                if (pageIndex > 0) pageIndex--
                refreshLayout.closeHeaderOrFooter()
            })
        }
    }
}
