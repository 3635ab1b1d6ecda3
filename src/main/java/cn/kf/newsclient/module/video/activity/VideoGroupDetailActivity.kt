/*
 * Shows one video article: it fetches the article JSON from the link passed in the intent, then
 * fills a Jzvd player, a horizontal chapter list, a WebView holding the cleaned body HTML, and the
 * like, collect and comment bar. initView starts the request and registers the event bus.
 * createObserver wires each ViewModel result either to a direct UI update or to helper handler
 * classes that receive this activity, which is why many members are internal. Shared state such as
 * detailBean, id_2, isLike, isCollect and likeNum is first filled when the article result arrives,
 * so taps before that see the defaults. The lifecycle overrides pause and resume the player and
 * the page audio, and onDestroy releases the player, the WebView and the event-bus registration.
 */
package cn.kf.newsclient.module.video.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BoardBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.entity.PlayCommentsEvent
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.module.video.adapter.VideoChapterAdapter
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.failed
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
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
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_video_group_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Typed on ArticleVModel, so mViewModel exposes the article, comment, collect, like, status and
 * hit results observed in createObserver.
 */
class VideoGroupDetailActivity : BaseVMActivity<ArticleVModel>() {

    /**
     * Registered over llContent in initView. Its retry callback repeats the same JSON request, and
     * parseState receives it with every article result.
     */
    lateinit var loadService: LoadService<*>
    internal var detailBean: NewsDetailBean? = null
    internal var chapterAdapter: VideoChapterAdapter? = null
    /**
     * Neither value changes anywhere in this class, so getCommentList always asks for page index 0
     * with 10 items.
     */
    private var pageIndex = 0
    private var pageSize = 10
    /**
     * Parsed from the article's likes string. A non-numeric value becomes 0 through toIntOrNull,
     * which hides the count label.
     */
    internal var likeNum = 0

    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    internal var navController: NavController? = null

    /**
     * Holds the article id once the result arrives and stays empty until then. getCommentList,
     * getBottomInfo and showCommentPop do nothing while it is empty.
     */
    internal var id_2 = ""

    /**
     * Both flags are compared against "N". requestCollect picks add or cancel from isCollect, and
     * getLikeData tracks a like event only while isLike is "N".
     */
    internal var isLike = "N"
    internal var isCollect = "N"
    /**
     * Stays -1 until a chapter is tapped. The About tab skips navigation while it is -1.
     */
    internal var nowVideoIndex = -1

    /**
     * Copied from the article's isedit and passed to the comment fragment as "isedit".
     */
    internal var isEdit = true

    override fun getLayoutId(): Int = R.layout.activity_video_group_detail

