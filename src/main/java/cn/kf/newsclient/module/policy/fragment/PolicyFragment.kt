/*
 * Builds a policy home screen with a rounded banner fed by the view model's home recommendation
 * result, a paged question list, and entry tiles that open other screens, some wrapped in
 * toNextPageNeedLogin. initView sets the status bar, wires pull-to-refresh and load-more, builds
 * the list and then calls refresh. Refresh requests the banner data and page 0 of the list. Pages
 * are fetched 20 at a time by pageIndex. createObserver replaces the list on page 0 and appends
 * later pages, using currentCount to decide when loading should stop.
 */
package cn.kf.newsclient.module.policy.fragment

import android.content.Intent
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.entity.WordBean
import cn.kf.newsclient.module.news.activity.ArticleListActivity
import cn.kf.newsclient.module.policy.activity.ApplyOpenActivity
import cn.kf.newsclient.module.policy.activity.MyReplyActivity
import cn.kf.newsclient.module.policy.activity.PolicyConflictActivity
import cn.kf.newsclient.module.policy.activity.PolicyNewsActivity
import cn.kf.newsclient.module.policy.activity.QaDetailActivity
import cn.kf.newsclient.module.policy.activity.ReplyOnlineInfoActivity
import cn.kf.newsclient.module.policy.activity.ReplyRankActivity
import cn.kf.newsclient.module.policy.adapter.PolicyQaAdapter
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.widget.banner.PolicyBannerAdapter
import com.gyf.immersionbar.ImmersionBar
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.fragment_policy.*

