/*
 * Shows one channel's news list, with a horizontal strip of sub-channel tabs above it. newInstance
 * puts the channel into the arguments. initView adds an "all" tab that points at that channel's
 * link, builds both lists and the LoadSir wrapper, then asks the view model for child channels.
 * The observers in createObserver add catalog tabs, replace or extend the news list while
 * advancing nextPageUrl, and write hit counts back into the shown items. Tab clicks,
 * pull-to-refresh, load-more and the news observer all read and change nowChannel and nextPageUrl.
 */
package cn.kf.newsclient.module.news.fragment

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.module.news.activity.ArticleListActivity
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.module.news.adapter.TabItemAdapter
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.horizontal
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils

/**
 * 本地新闻
 */
class LocalNewsFragment : BaseVMFragment<HomeInfoVModel>() {

    //当前频道
    private var nowChannel: ChannelBean? = null

    /**
     * Assigned in initRecycle only when its RecyclerView is found in the layout. The observers use
     * both adapters without a check, so they depend on initView having run first.
     */
    private lateinit var mAdapter: NewsAdapter
    private lateinit var tabAdapter: TabItemAdapter
    //下一页链接
    private var nextPageUrl = ""
    //loading
    lateinit var loadService: LoadService<*>

    //顶部tab列表
    private val tabDatas = mutableListOf<ChannelBean>()

