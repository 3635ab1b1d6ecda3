/*
 * Shows one channel's paged feed in a RecyclerView, with item taps, a share popup, auto-play of
 * inline video players and a back-to-top button. The channel given to newInstance supplies the
 * first page URL. reload and the load-more listener send nextPageUrl to the view model. The list
 * observer in createObserver fills the adapter, moves nextPageUrl on and asks for hit counts, and
 * the hits observer writes those counts back into the adapter's items. Pull-to-refresh resets
 * nextPageUrl to the channel link before it reloads.
 */
package cn.kf.newsclient.module.video.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.entity.HitBean
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import cn.kf.newsclient.widget.pop.BottomSharePopup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

class VideoListFragment : BaseLoadingVMFragment<HomeInfoVModel>() {

    /**
     * Created in initRecycle only when the recycle view is found; the observers and scroll
     * callbacks read it afterwards.
     */
    lateinit var mAdapter: NewsAdapter
    private var channelBean: ChannelBean? = null
    /**
     * Holds the URL of the page to request next; it starts as the channel's jsonLink and becomes
     * each response's appNextPageUrl while isMore is true.
     */
    var nextPageUrl: String = ""
    /**
     * These three fields are updated on every onScrolled; visibleCount is last minus first, so
     * three visible rows give 2, and autoPlayVideo loops inclusively to cover all of them.
     */
    var firstVisibleItem = 0
    var lastVisibleItem = 0
    var visibleCount = 0

    companion object {
        const val CHANNEL = "channel"

        /**
         * The channel travels as a Serializable argument under CHANNEL, so initView can read it
         * back when the fragment is recreated.
         */
        fun newInstance(channelBean: ChannelBean) = VideoListFragment().apply {
            arguments = Bundle().apply { putSerializable(CHANNEL, channelBean) }
        }
    }

    override fun initView() {
        // A missing argument gives a null channel, and nextPageUrl then stays empty for the first
        // request.
        channelBean = requireArguments().getSerializable(CHANNEL) as ChannelBean?
        LogUtils.e(channelBean.toString())
        channelBean?.let { nextPageUrl = it.jsonLink }
        // The adapter comes first: a quick answer may come before reload returns.
        initRecycle()
        reload()
    }

