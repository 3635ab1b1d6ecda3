/*
 * Shows a paged list of open-information requests, filtered by a horizontal row of branch
 * categories. When the branches arrive, the first one is marked through setClick(0). Each list
 * request needs a chosen branch in nowChannel. Pull-to-refresh, the empty view, the load-sir retry
 * and a PUB_PUBLISH event all reset pageIndex to 0 and reload, while load-more raises it by one.
 * The result observer reads the same pageIndex to decide whether data replaces the list or is
 * appended to it. The header's right button, behind a login check, opens ApplyOpenSubmitActivity
 * and passes it the loaded branches.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BranchBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.policy.adapter.BranchItemAdapter
import cn.kf.newsclient.module.policy.adapter.OpenListAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.loading.EmptyCallback

import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.horizontal
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 申请公开
 */
class ApplyOpenActivity : BaseVMActivity<PolicyVModel>() {

    /**
     * 主题分类字典
     */
    lateinit var branchAdapter: BranchItemAdapter

    /**
     * 当前选择栏目
     */
    private var nowChannel: BranchBean? = null

    /**
     * 申请公开列表
     */
    lateinit var openAdapter: OpenListAdapter

    /**
     * Zero-based page shared by every reload path and by the observer. A value of 0 means the next
     * result replaces the list; above 0 means it is appended.
     */
    var pageIndex = 0
    /**
     * Number of items openAdapter holds after the latest page, compared with the server total to
     * decide whether more pages remain.
     */
    private var currentCount: Int = 0
    lateinit var loadService: LoadService<*>
    override fun getLayoutId(): Int {
        return R.layout.activity_open_policy_list
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f)
            .init()
        findViewById<TextView>(R.id.tvTitle).text = "依申请公开"
        findViewById<TextView>(R.id.txtRight).visible()
        findViewById<TextView>(R.id.txtRight).textColor(R.color.color_4288e8)
        findViewById<TextView>(R.id.txtRight).text = "发起申请"
        initRecycle()
        getBranchs()
        // The retry callback of the load-sir wrapper around the refresh layout reloads from page
        // 0.
        loadService = LoadSir.getDefault()
            .register(findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                pageIndex = 0
                getOpenList()
            }
        // Registered here and unregistered in onDestroy, so onMessageEvent receives events only
        // while the activity is alive.
        registerEBus(this)
    }

    /**
     * 获取主题分类
     */
    private fun getBranchs() {
        mViewModel.getOpenBranchList()
    }

    /**
     * 获取列表
     */
    private fun getOpenList() {
        // With no branch chosen yet nothing is requested, and the current list and spinners stay
        // as they are.
        nowChannel
            ?.let { mViewModel.getOpens(pageIndex, it.branchInnerCode) }
    }

    /**
     * 初始化列表
     */
    private fun initRecycle() {
        //主题分类字典
        findViewById<RecyclerView>(R.id.recycleTag)?.let {
            branchAdapter = BranchItemAdapter().apply {
                listener {
                    // Picking a branch records it and restarts paging at 0, so the new category's
                    // first page replaces the old items.
                    onItemClick { i ->
                        nowChannel = branchAdapter.data[i]
                        pageIndex = 0
                        getOpenList()
                    }
                }
            }
            it.horizontal()
                .setAdapter(branchAdapter)
        }

        //申请公开列表
        findViewById<RecyclerView>(R.id.recyclerView)?.let {
            openAdapter = OpenListAdapter().apply {
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
            }
            it.vertical().setAdapter(openAdapter)
            // Inflated against the list for layout params but not attached; openAdapter shows it
            // when empty, and a tap retries page 0.
            val vInflate = layoutInflater.inflate(R.layout.pager_no_content, it, false)
            vInflate.click {
                pageIndex = 0
                getOpenList()
            }
            openAdapter.setEmptyView(vInflate)
        }

        // 下拉刷新与加载更多
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageIndex = 0
            getOpenList()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page is advanced before the request; the failure handler steps it back so the
            // same page is asked for again.
            pageIndex++
            getOpenList()
        }
    }

    override fun createObserver() {
        mViewModel.mOpenBranchsResult.observe(this) { resultState ->
            mViewModel.onResult(resultState) {
                branchAdapter.setList(it.data)
                //设置默认数据
                if (it.data.isNotEmpty()) {
                    // An empty branch list skips this, leaving nowChannel null, so no list request
                    // is ever made.
                    branchAdapter.setClick(0)
                }
            }
        }
        // Only first-page results drive the load-sir state view, so a failed later page does not
        // hide items already shown.
        mViewModel.mOpensResult.observe(this) { resultState ->
            if (pageIndex == 0) {
                parseState(resultState, loadService)
            }
            onResult(resultState, {
                if (pageIndex == 0) {
                    if (it.total == 0) {
                        // A total of 0 switches to the empty callback, but the list is still set
                        // below so the adapter is cleared.
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    openAdapter.setList(it.data)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    openAdapter.addData(it.data)
                }
                currentCount = openAdapter.data.size
                // For example, with total 25: holding 20 items keeps load-more enabled, while
                // holding 25 (25 >= 25) marks the footer as having no more data.
                if (currentCount >= it.total) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }, {
                // A failure on any page ends the refresh spinner. The load-more footer is
                // finished as failed, and a failed later page is asked for again next time.
                toast(it.message)
                if (pageIndex > 0) pageIndex--
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
            })
        }
    }

    override fun addListener() {
        findViewById<LinearLayout>(R.id.llLeftBack).click {
            finish()
        }
        findViewById<TextView>(R.id.txtRight).click {
            this.toNextPageNeedLogin {
                val intent = Intent(this@ApplyOpenActivity, ApplyOpenSubmitActivity::class.java)
                // All loaded branches go to the submit screen as one extra under the key "branch".
                intent.putExtras(arrayOf<Pair<String, Any?>>("branch" to branchAdapter.data).toBundle())
                startActivity(intent)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        // Only PUB_PUBLISH is handled, reloading the first page; other event types are ignored.
        when (event.eventType) {
            EventCode.PUB_PUBLISH -> {
                pageIndex = 0
                getOpenList()
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        unRegisterEBus(this)
    }
}
