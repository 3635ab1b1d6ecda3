/*
 * Shows a paged list of recommended news items in a RecyclerView inside a SmartRefreshLayout,
 * requesting pages of 20 through the view model and rendering each result from its mArticleList
 * observer. Pull-to-refresh resets pageIndex to 0 and load-more increments it, and the observer
 * reads pageIndex to choose between replacing and appending, so the index must be set before
 * reload runs. A scroll listener shows or hides the back-to-top image, which addListener wires to
 * jump to the first item.
 */
package cn.kf.newsclient.module.kfplus.fragment

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.module.kfplus.vmodel.KFPlusVModel
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible

class KFPlusArticleFragment : BaseLoadingVMFragment<KFPlusVModel>() {
    override fun getLayoutId(): Int
        = R.layout.fragment_plus_article
    /**
     * Zero-based page sent to the view model; createObserver treats 0 as a full replacement and
     * any other value as an append.
     */
    private var pageIndex = 0
    /**
     * Item count held by the adapter after the last successful load, compared with the server
     * total to stop paging.
     */
    private var currentCount = 0
    private lateinit var mAdapter: NewsAdapter

    override fun initView() {
        initRecycle()
        reload()
    }

    override fun reload() {
        mViewModel.localRecommendList(pageIndex, 20)
    }

    private fun initRecycle() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            mAdapter = NewsAdapter().apply {
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                listener {
                    // Reads every field from the adapter's current data at the tapped position, so
                    // items appended by later pages are covered too.
                    onItemClick { position ->
                        NewsJumpUtil.jumpTo(requireActivity(), "${this@apply.data[position].contentType}", this@apply.data[position].jsonLink, this@apply.data[position].url, this@apply.data[position].contributeUID, this@apply.data[position].title, this@apply.data[position].summary, this@apply.data[position].logoFile,this@apply.data[position].alias)
                    }
                }
            }
            vertical().adapter = mAdapter
            val layoutManager = this.layoutManager
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The layout manager was captured once, after vertical() set it, so this only
                    // guards against it being absent or not linear.
                    if (layoutManager != null && layoutManager is LinearLayoutManager) {
                        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                        // Hides the button only once the very first item is visible again while
                        // scrolling up.
                        if (dy < 0) //上滑
                        {
                            if (firstVisibleItem == 0) {
                                requireView().findViewById<ImageView>(R.id.ivTop).gone()
                            }
                        } else {
                            // Shows the button only when scrolling down past the second item; at
                            // positions 0 or 1 it keeps its current state.
                            if (firstVisibleItem > 1) {
                                requireView().findViewById<ImageView>(R.id.ivTop).visible()
                            }
                        }

                    }
                }
            })
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageIndex = 0
            reload()
        }
        //上拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageIndex += 1
            reload()
        }
    }

    override fun createObserver() {
        mViewModel.mArticleList.observe(this) {
            // Loading-state callbacks are applied only for the first page, so appending later
            // pages does not swap the whole screen.
            if (pageIndex == 0) {
                parseState(it)
            }
            onResult(it, { listBean: NewsListBean ->
                for (i in listBean.data.indices) {
                    //有可能是视频
                    if ( listBean.data[i].contentType == "Video" || listBean.data[i].contentType == "VideoGroup") {
                        listBean.data[i].listVideo = false
                    }
                }
                if (pageIndex == 0) {
                    // An empty first page shows the empty callback, and setList still runs so
                    // stale items are cleared.
                    if (listBean.data.isNullOrEmpty()) {
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    mAdapter.setList(listBean.data)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                } else {
                    mAdapter.addData(listBean.data)
                    mAdapter.notifyDataSetChanged()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
                currentCount = mAdapter.data.size
                // For example, with a total of 45, pages 0 and 1 hold 40 items, and page 2 brings
                // the count to 45, which disables further load-more.
                if (currentCount >= listBean.total) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            }, { response ->
                toast(response.message)
                // Steps the index back after a failed load-more, so the next pull asks for the
                // same page again; for example, a failure on page 2 returns the index to 1.
                if (pageIndex > 0) {
                    pageIndex -= 1
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
                }
                // Runs on every failure so a pending refresh indicator is always stopped.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            })

        }
    }

    override fun addListener() {
        requireView().findViewById<ImageView>(R.id.ivTop).click {
            //点击返回顶部
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
        }
    }

}
