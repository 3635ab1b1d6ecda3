/*
 * Shows a paged list of question-and-answer items fetched through PolicyVModel.getWordList, 20 at
 * a time, with the type string "Complaint". Tapping an item opens QaDetailActivity with that
 * item's ID. pageIndex is shared state: the load-more listener increments it, refresh resets it to
 * 0, and the mWordsResult observer reads it to choose between replacing and appending the list.
 * initRecycle runs before the first reload so the lateinit qaAdapter exists when results arrive.
 */
package cn.kf.newsclient.module.policy.fragment

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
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

class PolicyVoteFragment : BaseVMFragment<PolicyVModel>() {
    /**
     * Zero-based page number; page 0 replaces the list, any later page is appended.
     */
    private var pageIndex = 0
    private var currentCount = 0
    private lateinit var qaAdapter: PolicyQaAdapter

    override fun getLayoutId() = R.layout.fragment_policy_list

    public override fun initView() {
        initRecycle()
        reload()
    }

    fun reload() {
        // The page size of 20 here is also the threshold the observer compares pageTotal against.
        mViewModel.getWordList(pageIndex, 20, "Complaint")
    }

    fun refresh() {
        // Shows the loading view in place of the list, then restarts from page 0 so the next
        // result replaces the current data.
        qaAdapter.setEmptyView(
            getLoadView(
                requireView().findViewById<RecyclerView>(R.id.recyclerView) as ViewGroup
            )
        )
        pageIndex = 0
        reload()
    }


    private fun initRecycle() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
            qaAdapter = PolicyQaAdapter().apply {
                setOnItemClickListener { adapter, _, position ->
                    activity?.let {
                        val intent = Intent(it, QaDetailActivity::class.java)
                        intent.putExtras(arrayOf("id" to data[position].ID).toBundle())
                        it.startActivity(intent)
                    }
                }

                loadMoreModule.run {
                    loadMoreView = MyLoadMoreView()
                    setOnLoadMoreListener {
                        // Advanced before requesting; the observer's error branch steps it back so
                        // a retry asks for the same page.
                        pageIndex++
                        reload()
                    }
                }
            }
            vertical().adapter = qaAdapter
        }
    }

    override fun addListener() {
    }

    override fun createObserver() {
        mViewModel.mWordsResult.observe(this) {
            onResult(it, {
                if (pageIndex == 0) {
                    // An empty first page shows an empty view whose callback reloads with the
                    // current pageIndex.
                    if (it.data.isNullOrEmpty()) {
                        qaAdapter.setEmptyView(
                            getEmptyView(
                                requireView().findViewById<RecyclerView>(R.id.recyclerView) as ViewGroup
                            ) { reload() })
                    }
                    qaAdapter.setList(it.data)

                } else {
                    // A null page appends an empty list, so the data stays unchanged.
                    qaAdapter.addData(it.data ?: arrayListOf())
                }
                qaAdapter.notifyDataSetChanged()
                qaAdapter.loadMoreModule.loadMoreComplete()
                currentCount = qaAdapter.data.size
                // Paging ends once the loaded item count reaches pageTotal. For example, with
                // pageTotal 15, page 0 loads 15 items, 15 >= 15 holds, and true is passed because
                // 15 < 20.
                if (currentCount >= it.pageTotal) {
                    qaAdapter.loadMoreModule.loadMoreEnd(it.pageTotal < 20)
                }
            }, {
                toast(it.message)
                // The check above 0 keeps a failed first load at page 0.
                if (pageIndex > 0) pageIndex--
                qaAdapter.loadMoreModule.loadMoreFail()
                qaAdapter.setEmptyView(
                    getErrorView(
                        requireView().findViewById<RecyclerView>(R.id.recyclerView) as ViewGroup
                    )
                )
            })
        }
    }
}
