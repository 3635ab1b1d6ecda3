/*
 * Shows a paged studio rank list in a RecyclerView, with a header whose tabs switch the order
 * type. Every fetch goes through request(), which asks the view model for page pageIndex with 20
 * rows; the result arrives later on mStudioListResult. Tab clicks, pull-to-refresh and the
 * empty-view retry reset pageIndex to 0, while load-more increments it. rankAdapter is lateinit
 * and is assigned only in initRecycle.
 */
package cn.kf.newsclient.module.kfplus.fragment

import cn.kf.newsclient.R
import cn.kf.newsclient.module.kfplus.adapter.RankListAdapter
import cn.kf.newsclient.module.kfplus.view.RankHeaderView
import cn.kf.newsclient.module.kfplus.vmodel.KFPlusVModel
import cn.kf.newsclient.module.news.view.MyLoadMoreView
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.util.ext.onResult
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import kotlinx.android.synthetic.main.fragment_plus_rank.*

class KFPlusRankFragment : BaseVMFragment<KFPlusVModel>() {
    private lateinit var rankAdapter: RankListAdapter
    private var currentCount: Int = 0
    // Zero-based page; a result for page 0 replaces the list and later pages append.
    private var pageIndex: Int = 0
    // Sent as orderType on every request and mirrored into rankAdapter.type.
    var type: String = "3"
    private var headView: RankHeaderView? = null
    override fun getLayoutId() = R.layout.fragment_plus_rank

    override fun initView() {
        initRecycle()
        request()
    }

    fun reload() {
        // The loading view stays as the empty view while page 0 is refetched.
        val loadView = getLoadView(recyclerView)
        rankAdapter.setEmptyView(loadView)
        pageIndex = 0
        request()
    }

    private fun request() {
        mViewModel.studioRank(pageIndex, 20, orderType = type)
    }

    private fun initRecycle() {
        recyclerView?.apply {
            rankAdapter = RankListAdapter()
            val rankHeaderView = RankHeaderView(requireContext())
            rankHeaderView.listener {
                rankTypeClick { type ->
                    // Header tab index -> rank type code; other indexes keep the current type
                    when (type) {
                        0 -> this@KFPlusRankFragment.type = "3"
                        1 -> this@KFPlusRankFragment.type = "1"
                        2 -> this@KFPlusRankFragment.type = "4"
                    }
                    rankAdapter.type = this@KFPlusRankFragment.type
                    reload()
                }
            }
            headView = rankHeaderView
            rankAdapter.setHeaderView(headView!!)
            // Keeps the type tabs visible even while the empty, loading or error view is shown.
            rankAdapter.headerWithEmptyEnable = true
            rankAdapter.loadMoreModule.apply {
                loadMoreView = MyLoadMoreView()
                setOnLoadMoreListener {
                    // The page advances before the request, so the error branch steps it back.
                    pageIndex++
                    request()
                }
            }
            vertical().adapter = rankAdapter
            rankAdapter.type = type
        }
        refreshTop.setEnableLoadMore(false)
        refreshTop.setOnRefreshListener {
            pageIndex = 0
            request()
            // Ends the refresh indicator after a delay rather than when the result arrives.
            refreshTop.finishRefresh(1000)
        }
    }

    override fun createObserver() {
        mViewModel.mStudioListResult.observe(this) { state ->
            onResult(state, {
                if (pageIndex == 0) {
                    if (it.data.isNullOrEmpty()) {
                        rankAdapter.setEmptyView(getEmptyView(recyclerView) { reload() })
                    }
                    rankAdapter.setList(it.data)
                } else {
                    rankAdapter.addData(it.data)
                }
                rankAdapter.notifyDataSetChanged()
                rankAdapter.loadMoreModule.loadMoreComplete()
                currentCount = rankAdapter.data.size
                // With total 15 after one page, loadMoreEnd(true) is called; with total 40 after
                // two pages, it is called with false.
                if (currentCount >= it.total) {
                    rankAdapter.loadMoreModule.loadMoreEnd(it.total < 20)
                }
            }, {
                toast(it.message)
                rankAdapter.loadMoreModule.loadMoreFail()
                // Lets the next load-more ask for the same page again; page 0 is never
                // decremented.
                if (pageIndex > 0) pageIndex--
                rankAdapter.setEmptyView(getErrorView(recyclerView))
            })
        }
    }

    override fun addListener() {
    }
}
