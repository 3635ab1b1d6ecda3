/*
 * Shows a paged list of articles from followed sources to a logged-in user, and a login prompt to
 * anyone else. initView builds the adapter and the refresh listeners, then reload asks
 * HomeInfoVModel for the page at pageIndex. The result arrives in createObserver, which replaces
 * the list for page 0 and appends to it for later pages. pageIndex is shared state:
 * pull-to-refresh and bus events reset it to 0, load-more raises it, and a failed load lowers it
 * again. The EventBus registration made in initView is undone in onDestroy.
 */
package cn.kf.newsclient.module.news.fragment

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AttentionFragment : BaseLoadingVMFragment<HomeInfoVModel>() {
    /**
     * Zero-based page to request next; after a failed load-more it steps back, so the next
     * load-more asks for the same page again.
     */
    var pageIndex = 0
    private lateinit var mAdapter: NewsAdapter
    /**
     * Count of items now in the adapter, compared with the server total to decide whether more
     * pages remain.
     */
    private var currentCount = 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_news_attention
    }

    override fun initView() {
        initRecycle()
        reload()
        registerEBus()
    }

    private fun initRecycle() {
        requireView().findViewById<RecyclerView>(R.id.recycle)?.let { rv ->
            mAdapter = NewsAdapter().apply {
                //动画
                isAnimationFirstOnly = true
                // With isAnimationFirstOnly set, each item slides in only the first time it is
                // shown, not again when it is scrolled back into view.
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                listener {
                    onItemClick { position ->
                        if (data.isNotEmpty()) {
                            data[position].apply {
                                NewsJumpUtil.jumpTo(
                                    requireActivity(),
                                    this.contentType.toString(),
                                    this.jsonLink,
                                    this.url,
                                    this.contributeUID,
                                    this.title,
                                    this.summary,
                                    this.logoFile,
                                    this.alias
                                )
                            }
                        }
                    }
                }
            }
            // The layout manager is captured here so the scroll listener can estimate how far the
            // list has scrolled.
            val layoutManager = rv.vertical().apply { adapter = mAdapter }.layoutManager
            addRvScrollListener(rv, layoutManager)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            setOnRefreshListener {
                // A pull-to-refresh restarts from the first page, so the observer replaces the
                // list instead of appending.
                pageIndex = 0
                reload()
            }
            setOnLoadMoreListener {
                // The page number is raised before the request; the failure branch in
                // createObserver undoes this.
                pageIndex++
                reload()
            }
        }
    }

    override fun reload() {
        // When no user info is stored, no request is made: the login prompt replaces the list and
        // the empty view, the loading layer is marked successful so it does not cover the prompt,
        // and any running refresh or load-more indicator is closed.
        if (SPUtils.getUserInfo().isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llNoLogin)?.visible()
            requireView().findViewById<LinearLayout>(R.id.lRecycle)?.gone()
            requireView().findViewById<LinearLayout>(R.id.llNoData).gone()
            loadService.showSuccess()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                ?.closeHeaderOrFooter()
            return
        }else{
            requireView().findViewById<LinearLayout>(R.id.llNoLogin)?.gone()
        }
        // The result arrives asynchronously through mAttentionArticlesResult, which createObserver
        // observes.
        mViewModel.getAttentionArticles(pageIndex)
    }

    override fun addListener() {
        requireView().findViewById<ImageView>(R.id.ivTop).click {
            requireView().findViewById<RecyclerView>(R.id.recycle)?.smoothScrollToPosition(0)
        }
        requireView().findViewById<Button>(R.id.btnLogin).click {
            activity?.apply {
                startActivity(Intent(this, LoginActivity::class.java))
            }

        }
        // The empty-state area and the follow button both call goKF, and only when the host is
        // MainActivity.
        requireView().findViewById<LinearLayout>(R.id.llNoData).click {
            activity.let {
                if (it is MainActivity) {
                    it.goKF()
                }
            }
        }
        requireView().findViewById<Button>(R.id.btnAttention).click {
            activity.let {
                if (it is MainActivity) {
                    it.goKF()
                }
            }
        }
    }

    // Shows the back-to-top button once the list has scrolled past roughly one screen
    private fun addRvScrollListener(rv: RecyclerView, layoutManager: RecyclerView.LayoutManager?) {
        rv.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (layoutManager != null && layoutManager is LinearLayoutManager) {
                    // Runs only when the scroll state changes, not on every scrolled pixel.
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    val firstView = layoutManager.findViewByPosition(firstVisibleItemPosition)!!
                    // Assumes all rows share the first visible row's height. Example: position 5,
                    // height 300, top -120 gives 5*300+120 = 1620.
                    val distance =
                        firstVisibleItemPosition * firstView.height - firstView.top
                    // The estimate is compared with the screen height minus the status bar and 48
                    // dp, so the button appears after about one screen of scrolling.
                    if (UIUtils.dip2Px(distance) > UIUtils.getScreenHeight() - UIUtils.getStatusBarHeight(
                            activity!!
                        ) - UIUtils.dip2Px(48)
                    ) {
                        requireView().findViewById<ImageView>(R.id.ivTop)!!.visible()
                    } else {
                        requireView().findViewById<ImageView>(R.id.ivTop)!!.gone()
                    }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(baseEvent: BaseEvent) {
        // All three event types reset to page 0 and reload, so the list shows the current login
        // state and follow state.
        when (baseEvent.eventType) {
            // These event types all reload the list from the first page.
            EventCode.USERINFO_UPDATE, EventCode.ATTENTION_STATUS_COUNT_UPDATE -> {
                pageIndex = 0
                reload()
            }
            EventCode.HOME_ATTENTION_CHANGE -> {
                pageIndex = 0
                reload()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerEBus in initView, so events stop reaching this fragment once it is
        // destroyed.
        unRegisterEBus()
    }

    override fun createObserver() {
        mViewModel.mAttentionArticlesResult.observe(this) {
            // Only the first page drives the page-level loading, error and content state; a
            // load-more result never swaps that layer.
            if (pageIndex == 0) {
                parseState(it)
            }
            onResult(it, {
                if (pageIndex == 0) {
                    // The server total, not the size of this page, chooses between the list and
                    // the empty view.
                    if (it.total > 0) {
                        requireView().findViewById<LinearLayout>(R.id.lRecycle)!!.visible()
                        requireView().findViewById<LinearLayout>(R.id.llNoData)!!.gone()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.lRecycle)!!.gone()
                        requireView().findViewById<LinearLayout>(R.id.llNoData)!!.visible()
                    }
                    for (i in it.data.indices) {
                        // Entries of type Video and VideoGroup get listVideo set to false before
                        // they reach the adapter; later pages get the same treatment below.
                        if (it.data[i].contentType == "Video" || it.data[i].contentType == "VideoGroup") {
                            it.data[i].listVideo = false
                        }
                    }

                    mAdapter.setList(it.data)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishRefresh()
                } else {
                    for (i in it.data.indices) {
                        if (it.data[i].contentType == "Video" || it.data[i].contentType == "VideoGroup") {
                            it.data[i].listVideo = false
                        }
                    }

                    mAdapter.addData(it.data)
                    // Forces a full redraw after appending the new page.
                    mAdapter.notifyDataSetChanged()
                }
                currentCount = mAdapter.data.size
                // Example: 20 items shown with a total of 20 ends paging; 10 shown of 25 leaves
                // load-more enabled.
                if (currentCount >= it.total) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishLoadMoreWithNoMoreData()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishLoadMore()
                }
            }, {
                // The step back happens only above 0, so a failed first-page refresh keeps
                // pageIndex at 0.
                if (pageIndex > 0) pageIndex--
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    ?.closeHeaderOrFooter()
            })
        }
    }
}