    /**
     * The JSON request is sent before the LoadSir registration, and the retry lambda captures the
     * same jsonLink, so a retry repeats exactly the first request. If the extra is missing,
     * nothing is requested at all.
     */
    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(false, 0.2f)
            .fitsSystemWindows(true, R.color.black)
            .init()
        // Tints the back icon white so it shows against the black bar colour set just above.
        ivClose.setImageDrawable(tint(R.mipmap.ico_back, R.color.white))
        var jsonLink = intent.getStringExtra("jsonLink")
        jsonLink?.let {
            mViewModel.getArticleJson(it)
        }
        loadService = LoadSir.getDefault().register(llContent) {
            jsonLink?.let { link -> mViewModel.getArticleJson(link) }
        }
        // The About and comment tabs in addListener use this controller to swap fragments inside
        // nav_host_fragment.
        navController = findNavController(R.id.nav_host_fragment)
        // Paired with unRegisterEBus in onDestroy so that onMessageEvent receives events only
        // while the activity exists.
        registerEBus()
    }

    /**
     * Handles only COMMENT_COUNT_PLAY_UPDATE. Events with that code must be PlayCommentsEvent, or
     * the cast throws. Unlike mCommentsResult, this path shows the count uncapped, so 1500 appears
     * as "( 1500 )".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when (event.eventType) {
            EventCode.COMMENT_COUNT_PLAY_UPDATE -> {
                val msg = event as PlayCommentsEvent
                txtTopCount.visible()
                txtTopCount.text = "( ${msg.nowComment} )"
            }
        }
    }

    override fun createObserver() {
        mViewModel.run {
            // parseState runs first so the load service reflects the state. onSResult then hands
            // the list to DetailListHandler, and the first bean becomes the page's article, so the
            // list must not be empty.
            mArticleResult.observe(this@VideoGroupDetailActivity, Observer { resultState ->
                parseState(resultState, loadService)
                onSResult(resultState, { beans ->
                    DetailListHandler(this@VideoGroupDetailActivity)(beans)
                    beans[0].let {
                    detailBean = it
                    // Each field replaces its default only when it is non-empty, so missing values
                    // keep "N" or the previous count.
                    if (!it.likeState.isNullOrEmpty()) {
                        isLike = it.likeState ?: "N"
                    }
                    if (!it.likes.isNullOrEmpty()) {
                        likeNum = it.likes?.toIntOrNull() ?: 0
                    }
                    if (!it.collectionStates.isNullOrEmpty()) {
                        isCollect = it.collectionStates ?: "N"
                    }
                    setLikeNumShowOrHide()
                    UMShareAPI.get(this@VideoGroupDetailActivity)
                    var htp = it.htp
                    isEdit = it.isedit

                    // The body is flattened before display by stripping paragraph tags and "<br
                    // />". For example, "<p>A</p><p>B</p>" becomes "<p>AB</p>" after the first
                    // replace and "AB" after the later ones. The player and chapter setup also sit
                    // inside this branch, so an article with an empty body never prepares the
                    // player or the chapter list.
                    if (!htp.isNullOrEmpty()) {
                        htp = htp.replace("</p><p>", "")
                        htp = htp.replace("<p style=\"text-align:center;\">", "")
                        htp = htp.replace("<p class=\"p-l\">", "")
                        htp = htp.replace("<p>", "")
                        htp = htp.replace("</p>", "")
                        htp = htp.replace("</p><p>", "")
                        htp = htp.replace("<br />", "")
                        // Only bodies that contain an image lose every "/index.php" segment;
                        // text-only bodies keep it.
                        if (htp.contains("<img")) {
                            htp = htp.replace("/index.php", "")
                        }
                        // Writes the cleaned markup back into the bean, so later readers of
                        // detailBean.htp see it.
                        it.htp = htp
                        initWebview(htp)
                        // Turns a dash-separated date such as yyyy-MM-dd into yyyy/MM/dd.
                        tvDate.text = it.publishDate?.replace("-", "/")
                        val videolist = it.videolist
                        // The player is prepared only when the first chapter has a URL. It is set
                        // up with that URL, an empty title and the fullscreen screen constant.
                        if (!videolist.isNullOrEmpty() && !videolist[0].videourl.isNullOrEmpty()) {
                            video_player.setUp(
                                videolist[0].videourl,
                                "", JzvdStd.SCREEN_FULLSCREEN
                            )
                            // The adapter gets its own mutable copy of the chapter list. A tap
                            // records nowVideoIndex, loads that chapter into the same player,
                            // passes the position to setClick and tracks a play event with the
                            // article's title, id and catalog.
                            chapterAdapter = VideoChapterAdapter(videolist.toMutableList()).apply {
                                listener(ChapterItemClickAction(this@VideoGroupDetailActivity, beans))
                                setOnItemClickListener { _, _, position ->
                                    nowVideoIndex = position
                                    video_player.setUp(
                                        videolist[position].videourl,
                                        "",
                                        JzvdStd.SCREEN_FULLSCREEN
                                    )
                                    setClick(position)

                                    detailBean?.let { bean ->
                                        UmengAnalyticsHelper.trackVideoPlay(
                                            this@VideoGroupDetailActivity,
                                            bean.title,
                                            bean.id,
                                            bean.catalogName,
                                            bean.catalogId
                                        )
                                    }
                                }
                            }
                            findViewById<RecyclerView>(R.id.recycler_chapter).apply {
                                layoutManager = LinearLayoutManager(
                                    this@VideoGroupDetailActivity,
                                    RecyclerView.HORIZONTAL,
                                    false
                                )
                                adapter = chapterAdapter
                            }
                        } else {
                            // Without a playable first chapter, the divider, the chapter label and
                            // the list are hidden.
                            findViewById<View>(R.id.view_line).gone()
                            findViewById<TextView>(R.id.tv_chapter).gone()
                            findViewById<RecyclerView>(R.id.recycler_chapter).gone()
                        }

                    }
                    // id_2 is set only after the body branch, and the status request that follows
                    // depends on it.
                    id_2 = it.id ?: ""
                    getBottomInfo()
                    // A hit is sent only when columnType equals that exact label and typeLuid is
                    // non-empty. The result reaches HitListHandler through mArticleHitsResult.
                    if (!it.columnType.isNullOrEmpty()){
                        if ("专区文章" == it.columnType && it.typeLuid.isNotEmpty()){
                           getMViewModel().articleHit(it.typeLuid)
                        }
                    }
                } }, {
                })
            })
            // Counts above 999 are capped, so 1500 shows "(999+)" and 42 shows "(42)". A null or
            // zero total hides the label.
            mCommentsResult.observe(this@VideoGroupDetailActivity, Observer { resultState ->
                onResult(resultState) {
                    val chldCount = it?.totalWithReplyCount
                    if (chldCount != null && chldCount > 0) {
                        if (chldCount > 999) {
                            txtTopCount.text = "(999+)"
                        } else {
                            txtTopCount.text = "($chldCount)"
                        }
                        txtTopCount.visible()
                    } else {
                        txtTopCount.gone()
                    }
                }
            })
            // Collect and cancel-collect outcomes go to separate handler classes that receive this
            // activity.
            mCancelCollectResult.observe(this@VideoGroupDetailActivity, Observer { resultState ->
                onResult(resultState, CancelCollectHandler(this@VideoGroupDetailActivity))
            })

            mCollectResult.observe(this@VideoGroupDetailActivity, Observer { resultState ->
                onResult(resultState, CollectHandler(this@VideoGroupDetailActivity))
            })
            // A failed publish leaves the page as it is. A success marks the content as loaded and
            // reloads page 0 of the comments so the count label updates.
            mPublishCommentResult.observe(this@VideoGroupDetailActivity, Observer { resultState ->
                onSResult(resultState) {
                    if (it.failed()) return@onSResult
                    loadService.showSuccess()
                    getCommentList()
                }
            })
            // The mapping is inverted on purpose: isComment true gives "N", which disables the
            // comment entry and shows the off text. Otherwise the entry is enabled and its text is
            // cleared.
            mContentResult.observe(this@VideoGroupDetailActivity, Observer { resultState ->
                onSResult(resultState) {
                    var state = ""
                    val isReply = if (it.isComment) "N" else "Y"//N关闭 Y打开
                    if (isReply == "N") {
                        state = getString(R.string.str_comment_off)
                    }
                    tvComment.run {
                        isEnabled = isReply == "Y"
                        text = state
                    }
                }
            })
            mLikeResult.observe(this@VideoGroupDetailActivity, Observer { resultState ->
                onResult(resultState, LikeHandler(this@VideoGroupDetailActivity))
            })
            mArticleHitsResult.observe(this@VideoGroupDetailActivity, Observer { resultState ->
                onResult(resultState, HitListHandler(this@VideoGroupDetailActivity))
            })
        }
    }

    /**
     * JavaScript and DOM storage are enabled so the page's own scripts run, including the audio
     * functions called from onPause and onResume. The cache is bypassed so each load is fetched
     * again.
     */
    internal fun initWebview(html: String) {
        webView.settings.run {
            javaScriptEnabled = true
            useWideViewPort = true //将图片调整到适合webview的大小
            loadWithOverviewMode = true // 缩放至屏幕的大小
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            setSupportZoom(true) //设置可以支持缩放
            databaseEnabled = true
            defaultTextEncodingName = "utf-8" //设置编码格式
            domStorageEnabled = true
            //不管怎样都从服务器(禁用缓存)
            cacheMode = WebSettings.LOAD_NO_CACHE
            pluginState = WebSettings.PluginState.ON //可以使用插件
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // A zero colour plus a background alpha of 2 out of 255 leaves the WebView nearly
        // transparent over the dark layout behind it.
        webView.setBackgroundColor(0)
        webView.background.alpha = 2
        // Removes every inline style attribute. For example, '<img style="width:300px" src=a>'
        // becomes '<img src=a>'. The non-greedy group stops at the first closing quote. find only
        // skips the no-match case, because replaceAll resets the matcher and replaces every match.
        val pattern: Pattern = Pattern.compile(" style=\"(.*?)\"")
        val matcher: Matcher = pattern.matcher(html)
        var htmls = html
        if (matcher.find()) {
            htmls = matcher.replaceAll("")
        }

        LogUtils.e(
            "<!DOCTYPEhtml><html>            \n" +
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
                    "      <body>  <p class='video'>\n" + htmls + "</p></body></html>")
        // The body is wrapped in a fixed page whose .video class uses 56.25% bottom padding, which
        // is 9/16. This keeps embedded players in a full-width 16:9 box.
        webView.loadData(
            "<!DOCTYPEhtml><html>            \n" +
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
                    "      <body>  <p class='video'>\n" + htmls + "</p></body></html>",
            "text/html",
            "UTF-8"
        )
        webView.webChromeClient = object : WebChromeClient() {
            // Uses a placeholder drawable as the poster for HTML video. If decoding throws, it
            // falls back to the default poster.
            override fun getDefaultVideoPoster(): Bitmap? {
                return try {
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.ico_rect_pic_placeholder
                    )
                } catch (e: Exception) {
                    super.getDefaultVideoPoster()
                }
            }

            // Asks the user on each request. OK grants access, while Cancel or dismissing denies
            // it, and the false retain argument means no choice is remembered.
            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                AlertDialog.Builder(this@VideoGroupDetailActivity)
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

            // Fullscreen requests from page video go to showCustomView, and exits go to
            // hideCustomView, so both paths share one state.
            override fun onShowCustomView(
                view: View,
                callback: CustomViewCallback
            ) {
                showCustomView(view, callback)
            }

            override fun onHideCustomView() {
                hideCustomView()
            }
        }
        // Keeps every link inside this same WebView. Returning true tells WebView the navigation
        // has been handled here.
        webView.webViewClient = object : WebViewClient() { // 点击继续走WebView
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
    }

    /**
     * If a custom view is already shown, the new one is declined by calling its callback at once.
     * Otherwise the view replaces llContent inside fl_video, the screen turns landscape and the
     * status bar is hidden. hideCustomView undoes each of these steps.
     */
    fun showCustomView(
        view: View,
        callback: WebChromeClient.CustomViewCallback
    ) {
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        llContent.visibility = View.GONE
        fl_video.addView(customView)
        fl_video.visibility = View.VISIBLE
        fl_video.bringToFront()
        //设置横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setStatusBarVisibility(false)
    }

    /**
     * Does nothing unless a view is shown. customView is cleared before the callback runs, and any
     * exception from the callback is swallowed, so the layout, the portrait orientation and the
     * status bar are still restored.
     */
    fun hideCustomView() {
        if (customView == null) {
            return
        }
        customView = null
        try {
            customViewCallback!!.onCustomViewHidden()
        } catch (e: Exception) {
        }
        //恢复布局设置
        llContent.visibility = View.VISIBLE
        fl_video.removeAllViews()
        fl_video.visibility = View.GONE
        //设置竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setStatusBarVisibility(true)
    }

    /**
     * Uses FLAG_FULLSCREEN as the mask. Passing 0 clears the flag and shows the bar, while passing
     * the flag itself sets it and hides the bar.
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(
            flag, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * Does nothing before the article id is known. Results arrive in mCommentsResult, which
     * updates the top count label.
     */
    internal fun getCommentList() {
        if (id_2.isEmpty()) return
        mViewModel.getNewComments(
            id_2,
            pageIndex,
            pageSize
        )
    }

    /**
     * Opens the board share popup for the given bean. Its listener passes the platform choice to
     * VideoGroupBoardShareAction.
     */
    internal fun boardShare(bean: BoardBean) {
        XPopup.Builder(this).asCustom(
            BottomBoardSharePopup(this, bean).apply {
                listener {
                    shareToPlatform(VideoGroupBoardShareAction(this@VideoGroupDetailActivity))
                }
            }
        ).show()
    }

    /**
     * The About tab recolours the tabs and opens the description fragment with the current
     * chapter's vintro. Before any chapter is tapped it only recolours.
     */
    override fun addListener() {
        txtAbout.click {
            txtAbout.textColor(R.color.color_d7000f)
            txtTopComment.textColor(R.color.color_999999)
            viewAbout.visible()
            viewComent.invisible()
            detailBean?.let { bean ->
                if (nowVideoIndex==-1) return@let
                navController?.navigate(R.id.navigation_des, Bundle().also {
                    it.putSerializable("des", bean.videolist[nowVideoIndex].vintro ?: "")
                })
            }
        }
        // The comment tab opens the comment fragment with the article id and the isedit flag, but
        // only once detailBean exists.
        lTopComment.click {
            txtAbout.textColor(R.color.color_999999)
            txtTopComment.textColor(R.color.color_d7000f)
            viewAbout.invisible()
            viewComent.visible()
            detailBean?.let {
                navController?.navigate(R.id.navigation_comment, Bundle().also { bundle ->
                    bundle.putString("id", it.id)
                    bundle.putBoolean("isedit", isEdit)
                })
            }
        }
        // All five views share one click handler that is dispatched by view id. The comment, like
        // and collect actions are wrapped in toNextPageNeedLogin, and rlExit finishes the
        // activity.
        onClick(
            tvComment,//评论
            ivCollect,//收藏
            ivShare,//分享
            ivLike,//点赞
            rlExit
        ) {
            when (it) {
                R.id.tvComment -> {
                    toNextPageNeedLogin { showCommentPop() }
                }
                // 评论列表
                2131231757 -> {
                    // Opens the comment list for the current article without moving the popup
                    // above the keyboard. A successful comment reloads the count and the status
                    // info.
                    XPopup.Builder(this@VideoGroupDetailActivity).moveUpToKeyboard(false)
                        .asCustom(
                            BottomCommentListPop(
                                this@VideoGroupDetailActivity,
                                detailBean?.id ?: ""
                            ).apply {
                                setOnCommentSuccessListener {
                                    getCommentList()
                                    getMViewModel().getStatusInfo(detailBean?.id ?: "")
                                }
                            }
                        ).show()
                }
                R.id.ivLike -> {
                    toNextPageNeedLogin {
                        getLikeData()
                    }
                }
                // Platform choices are passed to VideoGroupShareListenerAction. Sharing to the
                // board closes this popup first and builds a BoardBean from the article fields, so
                // the bean stays empty if detailBean is null.
                R.id.ivShare -> {
                    XPopup.Builder(this@VideoGroupDetailActivity).asCustom(
                        BottomSharePopup(this@VideoGroupDetailActivity).apply {
                            listener {
                                VideoGroupShareListenerAction(this@VideoGroupDetailActivity, this@apply)(this)
                                shareToBoard {
                                    dismiss()
                                    boardShare(BoardBean().apply {
                                        detailBean?.let {
                                            summary = it.title
                                            logoFile = it.logoFile
                                            contentId = it.id
                                            author = it.author
                                            siteName = it.source
                                            publishDate = it.publishDate
                                        }
                                    })
                                }
                            }
                        }
                    ).show()
                }
                R.id.ivCollect -> {
                    toNextPageNeedLogin { requestCollect() }
                }
                R.id.rlExit-> this@VideoGroupDetailActivity.finish()
            }
        }
    }

    /**
     * Picks the request from the current isCollect value. Both requests send the type "Content"
     * with id_2, and their results come back through the two collect observers.
     */
    internal fun requestCollect() {
        if (isCollect == "N") {
            mViewModel.getAddCollect(
                "Content",
                id_2
            )
        } else {
            mViewModel.getCancelCollect(
                "Content",
                id_2
            )
        }
    }

    /**
     * commentId defaults to empty and is passed through to publishComment with the typed text. The
     * popup opens with the keyboard shown, and only once id_2 is known.
     */
    internal fun showCommentPop(commentId: String = "") {
        if (id_2.isNotEmpty()) {
            val popup = CommentBottomPopup(this)
            popup.setOnConfirmListener { onConfirm {
                mViewModel.publishComment(id_2, it, commentId)
            } }
            XPopup.Builder(this).autoOpenSoftInput(true).asCustom(popup).show()
        }
    }

    /**
     * The like event is tracked only while isLike is "N". The like request itself is sent in every
     * state.
     */
    internal fun getLikeData() {
        detailBean?.let {
            if (isLike == "N") {
                UmengAnalyticsHelper.trackLike(this, it.id, it.author, it.publishDate)
            }
        }
        mViewModel.like(
            id_2
        )
    }

    internal fun getBottomInfo() {
        if (id_2.isNotEmpty()) {
            mViewModel.getStatusInfo(id_2)
        }
    }

    /**
     * Counts above 99 show the exact number followed by a plus, so 150 shows "150+" and 42 shows
     * "42". Zero or below hides the label.
     */
    internal fun setLikeNumShowOrHide() {
        if (likeNum > 0) {
            if (likeNum > 99) {
                tvBottomLikeNum.text = "$likeNum+"
            } else {
                tvBottomLikeNum.text = "$likeNum"
            }
            tvBottomLikeNum.visible()
        } else {
            tvBottomLikeNum.gone()
        }
    }

    /**
     * Passes the activity result on to the share API so that share callbacks can complete.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A successful share is tracked with the article's id, author and date, while cancel and error
     * are logged. The error branch compares SHARE_MEDIA ordinals with ShareMedia ordinals, so it
     * relies on both enums declaring those two entries at the same positions. It shows the toast
     * only when the message contains "2008".
     */
    private val shareListener = object : UMShareListener {

        override fun onResult(p0: SHARE_MEDIA?) {
            detailBean?.run {
                UmengAnalyticsHelper.trackShare(this@VideoGroupDetailActivity, id, author, publishDate)
            }
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
            LogUtils.e("分享失败")
            if (p0 != null && (((p0.ordinal == ShareMedia.WEIXIN.ordinal) || (p0.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal)) && p1 != null)) {
                val msg = p1.message
                if (msg != null && msg.contains("2008")) {
                    UIUtils.getString(R.string.share_uninstall_wx_client).toast()
                }
            }
        }

        override fun onStart(p0: SHARE_MEDIA?) {
        }
    }

    /**
     * Once a chapter is selected, the share uses that chapter's title, logo and intro. Before a
     * selection, it uses the article title, the launcher icon and a fixed fallback text. Articles
     * without chapters use the title, logoFile or the launcher icon, and the summary or the
     * fallback text.
     */
    internal fun share(type: ShareMedia) {
        detailBean?.let {
            val web = UMWeb(it.artUrl)
            web.title = if (chapterAdapter != null && !it.videolist.isNullOrEmpty()) {
                if (-1 != chapterAdapter?.getClickPst()) {
                    it.videolist[chapterAdapter?.getClickPst() ?: -1].VTitle
                } else {
                    it.title
                }
            } else {
                it.title
            }
            web.thumb =
                if (chapterAdapter != null && !it.videolist.isNullOrEmpty()) {
                    if (-1 != chapterAdapter?.getClickPst()) {
                        UMImage(this, it.videolist[chapterAdapter?.getClickPst() ?: -1].videologo)
                    } else {
                        UMImage(this, R.mipmap.ic_launcher)
                    }
                } else if (it.logoFile.isNullOrEmpty()) {
                    UMImage(this, R.mipmap.ic_launcher)
                } else {
                    UMImage(this, it.logoFile)

                }
            web.description = if (chapterAdapter != null && !it.videolist.isNullOrEmpty()) {
                if (-1 != chapterAdapter?.getClickPst()) {
                    it.videolist[chapterAdapter?.getClickPst() ?: -1].vintro
                } else {
                    "portal.example"
                }
            } else {
                if (!it.summary.isNullOrEmpty()) it.summary else "portal.example"
            }
            ShareAction(this)
                .withText(
                    if (chapterAdapter != null && !it.videolist.isNullOrEmpty()) {
                        if (-1 != chapterAdapter?.getClickPst()) {
                            it.videolist[chapterAdapter?.getClickPst() ?: -1].VTitle
                        } else {
                            it.title
                        }
                    } else {
                        it.title
                    }
                )
                .withMedia(web)
                .setPlatform(type.toUmeng())
                .setCallback(shareListener)
                .share()
        }
    }

    /**
     * If Jzvd consumes the back press, the activity stays open.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()

    }

    /**
     * Resumes the player and shows its back button. The page's playAudio script runs only if
     * onPause set the flag, and the flag is then cleared.
     */
    override fun onResume() {
        super.onResume()
        Jzvd.goOnPlayOnResume()
        video_player?.backButton?.visible()
        //继续播放视频
        try {
            if (isOnPause) {
                webView?.loadUrl("javascript:playAudio()")
                isOnPause = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private var isOnPause = false
    /**
     * The flag is set after the closeAudio call, so onResume restarts page audio only after a
     * completed pause.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
        //停止播放音乐
        try {
            webView?.loadUrl("javascript:closeAudio()")
            isOnPause = true

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Releases every Jzvd player and detaches the WebView from its parent before clearing and
     * destroying it. The event-bus registration made in initView is removed last.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos();
        webView?.let {
            if (it.getParent() != null) {
                (webView.getParent() as ViewGroup).removeView(webView)
            }
            it.clearCache(true)
            it.clearHistory()
            it.destroy()
        }
        unRegisterEBus()
    }

}
