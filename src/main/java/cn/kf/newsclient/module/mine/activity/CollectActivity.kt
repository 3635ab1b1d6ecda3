/*
 * Shows a paged list of collected content that can be refreshed, extended with more pages, opened,
 * and removed one at a time or in a batch. The list, pull-to-refresh and retry actions all set
 * pageIndex and call requestList, and CollectVModel sends the answer back through mCollectList.
 * The observer in createObserver then replaces or appends the adapter data depending on pageIndex.
 * A successful cancel from mCancelResult resets to page 0 and loads again.
 */
package cn.kf.newsclient.module.mine.activity

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.mine.vmodel.CollectVModel
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.activity_mine_collect_list.*
import org.greenrobot.eventbus.EventBus

class CollectActivity : BaseVMActivity<CollectVModel>() {

    private lateinit var mAdapter: NewsAdapter

    /**
     * Refreshed from the adapter's size after each page, then compared with the server's total to
     * decide whether more pages exist.
     */
    private var currentCount = 0  //当前条数
    /**
     * Zero-based: 0 means the first page, so the observer replaces the list rather than appending
     * to it.
     */
    var pageIndex = 0  //当前第几页
    val pageSize = 20  //每页展示条数

    //缺省页
    lateinit var loadService: LoadService<*>

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_collect_list
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(statusBar)
            .init()
        tvTitle.text = "我的收藏"

        initRecycle()

        requestList()

        txtRight.visible()
        txtRight.text = "编辑"

        // Registering on refreshLayout lets the retry callback reload from page 0.
        loadService = LoadSir.getDefault().register(refreshLayout) {
            //点击重试时触发的操作
            pageIndex = 0
            requestList()
        }
    }

    private fun requestList() {
        mViewModel.collectList(pageIndex, pageSize)
    }

    private fun initRecycle() {

        // The safe call skips building the adapter if the view is missing; mAdapter would then
        // stay uninitialized.
        recyclerView?.let { list ->
            mAdapter = NewsAdapter().apply {
                setEditModel(true)
                listener {
                    onDelete {
                        if (data.isNotEmpty()) {
                            showLoading()
                            // `it` is the row position, so the id is read from the adapter's
                            // current data. The matching dismissLoading runs in the mCancelResult
                            // observer.
                            mViewModel.cancelCollect("Content", data[it].id.toString())
                        }
                    }
                    onItemClick {
                        if (data.isNotEmpty()) {
                            NewsJumpUtil.jumpTo(
                                this@CollectActivity,
                                data[it].contentType.toString(),
                                data[it].jsonLink,
                                data[it].url,
                                data[it].contributeUID ?: "0",
                                data[it].title,
                                data[it].summary,
                                data[it].logoFile,
                            )
                        }
                    }
                }
            }
            list.vertical().adapter = mAdapter
        }

        refreshLayout?.setOnRefreshListener {
            pageIndex = 0
            requestList()
        }
        // The observer's failure branch undoes this increment, so a failed page can be requested
        // again.
        refreshLayout?.setOnLoadMoreListener {
            pageIndex++
            requestList()
        }
    }

    override fun addListener() {
        onClick(llLeftBack, txtRight, tvClearAll, tvDelete) {
            when (it) {
                R.id.llLeftBack -> {
                    finish()
                }
                R.id.txtRight -> {
                    // The label text itself holds the edit-mode state: "编辑" means edit mode is
                    // off.
                    if ("编辑" == txtRight.text) {
                        txtRight.text = "取消"
                        deleteLayout.visible()
                        mAdapter.setMutilModel(true)  //开启多选模式
                    } else {
                        txtRight.text = "编辑"
                        deleteLayout.gone()
                        mAdapter.setMutilModel(false)
                    }
                }
                R.id.tvClearAll -> { //批量删除所选内容
                    // The confirm dialog only opens when at least one row is selected; otherwise a
                    // toast asks for a selection.
                    if (mAdapter.getSelectId().isNotEmpty()) {
                        showDeleteDialog()
                    } else {
                        toast("请先勾选需要删除的条目!")
                    }
                }
                // Leaves batch mode the same way as the "取消" branch above, without deleting
                // anything.
                R.id.tvDelete -> {
                    txtRight.text = "编辑"
                    deleteLayout.gone()
                    mAdapter.setMutilModel(false)
                }
                else -> {
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.mCollectList.observe(this) {
            // Load-state pages (loading, error) only switch for the first page, so a load-more
            // request does not cover the list already on screen.
            if (pageIndex == 0) {
                parseState(it, loadService)
            }
            onResult(it, { list ->
                if (list.total > 0) {
                    txtRight.visible()
                } else {
                    txtRight.gone()
                    deleteLayout.gone()
                }
                // Page 0 replaces all rows and ends the refresh; any later page is appended and
                // ends the load-more.
                if (pageIndex == 0) {
                    if (list.total == 0) {
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    // Video and VideoGroup items get listVideo = false, and Interview items get
                    // homeInterview = true, before reaching the adapter. The append branch below
                    // does the same.
                    list.data.forEach { item ->
                        if (item.contentType == "Video" || item.contentType == "VideoGroup") {
                            item.listVideo = false
                        }
                        if (item.contentType == "Interview") {
                            item.homeInterview = true
                        }
                    }
                    mAdapter.setList(list.data)
                    refreshLayout.finishRefresh()
                } else {
                    //加载更多,数据追加
                    list.data.forEach { item ->
                        if (item.contentType == "Video" || item.contentType == "VideoGroup") {
                            item.listVideo = false
                        }
                        if (item.contentType == "Interview") {
                            item.homeInterview = true
                        }
                    }
                    mAdapter.addData(list.data)
                    mAdapter.notifyDataSetChanged()

                    refreshLayout.finishLoadMore()
                }
                currentCount = mAdapter.data.size
                // Example with total 45 and pageSize 20: the size goes 20, then 40, then 45. Only
                // the third page meets the total and turns off load-more.
                if (currentCount >= list.total) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }, {
                toast(it.message)
                refreshLayout?.finishRefresh()
                // Rolls back the pageIndex++ from load-more and marks that load as failed.
                if (pageIndex > 0) {
                    pageIndex--
                    refreshLayout?.finishLoadMore(false)
                }
            })
        }
        mViewModel.mCancelResult.observe(this) {
            dismissLoading() //取消等待框体
            mViewModel.onResult(it) { _ ->
                txtRight.text = "编辑"
                deleteLayout.gone()
                mAdapter.setMutilModel(false)
                // After a cancel the list is reloaded from the first page. EventBus then tells
                // other screens that the like/collect counts changed.
                pageIndex = 0
                requestList() //内容刷新
                EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
            }
        }
    }

    private fun showDeleteDialog() {
        XPopup.Builder(this)
            .asConfirm(
                "提示",
                UIUtils.getString(R.string.tip_delete_txt),
                "取消",
                UIUtils.getString(R.string.cancle_collect),
                {
                    // Checked again when the confirm button is pressed. The selected ids are
                    // passed in one cancelCollect call.
                    if (mAdapter.getSelectId().isNotEmpty()) {
                        mViewModel.cancelCollect("Content", mAdapter.getSelectId())
                    }
                },
                null,
                false,
                R.layout.pop_normal_center_confirm
            )
            .show()
    }

}
