/*
 * Shows a paged list of studios, each with a follow toggle, refreshing and extending it through
 * pull-to-refresh and load-more. Each load goes through reload, which asks the view model for the
 * page in pageIndex; the list observer then replaces or extends the adapter depending on that same
 * pageIndex, so pageIndex must be set before reload is called. A follow tap stores the row in
 * nowPst before the request, and the result observer flips that row's status locally and
 * broadcasts the change. Event bus messages from elsewhere trigger a reload from the first page;
 * registration happens in initView and is undone in onDestroy.
 */
package cn.kf.newsclient.module.kfplus.fragment

import android.annotation.SuppressLint
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.kfplus.adapter.LocalAttentionAdapter
import cn.kf.newsclient.module.kfplus.vmodel.KFPlusVModel
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.fragment_plus_article.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KFPlusLocalFragment : BaseLoadingVMFragment<KFPlusVModel>() {

    /**
     * Zero-based page number; 0 means the result replaces the list, anything higher appends to it.
     */
    private var pageIndex = 0
    private var currentCount = 0
    /**
     * Row of the last follow tap, or -1 before any tap; the attention result observer reads it to
     * know which row to flip.
     */
    private var nowPst = -1
    private lateinit var localAdapter: LocalAttentionAdapter

    override fun initView() {
        initRecycle()
        reload()
        registerEBus()
    }

    override fun reload() {
        // Requests pages of 20 items.
        mViewModel.studioList(pageIndex, 20, "all")
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initRecycle() {
        recyclerView?.let {
            localAdapter = LocalAttentionAdapter().apply {
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                addChildClickViewIds(R.id.tvAttention)
                setOnItemChildClickListener { _, view, position ->
                    when (view.id) {
                        R.id.tvAttention -> {
                            toNextPageNeedLogin {
                                // Stored before the request so the result observer can find the
                                // tapped row once the response arrives.
                                nowPst = position
                                val bean = localAdapter.data[position]
                                mViewModel.studioAttention(
                                    bean.studioID,
                                    if ((bean.attentionStatus ?: "N") != "Y") "Y" else "N"
                                )
                            }
                        }
                    }
                }
            }
            it.vertical().adapter = localAdapter
            val layoutManager = it.layoutManager
            // Shows the back-to-top button once scrolled down, hides it again at the top
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    layoutManager?.let { l ->
                        if (l is LinearLayoutManager) {
                            val findFirstVisibleItemPosition = l.findFirstVisibleItemPosition()
                            // The thresholds differ: scrolling up hides only at position 0,
                            // scrolling down shows only past position 1, so with position 1 first
                            // visible the button keeps its state.
                            if (dy < 0) {
                                if (findFirstVisibleItemPosition == 0) {
                                    ivTop.gone()
                                }
                            } else {
                                if (findFirstVisibleItemPosition > 1) {
                                    ivTop.visible()
                                }
                            }
                        }
                    }
                }
            })
        }

        refreshLayout.setOnRefreshListener {
            pageIndex = 0
            reload()
        }

        refreshLayout.setOnLoadMoreListener {
            pageIndex++
            reload()
        }
    }

    override fun addListener() {
        ivTop.click {
            recyclerView?.scrollToPosition(0)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        mViewModel.mStudioListResult.observe(this) {
            // Only first-page results go to parseState; later pages are handled only by the
            // callbacks below.
            if (pageIndex == 0) parseState(it)

            onResult(it, { res ->
                if (pageIndex == 0) {
                    // An empty first page shows the empty screen, and setList still clears the old
                    // rows.
                    if (res.data.isNullOrEmpty()) loadService.showCallback(EmptyCallback::class.java)
                    localAdapter.setList(res.data)
                    refreshLayout.finishRefresh()
                } else {
                    // A null page is replaced by an empty list before appending.
                    localAdapter.addData(res.data ?: arrayListOf())
                    localAdapter.notifyDataSetChanged()
                    refreshLayout.finishLoadMore()
                }
                currentCount = localAdapter.data.size
                // For example, with total 45, pages of 20, 20 and 5 bring the size to 45 and
                // load-more is switched off.
                if (currentCount >= res.total) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }, { error ->
                toast(error.message)
                // Undoes the increment from load-more so the next attempt asks for the same page
                // again.
                if (pageIndex > 0) {
                    pageIndex--
                    refreshLayout?.finishLoadMore(false)
                }
                refreshLayout?.finishRefresh()
            })

        }

        mViewModel.mAttentionResult.observe(this) {
            onEmpty(it) {
                toast("操作成功!")
                EventBus.getDefault().post(BaseEvent(EventCode.HOME_ATTENTION_CHANGE))
                if (nowPst != -1 && localAdapter.data[nowPst] != null) {
                    val bean = localAdapter.data[nowPst]
                    // Flips the row locally instead of reloading, mirroring the status that was
                    // sent in the request.
                    bean.attentionStatus =
                        if ("Y" == localAdapter.data[nowPst].attentionStatus) "N" else "Y"
                    localAdapter.notifyDataSetChanged()
                }
            }
        }

    }


    /*****************************   EventBus   ***************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when (event.eventType) {
            // Either event resets to the first page and reloads the whole list.
            EventCode.ATTENTION_STATUS_COUNT_UPDATE, EventCode.ATTENTION_STATUS_SEARCH_UPDATE -> {
                pageIndex = 0
                reload()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerEBus call in initView.
        unRegisterEBus()
    }

    override fun getLayoutId() = R.layout.fragment_plus_article

}