    companion object {
        const val CHANNEL = "channel"
        // Stores the channel as a Serializable under CHANNEL, which is the key initView reads it
        // back from.
        fun newInstance(channelBean: ChannelBean): LocalNewsFragment {
            val fragment = LocalNewsFragment()
            val bundle = Bundle()
            bundle.putSerializable(CHANNEL, channelBean)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        // When no channel was passed, no tab is added and nowChannel stays null. Then reload does
        // nothing and no request is sent.
        val channel = requireArguments().getSerializable(CHANNEL) as ChannelBean?
        LogUtils.e(channel.toString())
        channel?.let {
            // The "all" tab reuses the parent channel's jsonLink, so choosing it reloads the whole
            // channel. It is added first, so it always sits at index 0 ahead of the catalog tabs
            // that arrive later.
            val bean = ChannelBean("全部")
            bean.jsonLink = channel.jsonLink
            tabDatas.add(bean)
            nowChannel = channel
        }
        initRecycle()

        // Wraps the refresh layout so status pages can cover it. Retrying from a status page runs
        // reload for the current channel.
        loadService = LoadSir.getDefault().register(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            reload()
        }
        // Requested once the tab adapter and loadService exist: a quick answer may come before
        // the call returns.
        channel?.let { getChild(it.jsonLink) }
    }

    private fun getChild(url: String) {
        mViewModel.getVideoChannel(url)
    }

    /**
     *请求文章点击量
     */
    private fun requestHits(ids: String) {
        mViewModel.articleHit(ids)
    }

    /**
     * 加载数据
     */
    fun reload() {
        nowChannel?.let {
            // Resetting nextPageUrl to the channel link marks the next answer as this channel's
            // first page, which is the only case where the news observer applies parseState.
            nextPageUrl = nowChannel!!.jsonLink
            mViewModel.getNewsList(nowChannel!!.jsonLink)
        }
    }

    private fun initRecycle() {
        val tabRecycle = requireView().findViewById<RecyclerView>(R.id.recycleTag)
        if (tabRecycle != null){
            tabAdapter = TabItemAdapter(tabDatas).apply {
                listener {
                    onItemClick {
                        // Switching tabs makes the clicked tab's link the current channel, so
                        // reload restarts paging from that tab's first page.
                        nowChannel = tabDatas[it]
                        reload()
                        recyclerView?.smoothScrollToPosition(0)
                    }
                }
                addChildClickViewIds(R.id.viewSubscription)
            }
            tabRecycle.horizontal().adapter = tabAdapter
        }


        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        if (recyclerView != null) {
            mAdapter = NewsAdapter().apply {
                setLocalModel(true)
                // 只要实现一次，不要重复加载
                isAnimationFirstOnly = true
                // 动画效果
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
            }
            mAdapter.listener {
                onItemClick {
                    // Guards against clicks that arrive while the list holds no data; a missing
                    // contributeUID is sent as "0".
                    if (mAdapter.data.isNotEmpty()) {
                        NewsJumpUtil.jumpTo(requireActivity(),mAdapter.data[it].contentType.toString(), mAdapter.data[it].jsonLink,mAdapter.data[it].url, mAdapter.data[it].contributeUID ?: "0", mAdapter.data[it].title,mAdapter.data[it].summary, mAdapter.data[it].logoFile,mAdapter.data[it].alias)
                    }
                }

                // A news item reports its column name here, and changeTab highlights the matching
                // tab.
                onLocalClick { _, local ->
                    changeTab(local)
                }

            }
            recyclerView.vertical().adapter = mAdapter
            val layoutManager = recyclerView.layoutManager

            //监听列表的上下滚动
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    layoutManager?.apply {
                        if (this is LinearLayoutManager) {
                            val firstItemPosition = this.findFirstVisibleItemPosition() //屏幕显示的第一个
                            // The button hides only when scrolling up brings item 0 back into
                            // view. It shows only when scrolling down with item 2 or later first
                            // on screen. At positions 0–1 while scrolling down, or above 0 while
                            // scrolling up, it keeps its current state.
                            if (dy < 0) {
                                //向上滚，判断是否显示回顶部
                                if (firstItemPosition == 0){
                                    requireView().findViewById<ImageView>(R.id.ivTop).gone()
                                }
                            } else {
                                if (firstItemPosition > 1) {
                                    requireView().findViewById<ImageView>(R.id.ivTop).visible()
                                }
                            }
                        }
                    }
                }
            })
        }

        // 刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Closes the pull header right away instead of waiting for the response, then reloads
            // the current channel.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            reload()
        }

        // 加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Uses the appNextPageUrl saved by the news observer. Because that differs from the
            // channel link, these pages never change the LoadSir status page.
            mViewModel.getNewsList(nextPageUrl)
        }
    }

    /**
     *根据栏目名称更改标签位置
     */
    private fun changeTab(local : String){
        // Does nothing when local already contains the current channel's catalogName, or when that
        // name is null, since every string contains "". Otherwise each tab whose name occurs in
        // local is highlighted and scrolled to in turn, so with several matches the last one wins.
        val size = tabDatas.size
        for (i in 0 until size) {
            if (!local.contains(nowChannel?.catalogName ?: "")) {
                if (local.contains(tabDatas[i].catalogName!!)) {
                    tabAdapter.setClick(i)
                    tabAdapter.notifyDataSetChanged()
                    requireView().findViewById<RecyclerView>(R.id.recycleTag)?.smoothScrollToPosition(i)
                }
            }
        }
    }

    override
    fun createObserver() {
        mViewModel.mVideoChannelsResult.observe(this) {
            onSResult(it) { list ->
                for (item in list) {
                    // Only entries with code "catalog" add tabs. Each batch is appended and moves
                    // the highlight back to tab 0, the "all" tab.
                    if (item.code == "catalog") {
                        tabDatas.addAll(item.list)
                        tabAdapter.setClick(0)
                        tabAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        mViewModel.mNewsListResult.observe(this) {

            // nextPageUrl equals the channel link only before the first page of a reload is
            // handled. So parseState runs for first loads and not for later pages.
            if (nextPageUrl.isNotEmpty()){
                //当前频道才显示状态
                if (nextPageUrl == nowChannel?.jsonLink) {
                    parseState(loadService, it)
                }
            }
            // The second lambda handles failure and only closes the refresh header or footer.
            onSResult(it, { list ->
                (activity as? ArticleListActivity)?.apply {
                    // The hosting activity's title comes from the first entry's name, and is empty
                    // when the list is empty.
                    this.setCatalogTitle(list.firstOrNull()?.name ?: "")
                }
                for (item in list) {
                    if (item.code == "list") {
                        if (item.data != null && item.data!!.isNotEmpty()) {
                            // pageIndex 1 replaces the list, and any other page is appended. In
                            // both cases video items are flagged so they do not show as in-list
                            // video.
                            if (1 == item.pageIndex) {
                                //视频条目不按列表视频显示
                                item.data?.forEach {
                                    if (it.contentType == "Video" || it.contentType == "VideoGroup"){
                                        it.listVideo = false
                                    }
                                }
                                mAdapter.setList(item.data)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                            } else {
                                //视频条目不按列表视频显示
                                item.data?.forEach {
                                    if (it.contentType == "Video" || it.contentType == "VideoGroup") it.listVideo = (
                                        false
                                    )
                                }
                                mAdapter.addData(item.data!!)
                                mAdapter.notifyDataSetChanged()
                            }
                            // The next link is stored only while isMore holds. Once it is false,
                            // nextPageUrl keeps the last link and load-more is shown as finished.
                            // After each page, hit counts are requested for every item in the
                            // adapter, not only the new ones.
                            if (item.isMore) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                                nextPageUrl = item.appNextPageUrl
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                            }
                            //获取文章点击量
                            requestHits(CommonUtil.getArticleIds(mAdapter.data))
                        } else {
                            // An empty list with total 0 means the channel has nothing, so the
                            // empty status page is shown. An empty later page only stops
                            // load-more.
                            if (item.total == 0) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                                loadService.showCallback(EmptyCallback::class.java)
                            }
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                        }
                    }
                }
            }, { _ ->
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        }

        // Matches each hit to list items by comparing the item id as a string with contentID.
        // Items with no match keep their old count, and the whole list is redrawn once at the end.
        mViewModel.mArticleHitsResult.observe(this) {
            mViewModel.onResult(it) { hits ->
                hits.forEach { item1 ->
                    for (i in mAdapter.data.indices) {
                        if (mAdapter.data[i].id.toString() == item1.contentID) {
                            mAdapter.data[i].hitCount = item1.hitCount
                        }
                    }
                }
                //点击量更新回到页面，重新刷新数据
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun addListener() {
        // After this scroll to the top, the scroll listener hides the button once item 0 is the
        // first one visible.
        requireView().findViewById<ImageView>(R.id.ivTop).click{
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
        }
    }

    /**
     * The layout must provide refreshLayout, recycleTag, recyclerView and ivTop; the code above
     * looks each of them up by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_local_news_list
    }
}
