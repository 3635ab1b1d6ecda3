/*
 * Shows a video article whose content comes from the "jsonLink" intent extra. ArticleVModel
 * fetches the article, and the observers set up in createObserver pass each result to handler
 * functions that fill the WebView, the header, the paged comment list and the bottom bar. The
 * comment list pages through the adapter's load-more module: pageIndex goes up on each request and
 * back down when a request fails. A fullscreen request from the WebView swaps llContent for
 * fl_video and locks landscape until it is hidden. The Jzvd player and the page's JavaScript audio
 * follow the activity's pause, resume and destroy, and an EventBus subscription refreshes the
 * studio details.
 */
package cn.kf.newsclient.module.video.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BoardBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.module.comment.ArticleCommentAdapter
import cn.kf.newsclient.module.news.view.MyLoadMoreView
import cn.kf.newsclient.module.news.view.TopSmoothScroller
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.module.video.view.VideoHeaderView
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.ClientWebView
import cn.kf.newsclient.widget.ShapeTextView
import cn.kf.newsclient.widget.pop.BottomBoardSharePopup
import cn.kf.newsclient.widget.pop.BottomCommentListPop
import cn.kf.newsclient.widget.pop.BottomSharePopup
import cn.kf.newsclient.widget.pop.CommentBottomPopup

