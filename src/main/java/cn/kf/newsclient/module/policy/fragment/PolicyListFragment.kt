/*
 * Shows a paged list of Q&A entries, filtered by the reply flag given to newInstance and fetched
 * through PolicyVModel 20 at a time for the current user. initView reads the flag, builds the list
 * and the refresh handlers, requests the first page and registers for events. Results arrive in
 * the mWordsResult observer, which replaces the list for page 0 and appends to it otherwise.
 * Tapping an entry opens one of two detail screens with its ID, and a submit-success event reloads
 * from the first page.
 */
package cn.kf.newsclient.module.policy.fragment

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.policy.activity.QaDetailActivity
import cn.kf.newsclient.module.policy.activity.QaDetailConflictActivity
import cn.kf.newsclient.module.policy.adapter.MineQaSimpleAdapter
import cn.kf.newsclient.module.policy.adapter.PolicyQaAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.loading.EmptyCallback

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PolicyListFragment : BaseLoadingVMFragment<PolicyVModel>() {
    /**
     * Zero-based page sent by reload. Refresh resets it to 0, load-more increments it, and a
     * failed load steps it back.
     */
    internal var pageIndex = 0
    /**
     * Count of loaded rows, compared with pageTotal to decide whether load-more stays enabled.
     */
    internal var currentCount = 0
    private var qaAdapter: MineQaSimpleAdapter? = null
    internal lateinit var qaAdapterNew: PolicyQaAdapter
    private var replyFlag: String = "Y"

    companion object {
        const val FLAG = "replyFlag"

        fun newInstance(flag: String) = PolicyListFragment().apply {
            arguments = Bundle().apply {
                putString(FLAG, flag)
            }
        }
    }

    override fun initView() {
        arguments?.apply {
            // Falls back to "Y" when the stored value is missing.
            replyFlag = getString(FLAG) ?: "Y"
        }

        // initRecycle assigns the lateinit qaAdapterNew that the result observer writes to, so it
        // runs before the first request.
        initRecycle()
        reload()
        this.registerEBus()

    }

    override fun reload() {
        mViewModel.getWordList(pageIndex, 20, "", replyFlag, SPUtils.userId)
    }

    private fun initRecycle() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            qaAdapterNew = PolicyQaAdapter().apply {
                type = replyFlag
                setOnItemClickListener { _, _, position ->
                    if (qaAdapterNew.data[position].type.equals("Conflict")) {
                        activity?.let {
                            val intent = Intent(it, QaDetailConflictActivity::class.java)
                            intent.putExtras(arrayOf("id" to qaAdapterNew.data[position].ID).toBundle())
                            it.startActivity(intent)
                        }
                    } else
                        activity?.let {
                            val intent = Intent(it, QaDetailActivity::class.java)
                            intent.putExtras(arrayOf("id" to qaAdapterNew.data[position].ID).toBundle())
                            it.startActivity(intent)
                        }
                }
            }
            vertical().adapter = qaAdapterNew
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            pageIndex = 0
            reload()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // The page advances before the request, so a failure has to undo it in the observer to
            // retry the same page.
            pageIndex++
            reload()
        }
    }

    override fun createObserver() {
        mViewModel.mWordsResult.observe(this) {
            // Only first-page results go through parseState. Later pages report only through the
            // load-more footer.
            if (pageIndex == 0) parseState(it)
            onResult(it, { response ->
                if (pageIndex == 0) {
                    // An empty first page shows the empty placeholder, and setList still runs so
                    // old rows are cleared.
                    if (response.data.isNullOrEmpty()) loadService.showCallback(EmptyCallback::class.java)
                    qaAdapterNew.setList(response.data)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    qaAdapterNew.addData(response.data ?: arrayListOf())
                }
                currentCount = qaAdapterNew.data.size
                // Row count is compared with pageTotal. With a pageTotal of 45, 40 loaded rows
                // keep load-more open and 45 end it.
                if (currentCount >= response.pageTotal) requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMoreWithNoMoreData()
                else requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }, { fail ->
                toast(fail.message)
                // Undoes the increment from load-more, so the next attempt requests the same page
                // again. Page 0 is left as is.
                if (pageIndex > 0) pageIndex--
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                // Passing false marks the load-more attempt as failed rather than finished.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
            })
        }
    }

    /**
     * Only POLICY_SUBMIT_UPDATE_SUCCESS2 is acted on. It restarts paging at 0 so the list shows
     * the updated data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when (event.eventType) {
            EventCode.POLICY_SUBMIT_UPDATE_SUCCESS2 -> {
                pageIndex = 0
                reload()
            }
        }
    }

    override fun addListener() {}


    override fun onDestroy() {
        // Pairs with registerEBus in initView, so events stop reaching the fragment once it is
        // destroyed.
        this.unRegisterEBus()
        super.onDestroy()
    }


    override fun getLayoutId() = R.layout.fragment_my_policy_list


}
