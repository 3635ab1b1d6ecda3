/*
 * Shows one channel's videos as a paged vertical list with one item per page, and drives playback
 * from the layout manager's page callbacks. initView reads the channel from the arguments, seeds
 * nextPageUrl with its jsonLink and requests the first page. The list observer in createObserver
 * then replaces or extends mAdapter and stores the next page URL, so refresh and load-more both
 * run through nextPageUrl. Like, collect and comment clicks record currentOperatePosition before
 * calling the view model, and the result observers use that index to patch the item and redraw it.
 * Lifecycle and visibility changes pause or resume the player at the first visible position.
 */
package cn.kf.newsclient.module.video.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.module.player.ListPlayerController
import cn.kf.newsclient.module.player.PlayerListener
import cn.kf.newsclient.module.player.RecyclerViewAdapter
import cn.kf.newsclient.module.video.view.CustomLayoutManager
import cn.kf.newsclient.page.BaseLoadingVMFragment
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.widget.loading.EmptyCallback
import cn.kf.newsclient.widget.pop.BottomCommentListPop
import cn.kf.newsclient.widget.pop.BottomNewsSharePopup
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils
import org.greenrobot.eventbus.EventBus

class VideoTabSelectFragment : BaseLoadingVMFragment<HomeInfoVModel>() {
    /**
     * Read from the arguments in initView. Its jsonLink is the first-page URL, and the list
     * observer compares nextPageUrl against it to tell a first-page response from a later page.
     */
    private var channelBean: ChannelBean? = null
    /**
     * firstVisibleItem, lastVisibleItem and visibleCount are refreshed on every onScrolled, and
     * autoPlayVideo uses visibleCount as its loop bound.
     */
    var firstVisibleItem = 0
    var lastVisibleItem = 0
    /**
     * Last minus first visible position, so with positions 3 and 4 on screen this is 1, and
     * autoPlayVideo then checks two children.
     */
    var visibleCount = 0

    /**
     * Assigned in initRecycle. Every observer and click handler reads the current list from
     * mAdapter.data rather than from list.
     */
    lateinit var mAdapter: RecyclerViewAdapter

    /**
     * The item whose status was last requested by loadItemStatus. The content-result observer
     * writes the response into it and locates it in mAdapter.data by equality.
     */
    var mCurrentItemNewsBean: NewsBean? = null

    /**
     * URL for the next getNewsList call. It starts as the channel's jsonLink, becomes
     * appNextPageUrl when a page reports more, and is reset to jsonLink on pull-to-refresh.
     */
    var nextPageUrl = ""

    /**
     * Initial backing list handed to the adapter. Later pages go through setList and addData.
     */
    private var list = arrayListOf<NewsBean>()
    private val mController = ListPlayerController(context)

    private val articleVModel by lazy { ViewModelProvider(requireActivity())[ArticleVModel::class.java] }

    /**
     * Adapter index of the item a like or collect request was sent for, or -1 before any. Only the
     * latest value is kept, so every result is applied to the position of the most recent click.
     */
    var currentOperatePosition = -1
    /**
     * The first visible adapter position according to the layout manager. The play, pause and
     * auto-scroll code treats this as the current page.
     */
    val currentPosition: Int
        get() = mCustomLayoutManager.findFirstVisibleItemPosition()

    override fun onResume() {
        super.onResume()
    }

    /**
     * When the host toggles this page's visibility, playback on the current item resumes or pauses
     * to match.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            resumePlay()
        } else {
            pausePlay()
        }
    }

    /**
     * Only hiding is handled here. Becoming visible again does not resume playback through this
     * path.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            pausePlay()
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlay()
    }

    /**
     * Looks up the holder at currentPosition. If the view is gone or that position is not laid
     * out, the ?. chain makes this a no-op.
     */
    fun pausePlay() {
        getViewHolderByPosition(currentPosition)?.mAliyunRenderView?.pausePlay()
    }

    /**
     * Issues the same pausePlay call on the current holder as pausePlay does.
     */
    private fun stopPlay() {
        getViewHolderByPosition(currentPosition)?.mAliyunRenderView?.pausePlay()

    }

    /**
     * Resumes the player in the holder at currentPosition, or does nothing when no such holder is
     * laid out.
     */
    fun resumePlay() {
        getViewHolderByPosition(currentPosition)?.mAliyunRenderView?.resumePlay()
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_video_tab_select
    }