import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.lxj.xpopup.XPopup
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import java.util.regex.Pattern

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoDetailActivity : BaseVMActivity<ArticleVModel>() {

    /**
     * Assigned in initView over llContent. parseState drives it from each article result, and its
     * reload callback passes the same jsonLink to reloadListener.
     */
    lateinit var loadService: LoadService<*>
    /**
     * Non-null exactly while a WebView fullscreen view is attached to fl_video. showCustomView and
     * hideCustomView use it as their guard.
     */
    private var customView: View? = null
    /**
     * Kept so hideCustomView can tell the WebView that the fullscreen view was dismissed.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Refreshed on every scroll. It is -1 (RecyclerView.NO_POSITION) when no row is fully visible.
     */
    private var firstVisibleItem: Int = 0
    var commentNum = 0
    var likeNum = 0
    /**
     * Set only after closeAudio has been sent in onPause, so onResume sends playAudio only after a
     * real pause.
     */
    private var isOnPause = false
    lateinit var lManager: LinearLayoutManager
    /**
     * Zero-based page of comments. Load-more raises it before requesting, and a failed request
     * lowers it again, never below 0.
     */
    var pageIndex = 0
    private var pageSize = 10
    /**
     * Stays empty until set elsewhere. While it is empty, getCommentList, showCommentPop and
     * getBottomInfo do nothing.
     */
    var id = ""
    var currentCount = 0
    /**
     * requestCollect and getLikeData treat "N" as not done; any other value counts as done.
     */
    var isLike = "N"
    var isCollect = "N"
    /**
     * "0" or an empty value means there is no studio, so getStudioDetail skips the request.
     */
    var studioId = "0"
    var detailBean: NewsDetailBean? = null

    /**
     * Shared by every ShareAction started in share(). A successful share is sent to analytics only
     * when detailBean is loaded.
     */
    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(p0: SHARE_MEDIA?) {
        }

        override fun onResult(p0: SHARE_MEDIA?) {
            detailBean?.let {
                UmengAnalyticsHelper.trackShare(
                    this@VideoDetailActivity,
                    it.id,
                    it.author,
                    it.publishDate
                )
            }
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
            LogUtils.e("分享失败")
            // Compares ordinals across two enum types. The check therefore matches only if
            // SHARE_MEDIA and ShareMedia declare the WeChat entries at the same positions.
            if (p0 != null && (p0.ordinal == ShareMedia.WEIXIN.ordinal || p0.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal)) {
                // error 2008: the WeChat client is not installed
                if (p1?.message?.contains("2008") == true) {
                    toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                }
            }
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_detail
    }

    var mHeaderView: VideoHeaderView? = null
    lateinit var commentAdapter: ArticleCommentAdapter

    var isEdit = true
    /**
     * Runs in this order: style the status bar, tint the back icon, read the extras, request the
     * article, build the comment list, wrap llContent in LoadSir, request the studio, then
     * register on EventBus.
     */
    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f)
            .fitsSystemWindows(true, R.color.black)
            .init()
        findViewById<ImageView>(R.id.ivClose)!!.setImageDrawable(
            tint(R.mipmap.ico_back,
                R.color.white
            )
        )
        // If the extra is absent, no article request is made, but the reload callback still
        // receives the null link.
        var jsonLink = intent.getStringExtra("jsonLink")
        studioId = intent.getStringExtra("studioId") ?: "0"
        jsonLink?.let {
            mViewModel.getArticleJson(it)
        }
        initRecycle()
        loadService =
            LoadSir.getDefault().register(findViewById<LinearLayout>(R.id.llContent)) {
                reloadListener(
                    jsonLink, this@VideoDetailActivity,
                )
            }
        getStudioDetail()
        registerEBus(this)
    }

    fun getStudioDetail() {
        // studioId is a non-null String, so this test amounts to checking for empty or "0".
        if (!studioId.isNullOrEmpty() && studioId != "0") {
            mViewModel.studioDetail(studioId)
        }
    }

    private fun initRecycle() {
        // Kept in a field because the scroll listener and the rlComment click both query positions
        // through it.
        lManager = LinearLayoutManager(this@VideoDetailActivity)
        findViewById<RecyclerView>(R.id.rvComment)!!.apply {
            setHasFixedSize(true)
            // With nested scrolling turned off, the list does not pass its scroll on to an
            // enclosing scrolling parent.
            isNestedScrollingEnabled = false
            layoutManager = lManager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    firstVisibleItem = lManager.findFirstCompletelyVisibleItemPosition()
                }
            })
        }
        // Reply and more-action callbacks are built by replyHandler and moreHandler, each bound to
        // this activity.
        commentAdapter = ArticleCommentAdapter().apply {
            listener {
                onReply(replyHandler(this@VideoDetailActivity))
                onMore(moreHandler(this@VideoDetailActivity))
            }
        }
        mHeaderView = VideoHeaderView(this)
        // The header takes adapter position 0, so the first comment sits at position 1. The
        // rlComment click relies on this.
        commentAdapter.setHeaderView(mHeaderView!!)
        commentAdapter.loadMoreModule.loadMoreView = MyLoadMoreView()
        // Each load-more trigger requests the next page. Example: after page 0 loads, scrolling to
        // the end sets pageIndex to 1 and requests page 1 of size 10.
        commentAdapter.loadMoreModule.setOnLoadMoreListener {
            pageIndex += 1
            getCommentList()
        }
        // Keeps the video header on screen when the empty "no comment" view is shown.
        commentAdapter.headerWithEmptyEnable = true
        commentAdapter.setEmptyView(
            layoutInflater.inflate(
                R.layout.pager_no_comment,
                findViewById(R.id.rvComment), false
            )
        )
        findViewById<RecyclerView>(R.id.rvComment)!!.adapter = commentAdapter
    }

    override fun createObserver() {
        mViewModel.mArticleResult.observe(this) { resultState ->
            parseState(resultState, loadService)
            onSResult(
                resultState,
                articleSuccessHandler(this), articleFailureHandler
            )

        }
        mViewModel.mCommentsResult.observe(this) { resultState ->
            mViewModel.onResult(resultState, commentsHandler(this)) {
                toast(it.message)
                if (pageIndex > 0) pageIndex--
                commentAdapter.loadMoreModule.loadMoreFail()
            }
        }
        mViewModel.mCancelCollectResult.observe(this) { resultState ->
            mViewModel.onResult(resultState, cancelCollectHandler(this))
        }
        mViewModel.mCollectResult.observe(this) { resultState ->
            mViewModel.onResult(resultState, collectHandler(this))
        }
        mViewModel.mPublishCommentResult.observe(this) { resultState ->
            onSResult(resultState, publishCommentHandler(this))
        }
        mViewModel.mContentResult.observe(this) { resultState ->
            onSResult(resultState, contentHandler(this))
        }
        mViewModel.mLikeResult.observe(this) { resultState ->
            mViewModel.onResult(resultState, likeHandler(this))
        }
        mViewModel.mStudioDetailResult.observe(this) {
            mViewModel.onResult(it, studioDetailHandler(this))
        }
        mViewModel.mAttentionResult.observe(this) {
            // Only the empty or failure side of the follow result is handled here, through
            // attentionFailureHandler.
            onEmpty(it, attentionFailureHandler)
        }
        mViewModel.mArticleHitsResult.observe(this) {
            mViewModel.onResult(it, articleHitsHandler(this))
        }
    }

    /**
     * Configures the WebView, strips inline styles from the article HTML, wraps it in a 16:9 video
     * page, loads it, and installs clients that handle fullscreen video, geolocation prompts and
     * posters.
     */
    fun initWebview(html: String) {
        var htmlS = html
        findViewById<ClientWebView>(R.id.webView)!!.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            setSupportZoom(true)
            databaseEnabled = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
            // LOAD_NO_CACHE makes each load fetch from the network instead of using cached copies.
            cacheMode = WebSettings.LOAD_NO_CACHE
            pluginState = WebSettings.PluginState.ON
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById<ClientWebView>(R.id.webView)!!.settings.mixedContentMode =
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }
        // A zero colour makes the WebView transparent, so the activity's own background shows
        // behind the article.
        findViewById<ClientWebView>(R.id.webView)!!.setBackgroundColor(0)
        findViewById<ClientWebView>(R.id.webView)!!.background.alpha = 2

        // Removes every style attribute together with its leading space. Example: '<iframe
        // style="width:300px" src="v">' becomes '<iframe src="v">', so the wrapper CSS controls
        // the size instead.
        val p = Pattern.compile(" style=\"(.*?)\"");  // 定义正则表达式
        val m = p.matcher(htmlS)
        // replaceAll resets the matcher, so the earlier find only decides whether any replacement
        // runs at all.
        if (m.find()) {
            htmlS = m.replaceAll("")
        }

        // The .video rule sets padding-bottom to 56.25%, which is 9 ÷ 16, giving a 16:9 box. Any
        // iframe, object, video or embed inside is then stretched absolutely to fill that box.
        val data = "<!DOCTYPE" + "html>" +
                "<html>            \n" +
                "<head><meta charset=\"UTF-8\">           \n" +
                " <meta name=\"viewport\"content=\"width=device-width,user-scalable=no,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0\">           \n" +
                "  <title></title>           \n" +
                "   <style type=\"text/css\">          \n" +
                " .video {\n" +
                "        position: relative;\n" +
                "        padding-bottom: 56.25%;\n" +
                "        height: 0;\n" +
                "        overflow: hidden;\n" +
                "        }\n" +
                "      .video iframe,\n" +
                "      .video object,\n" +
                "      .video video,\n" +
                "      .video embed {\n" +
                "        position: absolute;\n" +
                "        top: 0;\n" +
                "        left: 0;\n" +
                "        width: 100%;\n" +
                "        height: 100%;\n" +
                "        }  </style>      \n" +
                "      </head>\n" +
                "      <body>  <p class='video'>\n" +
                htmlS + "</p></body></html>"
        LogUtils.e(data)
        findViewById<ClientWebView>(R.id.webView)!!.loadData(data, "text/html", "UTF-8")

        findViewById<ClientWebView>(R.id.webView)!!.webChromeClient = object : WebChromeClient() {
            // Uses the app placeholder image as the video poster. If decoding throws, it falls
            // back to WebChromeClient's default poster.
            override fun getDefaultVideoPoster(): Bitmap? {
                var drawable: Bitmap? = null
                try {
                    drawable = BitmapFactory.decodeResource(
                        resources,
                        R.drawable.ico_rect_pic_placeholder
                    )
                } catch (e: Exception) {
                    drawable = super.getDefaultVideoPoster()
                }

                return drawable
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                // OK grants the request and Cancel or dismissal denies it. The third argument,
                // false, means the choice is not retained for later requests from the same origin.
                AlertDialog.Builder(this@VideoDetailActivity)
                    .setMessage("$origin 请求获取您的位置信息")
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        callback.invoke(origin, true, false)
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        callback.invoke(origin, false, false)
                    }
                    .setOnCancelListener {
                        callback.invoke(origin, false, false)
                    }
                    .show()
            }

            override fun onShowCustomView(
                view: View,
                callback: CustomViewCallback
            ) {
                // The WebView calls this when a video enters fullscreen.
                showCustomView(view, callback)

            }

            override fun onHideCustomView() {
                hideCustomView()
            }
        }

        findViewById<ClientWebView>(R.id.webView)!!.webViewClient = detailWebViewClient()
    }


    /**
     * Allows only one fullscreen view at a time. A second request is ended at once through its own
     * callback.
     */
    fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        // Hides the article content, shows the video container on top, then forces landscape and
        // fullscreen.
        findViewById<LinearLayout>(R.id.llContent)!!.visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_video)!!.addView(customView)
        findViewById<FrameLayout>(R.id.fl_video)!!.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_video)!!.bringToFront()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setStatusBarVisibility(false)
    }

    fun hideCustomView() {
        // Returns early when nothing is shown, so repeated hide calls do nothing.
        if (customView == null) {
            return
        }
        // Cleared before the callback runs. An exception from the callback is swallowed so the
        // layout is still restored.
        customView = null
        try {
            customViewCallback!!.onCustomViewHidden()
        } catch (e: Exception) {
            // Ignored.
        }
        findViewById<LinearLayout>(R.id.llContent)!!.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_video).removeAllViews()
        findViewById<FrameLayout>(R.id.fl_video)!!.visibility = View.GONE
        // 退出全屏播放模式的时候把页面竖起来
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setStatusBarVisibility(true)
    }

    private fun setStatusBarVisibility(visible: Boolean) {
        // setFlags only touches the bits in the FLAG_FULLSCREEN mask. Passing 0 clears fullscreen,
        // and passing the flag sets it.
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        if (event.eventType == EventCode.ATTENTION_STATUS_COUNT_UPDATE) {
            getStudioDetail()
        }

    }

    fun getCommentList() {
        // Returns without a request until the article id is known.
        if (id.isEmpty()) return
        mViewModel.getNewComments(id, pageIndex, pageSize)
    }

    /**
     * Opens the board share sheet. The platform the user picks is passed to sharePlatformHandler.
     */
    fun boardShare(boardBean: BoardBean) {
        XPopup.Builder(this)
            .asCustom(
                BottomBoardSharePopup(this, boardBean).apply {
                    listener {
                        shareToPlatform(
                            sharePlatformHandler(this@VideoDetailActivity)
                        )
                    }
                }).show()
    }

    /**
     * One click handler for six views, dispatched by view id. Like, collect and comment go through
     * toNextPageNeedLogin with their matching action.
     */
    override fun addListener() {


        onClick(
            findViewById<RelativeLayout>(R.id.rlComment),
            findViewById<TextView>(R.id.tvComment),
            findViewById<ImageView>(R.id.ivCollect),
            findViewById<ImageView>(R.id.ivShare),
            findViewById<ImageView>(R.id.ivLike),
            findViewById<RelativeLayout>(R.id.rlExit)
        ) {
            when (it) {
                R.id.ivLike -> {
                    toNextPageNeedLogin(
                        this@VideoDetailActivity, likeNeedLoginAction(
                            this@VideoDetailActivity
                        )
                    )
                }
                R.id.ivCollect -> {
                    toNextPageNeedLogin(
                        this@VideoDetailActivity, collectNeedLoginAction(
                            this@VideoDetailActivity
                        )
                    )

                }
                R.id.tvComment -> {
                    toNextPageNeedLogin(
                        this@VideoDetailActivity, commentNeedLoginAction(
                            this@VideoDetailActivity
                        )
                    )
                }
                R.id.rlComment -> {
                    // If the first comment (position 1, after the header) is not the first visible
                    // row, scroll so it comes to the top. Example: at the top of the page,
                    // position 0 is visible, so it scrolls. Once there, a second tap opens the
                    // comment list popup instead.
                    if (1 != lManager.findFirstVisibleItemPosition()) {
                        val scroller =
                            TopSmoothScroller(this@VideoDetailActivity) // 创建对象
                        scroller.targetPosition = 1 // 设置哪个索引位置
                        lManager.startSmoothScroll(scroller)
                    } else {
                        XPopup.Builder(this@VideoDetailActivity).moveUpToKeyboard(false)
                            .asCustom(BottomCommentListPop(this@VideoDetailActivity,
                                detailBean?.id ?: "").apply {
                                setOnCommentSuccessListener(commentSuccessHandler(this@VideoDetailActivity))
                            }).show()
                    }
                }
                R.id.ivShare -> {
                    XPopup.Builder(this)
                        .asCustom(BottomSharePopup(this).apply {
                            // The handler also receives the popup, so it can act on that instance.
                            listener(sharePopupHandler(this@VideoDetailActivity, this))
                        })
                        .show()
                }
                R.id.rlExit -> {
                    finish()
                }
            }
        }
    }

    fun requestCollect() {
        // "N" sends an add request; any other value cancels. Both use the "Content" type with the
        // current id.
        if (isCollect == "N") {
            mViewModel.getAddCollect("Content", id)
        } else {
            mViewModel.getCancelCollect("Content", id)
        }
    }

    /**
     * commentId defaults to empty and is passed to commentConfirmHandler. Nothing opens while the
     * article id is unknown.
     */
    fun showCommentPop(commentId: String = "") {
        if (id.isNotEmpty()) {
            val commentPop = CommentBottomPopup(this@VideoDetailActivity).apply {
                setOnConfirmListener(commentConfirmHandler(commentId, this@VideoDetailActivity))
            }
            XPopup.Builder(this@VideoDetailActivity)
                .autoOpenSoftInput(true)
                .asCustom(commentPop).show()
        }
    }

    /**
     * Analytics records a like only when isLike is "N". The like request itself is sent whatever
     * isLike holds.
     */
    fun getLikeData() {
        detailBean?.let {
            if (isLike == "N") {
                UmengAnalyticsHelper.trackLike(this@VideoDetailActivity, it.id, it.author, it.publishDate)
            }
        }
        mViewModel.like(id)
    }

    fun getBottomInfo() {
        if (id.isNotEmpty()) {
            mViewModel.getStatusInfo(id)
        }
    }

    fun setLikeNumShowOrHide() {
        // Example: 150 shows "99+", 7 shows "7", and 0 or less hides the badge.
        if (likeNum > 0) {
            if (likeNum > 99) {
                findViewById<ShapeTextView>(R.id.tvBottomLikeNum)!!.text = "99+"
            } else {
                findViewById<ShapeTextView>(R.id.tvBottomLikeNum)!!.text = "$likeNum"
            }
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum)!!.visible()
        } else {
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum)!!.gone()
        }

    }

    /**
     * Starts at -1 and empty. This class only initializes them.
     */
    var nowReplyPst = -1
    var nowReplyContent = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to the Umeng share SDK so it can finish shares that went
        // through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    fun share(type: ShareMedia) {
        // Does nothing until detailBean is loaded. The thumbnail falls back to the launcher icon
        // when logoFile is null or empty.
        detailBean?.let {
            val web = UMWeb(it.artUrl)
            web.title = it.title
            web.thumb =
                if (it.logoFile.isNullOrEmpty()) UMImage(
                    this,
                    R.mipmap.ic_launcher
                ) else UMImage(this, it.logoFile)
            web.description = if (it.summary.isNullOrEmpty()) "news.example" else it.summary
            ShareAction(this).apply {
                withText(it.title)
                withMedia(web)
                setPlatform(type.toUmeng())
                setCallback(shareListener)
            }.share()
        }
    }


    override fun onBackPressed() {
        // When the Jzvd player consumes the back press, the player's back button is shown again
        // and the activity stays open.
        if (Jzvd.backPress()) {
            findViewById<JzvdStd>(R.id.video_player)?.let { p ->
                p.backButton.visible()
            }
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the Jzvd player, then restarts page audio only if onPause ran before.
        Jzvd.goOnPlayOnResume()
        try {
            if (isOnPause) {
                // Calls playAudio in the loaded page. Any exception is printed rather than thrown.
                findViewById<ClientWebView>(R.id.webView)?.loadUrl("javascript:playAudio()")
                isOnPause = false
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        // Pauses the Jzvd player and asks the page to stop its audio through closeAudio.
        Jzvd.goOnPlayOnPause()
        try {
            findViewById<ClientWebView>(R.id.webView)?.loadUrl("javascript:closeAudio()")
            isOnPause = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        // Unregisters from EventBus first, so no event reaches the activity while it is being torn
        // down.
        unRegisterEBus(this)
        super.onDestroy()
        Jzvd.releaseAllVideos()
        // The WebView is detached from its parent before its cache and history are cleared and it
        // is destroyed.
        findViewById<ClientWebView>(R.id.webView)?.apply {
            val parent = this.parent
            parent?.let {
                (parent as ViewGroup).removeView(this@VideoDetailActivity.findViewById<ClientWebView>(R.id.webView))
            }
            this.clearCache(true)
            this.clearHistory()
            this.destroy()
        }
    }
}
