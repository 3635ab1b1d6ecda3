/*
 * Shows one news channel's items in a list and pages through them by following next-page URLs that
 * the server returns. initView reads the ChannelBean from the arguments and builds the adapter.
 * reload then requests the channel's jsonLink, and each load-more requests nextPageUrl. The
 * observer on mNewsListResult either replaces or appends items and moves nextPageUrl forward, so
 * these three paths share nextPageUrl as their state. A scroll listener shows the ivTop button
 * after the user scrolls down and hides it back at the top; tapping it jumps to the first item.
 */
package cn.kf.newsclient.module.news.fragment

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.news.adapter.H5ListAdapter
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils

class H5Fragment : BaseLoadingVMFragment<HomeInfoVModel>() {
    lateinit var mAdapter: H5ListAdapter
    private var channelBean: ChannelBean? = null
    /**
     * Holds the URL for the next load-more request. reload resets it to the channel's jsonLink,
     * and the observer advances it only while the response reports more pages.
     */
    var nextPageUrl = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_normal
    }


    companion object {
        /**
         * Puts the channel under CHANNEL as a Serializable, and initView reads it back under the
         * same key.
         */
        fun newInstance(channelBean: ChannelBean): H5Fragment {
            val args = Bundle()
            args.putSerializable(CHANNEL, channelBean)
            val fragment = H5Fragment()
            fragment.arguments = args
            return fragment
        }

        const val CHANNEL = "channel"
    }

    override fun initView() {
        // If the argument is missing or null, channelBean stays null and reload requests nothing.
        channelBean = requireArguments().getSerializable(CHANNEL) as ChannelBean?
        LogUtils.e(channelBean.toString())
        // The adapter comes first: a quick answer may come before reload returns.
        initRecycle()

        reload()

    }

    private fun initRecycle() {
        val rv = view?.findViewById<RecyclerView>(R.id.recycle)
        rv?.apply {
            mAdapter = H5ListAdapter().apply {
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                // Passes the tapped item's fields to NewsJumpUtil; the isNotEmpty check skips
                // clicks made while the list has no data.
                setOnItemClickListener { adapter, view, position ->
                    if (data.isNotEmpty()) {
                        NewsJumpUtil.jumpTo(
                            requireActivity(),
                            data[position].contentType.toString(), data[position].jsonLink,
                            data[position].url, data[position].contributeUID,
                            data[position].title, data[position].summary,
                            data[position].logoFile, data[position].alias
                        )
                    }
                }
            }

            // 设置布局管理

            rv.vertical(2).adapter = mAdapter // 设置 Adapter

            // The layout manager is captured once, after vertical installs it. If it is not a
            // GridLayoutManager, the listener never changes ivTop.
            val manager = layoutManager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (manager != null) {
                        if (manager is GridLayoutManager) {
                            val firstVisibleItem = manager.findFirstVisibleItemPosition()
                            // A negative dy means scrolling toward the top, and the button hides
                            // once item 0 is first visible. Scrolling down shows it once the first
                            // visible position is 2 or more.
                            if (dy < 0) {
                                if (firstVisibleItem == 0) {
                                    view?.findViewById<ImageView>(R.id.ivTop)?.gone()

                                }
                            } else {
                                if (firstVisibleItem > 1) {
                                    view?.findViewById<ImageView>(R.id.ivTop)?.visible()

                                }
                            }
                        }
                    }

                }
            })
        }
        // Closes the header before reloading. Because reload resets nextPageUrl to the channel
        // link, the observer treats the reply as the first page.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            reload()
        }

        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // Requests whatever URL the latest response with isMore stored, or the channel link if
            // no such response has arrived yet.
            mViewModel.getNewsList(nextPageUrl)
        }
    }

    override fun reload() {
        channelBean?.let {
            nextPageUrl = it.jsonLink
            mViewModel.getNewsList(it.jsonLink)
        }
    }

    override fun addListener() {
        view?.findViewById<ImageView>(R.id.ivTop)?.click {
            view?.findViewById<RecyclerView>(R.id.recycle)?.scrollToPosition(0)

        }
    }

    override fun createObserver() {
        mViewModel.mNewsListResult.observe(this) {
            // Only the first page of this channel drives the loading state
            if (nextPageUrl.isNotEmpty() && nextPageUrl == channelBean?.jsonLink) {
                parseState(it)
            }
            // On success, each entry in the response is examined, and only entries whose code is
            // "list" change the list.
            onSResult(it, { data ->
                data.forEach { newsListBean ->
                    if (newsListBean.code == "list") {
                        // A null or empty cast result falls through to the else branch below.
                        val listBean = newsListBean.data as List<NewsBean>?
                        if (!listBean.isNullOrEmpty()) {

                            // A pageIndex of 1 replaces the whole list and ends the
                            // pull-to-refresh. Any other index, for example 3, appends to the
                            // items already shown.
                            if (1 == newsListBean.pageIndex) {
                                mAdapter.setList(listBean)
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishRefresh()
                            } else {
                                mAdapter.addData(listBean)
                            }

                            // When more pages exist, the next URL is stored for the following
                            // load-more. Otherwise the footer switches to its no-more-data state.
                            if (newsListBean.isMore) {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishLoadMore()
                                nextPageUrl = newsListBean.appNextPageUrl
                            } else {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishLoadMoreWithNoMoreData()
                            }
                        } else {
                            // An empty page with total 0 also ends the refresh and shows the empty
                            // page. An empty page with any other total only marks the footer as
                            // having no more data.
                            if (newsListBean.total == 0) {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishRefresh()
                                loadService.showCallback(EmptyCallback::class.java)
                            }
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishLoadMoreWithNoMoreData()
                        }

                    }
                }
            }, {
                // On failure, whichever header or footer is open is closed, and the list is left
                // unchanged.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        }
    }

}