    /**
     * Registers the view model observers with the fragment as owner. Each result either fills the
     * list or updates one item's status flags.
     */
    override fun createObserver() {
        mViewModel.mNewsListResult.observe(this) {
            // parseState runs only while nextPageUrl still equals the channel's jsonLink, which
            // holds for the first-page request and for a refresh. Load-more responses skip it.
            if (nextPageUrl.isNotEmpty() && nextPageUrl == channelBean?.jsonLink)
                parseState(it)
            onSResult(
                it, {
                    for (item in it) {
                        // Only blocks with code "list" are handled, and each such block is
                        // processed on its own.
                        if (item.code == "list") {
                            if (!item.data.isNullOrEmpty()
                            ) {
                                // pageIndex 1 stops the refresh header and replaces the whole
                                // list. Any other page is appended and the whole list is redrawn.
                                if (1 == item.pageIndex) {
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                        ?.finishRefresh()
                                    mAdapter.setList(item.data)
                                } else {
                                    mAdapter.addData(item.data)
                                    mAdapter.notifyDataSetChanged()
                                }
                                // When more pages exist, the next URL is stored for the load-more
                                // listener. Otherwise the footer is marked as having no more data,
                                // and nextPageUrl keeps the last URL used.
                                if (item.isMore) {
                                    nextPageUrl = item.appNextPageUrl
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                        ?.finishLoadMore()
                                } else {
                                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                        ?.finishLoadMoreWithNoMoreData()
                                }
                                // After every page, the ids of all loaded items are sent,
                                // including those from earlier pages, because getArticleIds is
                                // given the full mAdapter.data.
                                requestHits(CommonUtil.getArticleIds(mAdapter.data))
                            } else if (item.total == 0) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishRefresh()
                                loadService.showCallback(EmptyCallback::class.java)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishLoadMoreWithNoMoreData()
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishLoadMoreWithNoMoreData()
                            }
                        }
                    }

                },
                {
                    // On failure, whichever of the header or footer is animating is closed so the
                    // spinner stops.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.closeHeaderOrFooter()
                })
        }
        // Status info for the item chosen in loadItemStatus. The "STATUS_UPDATE" payload lets the
        // adapter do a partial bind of that row.
        mViewModel.mContentResult.observe(this) {
            mViewModel.onResult(it) {
                mCurrentItemNewsBean?.statusInfoBean = it
                val indexOf = mAdapter.data.indexOf(mCurrentItemNewsBean)
                mAdapter.notifyItemChanged(indexOf, "STATUS_UPDATE")
            }
        }
        // A status of "1" is success and flips isLike from its previous value. For example, false
        // becomes true and a like is tracked, while true becomes false with no tracking. Any other
        // status shows the server message.
        mViewModel.mLikeResult.observe(this) {
            mViewModel.onResult(it) {
                if ("1" == it.status) {
                    if (currentOperatePosition >= 0 && currentOperatePosition < mAdapter.data.size) {
                        val newsBean = mAdapter.data[currentOperatePosition]
                        val isLike = newsBean.statusInfoBean?.isLike ?: false
                        newsBean.statusInfoBean?.isLike = !isLike
                        if (!isLike) {
                            UmengAnalyticsHelper.trackLike(
                                requireContext(),
                                newsBean.id.toString(),
                                newsBean.author,
                                newsBean.publishDate
                            )
                        }
                    }
                } else {
                    toast(it.message)
                }
            }
        }
        // On success the count-update event is posted before the index check, so it fires even if
        // currentOperatePosition is out of range.
        mViewModel.mCancelCollectResult.observe(this) {
            mViewModel.onResult(it) {
                if ("1" == it.status) {
                    toast("取消成功!")
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    if (currentOperatePosition >= 0 && currentOperatePosition < mAdapter.data.size) {
                        val newsBean = mAdapter.data[currentOperatePosition]
                        newsBean.statusInfoBean?.isFavorite = false
                        mAdapter.notifyItemChanged(
                            currentOperatePosition,
                            "STATUS_UPDATE"
                        )
                    }
                } else {
                    toast(it.message)
                }
            }
        }
        // Mirrors the cancel-collect observer but sets isFavorite to true, and also tracks the
        // collect for the affected item.
        mViewModel.mCollectResult.observe(this) {
            mViewModel.onResult(it) {
                if ("1" == it.status) {
                    toast("收藏成功!")
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    if (currentOperatePosition >= 0 && currentOperatePosition < mAdapter.data.size) {
                        val newsBean = mAdapter.data[currentOperatePosition]
                        newsBean.statusInfoBean?.isFavorite = true
                        mAdapter.notifyItemChanged(
                            currentOperatePosition,
                            "STATUS_UPDATE"
                        )
                        UmengAnalyticsHelper.trackCollect(
                            requireContext(),
                            newsBean.id.toString(),
                            newsBean.author,
                            newsBean.publishDate
                        )
                    }
                } else {
                    toast(it.message)
                }
            }
        }
    }

    /**
     * Created at field initialization and shared by currentPosition, the page listener, the scroll
     * listener and initRecycle.
     */
    val mCustomLayoutManager = CustomLayoutManager(context, RecyclerView.VERTICAL, false)

    /**
     * The order matters. The channel must be read and nextPageUrl seeded before reload sends the
     * first request, and initRecycle then builds the adapter and listeners. requireArguments
     * throws when no arguments were set, which newInstance always provides.
     */
    override fun initView() {
        channelBean = requireArguments().getSerializable(CHANNEL) as ChannelBean?
        LogUtils.e(channelBean.toString())
        channelBean?.let { nextPageUrl = it.jsonLink }
        reload()
        initRecycle()
    }

    /**
     * Left empty because all listeners are installed in initRecycle.
     */
    override fun addListener() {
    }

    /**
     * Finds the holder bound to an adapter position in the recycle view. Returns null when the
     * fragment has no view or that position is not currently laid out.
     */
    private fun getViewHolderByPosition(position: Int) =
        view?.findViewById<RecyclerView>(R.id.recycle)
            ?.findViewHolderForAdapterPosition(position) as RecyclerViewAdapter.RecyclerViewHolder?


    private fun initRecycle() {
        // Everything below runs only if the layout contains the recycle view, while the refresh
        // listeners after this block are set regardless.
        requireView().findViewById<RecyclerView>(R.id.recycle)?.let { mRecycle ->
            mAdapter =
                RecyclerViewAdapter(requireContext(), list, "video_select", articleVModel)
            // When the adapter reports a prepared player, the controller is told only if that
            // position's holder is still on screen.
            mAdapter.mOnPrepareListener = { position ->
                getViewHolderByPosition(position)?.let { viewHolder ->
                    mController.onPrepared(position, viewHolder)
                }
            }
            // The index is bounds-checked before the login gate. currentOperatePosition is set
            // inside the gated block, just before the request, so the like observer acts on this
            // item.
            mAdapter.onLikeClick = { position ->
                if (mAdapter.data.size > position) {
                    val item = mAdapter.data[position]
                    toNextPageNeedLogin {
                        currentOperatePosition = position
                        mViewModel.like(item.id.toString())
                    }
                }
            }
            // currentOperatePosition must be set before requestCollect, because that method reads
            // it to choose between adding and cancelling.
            mAdapter.onCollectClick = { position ->
                if (mAdapter.data.size > position) {
                    val item = mAdapter.data[position]
                    toNextPageNeedLogin {
                        currentOperatePosition = position
                        requestCollect(item.id.toString())
                    }
                }
            }
            // Here the bounds check sits inside the login gate. The popup loads comments by item
            // id, and a successful comment is tracked for that item.
            mAdapter.onCommentClick = { position ->
                toNextPageNeedLogin {
                    if (mAdapter.data.size > position) {
                        val item = mAdapter.data[position]
                        XPopup.Builder(requireContext())
                            .asCustom(
                                BottomCommentListPop(requireContext(), item.id.toString()).apply {
                                    setOnCommentSuccessListener {
                                        UmengAnalyticsHelper.trackComment(
                                            requireContext(),
                                            item.id.toString(),
                                            item.author,
                                            item.publishDate
                                        )
                                    }
                                }
                            )
                            .show()
                    }
                }
            }
            // Sharing is not wrapped in the login gate.
            mAdapter.onShareClick = { position ->
                if (mAdapter.data.size > position) {
                    val item = mAdapter.data[position]
                    shareNews(item)
                }
            }
            mAdapter.setOnPlayerListener(object : PlayerListener {
                override fun onInfo(position: Int, infoBean: InfoBean?) {
                    // Only buffered-position events are forwarded, using the buffered position
                    // carried in extraValue. Other info codes are ignored.
                    if (infoBean?.code == InfoCode.BufferedPosition) {
                        val extraValue = infoBean.extraValue
                        mController.updateBufferPosition(position, extraValue)
                    }
                }

                // Advances to the next item by scrolling one position past currentPosition.
                override fun onCompletion() {
                    //播放完毕后，列表滚动效果
                    requireView().findViewById<RecyclerView>(R.id.recycle)
                        .smoothScrollToPosition(currentPosition + 1)
                }

                override fun onPlayStateChanged(position: Int, playerState: Int) {
                }
            })

            // Prefetch and preload are configured before the manager is attached to the
            // RecyclerView.
            mCustomLayoutManager.isItemPrefetchEnabled = true
            mCustomLayoutManager.setPreloadItemCount(1)
            mRecycle.layoutManager = mCustomLayoutManager
            mCustomLayoutManager.setOnViewPagerListener(object :
                CustomLayoutManager.OnViewPagerListener {
                override fun onPageShow(position: Int) {
                }

                // Hands the selected page's holder to the controller, then requests that item's
                // status and records a read for it if the index is within the data.
                override fun onPageSelected(position: Int) {
                    getViewHolderByPosition(position)?.let { viewHolder ->
                        mController.onPageSelected(position, viewHolder)
                    }
                    // This sets mCurrentItemNewsBean, so the next content result is applied to
                    // this page's item.
                    loadItemStatus(position)
                    if (mAdapter.data.size > position) {
                        val item = mAdapter.data[position]
                        UmengAnalyticsHelper.trackRead(
                            requireContext(),
                            item.id.toString(),
                            item.author,
                            item.publishDate
                        )
                    }
                }

                // Release and half-hide events are forwarded only while the holder for that
                // position can still be found.
                override fun onPageRelease(position: Int) {
                    getViewHolderByPosition(position)?.let { viewHolder ->
                        mController.onPageRelease(position, viewHolder)
                    }
                }

                override fun onPageHideHalf(position: Int) {
                    getViewHolderByPosition(position)?.let { viewHolder ->
                        mController.onPageHideHalf(position, viewHolder)
                    }
                }
            })
            mRecycle.adapter = mAdapter
            mRecycle.setOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Auto-play is attempted only when scrolling has stopped, the auto-video
                    // setting is on and Wi-Fi is connected.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && SPUtils.isAutoVideoToggle && JZUtils.isWifiConnected(
                            UIUtils.getContext()
                        )
                    ) {
                        autoPlayVideo(recyclerView)
                    }

                    // With no data there is no first visible view to measure, so the handler stops
                    // here.
                    if (mAdapter.data.isNullOrEmpty()) {
                        return
                    }
                    // 以下测量结果目前未被使用
                    // 找到第一个可见的 item
                    @Suppress("NAME_SHADOWING") val firstVisibleItem =
                        mCustomLayoutManager.findFirstVisibleItemPosition()
                    val firstVisibleItemView = mCustomLayoutManager.findViewByPosition(firstVisibleItem)!!
                    // 获取当前item的高度
                    val itemHeight = firstVisibleItemView.height
                    // 计算当前item的可见高度
                    val visibleHeight = itemHeight + firstVisibleItemView.top
                    val screenHeight = UIUtils.getScreenHeight()
                    val statusBarHeight = UIUtils.getStatusBarHeight(activity!!)
                    val bottomBarHeight = UIUtils.dip2Px(48)
                }

                // Keeps the visible-range fields current for autoPlayVideo.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // 找到第一个可见的 item
                    firstVisibleItem = mCustomLayoutManager.findFirstVisibleItemPosition()
                    // 找到最后一个可见的 item
                    lastVisibleItem = mCustomLayoutManager.findLastVisibleItemPosition()
                    // 找到可见item的个数
                    visibleCount = lastVisibleItem - firstVisibleItem
                }

            })

            mRecycle.addOnChildAttachStateChangeListener(object :
                RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                }

                // When any row leaves the window, all Jzvd players are released unless the current
                // one is in fullscreen.
                override fun onChildViewDetachedFromWindow(view: View) {
                    // 划出屏幕时释放非全屏的播放器
                    if (Jzvd.CURRENT_JZVD != null) {
                        if (Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos()
                        }
                    }
                }
            })

        }
        // Pull-to-refresh resets nextPageUrl to the channel's first page, so the response counts
        // as page 1 and replaces the list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                channelBean?.let { nextPageUrl = it.jsonLink }
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    ?.closeHeaderOrFooter()
                reload()
            }
        // Load-more requests whatever URL the last page stored.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                mViewModel.getNewsList(nextPageUrl)
            }
    }

    /**
     * Ignores positions past the end of the data. Otherwise it remembers the item and requests its
     * status by id.
     */
    fun loadItemStatus(position: Int) {
        if (mAdapter.data.size <= position) {
            return
        }
        mCurrentItemNewsBean = mAdapter.getItem(position)
        mCurrentItemNewsBean?.let {
            mViewModel.getStatusInfo(it.id.toString())
        }
    }

    /**
     * Passes activity results on to UMShareAPI, so the share SDK receives results from screens it
     * launched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens the share sheet for one item. The WeChat and QQ targets first check that the client is
     * installed and show a toast instead of sharing when it is missing. Sina shares without a
     * check, and LINK copies the URL rather than sharing.
     */
    private fun shareNews(item: NewsBean) {
        XPopup.Builder(requireContext())
            .asCustom(
                BottomNewsSharePopup(requireContext()).apply {
                    listener {
                        shareToPlatform {
                            when (it) {
                                ShareMedia.WEIXIN -> {
                                    if (!WXAPIFactory.createWXAPI(requireContext(), Constant.WX_APPID)
                                            .isWXAppInstalled
                                    ) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return@shareToPlatform
                                    }
                                    share(ShareMedia.WEIXIN, item)
                                }
                                ShareMedia.WEIXIN_CIRCLE -> {
                                    if (!WXAPIFactory.createWXAPI(requireContext(), Constant.WX_APPID)
                                            .isWXAppInstalled
                                    ) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return@shareToPlatform
                                    }
                                    share(ShareMedia.WEIXIN_CIRCLE, item)
                                }
                                ShareMedia.QQ -> {
                                    if (!PackageUtil.isQQClientAvailable(requireContext())) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return@shareToPlatform
                                    }
                                    share(ShareMedia.QQ, item)
                                }
                                ShareMedia.QZONE -> {
                                    if (!PackageUtil.isQQClientAvailable(requireContext())) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return@shareToPlatform
                                    }
                                    share(ShareMedia.QZONE, item)
                                }
                                ShareMedia.SINA -> {
                                    share(ShareMedia.SINA, item)
                                }
                                ShareMedia.LINK -> {
                                    // A null URL is treated as empty, so nothing is copied and a
                                    // notice is shown.
                                    if ((item.url ?: "").isEmpty()) {
                                        toast(" 链接为空！无法复制到剪贴板！")
                                        return@shareToPlatform
                                    }
                                    val clipboardManager =
                                        requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    clipboardManager.setPrimaryClip(
                                        ClipData.newPlainText(
                                            item.title,
                                            item.url ?: ""
                                        )
                                    )
                                    toast(UIUtils.getString(R.string.copy_link_notice))
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }).show()
    }


    /**
     * Builds a web share from the item. The thumbnail is logoFile, or the launcher icon when that
     * is null or empty. The description is the summary, or a fixed fallback when the summary is
     * empty. The platform comes from type.toUmeng(), and a successful result is tracked as a
     * share.
     */
    fun share(type: ShareMedia, bean: NewsBean?) {
        if (bean == null) {
            return
        }
        val web = UMWeb(bean.url)
        web.title = bean.title
        val image =
            if (bean.logoFile.isNullOrEmpty()) UMImage(
                activity,
                R.mipmap.ic_launcher
            ) else UMImage(activity, bean.logoFile)
        web.thumb = image
        web.description = if (bean.summary.isNullOrEmpty()) "news.example" else bean.summary
        val action = ShareAction(activity)
        action.withText(bean.title)
        action.withMedia(web)
        action.setPlatform(type.toUmeng())
        action.setCallback(object : UMShareListener {
            override fun onResult(p0: SHARE_MEDIA?) {
                UmengAnalyticsHelper.trackShare(
                    requireContext(),
                    bean.id.toString(),
                    bean.author,
                    bean.publishDate
                )
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                p1?.message?.let { LogUtils.e(it) }

                if (p0 != null) {
                    // The platforms are compared by ordinal, so this branch runs when p0's ordinal
                    // equals that of ShareMedia.WEIXIN or WEIXIN_CIRCLE.
                    if (p0.ordinal == ShareMedia.WEIXIN.ordinal || p0.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal) {
                        if (p1 != null) {
                            val message = p1.message
                            // Only an error message containing "2008" produces the
                            // WeChat-not-installed toast. Other errors are logged only.
                            if (message != null && message.contains("2008")) {
                                toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                            }
                        }
                    }
                }
            }

            override fun onCancel(p0: SHARE_MEDIA?) {
                LogUtils.e("分享取消")
            }

            override fun onStart(p0: SHARE_MEDIA?) {

            }
        })
        action.share()
    }


    /**
     * Fetches whatever nextPageUrl holds. It is called from initView and from pull-to-refresh,
     * both of which set it to the channel's jsonLink first.
     */
    override fun reload() {
        mViewModel.getNewsList(nextPageUrl)
    }

    /**
     * Walks layout children 0 through visibleCount inclusive, looking in each for a player with id
     * player and then one with id player_home. The first player that is fully visible gets its
     * start button clicked if it is idle, and the method then returns. If no child has a fully
     * visible player, all videos are released.
     */
    fun autoPlayVideo(view: RecyclerView) {
        val layoutManager: RecyclerView.LayoutManager? = view.layoutManager
        // Uses child indices, not adapter positions. With visibleCount 1, children 0 and 1 are
        // checked.
        for (i in 0..visibleCount) {
            if (layoutManager?.getChildAt(i) == null) {
                continue
            }
            var jzvd: JzvdStd? = null
            jzvd = if (layoutManager.getChildAt(i)?.findViewById<JzvdStd?>(R.id.player) != null) {
                layoutManager.getChildAt(i)?.findViewById<JzvdStd?>(R.id.player)
            } else if (layoutManager.getChildAt(i)?.findViewById<JzvdStd>(R.id.player_home) != null) {
                layoutManager.getChildAt(i)?.findViewById<JzvdStd>(R.id.player_home)
            } else {
                continue
            }
            if (jzvd == null) {
                continue
            }
            val rect = Rect()
            // The rect is in the player's own coordinates. Top 0 with bottom equal to the height
            // means neither edge is clipped. For example, a player 600 high cut off 100 from the
            // top gives top 100 and is skipped.
            jzvd.getLocalVisibleRect(rect)
            if (rect.top == 0 && rect.bottom == jzvd.height) {
                // Only a player in one of these two states is started. A player already playing is
                // left as it is, but the method still returns.
                if (jzvd.state == Jzvd.STATE_NORMAL || jzvd.state == 8) {
                    jzvd.startButton.performClick()
                }
                return
            }
        }
        Jzvd.releaseAllVideos()
    }


    /**
     * Reports view hits for the given ids string through the view model.
     */
    fun requestHits(ids: String) {
        mViewModel.articleHit(ids)
    }

    /**
     * Chooses the request from the current favorite state at currentOperatePosition. An already
     * favorited item is cancelled, while a false or null state, or an index out of range, leads to
     * an add.
     */
    fun requestCollect(s: String) {
        if (mAdapter.data.getOrNull(currentOperatePosition)?.statusInfoBean?.isFavorite != true) {
            mViewModel.getAddCollect("Content", s)
        } else {
            mViewModel.getCancelCollect("Content", s)
        }
    }

    companion object {
        const val CHANNEL = "channel"
        /**
         * Stores the channel under CHANNEL, the key that initView reads back through
         * requireArguments.
         */
        fun newInstance(channelBean: ChannelBean): VideoTabSelectFragment {
            val fragment = VideoTabSelectFragment()
            val bundle = Bundle()
            bundle.putSerializable(CHANNEL, channelBean)
            fragment.arguments = bundle
            return fragment
        }
    }

}
