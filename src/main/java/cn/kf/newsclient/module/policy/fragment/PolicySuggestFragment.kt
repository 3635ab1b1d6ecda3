/*
 * Shows a paged list of "Suggestions" question-and-answer items, fetched 20 at a time through the
 * view model, and opens a detail screen when an item is tapped. pageIndex is the shared state:
 * initView loads page 0, load-more increments it, and refresh resets it. The observer then uses
 * pageIndex to decide whether to replace the list or append to it, and steps it back when a load
 * fails.
 */
package cn.kf.newsclient.module.policy.fragment

import android.content.Intent
import cn.kf.newsclient.R
import cn.kf.newsclient.module.news.view.MyLoadMoreView
import cn.kf.newsclient.module.policy.activity.QaDetailActivity
import cn.kf.newsclient.module.policy.adapter.PolicyQaAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.util.ext.onResult
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import kotlinx.android.synthetic.main.fragment_policy_list.*

class PolicySuggestFragment : BaseVMFragment<PolicyVModel>() {
    private lateinit var qaAdapter: PolicyQaAdapter
    private var pageIndex = 0
    // Holds the adapter's item count after each result and is compared with pageTotal to decide
    // when paging stops.
    private var currentCount = 0

    override fun getLayoutId() = R.layout.fragment_policy_list

    override fun initView() {
        initRecycle()
        reload()
    }

    fun reload() {
        // The page size is fixed at 20, and the observer's loadMoreEnd check compares pageTotal
        // against the same 20.
        mViewModel.getWordList(pageIndex, 20, "Suggestions")
    }

    fun refresh() {
        qaAdapter.setEmptyView(getLoadView(recyclerView))
        pageIndex = 0
        reload()
    }

    private fun initRecycle() {
        recyclerView?.let { rv ->
            qaAdapter = PolicyQaAdapter()
            qaAdapter.setOnItemClickListener { _, _, position ->
                val pairs = arrayOf("id" to qaAdapter.data[position].ID)
                activity?.let { act ->
                    val intent = Intent(act, QaDetailActivity::class.java)
                    intent.putExtras(pairs.toBundle())
                    act.startActivity(intent)
                }
            }
            qaAdapter.loadMoreModule.apply {
                loadMoreView = MyLoadMoreView()
                setOnLoadMoreListener {
                    pageIndex++
                    reload()
                }
            }
            rv.vertical().adapter = qaAdapter
        }
    }

    override fun createObserver() {
        mViewModel.mWordsResult.observe(this) { state ->
            onResult(state, {
                if (pageIndex == 0) {
                    if (it.data.isNullOrEmpty()) {
                        qaAdapter.setEmptyView(getEmptyView(recyclerView) {
                            reload()
                        })
                    }
                    qaAdapter.setList(it.data)
                } else {
                    qaAdapter.addData(it.data.orEmpty())
                }
                qaAdapter.notifyDataSetChanged()
                qaAdapter.loadMoreModule.loadMoreComplete()
                currentCount = qaAdapter.data.size
                // For example, pageTotal 15 after one page calls loadMoreEnd(true), while
                // pageTotal 45 after three pages (60 items) calls loadMoreEnd(false).
                if (currentCount >= it.pageTotal) qaAdapter.loadMoreModule.loadMoreEnd(it.pageTotal < 20)
            }, {
                toast(it.message)
                // Stepping back means the next load-more asks for the failed page again.
                if (pageIndex > 0) pageIndex--
                qaAdapter.loadMoreModule.loadMoreFail()
                qaAdapter.setEmptyView(getErrorView(recyclerView))
            })
        }
    }

    override fun addListener() {

    }

}