    private fun initRecycle() {
        //  图文列表界面
        val recycleView = view?.findViewById<RecyclerView>(R.id.recycle)
        if (recycleView != null) {
            mAdapter = NewsAdapter().apply {
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                listener {
                    onItemClick {
                        // Passes the tapped item's fields to NewsJumpUtil, which picks the target
                        // screen from contentType.
                        NewsJumpUtil.jumpTo(
                            requireActivity(),
                            data[it].contentType.toString(),
                            data[it].jsonLink,
                            data[it].url,
                            data[it].contributeUID, data[it].title,
                            data[it].summary, data[it].logoFile, data[it].alias
                        )
                    }
                    onShare {
                        // The item is captured once, so every platform branch below shares the row
                        // that was tapped.
                        val nowItem = mAdapter.data[it]
                        val context = requireContext()
                        XPopup.Builder(context)
                            .asCustom(
                                BottomSharePopup(context).apply {
                                    listener {
                                        shareToPlatform {
                                            when (it) {
                                                ShareMedia.WEIXIN -> {
                                                    // Both WEIXIN targets first ask the WeChat API,
                                                    // registered with Constant.WX_APPID, whether the
                                                    // client is installed; if it is not, a toast is
                                                    // shown and nothing is shared.
                                                    if (WXAPIFactory.createWXAPI(
                                                            requireContext(),
                                                            Constant.WX_APPID
                                                        )
                                                            .isWXAppInstalled
                                                    ) share(
                                                        ShareMedia.WEIXIN,
                                                        nowItem
                                                    )
                                                    else {
                                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                                    }
                                                }
                                                ShareMedia.WEIXIN_CIRCLE -> {
                                                    if (WXAPIFactory.createWXAPI(
                                                            requireContext(),
                                                            Constant.WX_APPID
                                                        )
                                                            .isWXAppInstalled
                                                    ) share(
                                                        ShareMedia.WEIXIN_CIRCLE,
                                                        nowItem
                                                    )
                                                    else {
                                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                                    }
                                                }
                                                ShareMedia.QQ -> {
                                                    // The QQ and QZONE branches need the QQ client, as
                                                    // checked by PackageUtil.
                                                    if (PackageUtil.isQQClientAvailable(requireContext()))
                                                        share(
                                                            ShareMedia.QQ,
                                                            nowItem
                                                        )
                                                    else {
                                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                                    }
                                                }
                                                ShareMedia.QZONE -> {
                                                    if (PackageUtil.isQQClientAvailable(requireContext()))
                                                        share(
                                                            ShareMedia.QZONE,
                                                            nowItem
                                                        )
                                                    else {
                                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                                    }
                                                }
                                                // SINA shares with no client check; any other
                                                // platform value falls through to the empty else
                                                // branch.
                                                ShareMedia.SINA -> share(ShareMedia.SINA, nowItem)
                                                ShareMedia.LINK -> {
                                                    if (nowItem == null) return@shareToPlatform
                                                    LogUtils.e(nowItem.url ?: "")
                                                    // A null url counts as empty, so nothing is copied
                                                    // and the user gets a toast.
                                                    if ((nowItem.url ?: "").isEmpty()) {
                                                        toast(" 链接为空！无法复制到剪贴板！")
                                                        return@shareToPlatform
                                                    }
                                                    val cmb = this@VideoListFragment.activity?.getSystemService(
                                                        Context.CLIPBOARD_SERVICE
                                                    ) as ClipboardManager
                                                    // The item title becomes the clip label and the url
                                                    // becomes the copied text.
                                                    cmb.setPrimaryClip(
                                                        ClipData.newPlainText(
                                                            nowItem.title,
                                                            nowItem.url ?: ""
                                                        )
                                                    )
                                                    toast(UIUtils.getString(R.string.copy_link_notice))
                                                }
                                                else -> {}
                                            }
                                        }
                                    }
                                }
                            )
                            .show()
                    }
                }
            }
            val linearLayoutManager = LinearLayoutManager(context).apply {
                // Auto-measure lets the list size itself from its rows inside the refresh layout.
                isAutoMeasureEnabled = true
            }
            recycleView.apply {
                layoutManager = linearLayoutManager
                adapter = mAdapter
                setOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Auto-play is tried only when scrolling stops, the user setting
                        // SPUtils.isAutoVideoToggle is on and Wi-Fi is connected.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && SPUtils.isAutoVideoToggle &&
                            JZUtils.isWifiConnected(UIUtils.getContext())
                        ) autoPlayVideo(recyclerView)
                        if (!mAdapter.data.isNullOrEmpty()) {
                            //得到当前显示的第一个item的view
                            val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                            // Estimates the scrolled distance as if every row had the first
                            // visible row's height. Example: position 3, height 300 and top -100
                            // give 3*300+100 = 1000.
                            val firstVisibleItemView =
                                linearLayoutManager.findViewByPosition(firstVisibleItem)!!
                                    .let { itemView ->
                                        firstVisibleItem * itemView.height - itemView.top
                                    }
                            // The threshold is the screen height minus the status bar and 48 dp;
                            // past it, ivTop is shown, and otherwise it is hidden.
                            val showTopViewHeight =
                                UIUtils.getScreenHeight() - UIUtils.getStatusBarHeight(activity!!) - UIUtils.dip2Px(
                                    48
                                )
                            // The estimate goes through dip2Px before the comparison. An empty
                            // adapter always hides ivTop.
                            if (UIUtils.dip2Px(firstVisibleItemView) > showTopViewHeight) view?.findViewById<ImageView>(
                                R.id.ivTop
                            )?.visible()
                            else view?.findViewById<ImageView>(R.id.ivTop)?.gone()
                        } else view?.findViewById<ImageView>(R.id.ivTop)?.gone()
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                        visibleCount = lastVisibleItem - firstVisibleItem
                    }
                })
                addOnChildAttachStateChangeListener(object :
                    RecyclerView.OnChildAttachStateChangeListener {
                    override fun onChildViewAttachedToWindow(childView: View) {}

                    // Any row leaving the window stops all playback unless the current player is
                    // fullscreen, so an inline video does not keep playing off screen.
                    override fun onChildViewDetachedFromWindow(childView: View) {
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos()
                        }
                    }
                })
            }
        }
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            // A refresh starts paging again from the channel's first page.
            channelBean?.let { bean -> nextPageUrl = bean.jsonLink }
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            reload()
        }
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // Load more asks for whatever nextPageUrl holds now; the list observer advances it
            // after each page.
            mViewModel.getNewsList(nextPageUrl)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to UMShareAPI so the share SDK gets the reply from the platform screen
        // it opened.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data)
    }

    private fun share(type: ShareMedia, news: NewsBean?) {
        // The share popup can hand over a null item; in that case nothing happens.
        if (null == news) return
        val web = UMWeb(news.url).apply {
            title = news.title
            // Falls back to the launcher icon when logoFile is null or empty, and to a fixed
            // description when the summary is missing.
            thumb = news.logoFile
                .run { if (!isNullOrEmpty()) UMImage(activity, this) else UMImage(activity, R.mipmap.ic_launcher) }
            description = news.summary.run { if (isNullOrEmpty()) "news.example" else this }
        }
        ShareAction(activity)
            .withText(news.title)
            .withMedia(web).setPlatform(type.toUmeng())
            .setCallback(object : UMShareListener {
                override fun onStart(platform: SHARE_MEDIA) {}
                override fun onResult(platform: SHARE_MEDIA) {
                    // A share is recorded in analytics only on success, keyed by the item's id,
                    // author and publish date.
                    UmengAnalyticsHelper.trackShare(
                        requireContext(),
                        news.id.toString(),
                        news.author,
                        news.publishDate
                    )
                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    t?.message?.let { LogUtils.e(it) }
                    // The platform is matched to the two WEIXIN entries by enum ordinal. When the
                    // error message has that code, the same not-installed toast as the popup
                    // branches is shown.
                    if (platform?.ordinal == ShareMedia.WEIXIN.ordinal || platform?.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal) {
                        if (t?.message?.contains("2008") == true) {
                            toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                        }
                    }
                }

                override fun onCancel(platform: SHARE_MEDIA) {
                    LogUtils.e("分享取消")
                }
            })
            .share()
    }

    /**
     * Scans the attached rows in order and starts the first one whose player is fully on screen.
     * Rows with no player are skipped.
     */
    fun autoPlayVideo(view: RecyclerView) {
        val layoutManager = view.layoutManager
        // getChildAt indexes attached children, not adapter positions, so index 0 is the topmost
        // row on screen.
        for (i in 0..visibleCount) {
            layoutManager?.getChildAt(i)?.let {
                val videoItem =
                    it.findViewById<JzvdStd>(R.id.videoplayer) ?: it.findViewById(R.id.videoPlay)
                if (videoItem != null) {
                    val rect = Rect()
                    videoItem.getLocalVisibleRect(rect)
                    // Start only a player that is fully visible and idle or failed
                    if (rect.top == 0 && rect.bottom == videoItem.height) {
                        if (videoItem.state == Jzvd.STATE_NORMAL || videoItem.state == 8) {
                            videoItem.startButton.performClick()
                        }
                        // Returns once the first fully visible player is reached, whether it was
                        // started or not, so releaseAllVideos below is skipped.
                        return
                    }
                    // A partly hidden player is passed over and the loop moves on to the next row.
                    return@let
                }
            }
        }
        // Reached only when no row holds a fully visible player, so all playback stops.
        Jzvd.releaseAllVideos()
    }

    override fun getLayoutId() = R.layout.fragment_news_normal

    override fun reload() {
        // Requests the page in nextPageUrl. On the first call and after a refresh, this is the
        // channel's first page.
        mViewModel.getNewsList(nextPageUrl)
    }

    private fun requestHits(ids: String) {
        mViewModel.articleHit(ids)
    }

    override fun createObserver() {
        mViewModel.mNewsListResult.observe(this, Observer {
            // parseState gets the result only while nextPageUrl still equals the channel link,
            // which is before any later page has moved it on.
            if (nextPageUrl.isNotEmpty() && nextPageUrl == channelBean?.jsonLink)
                parseState(it)
            onSResult<List<NewsListBean>>(it, onSuccess = {
                it.forEach { list ->
                    if (list.code == "list")
                        if (!list.data.isNullOrEmpty()) {
                            // Page 1 replaces the adapter contents and ends the refresh; later
                            // pages are appended.
                            if (1 == list.pageIndex) {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                                mAdapter.setList(list.data)
                            } else {
                                mAdapter.addData(list.data)
                                mAdapter.notifyDataSetChanged()
                            }
                            if (list.isMore) {
                                // Moving nextPageUrl here is what makes the next load-more fetch
                                // the following page; without isMore the footer switches to
                                // no-more-data.
                                nextPageUrl = list.appNextPageUrl
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                            } else view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishLoadMoreWithNoMoreData()
                            // Hit counts are requested for every item in the adapter, not just the
                            // new page.
                            requestHits(CommonUtil.getArticleIds(mAdapter.data))
                        } else {
                            // A total of 0 means the channel has no items at all, so the empty
                            // page replaces the list. In either empty case, load more is marked as
                            // finished.
                            if (list.total == 0) {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishRefresh()
                                loadService.showCallback(EmptyCallback::class.java)
                            }
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishLoadMoreWithNoMoreData()
                        }
                }
            },
                onError = {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.closeHeaderOrFooter()
                }
            )

        })
        // Matches each hit to adapter items by comparing the item id as a string with contentID,
        // scanning the whole list once per hit. Every matching item is updated, and the list is
        // redrawn once at the end.
        mViewModel.mArticleHitsResult.observe(this, Observer {
            mViewModel.onResult<List<HitBean>>(it, onSuccess = { hits ->
                hits.forEach { bean ->
                    for (i in mAdapter.data.indices)
                        if (mAdapter.data[i].id.toString() == bean.contentID) mAdapter.data[i].hitCount =
                            bean.hitCount
                }
                mAdapter.notifyDataSetChanged()
            }
            )
        })
    }

    override fun addListener() {
        // Tapping ivTop scrolls smoothly back to the first row; the scroll-state listener then
        // hides it once scrolling stops.
        view?.findViewById<ImageView>(R.id.ivTop)?.click {
            view?.findViewById<RecyclerView>(R.id.recycle)?.smoothScrollToPosition(0)
        }
    }
}
