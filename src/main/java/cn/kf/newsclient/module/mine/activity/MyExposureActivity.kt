/*
 * Shows the user's own submitted news tips as a paged list with pull-to-refresh, load-more and
 * per-row deletion, and opens the submit screen from the title bar. pageIndex is shared state
 * between the requesters and the observer: onResume, the retry callback, refresh and deletion
 * reset it to 0, while load-more increments it before calling requestList. The mExposuresResult
 * observer reads pageIndex to decide whether to replace or append rows and how to end the refresh
 * or load-more animation. A delete goes through the view model, and its result triggers a reload
 * from page 0.
 */
package cn.kf.newsclient.module.mine.activity

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.mine.adapter.ExposureListAdapter
import cn.kf.newsclient.module.mine.vmodel.ExposureVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible

class MyExposureActivity : BaseVMActivity<ExposureVModel>() {
    lateinit var eAdapter: ExposureListAdapter
    private var currentCount = 0
    var pageIndex = 0
    lateinit var loadService: LoadService<*>
    /**
     * Gate that lets only one delete request be in flight. It is cleared back to true whenever
     * mDelExposureResult emits, whatever the outcome.
     */
    private var isDel = true

    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById(R.id.statusBar)).statusBarDarkFont(true, 0.2f).init()
        findViewById<TextView>(R.id.tvTitle).text = "新闻爆料"
        val txtRight = findViewById<TextView>(R.id.txtRight)
        txtRight.text = "我要爆料"
        txtRight.visible()
        initRecycle()


        // LoadSir wraps the scroll view so that an empty or error layout can replace it. Tapping
        // retry restarts from the first page.
        loadService = LoadSir.getDefault().register(findViewById<NestedScrollView>(R.id.netScrollview)) { //点击重试
            pageIndex = 0
            requestList()
        }
    }

    /**
     * Page size is fixed at 20, and pageIndex starts at 0. The observer compares the accumulated
     * row count with the response total to stop further load-more.
     */
    fun requestList() {
        mViewModel.getExposures(
            mapOf(
                "pageIndex" to pageIndex.toString(),
                "pageSize" to "20",
                "catalogID" to SPUtils.exposureId,
                "siteID" to SPUtils.siteId
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Returning from the submit screen reloads from the first page, so a new tip appears. This
        // also performs the first load, since initView requests nothing itself.
        pageIndex = 0
        requestList()
    }


    private fun initRecycle() {
        val recyclerView: RecyclerView? = findViewById(R.id.recyclerView)
        if (recyclerView != null) {
            eAdapter = ExposureListAdapter().apply {
                addChildClickViewIds(R.id.rl, R.id.rlDelete)
                setOnItemChildClickListener { adapter, view, position ->
                    when (view.id) {
                        R.id.rl, R.id.rlDelete -> {
                            // Both the row body and its delete button delete that row by id. Taps
                            // while a delete is pending are ignored.
                            if (isDel) {
                                mViewModel.delExposures(eAdapter.data[position].id.toString())
                                isDel = false
                            }
                        }
                    }
                }
            }
            recyclerView.vertical().adapter = eAdapter
        }
        val refreshLayout: SmartRefreshLayout? = findViewById(R.id.refreshLayout)
        refreshLayout?.setOnRefreshListener {
            pageIndex = 0
            requestList()
        }
        refreshLayout?.setOnLoadMoreListener {
            // The page is advanced before the request; the failure branch of the observer rolls it
            // back.
            pageIndex++
            requestList()
        }
    }


    override fun addListener() {
        findViewById<LinearLayout>(R.id.llLeftBack).click { finish() }
        findViewById<TextView>(R.id.txtRight).click {
            startActivity(Intent(this, SubmitExposureActivity::class.java))
        }
    }

    override fun createObserver() {
        mViewModel.mExposuresResult.observe(this) {
            // Only first-page results drive the LoadSir state, so a failed or empty load-more does
            // not cover the rows already shown.
            if (pageIndex == 0) {
                parseState(it, loadService)
            }
            onResult(it, {
                // An empty first page shows the empty layout, while an empty later page just marks
                // the footer as having no more data.
                if (it.data.isNullOrEmpty()) {
                    if (pageIndex == 0) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        loadService.showCallback(EmptyCallback::class.java)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    if (pageIndex == 0) {
                        eAdapter.setList(it.data)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        eAdapter.addData(it.data)
                        eAdapter.notifyDataSetChanged()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }
                    // For example, with total 45, pages of 20, 20 and 5 give 45 >= 45, so
                    // load-more is switched off after the third page.
                    currentCount = eAdapter.data.size
                    if (currentCount >= it.total) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                    }
                }
            }, {
                // Undoes the load-more increment so the next pull retries the same page; page 0 is
                // never decremented.
                if (pageIndex > 0) pageIndex--
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        }
        mViewModel.mDelExposureResult.observe(this) {
            isDel = true
            // The delete result is shown as a toast and the list is reloaded from page 0 to
            // reflect the removal.
            onEmpty(it) {
                toast(it)
                pageIndex = 0
                requestList()
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_my_exposure
    }
}
