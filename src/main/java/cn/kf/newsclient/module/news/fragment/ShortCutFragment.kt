/*
 * Shows one channel's news list with pull-to-refresh and paging. newInstance puts the ChannelBean
 * into the arguments, and initView reads it back, sets up the list and calls reload. reload points
 * nextPageUrl at the channel's jsonLink and requests the first page; load-more requests whatever
 * nextPageUrl holds at that moment. Results come back through mNewsListResult in createObserver:
 * pageIndex 1 replaces datas, later pages append to it, and isMore decides whether nextPageUrl
 * moves on or load-more is shut off.
 */
package cn.kf.newsclient.module.news.fragment

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.module.video.adapter.ShortCutAdapter
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.util.ext.onSResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.util.LogUtils
import cn.kf.newsclient.widget.loading.EmptyCallback

class ShortCutFragment : BaseLoadingVMFragment<HomeInfoVModel>() {

    companion object {
        const val CHANNEL = "channel"

        /**
         * The channel travels as a Serializable in the arguments bundle, so it is restored along
         * with the fragment.
         */
        fun newInstance(channelBean: ChannelBean): ShortCutFragment {
            return ShortCutFragment().apply {
                arguments = Bundle().also {
                    it.putSerializable(CHANNEL, channelBean)
                }
            }
        }
    }

    private var channelBean: ChannelBean? = null
    lateinit var mAdapter: ShortCutAdapter
    /**
     * The same list instance is given to ShortCutAdapter, and the observer changes it in place
     * before notifying, so it must not be reassigned.
     */
    var datas = mutableListOf<NewsBean>()
    /**
     * Holds jsonLink right after reload, then each page's appNextPageUrl; the observer compares it
     * with jsonLink to recognise a first-page result.
     */
    var nextPageUrl = ""
    override fun initView() {
        // requireArguments throws if the fragment was created without arguments, as it would be if
        // newInstance was bypassed.
        channelBean = requireArguments().getSerializable(CHANNEL) as ChannelBean?
        LogUtils.e(channelBean.toString())
        initRecycle()
        reload()
    }

    override fun reload() {
        channelBean?.let {
            // Resetting nextPageUrl here makes the next result count as a first page for
            // parseState; a null jsonLink throws on !!.
            nextPageUrl = it.jsonLink!!
            mViewModel.getNewsList(it.jsonLink!!)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_news_normal


    private fun initRecycle() {
        requireView().findViewById<RecyclerView>(R.id.recycle)?.apply {
            mAdapter = ShortCutAdapter(datas).apply {
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
            }
            vertical(spanCount = 2).adapter = mAdapter

        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setEnableLoadMore(true)
            setOnRefreshListener {
                // Any open header or footer is closed before a fresh first-page load starts.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
                reload()
            }
            setOnLoadMoreListener {
                // Before any page has arrived, nextPageUrl still equals jsonLink, so this requests
                // the first page again.
                mViewModel.getNewsList(nextPageUrl)
            }
        }
    }

    override fun createObserver() {
        mViewModel.mNewsListResult.observe(this) {
            // Only the first page drives the loading/empty/error state
            if (nextPageUrl.isNotEmpty() && nextPageUrl == channelBean?.jsonLink)
                parseState(it)
            onSResult(it, {
                it.forEach {
                    when (it.code) {
                        "list" -> {
                            if (it.data?.isNotEmpty() == true) {
                                // A pageIndex of 1 replaces the contents: refreshing after three
                                // loaded pages clears datas and refills it with page one only.
                                if (1 == it.pageIndex) {
                                    datas.clear()
                                    datas.addAll(it.data as MutableList<NewsBean>)
                                    mAdapter.notifyDataSetChanged()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                                } else {
                                    datas.addAll(it.data as MutableList<NewsBean>)
                                    mAdapter.notifyDataSetChanged()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                                }

                                // With isMore, the next load-more uses appNextPageUrl, which
                                // throws on !! if null; otherwise the footer shows no more data.
                                if (it.isMore) {
                                    nextPageUrl = it.appNextPageUrl!!
                                } else {
                                    requireView().findViewById<SmartRefreshLayout>(
                                        R.id.refreshLayout
                                    )?.finishLoadMoreWithNoMoreData()
                                }
                            } else {
                                // An empty page with total 0 ends the refresh and shows the empty
                                // state; an empty page with a non-zero total only stops further
                                // load-more.
                                if (0 == it.total) {
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                                    loadService.showCallback(EmptyCallback::class.java)
                                }
                                requireView().findViewById<SmartRefreshLayout>(
                                    R.id.refreshLayout
                                )?.finishLoadMoreWithNoMoreData()
                            }
                        }
                    }
                }
            }, { errMsg ->
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        }
    }

    override fun addListener() {

    }

}