class PolicyFragment : BaseVMFragment<PolicyVModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_policy
    // Number of items received so far in this paging run. It is reset to 0 when page 0 arrives or
    // a load fails, and it is compared with pageTotal to end load-more.
    private var currentCount: Int = 0
    // Zero-based page that reload asks for. Refresh sets it to 0 and load-more increments it. It
    // becomes -1 when the list ends up empty, so the next load-more asks for page 0 again and
    // replaces the list.
    private var pageIndex: Int = 0
    // Assigned only in initRecycle, and only when recyclerView is non-null. Refresh and the words
    // observer both use it.
    private lateinit var qaAdapter: PolicyQaAdapter
    override fun initView() {
        ImmersionBar.with(this).statusBarView(requireView().findViewById(R.id.statusBar)).statusBarDarkFont(true, 0.2f)
            .init()
        // Refresh must run after initRecycle, because it calls setEmptyView on qaAdapter.
        initRefresh()
        initRecycle()
        refresh()
    }

    fun reload() {
        // The page size of 20 must match the 20 used in the no-more-data check in createObserver.
        mViewModel.getWordList(pageIndex, 20)
    }

    fun refresh() {
        mViewModel.getHomeRecommendInfo()
        // The loading view serves as the empty view until the first page arrives.
        qaAdapter.setEmptyView(getLoadView(recyclerView))
        pageIndex = 0
        reload()
    }

    fun initBanner(imageUrls: MutableList<NewsBean>?) {
        banner1.apply {
            // rounded banner corners
            this.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The corner radius is 8 dp converted to pixels, so a density of 3.0 gives 24
                    // px.
                    outline.setRoundRect(0, 0, view.width, view.height, 8 * view.resources.displayMetrics.density)
                }
            }
            this.clipToOutline = true
            // A null list hides the banner and returns before any adapter is built, so the
            // non-null assertion below holds.
            if (imageUrls == null) {
                gone()
                return
            } else {
                visible()
            }
        }
        val adapter = PolicyBannerAdapter(imageUrls!!)
        banner1.setIndicator(RectangleIndicator(context))
        // This second call replaces the RectangleIndicator with the layout's indiator view, which
        // then takes the banner's indicator config.
        banner1.setIndicator(indiator, false)
        indiator.setIndicators(banner1.indicatorConfig)
        //设置adapter
        requireView().findViewById<Banner<NewsBean, PolicyBannerAdapter>>(R.id.banner1).setAdapter(adapter)
        adapter.setOnBannerListener { data, pos ->
        }
    }

    private fun initRecycle() {
        netScroll.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val screenHeight = UIUtils.getScreenHeight() / 2
            if (scrollY > screenHeight) {
                ivTop.visible()
            } else {
                ivTop.gone()
            }
        }
        recyclerView?.let {
            qaAdapter = PolicyQaAdapter().apply {
                setOnItemClickListener { adapter, view, position ->
                    this@PolicyFragment.activity?.let { act ->
                        act.startActivity(Intent(act, QaDetailActivity::class.java).apply {
                            // Passes the clicked item's ID under "id". The cast assumes every
                            // adapter item is a WordBean.
                            putExtras(arrayOf<Pair<String, Any?>>("id" to (adapter.data[position] as WordBean).ID).toBundle())
                        })
                    }
                }
            }
            // Nested scrolling is turned off so that netScroll scrolls the whole page. The
            // auto-measuring layout manager lets the list size itself inside it.
            it.isNestedScrollingEnabled = false
            it.layoutManager = LinearLayoutManager(context).apply { isAutoMeasureEnabled = true }
            it.adapter = qaAdapter
        }
    }


    private fun initRefresh() {
        refreshTop.setOnRefreshListener {
            refresh()
        }
        refreshTop.setOnLoadMoreListener {
            // The page index advances before reload, so each load-more asks for the next page.
            pageIndex++
            reload()
        }
    }

    override fun addListener() {
        ivTop.click {
            netScroll?.scrollTo(0, 0)
        }
        // Both lReplyOnline and ll_submit_question open ReplyOnlineInfoActivity through
        // toNextPageNeedLogin.
        lReplyOnline.click {
            toNextPageNeedLogin {
                activity?.let { act ->
                    act.startActivity(Intent(act, ReplyOnlineInfoActivity::class.java))
                }
            }
        }
        lConflict.click {
            toNextPageNeedLogin {
                activity?.let { act ->
                    act.startActivity(Intent(act, PolicyConflictActivity::class.java))
                }
            }
        }
        lRank.click {
            activity?.let { act ->
                act.startActivity(Intent(act, PolicyNewsActivity::class.java))
            }
        }
        ll_submit_question.click {
            toNextPageNeedLogin {
                activity?.let { act ->
                    act.startActivity(Intent(act, ReplyOnlineInfoActivity::class.java))
                }
            }
        }
        lReplyRank.click {
            activity?.let { act ->
                act.startActivity(Intent(act, ReplyRankActivity::class.java))
            }
        }
        lApplyOpen.click {
            activity?.let { act ->
                act.startActivity(Intent(act, ApplyOpenActivity::class.java))
            }
        }
        lMyMessage.click {
            toNextPageNeedLogin {
                activity?.let { act ->
                    act.startActivity(Intent(act, MyReplyActivity::class.java))
                }
            }
        }
        txtSearch.click {
            activity?.let { act ->
                act.startActivity(Intent(act, SearchResultActivity::class.java).apply {
                    // Tags the search with "policy" under SearchResultActivity.FROM.
                    putExtras(arrayOf<Pair<String, Any?>>(SearchResultActivity.FROM to "policy").toBundle())
                })
            }
        }
        lZF.click {
            // Nothing opens when getMSChannelInfo returns null. Otherwise the channel's jsonLink
            // and alias are passed to the article list.
            NewsJumpUtil.getMSChannelInfo()?.let { channel ->
                activity?.let { act ->
                    act.startActivity(Intent(act, ArticleListActivity::class.java).apply {
                        putExtras(
                            arrayOf<Pair<String, Any?>>(
                                "jsonLink" to channel.jsonLink,
                                "alias" to channel.alias
                            ).toBundle()
                        )
                    })
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.apply {
            // Only the item with code "bmqbanner" is used, and its list goes to initBanner. A null
            // code becomes an empty string and matches nothing.
            mHomeRecommendInfo.observe(this@PolicyFragment) { resultState ->
                this@PolicyFragment.onSResult(resultState, onSuccess = {
                    it.forEach { item ->
                        when (item.code ?: "") {
                            "bmqbanner" -> {
                                initBanner(item.list)
                            }
                        }
                    }
                })
            }
            mWordsResult.observe(this@PolicyFragment) { result ->
                this@PolicyFragment.onResult(result, onSuccess = {
                    val list = it.data ?: mutableListOf<WordBean>()
                    if (pageIndex == 0) {
                        currentCount = 0
                        // Page 0 (including a restart from -1) replaces the list; later pages
                        // append to it.
                        qaAdapter.setNewData(list.toMutableList())
                    } else {
                        qaAdapter.addData(list)
                    }
                    refreshTop.finishLoadMore()
                    refreshTop.finishRefresh()
                    if (qaAdapter.data.isEmpty()) {
                        // An empty list sets pageIndex to -1, so the next load-more becomes page
                        // 0.
                        pageIndex = -1
                    }
                    refreshTop.setNoMoreData(it.data == null || currentCount + 20 >= it.pageTotal)
                    currentCount += it.data?.size ?: 0
                }, onError = {
                    refreshTop.finishLoadMore()
                    refreshTop.finishRefresh()
                    currentCount = 0
                    if (qaAdapter.data.isEmpty()) {
                        // On error both loaders finish, the count resets and no-more-data is set.
                        // If the list is empty, pageIndex becomes -1 as in the success path.
                        pageIndex = -1
                    }
                    refreshTop.setNoMoreData(true)
                })
            }
        }
    }
}
