/*
 * Shows a paged, branch-filterable list of policy Q&A items, and opens a detail screen when an
 * item is tapped. initView sets up the list, requests the first page and fetches the branch list.
 * The view model publishes results on two LiveData streams, which createObserver watches.
 * pageIndex is shared state: refresh, retry and branch selection reset it to 0, and load-more
 * increments it. The observer reads it to decide whether a result replaces the rows or is
 * appended. A chosen branch sets branchCode, which every later request carries.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.PolicyBranchBean
import cn.kf.newsclient.module.policy.adapter.PolicyQaAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import cn.kf.newsclient.widget.pop.AttachListPop
import cn.kf.newsclient.widget.pop.listener

import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.drawRight
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical

import kotlinx.android.synthetic.main.activity_policy_grid_news_list.*

class PolicyNewsActivity : BaseVMActivity<PolicyVModel>() {
    // Zero-based page number sent with each request; the observer reads it to tell a first page
    // from an appended one, so it must be set before requestList is called.
    var pageIndex = 0
    // Row count held after the last successful page, compared with pageTotal to decide when
    // loading more stops.
    var currentCount = 0
    lateinit var loadService: LoadService<*>
    lateinit var qaAdapter: PolicyQaAdapter
    // Filled only by the branch result observer; while empty, tapping the branch button
    // re-requests branches instead of opening the menu.
    private var mBranchArray = arrayListOf<PolicyBranchBean>()

    // Built once, on the first open, from the branches known at that moment; later branch results
    // do not rebuild the menu.
    private var classPop: BasePopupView? = null
    // Empty until a branch is picked, and sent as branchInnerCode on every list request.
    private var branchCode: String = ""

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(R.id.statusBar)
            .statusBarDarkFont(true, 0.2f)
            .init()
        tvTitle.text = "网格报事"
        initRecycle()
        requestList()
        getMViewModel().policyBranchs()
        // The retry callback restarts from the first page under the current branch filter.
        loadService = LoadSir.getDefault().register(refreshLayout) { //重试的事件
            pageIndex = 0
            requestList()
        }
    }


    fun requestList() {
        // Page size is fixed at 20, so pageIndex 2 asks for the third block of 20 rows.
        getMViewModel().getWordList(pageIndex, 20, branchInnerCode = branchCode)
    }

    private fun initRecycle() {
        recyclerView?.run {
            qaAdapter = PolicyQaAdapter()
            qaAdapter.setOnItemClickListener { _, _, position ->
                val intent = Intent(this@PolicyNewsActivity, QaDetailActivity::class.java)
                // Passes the tapped row's ID under the "id" key to QaDetailActivity.
                intent.putExtras(arrayOf("id" to qaAdapter.data[position].ID).toBundle())
                startActivity(intent)
            }
            vertical().adapter = qaAdapter
        }

        refreshLayout?.setOnRefreshListener {
            pageIndex = 0
            requestList()
        }
        refreshLayout?.setOnLoadMoreListener {
            // Incremented before the request; the observer's error branch decrements it again, so
            // a failed page is asked for again on the next load-more.
            pageIndex++
            requestList()
        }
    }

    override fun addListener() {
        txtSearch.click {
            val intent = Intent(this, SearchResultActivity::class.java)
            intent.putExtras(arrayOf(SearchResultActivity.FROM to "policy").toBundle())
            startActivity(intent)
        }
        llLeftBack.click {
            finish()
        }
        txtBranch.click {
            // Fetches branches instead of showing an empty menu; the user has to tap again once
            // they arrive.
            if (mBranchArray.isEmpty()) {
                getMViewModel().policyBranchs()
                return@click
            }
            if (classPop == null) {
                val menuArrays = arrayListOf<String>()
                for(bean in mBranchArray){
                    menuArrays.add(bean.name)
                }
                val builder = XPopup.Builder(this)
                    .popupPosition(PopupPosition.Bottom)
                    .hasShadowBg(false)
                    .listener {
                        // Text colour and arrow icon switch to mark the menu as open, then switch
                        // back on dismiss.
                        onShow {
                            txtBranch.textColor(R.color.color_999999)
                            txtBranch.drawRight(R.mipmap.ico_slist_up)
                        }
                        onDismiss {
                            txtBranch.textColor(R.color.color_333333)
                            txtBranch.drawRight(R.mipmap.ico_slist_down)
                        }
                    }
                    .atView(txtBranch)
                val pop = AttachListPop(this, menuArrays)
                pop.listener {
                    item { position ->
                        branchCode =mBranchArray[position].branchInnerCode?:""
                        txtBranch.text = menuArrays[position]
                        pageIndex = 0
                        requestList()
                    }
                }
                classPop = builder.asCustom(pop)
            }
            classPop?.show()
        }

    }

    override fun createObserver() {
        getMViewModel().run {
            mWordsResult.observe(this@PolicyNewsActivity) {
                // Only a first page drives the LoadSir state, so a load-more result never swaps
                // the whole list for a status view.
                if (pageIndex == 0) {
                    parseState(it, loadService)
                }
                this@PolicyNewsActivity.onResult(it, {
                    if (pageIndex == 0) {
                        // An empty first page shows the empty view, but the adapter is still given
                        // the list, which clears any old rows.
                        if (it.data.isNullOrEmpty())
                            loadService.showCallback(EmptyCallback::class.java)
                        qaAdapter.setList(it.data)
                        refreshLayout.finishRefresh()
                    } else {
                        qaAdapter.addData(it.data ?: arrayListOf())
                        refreshLayout.finishLoadMore()
                    }

                    currentCount = qaAdapter.data.size
                    // With pageTotal 45, pages 0, 1 and 2 leave 20+20+5 = 45 rows, so load-more is
                    // turned off.
                    if (currentCount >= it.pageTotal) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }, {
                    toast(it.message)
                    refreshLayout?.finishRefresh()
                    // A failed load-more rolls pageIndex back and marks the load as failed; a
                    // failed first page only ends the refresh.
                    if (pageIndex > 0) {
                        pageIndex--
                        refreshLayout?.finishLoadMore(false)
                    }
                })
            }
            mPolicyBrannchsResult.observe(this@PolicyNewsActivity) {
                onResult(it, {
                    // Replaces the branch list wholesale; null data leaves it empty.
                    mBranchArray.clear()
                    mBranchArray.addAll(it.data ?: arrayListOf())
                })
            }
        }
    }

    // Layout whose views are reached through the synthetic imports.
    override fun getLayoutId(): Int =
        R.layout.activity_policy_grid_news_list

}
