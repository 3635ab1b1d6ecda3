/*
 * Shows the home recommendation feed: a header view above a list built from several server
 * sections. Loading is chained. reload() asks for the studio list, and once that request leaves
 * the Loading state the full recommendation is fetched. Its sections go to the header, an ad pool
 * or list rows, and an ad and a studio row are inserted at set positions. Load-more appends paged
 * news after those rows. Hit counts and attention toggles then patch rows in place.
 * attentionIndex, nowStudioPst, pageIndex and topDataCount carry state between these callbacks.
 */
package cn.kf.newsclient.module.news.fragment

import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.AttentionStateEvent
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.entity.StudioBean
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.module.news.view.HomeHeaderView
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.net.state.ViewState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecommendFragment : BaseLoadingVMFragment<HomeInfoVModel>() {

    private lateinit var newsAdapter: NewsAdapter

    /**
     * Size of the list right after a recommendation result is set. Load-more stops only when the
     * list holds the server total plus this many rows.
     */
    var topDataCount = 0

    /**
     * Starts at -1 because load-more increments before requesting, so the first page asked for is
     * 0. Refresh resets it to -1, and a failed page steps it back.
     */
    private var pageIndex = -1

    private var currentCount = 20
    /**
     * Studio index of the last attention click, read when the attention result arrives; -1 means
     * no click yet.
     */
    private var nowStudioPst = -1

    /**
     * Insertion index of the studio row: 7, or 8 when an ad was put at index 3, so the same
     * original rows stay in front of it. The attention handlers also use it to find that row.
     */
    var attentionIndex = 7 //通讯员位置
    /**
     * Ads from each recommendation result are appended here, and one is picked at random for
     * insertion.
     */
    var advData = arrayListOf<NewsBean>() //广告列表
    private var mHeaderView: HomeHeaderView? = null

    /**
     * Studios from the latest successful studio list result; the studio row is built from this
     * only when it is non-empty.
     */
    var tempStudio: List<StudioBean> = arrayListOf()


    /**
     * The list and adapter must exist before reload() so results can land in newsAdapter.
     */
    override fun initView() {
        initRecycle()
        reload()
        registerEBus()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_recomment
    }

    /**
     * Starts the chain: studio list page 0, size 20. Its observer then requests the
     * recommendation.
     */
    override fun reload() {
        mViewModel.studioList(0, 20)
    }

    /**
     * Requests the page pageIndex already points to, since the caller increments first.
     */
    private fun loadNextPage() {
        mViewModel.getHomeNews(pageIndex)
    }

    private fun initRecycle() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
            val mAdapter: NewsAdapter = NewsAdapter().apply {
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                // Kept in mHeaderView so the observers can later fill diamonds, the top list and
                // the player images.
                mHeaderView = HomeHeaderView(requireContext())
                setHeaderView(mHeaderView!!)

                val adapter = this
                listener {
                    // Missing jsonLink and url become empty strings, and a missing contributeUID
                    // becomes "0".
                    onItemClick { position ->
                        NewsJumpUtil.jumpTo(
                            requireActivity(),
                            adapter.data[position].contentType.toString(),
                            adapter.data[position].jsonLink ?: "",
                            adapter.data[position].url ?: "",
                            adapter.data[position].contributeUID ?: "0",
                            adapter.data[position].title,
                            adapter.data[position].summary,
                            adapter.data[position].logoFile,
                            adapter.data[position].alias
                        )
                    }
                    // The adapter reports the studio's index first and the row's second.
                    onAttentionClick { studioPosition, position ->
                        toNextPageNeedLogin {
                            // Only the studio index is stored; the result handler finds the row
                            // through attentionIndex, not this row position.
                            nowStudioPst = studioPosition
                            val bean = newsAdapter.data[position].studioList[studioPosition]
                            // Asks for the opposite state, with a null status counted as "N": "Y"
                            // requests "N", anything else requests "Y".
                            mViewModel.studioAttention(
                                bean.studioID, if ("Y" != (bean.attentionStatus
                                        ?: "N")
                                ) "Y" else "N"
                            )
                        }
                    }
                }


            }
            newsAdapter = mAdapter
            vertical().adapter = mAdapter


            // Captured once; if it is not a LinearLayoutManager the top button is never toggled.
            val layoutManager = layoutManager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    layoutManager?.let {
                        if (it is LinearLayoutManager) {
                            val firstPosition = it.findFirstVisibleItemPosition()
                            // Scrolling up hides the top button only when position 0 is first
                            // visible. Scrolling down shows it once the first visible position is
                            // 2 or more.
                            if (dy < 0) {
                                if (firstPosition == 0) {
                                    requireView().findViewById<ImageView>(R.id.ivTop).gone()
                                }
                            } else {
                                if (firstPosition > 1) {
                                    requireView().findViewById<ImageView>(R.id.ivTop).visible()
                                }
                            }
                        }
                    }
                }
            })
        }

        // Refresh restarts the studio-then-recommendation chain and resets paging so the next
        // load-more asks for page 0.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            reload()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            pageIndex = -1
            currentCount = 0
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageIndex++
            loadNextPage()
        }
    }

    /**
     * Each observer is bound to this fragment's lifecycle and updates newsAdapter or the header
     * from one view-model result.
     */
    override fun createObserver() {
        mViewModel.mDiamond.observe(this, Observer { resultState ->
            parseState(resultState)
            onSResult(resultState) {
                // Diamonds go only to the header, never into the list rows.
                it.data?.let { diamonds -> mHeaderView?.setDiamond(diamonds.toMutableList()) }
            }
        })

        mViewModel.mHomeRecommendInfo.observe(this, Observer { resultState ->
            parseState(resultState)
            onSResult(resultState, {
                // Collects list rows in the order the sections arrive.
                val tData = arrayListOf<NewsBean>()
                for (item in it) {
                    // A null code becomes "", which matches no branch, so that section is skipped.
                    when (item.code ?: "") {
                        "adv" -> {
                            item.list.forEach { news -> news.isHomeAds = true }
                            if (!item.list.isNullOrEmpty())
                                advData.addAll(item.list)

                        }
                        "top" -> {
                            if (!item.list.isNullOrEmpty())
                                // The header gets at most the first 3 top items.
                                mHeaderView?.setTopList(item.list.take(3).toMutableList())
                        }
                        "grey" -> {
                            // Only "Y" turns gray mode on; any other value turns it off. The
                            // choice is also stored through SPUtils.
                            if ("Y" == item.isgrey) {
                                if (activity is MainActivity) (activity as MainActivity).graySwitch(true)
                                SPUtils.setGrey(true)
                            } else {
                                if (activity is MainActivity) (activity as MainActivity).graySwitch(false)
                                SPUtils.setGrey(false)
                            }
                        }
                        "list" -> {
                            tData.addAll(item.list)
                        }
                        "topic" -> {
                            if (!item.list.isNullOrEmpty()) tData.addAll(item.list)
                        }
                        "video" -> {
                            // The whole video section becomes one synthetic HVIDEO row whose
                            // videoGroups hold the items, so it takes a single list position.
                            if (!item.list.isNullOrEmpty()) {
                                val videoNews = NewsBean()
                                videoNews.contentType = "HVIDEO"

                                item.list.forEach {
                                    // Interviews inside the video group are set not to use the
                                    // home-interview layout, unlike the plain rows below, which
                                    // set it to true.
                                    if (it.contentType == "Interview") {
                                        it.homeInterview = false
                                    }
                                    if (it.contentType == "Video" || it.contentType == "VideoGroup") {
                                        it.listVideo = false
                                    }
                                }

                                videoNews.videoGroups = item.list.toMutableList()
                                tData.add(videoNews)
                            }
                        }
                        "playerimage" -> {
                            mHeaderView?.setData(item.list.toMutableList())
                        }
                    }
                }

                // With no list rows, nothing below runs, including finishRefresh.
                if (tData.isNotEmpty()) {

                    if (advData.isNotEmpty()) { //广告
                        if (tData.size > 2) {
                            attentionIndex = 8
                            // Example: 10 rows plus ads gives an ad at index 3 and 11 rows. The
                            // studio row then goes to index 8 with 7 original rows before it, just
                            // as index 7 has without an ad.
                            advData.let { tData.add(3, it[(0 until advData.size).random()]) }
                        } else {
                            attentionIndex = 7
                        }
                    } else {
                        attentionIndex = 7
                    }
                    // Needs size at least attentionIndex, so the insert stays in bounds. Example:
                    // 7 rows and index 7 appends the studio row at the end.
                    if (tData.size > attentionIndex - 1) {
                        if (tempStudio.isNotEmpty()) {
                            tData.add(attentionIndex, NewsBean().apply {
                                contentType = "HLOCAL"
                                studioList = tempStudio.toMutableList()
                            })
                        }
                    }

                    tData.forEach {
                        if (it.contentType == "Interview") {
                            it.homeInterview = true
                        }
                        if (it.contentType == "Video" || it.contentType == "VideoGroup") {
                            it.listVideo = false
                        }
                    }

                    // setList replaces the whole list, dropping any pages loaded before this
                    // refresh.
                    newsAdapter.setList(tData)
                    topDataCount = newsAdapter.data.size

                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()

                    // Hits and diamonds are requested only when the shown rows give a non-empty id
                    // string.
                    if (CommonUtil.getArticleIds(newsAdapter.data).isNotEmpty()) {
                        requestHits(CommonUtil.getArticleIds(newsAdapter.data))
                    }

                    requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visible()
                }


            }, {
                // On failure the refresh header or footer is closed and the old list stays.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        })

        mViewModel.mStudioListResult.observe(this, Observer { resultState ->
            mViewModel.onResult(resultState, {
                tempStudio = it.data
            })
            // Any finished state, success or failure, loads the recommendation. A failed studio
            // list still shows the feed, using the previous tempStudio.
            if (resultState !is ViewState.Loading) {
                mViewModel.getHomeRecommendInfo()
            }
        })

        mViewModel.mNewsResult.observe(this, Observer { resultState ->
            onResult(resultState, {

                it.data.forEach {
                    if (it.contentType == "Interview") {
                        it.homeInterview = true
                    }
                    if (it.contentType == "Video" || it.contentType == "VideoGroup") {
                        it.listVideo = false
                    }
                }


                // New pages are appended after the recommendation rows, and the whole list is then
                // redrawn.
                newsAdapter.addData(it.data)
                newsAdapter.notifyDataSetChanged()
                currentCount = newsAdapter.data.size
                // Example: 25 recommendation rows and total 100 means no more data once the list
                // holds 125 rows.
                if (currentCount >= it.total + topDataCount) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
            }, {
                // Steps back so a retry asks for the same page again; the guard keeps it from
                // going below -1.
                if (pageIndex >= 0) pageIndex--
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        })



        // On a successful attention change, the studio row is updated locally instead of being
        // fetched again.
        mViewModel.mAttentionResult.observe(this, Observer { resultState ->
            onEmpty(resultState) {
                toast("操作成功!")
                // Every later step reads rows by index, so an empty list ends here.
                if (newsAdapter.data.isNullOrEmpty()) return@onEmpty

                if (newsAdapter.data.size > attentionIndex) {
                    // Acts only if the row at attentionIndex is the studio group type, so a
                    // shorter list without a studio row is left alone.
                    if (newsAdapter.data[attentionIndex].itemType != NewsBean.TYPE_HORIZATIONAL_LOCAL_GROUP) return@onEmpty

                    if (-1 == nowStudioPst) return@onEmpty
                    val bean = newsAdapter.data[attentionIndex].studioList[nowStudioPst]
                    // Flips the stored status the same way the request chose it: "Y" becomes "N",
                    // anything else "Y".
                    bean.attentionStatus =
                        if ("Y" == newsAdapter.data[attentionIndex].studioList[nowStudioPst].attentionStatus) "N" else "Y"

                    // Other listeners are told that attention counts changed.
                    EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))

                    newsAdapter.notifyDataSetChanged()
                }

            }
        })

        // Every hit is checked against every row. HVIDEO rows are matched inside videoGroups, and
        // other rows by their own id, compared as strings with contentID.
        mViewModel.mArticleHitsResult.observe(this, Observer {
            mViewModel.onResult(it, {
                it.forEach { item ->

                    (0 until newsAdapter.data.size).forEach { pst ->
                        if (newsAdapter.data[pst].contentType == "HVIDEO") {

                            (0 until newsAdapter.data[pst].videoGroups.size).forEach { i ->
                                if (newsAdapter.data[pst].videoGroups[i].id.toString() == item.contentID) {
                                    newsAdapter.data[pst].videoGroups[i].hitCount = item.hitCount
                                }
                            }

                        } else {
                            if (newsAdapter.data[pst].id.toString() == item.contentID) {
                                newsAdapter.data[pst].hitCount = item.hitCount
                            }
                        }
                    }
                }
                newsAdapter.notifyDataSetChanged()
            })
        })
    }

    /**
     * Diamonds are requested together with hits, so the header refreshes only after a non-empty
     * recommendation result.
     */
    fun requestHits(ids: String) {
        mViewModel.diamond()
        mViewModel.articleHit(ids)
    }

    /**
     * Tapping the top button smooth-scrolls back to position 0.
     */
    override fun addListener() {
        requireView().findViewById<ImageView>(R.id.ivTop).click {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
        }
    }


    /**
     * Delivered on the main thread, so adapter data can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when (event.eventType) {
            EventCode.RECOMMEND_ATTENTION_CHANGE -> {
                // Events with this code must be AttentionStateEvent instances, or the cast throws.
                val asEvent = event as AttentionStateEvent
                if (newsAdapter.data.isNullOrEmpty()) return
                // Every studio with the event's id in the row at attentionIndex takes the event's
                // state. Each match posts a count update and redraws the list.
                if (newsAdapter.data.size > attentionIndex) {
                    newsAdapter.data[attentionIndex].studioList.let {
                        (0 until it.size).forEach { i ->
                            if (it[i].studioID == asEvent.studioId) {
                                it[i].attentionStatus = asEvent.nowState
                                EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
                                newsAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Unregisters from the event bus, pairing with the registration in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        unRegisterEBus()
    }


}
