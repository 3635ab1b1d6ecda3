/*
 * Shows a paged list of "Consult" question entries in a recycler view and opens a detail screen
 * when one is tapped. initView builds the adapter, then requests page 0. Scrolling to the end
 * increments pageIndex and requests again. The observer on mWordsResult reads the same pageIndex
 * to decide whether to replace or append the results.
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

class PolicyQuestionFragment : BaseVMFragment<PolicyVModel>() {
    var currentCount = 0
    // Zero-based page to request: reset by refresh, raised by load-more, and lowered again on
    // failure so that the next attempt retries the same page.
    var pageIndex = 0
    lateinit var qaAdapter: PolicyQaAdapter
    // initRecycle must run first, because reload uses the lateinit qaAdapter.
    override fun initView() {
        initRecycle()
        reload()
    }

    fun reload() {
        qaAdapter.setEmptyView(getLoadView(recyclerView))
        // The page size of 20 is also the threshold passed to loadMoreEnd in the observer.
        mViewModel.getWordList(pageIndex, 20, "Consult")
    }

    fun refresh()
    {
        pageIndex = 0;
        reload()
    }

    private fun initRecycle() {
        recyclerView?.let {
            qaAdapter = PolicyQaAdapter().apply {
                // Passes the tapped entry's ID to the detail activity under the key "id".
                setOnItemClickListener { adapter, view, position ->
                    val pairs = arrayOf("id" to qaAdapter.data[position].ID)
                    activity?.run {
                        val intent = Intent(this, QaDetailActivity::class.java).apply {
                            putExtras(pairs.toBundle())
                        }
                        startActivity(intent)
                    }
                }
                loadMoreModule.apply {
                    loadMoreView = MyLoadMoreView()
                    setOnLoadMoreListener {
                        pageIndex++
                        reload()
                    }
                }

            }
            it.vertical().adapter = qaAdapter
        }
    }

    override fun createObserver() {
        // On error, it toasts the message, steps pageIndex back, marks load-more as failed and
        // sets the error view.
        mViewModel.mWordsResult.observe(this) { result ->
            onResult(result, onSuccess = {
                if (pageIndex == 0) {
                    // first page without data: show the empty view with a retry action
                    if (it.data.isNullOrEmpty()) {
                        qaAdapter.setEmptyView(getEmptyView(recyclerView) {
                            reload()
                        })
                    }
                    qaAdapter.setList(it.data)
                } else {
                    // A null page is appended as an empty list.
                    qaAdapter.addData(it.data ?: arrayListOf())
                }
                qaAdapter.notifyDataSetChanged()
                qaAdapter.loadMoreModule.loadMoreComplete()
                currentCount = qaAdapter.data.size
                if (currentCount >= it.pageTotal) {
                    // Runs once the adapter holds at least pageTotal items. For example, 20 items
                    // with a pageTotal of 35 keeps load-more open, while 40 items with 35 ends it.
                    qaAdapter.loadMoreModule.loadMoreEnd(it.pageTotal < 20)
                }
            },onError = {
                toast(it.message)
                if (pageIndex > 0) pageIndex--
                qaAdapter.loadMoreModule.loadMoreFail()
                qaAdapter.setEmptyView(getErrorView(recyclerView))
            })
        }
    }

    override fun addListener() {


    }

    override fun getLayoutId() = R.layout.fragment_policy_list
}
