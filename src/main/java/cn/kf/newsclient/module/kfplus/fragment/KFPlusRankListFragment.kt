/*
 * Shows one page-by-page rank list, chosen by the "TYPE" argument, and loads its pages through
 * KFPlusVModel.studioRank. Pull-to-refresh and reload reset pageIndex to 0, and load-more
 * increments it before requesting. The single observer uses pageIndex to decide whether a result
 * replaces the list or is appended. pageIndex and currentCount are shared between the listeners
 * and the observer, so the observer always reads the page number of the latest request.
 */
package cn.kf.newsclient.module.kfplus.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.module.kfplus.adapter.RankListAdapter
import cn.kf.newsclient.module.kfplus.vmodel.KFPlusVModel
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical

class KFPlusRankListFragment : BaseLoadingVMFragment<KFPlusVModel>() {

    companion object {
        const val TYPE = "TYPE"

        /**
         * The type travels in the arguments bundle, so it is read again from there in initView
         * rather than set on the instance.
         */
        fun newInstance(type: String): KFPlusRankListFragment {
            val fragment = KFPlusRankListFragment()
            val bundle = Bundle()
            bundle.putString(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }
    var type = ""
    private lateinit var rankAdapter: RankListAdapter
    private var pageIndex = 0
    private var currentCount = 0

    override fun initView() {
        arguments?.let {
            // A missing or null argument falls back to "publish". The type must be read before
            // initRecycle, because the adapter copies it at setup.
            type = it.getString(TYPE) ?: "publish"
        }
        initRecycle()
        request()
    }

    override fun reload() {
        pageIndex = 0
        request()
    }

    fun refresh() {
        reload()
    }

    /**
     * Each page holds 20 rows. For example, "publish" sends orderType "3" and "like" sends "1",
     * while any other value, including an unknown one, sends "4".
     */
    private fun request() {
        // Rank type maps to the server's sort key
        mViewModel.studioRank(
            pageIndex,
            20,
            orderType = if (type == "publish") "3" else if (type == "like") "1" else "4"
        )
    }

    private fun initRecycle() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            rankAdapter = RankListAdapter()
            it.vertical().adapter = rankAdapter
            rankAdapter.type = type
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageIndex = 0
            request()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The increment happens before the request so that the observer sees a nonzero page
            // and appends. The failure branch below undoes it.
            pageIndex++
            request()
        }
    }

    override fun createObserver() {
        mViewModel.mStudioListResult.observe(this) {
            // Only the first page drives the loading, error and content states, so a load-more
            // result never replaces the list with a status screen.
            if (pageIndex == 0) {
                parseState(it)
            }
            onResult(it, {
                if (pageIndex == 0) {
                    // An empty first page shows the empty callback, but the adapter is still given
                    // the null or empty list.
                    if (it.data.isNullOrEmpty()) {
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    rankAdapter.setList(it.data)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                } else {
                    rankAdapter.addData(it.data)
                    rankAdapter.notifyDataSetChanged()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                }
                currentCount = rankAdapter.data.size
                // For example, with total 45: page 0 gives 20 rows, page 1 gives 40, and page 2
                // gives 45 >= 45, so load-more is disabled.
                if (currentCount >= it.total) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMoreWithNoMoreData()
                }
            }, {
                toast(it.message)
                // A failed load-more steps back one page, so the next pull asks for the same page
                // again. A failed first page keeps pageIndex at 0.
                if (pageIndex > 0) {
                    pageIndex--
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore(false)
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            })
        }
    }

    override fun addListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plus_rank_list
    }

}
