/*
 * Shows the user's followed studios as a paged list with pull-to-refresh and load-more, and lets
 * each row toggle its follow status. Requests go to the view model's studioList using pageIndex,
 * and the mStudioList observer either replaces the list for page 0 or appends later pages,
 * stopping load-more once the adapter holds total items. A follow tap stores the row position in
 * nowPst and calls studioAttention. The mAttentionResult observer then flips that row locally and
 * posts an event. pageIndex is shared between requesting and result handling, so each result is
 * treated as the page that pageIndex currently names.
 */
package cn.kf.newsclient.module.mine.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.StudioBean
import cn.kf.newsclient.module.kfplus.adapter.LocalAttentionAdapter
import cn.kf.newsclient.module.mine.vmodel.LikeVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.net.state.ViewState
import org.greenrobot.eventbus.EventBus

class LikeActivity : BaseVMActivity<LikeVModel>() {

    lateinit var loadService: LoadService<*>
    private lateinit var mAdapter: LocalAttentionAdapter
    /**
     * Zero-based page to request; the observer also reads it to choose between replacing the list
     * and appending to it.
     */
    var pageIndex = 0
    val pageSize = 20
    /**
     * Adapter position of the last tapped follow button; -1 means no tap yet, and the result
     * observer checks for it before indexing the list.
     */
    var nowPst = -1
    private var currentCount: Int = 0

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f)
            .statusBarView(findViewById<View>(R.id.statusBar)).init()
        findViewById<TextView>(R.id.tvTitle).text = "我的关注"
        initRecycle()
        // The LoadSir retry callback restarts from the first page, the same as a pull-to-refresh.
        loadService = LoadSir.getDefault()
            .register(findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                pageIndex = 0
                requestList()
            }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and on every return to this screen, starting again at the first page.
        pageIndex = 0
        requestList()
    }

    private fun requestList() {
        mViewModel.studioList(pageIndex, pageSize, "attention")
    }

    private fun initRecycle() {
        val listener = OnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivAttention -> {
                    toNextPageNeedLogin {
                        nowPst = position
                        //根据当前关注状态切换关注或取关
                        mAdapter.data[position].apply {
                            // A null status counts as "N", so a null or "N" status sends "Y" and a
                            // "Y" status sends "N".
                            mViewModel.studioAttention(studioID, if (("Y" != attentionStatus.let { it ?: "N" })) "Y" else "N")
                        }
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            mAdapter = LocalAttentionAdapter().apply {
                addChildClickViewIds(R.id.ivAttention)
                setOnItemChildClickListener(listener)
            }
            vertical().adapter = mAdapter
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setOnRefreshListener {
                pageIndex = 0
                requestList()
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setOnLoadMoreListener {
                // The page number is raised before the request; the failure branch of the observer
                // lowers it again.
                pageIndex++
                requestList()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_mine_collect_list

    override fun addListener() {
        onClick(findViewById(R.id.llLeftBack),
            findViewById(R.id.txtRight)) {
            when (it) {
                R.id.llLeftBack -> {
                    finish()
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.mStudioList.observe(this, Observer {
            // Only first-page results drive the LoadSir loading, error and success pages, so a
            // failed later page leaves the current list on screen.
            if (pageIndex == 0) parseState(it, loadService)
            onResult(it, {
                if (pageIndex == 0) {
                    // An empty first page shows the empty page, and setList still runs so that any
                    // old rows are cleared.
                    if (it.data.isNullOrEmpty()) loadService.showCallback(EmptyCallback::class.java)
                    mAdapter.setList(it.data)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    mAdapter.addData(it.data ?: arrayListOf())
                    mAdapter.notifyDataSetChanged()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
                currentCount = mAdapter.data.size
                // For example, with total 45 and pageSize 20, pages 0, 1 and 2 bring the adapter
                // to 45 rows, and load-more is then switched off.
                if (currentCount >= it.total) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            }, {
                toast(it.message)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
                    finishRefresh()
                    if (pageIndex > 0) {
                        // Undoes the increment from load-more so that the next pull asks for the
                        // same page again; finishLoadMore(false) ends it as failed.
                        pageIndex--
                        finishLoadMore(false)
                    }
                }
            })
        })
        mViewModel.mAttentionResult.observe(this) {
            onEmpty(it) {
                toast("操作成功!")
                if (nowPst != -1) {
                    mAdapter.data[nowPst].apply {
                        // Flips the row locally instead of reloading; a null status becomes "Y",
                        // which matches the value sent for null when the tap was made.
                        attentionStatus = if (("Y" == mAdapter.data[nowPst].attentionStatus)) "N" else "Y"
                        mAdapter.notifyDataSetChanged()
                        //发送一个更新我的关注的事件
                        EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
                    }
                }
            }
        }
    }
}
