/*
 * Shows a paged list of viewed news items with pull-to-refresh, load-more, per-item delete and a
 * clear-all action. Gestures and clicks set pageIndex and call requestList, which asks
 * HistoryVModel for one page. The mHitoryList observer then replaces or appends to datas, which
 * the adapter was built with. Deletions go through delViewHistory; the mCancelResult observer
 * reloads from page 0 on success and posts a LIKE_COLLECT_COUNT_UPDATE event. pageIndex must be
 * set before each request, because the observer reads it to choose between replacing and
 * appending.
 */
package cn.kf.newsclient.module.mine.activity

import android.view.View
import androidx.lifecycle.Observer
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.mine.adapter.LookHistoryAdapter
import cn.kf.newsclient.module.mine.vmodel.HistoryVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.layout_new_recycle_list.*
import org.greenrobot.eventbus.EventBus

class LookHistoryActivity : BaseVMActivity<HistoryVModel>() {

    private lateinit var mAdapter: LookHistoryAdapter
    lateinit var loadService: LoadService<*>
    /**
     * Zero-based page most recently requested. The list observer reads it to tell a first page
     * (replace, empty-state handling) from a later page (append).
     */
    var pageIndex = 0
    val pageSize = 20
    private var currentCount: Int = 0
    /**
     * Mutated in place by the list observer and followed by notifyDataSetChanged; the adapter is
     * constructed with this list.
     */
    private var datas = ArrayList<NewsBean>()

    override fun getLayoutId(): Int {
        return R.layout.layout_new_recycle_list
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(statusBar).init()
        ivRightSearch.setImageResource(R.mipmap.ic_message_clear)
        tvTitle.text = "浏览历史"
        initRecycle()
        requestList()

        // Registers refreshLayout with LoadSir so state screens can cover it; a reload from such a
        // screen restarts at page 0.
        loadService = LoadSir.getDefault().register(refreshLayout, object : Callback.OnReloadListener {
            override fun onReload(v: View?) {
                pageIndex = 0
                requestList()
            }
        })

    }

    private fun requestList() {
        mViewModel.viewHistoryList(pageIndex, pageSize)
    }

    private fun initRecycle() {
        recyclerView?.apply {
            mAdapter = LookHistoryAdapter(datas).apply {
                listener {
                    onDelete { pos ->
                        if (datas.isNotEmpty()) {
                            showLoading()
                            mViewModel.delViewHistory(datas[pos].traceID)
                        }
                    }

                    //跳转详情
                    onItemClick {
                        if (datas.isNotEmpty()) {
                            NewsJumpUtil.jumpTo(
                                this@LookHistoryActivity,
                                datas[it].contentType.toString(),
                                datas[it].jsonLink,
                                datas[it].url,
                                datas[it].contributeUID ?: "0",
                                data[it].title,
                                data[it].summary,
                                data[it].logoFile,
                                data[it].alias,
                            )
                        }
                    }
                }
            }

            vertical().adapter = mAdapter
        }

        //下拉刷新
        refreshLayout?.setOnRefreshListener {
            // A pull-down always restarts at page 0, so the observer clears datas before adding
            // the new page.
            pageIndex = 0
            requestList()
        }

        // Increments before requesting; on failure the observer decrements it again, so the next
        // load-more asks for the same page.
        refreshLayout?.setOnLoadMoreListener { pageIndex++; requestList() }
    }

    override fun createObserver() {
        mViewModel.mHitoryList.observe(this, Observer {
            // Only first-page results drive the LoadSir state view, so responses for later pages
            // leave it untouched.
            if (pageIndex == 0) {
                parseState(it, loadService)
            }
            onResult(it, { data ->     //请求成功的回调方法
                if (pageIndex == 0) {
                    // An empty history hides the clear-all icon and switches to the empty screen.
                    if (data.total == 0) {
                        ivRightSearch.gone()
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    datas.clear()
                    datas.addAll(data.data)
                    mAdapter.notifyDataSetChanged()
                    refreshLayout.finishRefresh()
                } else {
                    datas.addAll(data.data)
                    mAdapter.notifyDataSetChanged()
                    refreshLayout.finishLoadMore()
                }
                currentCount = datas.size
                // Example: with total 45 and pageSize 20, pages 0, 1 and 2 bring datas to 20, 40
                // and 45. At 45, load-more is closed with no more data.
                if (currentCount >= data.total) refreshLayout.finishLoadMoreWithNoMoreData()

            }, {
                toast(it.message)
                // Rolls back the page number of a failed load-more and ends that load as
                // unsuccessful.
                if (pageIndex > 0) {
                    pageIndex--
                    refreshLayout?.finishLoadMore(false)
                }
                if (refreshLayout != null)
                    refreshLayout.finishRefresh()
            })
        })

        mViewModel.mCancelResult.observe(this, Observer {// 取消
            dismissLoading()
            mViewModel.onResult(it, { data ->     //请求成功的回调方法
                toast(data.message)
                // Only status "1" triggers a reload from page 0 and the count-update event; any
                // other status just shows the returned message.
                if ("1" == data.status) {
                    //重新请求历史列表
                    pageIndex = 0
                    requestList()
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                }
            })
        })
    }

    override fun addListener() {
        this.onClick(llLeftBack, ivRightSearch) {
            when (it) {
                R.id.llLeftBack -> finish()
                R.id.ivRightSearch -> {
                    //清空
                    if (datas.isNotEmpty()) {
                        showDeleteDialog()
                    }
                }
            }
        }
    }

    private fun showDeleteDialog() {
        XPopup.Builder(this)
            .asConfirm("提示", UIUtils.getString(R.string.tip_clean_all_txt), "取消", "确认", {
                // On confirm, shows loading and sends the delete request; mCancelResult then
                // dismisses loading and handles the result.
                showLoading()
                mViewModel.delViewHistory("")
            }, null, false, R.layout.pop_normal_center_confirm)
            .show()
    }

}
