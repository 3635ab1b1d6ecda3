/*
 * Plays one short video loaded from a JSON link passed in the intent, and drives a bottom bar for
 * like, collect, comment and share. initView asks the view model for the article. The
 * mArticleResult observer stores the first item as detailBean and id_2, sets up the looping
 * player, and then requests the comment count and the like/collect status. The observers for those
 * requests fill the bar. The click handlers read isLike, isCollect, commentNum and id_2, which
 * these observers keep up to date, so the actions depend on the article result having arrived.
 * Sharing goes through a Umeng ShareAction reporting to shareListener, or through a poster popup,
 * and the activity forwards back presses and lifecycle calls to the Jzvd player.
 */
package cn.kf.newsclient.module.news.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jzvd.JZDataSource
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BoardBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.Share
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.util.ReLoginDialog
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.failed
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.widget.ShapeTextView
import cn.kf.newsclient.widget.ShortCutJzvd
import cn.kf.newsclient.widget.pop.BottomBoardSharePopup
import cn.kf.newsclient.widget.pop.BottomCommentListPop
import cn.kf.newsclient.widget.pop.BottomSharePopup
import cn.kf.newsclient.widget.pop.CommentBottomPopup
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils
import org.greenrobot.eventbus.EventBus

/**
 * 短视频详情
 */
class ShortCutDetailActivity : BaseVMActivity<ArticleVModel>() {

    /**
     * Set from element 0 of the article result and null until then, so every handler that needs it
     * goes through let or returns early.
     */
    var detailBean: NewsDetailBean? = null
    /**
     * Taken from totalWithReplyCount; tapping the comment area opens the editor when it is 0 and
     * the comment list otherwise.
     */
    private var commentNum = 0//评论数量
    /**
     * Seeded from likeCount by the status result, then moved by one locally after each successful
     * like or unlike instead of being fetched again.
     */
    private var likeNum = 0
    /**
     * Article id, empty until the article result arrives; getBottomInfo and showCommentPop do
     * nothing while it is empty.
     */
    private var id_2: String = ""
    /**
     * Rebuilt on each article result and handed to JZDataSource; it only ever holds the
     * URL_DEFAULT entry.
     */
    lateinit var settingMap: LinkedHashMap<String, String>
    /**
     * Like and collect state as "Y"/"N" strings, "N" until the status result; the toggle handlers
     * choose which request to send and how to react by reading these.
     */
    var isLike = "N"
    var isCollect = "N"

    override fun getLayoutId(): Int {
        return R.layout.activity_shortcut_detail
    }

    override fun initView() {
        // Light status-bar text over a black bar, fitted so the layout starts below the status
        // bar.
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).fitsSystemWindows(true, R.color.black).init()
        findViewById<LinearLayout>(R.id.llDetailParent).setBackgroundResource(R.color.color_262626)
        findViewById<TextView>(R.id.tvComment).setBackgroundResource(R.drawable.bg_image_comment_shape)

        // Nothing loads without a "jsonLink" extra; the page then stays empty and id_2 stays "".
        intent.getStringExtra("jsonLink")?.let { mViewModel.getArticleJson(it) }
    }

    override fun createObserver() {
        mViewModel.mArticleResult.observe(this) { data ->
            onSResult(data, {
                // Only the first element of the returned list is used, both for detailBean and for
                // id_2.
                detailBean = it[0]
                id_2 = it[0].id
                // View history is recorded only when a user token is stored, meaning the user is
                // logged in.
                val token = SPUtils.getUserToken()
                if (!token.isNullOrEmpty()) {
                    mViewModel.addViewHistory(id_2)
                }
                it[0].let { result ->
                    settingMap = LinkedHashMap()
                    settingMap["URL_DEFAULT"] = result.videoPath
                    val source = JZDataSource(settingMap, "")
                    // Looping makes the short video restart by itself when it ends.
                    source.looping = true
                    findViewById<ShortCutJzvd>(R.id.video_player).setUp(source, 0)
                    // Off Wi-Fi the player shows its Wi-Fi prompt instead of starting playback on
                    // its own.
                    if (!JZUtils.isWifiConnected(UIUtils.getContext())) {
                        findViewById<ShortCutJzvd>(R.id.video_player).showWifiDialog()
                    } else {
                        findViewById<ShortCutJzvd>(R.id.video_player).startVideo()
                    }
                    Jzvd.setVideoImageDisplayType(0)
                    // Only the total count from this response is read, in the mCommentsResult
                    // observer.
                    mViewModel.getNewComments(id_2, 0, 1)
                    // Must run after id_2 is assigned above, because getBottomInfo skips the
                    // status request while id_2 is empty.
                    getBottomInfo()
                    detailBean?.let { bean ->
                        UmengAnalyticsHelper.trackRead(this, bean.id, bean.author, bean.publishDate)
                    }
                }
                // The share icon is hidden unless CommonUtil accepts the article's allowedShare
                // value.
                if (!CommonUtil.allowShareAction(detailBean?.allowedShare)) {
                    findViewById<ImageView>(R.id.ivShare).gone()
                } else {
                    findViewById<ImageView>(R.id.ivShare).visible()
                }
            }, {
            })
        }

        mViewModel.mCommentsResult.observe(this) { data ->
            mViewModel.onResult(data, {
                // Shown as the raw number with no cap, unlike the like count, and hidden at 0.
                commentNum = it.totalWithReplyCount
                if (commentNum > 0) {
                    findViewById<ShapeTextView>(R.id.tvBottomCommentNum).visible()
                    findViewById<ShapeTextView>(R.id.tvBottomCommentNum).text = "${commentNum}"
                } else {
                    findViewById<ShapeTextView>(R.id.tvBottomCommentNum).gone()
                }
            })
        }
        mViewModel.mCancelCollectResult.observe(this) { data ->
            mViewModel.onResult(data, {
                // Status "1" means success; on any other status the server message is shown, and a
                // relogin starts when loginExpired or otherDeviceLogin equals 1.
                if (it.status == "1") {
                    toast("取消成功!")
                    // Other screens listening on EventBus get LIKE_COLLECT_COUNT_UPDATE so they
                    // can refresh their counts after this change.
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    isCollect = "N"
                    findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
                } else {
                    toast(it.message)
                    if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {
                        ReLoginDialog.relogin()
                    }
                }
            })
        }
        mViewModel.mCollectResult.observe(this) { data ->
            mViewModel.onResult(data, {
                // Same status and relogin rules as cancelling; success also sends a collect event
                // to analytics.
                if (it.status == "1") {
                    toast("收藏成功!")
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    isCollect = "Y"
                    findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select)
                    detailBean?.let { bean ->
                        UmengAnalyticsHelper.trackCollect(this, bean.id, bean.author, bean.publishDate)
                    }
                } else {
                    toast(it.message)
                    if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {
                        ReLoginDialog.relogin()
                    }
                }
            })
        }

        mViewModel.mPublishCommentResult.observe(this) {
            onSResult(it, {
                // Failed results stop here; on success only the server message and analytics
                // follow, and commentNum and the badge are not refreshed.
                if (it.failed()) return@onSResult
                toast(it.message)
                detailBean?.let { bean ->
                    UmengAnalyticsHelper.trackComment(this, bean.id, bean.author, bean.publishDate)
                }
            })
        }
        mViewModel.mLikeResult.observe(this) {
            mViewModel.onResult(it, {
                if (it.status == "1") {
                    // like() is used for both directions, so the current flag decides which way
                    // this was: with isLike "N" and likeNum 5, the result is "Y" and 6; pressing
                    // again gives "N" and 5.
                    if (isLike == "N") {
                        toast("点赞成功!")
                        isLike = "Y"
                        findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
                        likeNum += 1
                        setLikeNumShowOrHide()
                    } else {
                        toast("取消成功!")
                        isLike = "N"
                        findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
                        likeNum -= 1
                        setLikeNumShowOrHide()
                    }
                } else {
                    // Same failure handling as collect: show the message, and relogin when either
                    // flag equals 1.
                    toast(it.message)
                    if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {
                        ReLoginDialog.relogin()
                    }
                }
            })
        }
        mViewModel.mContentResult.observe(this) {
            onSResult(it, {
                // The update event is also posted each time the status loads, not only after a
                // change.
                EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                isLike = if (it.isLike) "Y" else "N"
                isCollect = if (it.isFavorite) "Y" else "N"
                if (isCollect == "N") {
                    findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
                } else {
                    findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select)
                }
                if (isLike == "N") {
                    findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
                } else {
                    findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
                }
                // Replaces any locally adjusted count with the server's likeCount.
                likeNum = it.likeCount
                setLikeNumShowOrHide()

            })

        }
    }

    /**
     * Analytics records a like only when going from "N" to liked; the same like(id_2) request is
     * sent in both directions.
     */
    fun getLikeData() {
        detailBean?.let { bean ->
            if (isLike == "N") {
                UmengAnalyticsHelper.trackLike(this, bean.id, bean.author, bean.publishDate)
            }
        }
        mViewModel.like(id_2)
    }

    @SuppressLint("SetTextI18n")
    fun getBottomInfo() {
        // The status request is skipped until the article result has set id_2.
        if (!id_2.isNullOrEmpty()) {
            mViewModel.getStatusInfo(id_2)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setLikeNumShowOrHide() {
        // Examples: 0 hides the badge, 42 shows "42", and 150 shows "150+", since anything above
        // 99 gets a plus sign.
        if (likeNum > 0) {
            if (likeNum > 99) {
                findViewById<ShapeTextView>(R.id.tvBottomLikeNum).text = "${likeNum}+"
            } else {
                findViewById<ShapeTextView>(R.id.tvBottomLikeNum).text = "${likeNum}"
            }
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum).visible()
        } else {
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum).gone()
        }
    }

    fun requestCollect() {
        // Chooses add or cancel from isCollect; "Content" is the type sent with both requests.
        if (isCollect == "N") {
            mViewModel.getAddCollect("Content", id_2)
        } else {
            mViewModel.getCancelCollect("Content", id_2)
        }
    }


    @SuppressLint("RestrictedApi")
    fun showCommentPop() {
        val id = id_2
        // Skipped until id_2 is set; blank input from the editor is ignored.
        if (!id.isNullOrEmpty()) {
            val popup = CommentBottomPopup(this)
            popup.setOnConfirmListener {
                onConfirm {
                    if (it.isNotEmpty()) {
                        // id_2 is read when the user confirms, not when the popup opens.
                        mViewModel.publishComment(id_2, it)
                    }
                }
            }
            // The keyboard opens together with the comment popup.
            XPopup.Builder(this).autoOpenSoftInput(true).asCustom(popup).show()
        }
    }

    override fun addListener() {
        // Collect, comment and like go through toNextPageNeedLogin; back and share work without
        // logging in.
        onClick(
            findViewById<LinearLayout>(R.id.llLeftBack),
            findViewById<TextView>(R.id.tvComment),
            findViewById<ImageView>(R.id.ivCollect),
            findViewById<ImageView>(R.id.ivShare),
            findViewById<RelativeLayout>(R.id.rlComment),
            findViewById<ImageView>(R.id.ivLike)
        ) { id ->
            when (id) {
                R.id.ivCollect -> {
                    toNextPageNeedLogin {
                        requestCollect()
                    }
                }
                R.id.tvComment -> {
                    toNextPageNeedLogin {
                        showCommentPop()
                    }
                }
                R.id.rlComment -> {
                    toNextPageNeedLogin {
                        // With no comments the editor opens directly; otherwise the list popup
                        // opens.
                        if (commentNum == 0) {
                            showCommentPop()
                        } else {
                            val id = id_2
                            if (!id.isNullOrEmpty()) {
                                val commentsPop =
                                    XPopup.Builder(this).moveUpToKeyboard(false)
                                // Gets detailBean's id, or "" when the article has not loaded.
                                val bottomCommentListPop = BottomCommentListPop(
                                    this,
                                    detailBean?.id ?: ""
                                )
                                // Comments posted from inside the list are also reported to
                                // analytics.
                                bottomCommentListPop.setOnCommentSuccessListener {
                                    detailBean?.let { bean ->
                                        UmengAnalyticsHelper.trackComment(
                                            this,
                                            bean.id,
                                            bean.author,
                                            bean.publishDate
                                        )
                                    }
                                }
                                commentsPop
                                    .asCustom(bottomCommentListPop).show()
                            }
                        }
                    }
                }
                R.id.llLeftBack -> {
                    // Closes the page; the player is released in onDestroy.
                    finish()
                }
                R.id.ivLike -> {
                    toNextPageNeedLogin {
                        getLikeData()
                    }
                }
                R.id.ivShare -> {
                    val builder = XPopup.Builder(this)
                    val popup = BottomSharePopup(this)
                    popup.listener {
                        shareToPlatform { mediaType ->
                            when (mediaType) {
                                ShareMedia.WEIXIN -> {
                                    // A WeChat API instance is created here only to check whether
                                    // the WeChat app is installed before sharing.
                                    if (!WXAPIFactory.createWXAPI(this@ShortCutDetailActivity, Constant.WX_APPID).isWXAppInstalled) {
                                        val errorMsg = popup.resources.getString(R.string.share_uninstall_wx_client)
                                        toast(errorMsg)
                                    } else {
                                        share(ShareMedia.WEIXIN)
                                    }
                                }

                                ShareMedia.WEIXIN_CIRCLE -> {
                                    if (!WXAPIFactory.createWXAPI(this@ShortCutDetailActivity, Constant.WX_APPID).isWXAppInstalled) {
                                        val errorMsg = popup.resources.getString(R.string.share_uninstall_wx_client)
                                        toast(errorMsg)
                                    } else {
                                        share(ShareMedia.WEIXIN_CIRCLE)
                                    }
                                }
                                // QQ and QZone share the same installed-client check and pass the
                                // chosen type through.
                                ShareMedia.QQ, ShareMedia.QZONE -> {
                                    if (!PackageUtil.isQQClientAvailable(context = this@ShortCutDetailActivity)) {
                                        val errorMsg = popup.resources.getString(R.string.share_uninstall_qq_client)
                                        toast(errorMsg)
                                    } else {
                                        share(mediaType)
                                    }
                                }

                                // Sina is shared without any installed-client check.
                                ShareMedia.SINA -> share(ShareMedia.SINA)
                                ShareMedia.LINK -> {
                                    detailBean?.let {
                                        // Copies artUrl to the clipboard with the title as the
                                        // clip label; an empty URL only shows a toast.
                                        if (it.artUrl.isNullOrEmpty()) {
                                            toast(" 链接为空！无法复制到剪贴板！")
                                        } else {
                                            val cmb: ClipboardManager =
                                                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                            cmb.setPrimaryClip(
                                                ClipData.newPlainText(
                                                    it.title,
                                                    it.artUrl ?: ""
                                                )
                                            )
                                            toast(UIUtils.getString(R.string.copy_link_notice))
                                        }
                                    }
                                }
                                ShareMedia.POSTER -> {
                                    // The poster needs the loaded article; its id, logo, URL and
                                    // title go into a BoardBean for boardShare.
                                    detailBean?.let { bean ->
                                        val boardBean = BoardBean()
                                        boardBean.contentId = bean.id  //文章的id
                                        boardBean.logoFile = bean.logoFile ?: ""  //文章的原始LogoFile
                                        boardBean.url = bean.artUrl ?: ""  //文章的链接
                                        boardBean.summary = bean.title//文章标题
                                        boardShare(boardBean)
                                    }
                                }
                                else -> {

                                }
                            }
                        }
                    }
                    builder
                        .asCustom(popup).show()
                }
            }
        }
    }

    // 短视频详情页展示的分享Popup
    @SuppressLint("RestrictedApi")
    fun boardShare(bean: BoardBean) {
        // Shows the poster popup; when the user picks a platform, Share.share receives the media
        // type, the popup's bit value and the article's id, author and publishDate, each falling
        // back to "".
        val builder = XPopup.Builder(this)
        val popup = BottomBoardSharePopup(this, bean)
        popup.listener {
            shareToPlatform { mediaType, bit ->
                val id = detailBean?.id ?: ""
                val author = detailBean?.author ?: ""
                val publishDate = detailBean?.publishDate ?: ""
                Share.share(
                    this@ShortCutDetailActivity,
                    mediaType,
                    bit,
                    id = id,
                    author = author,
                    publishDate = publishDate
                )
            }
        }
        builder.asCustom(popup).show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the activity result to the Umeng SDK so share flows that return through an
        // activity result can finish and reach shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    fun share(type: ShareMedia) {
        // Does nothing until the article has loaded.
        val item = detailBean ?: return
        val media = UMWeb(item.artUrl).apply {
            title = item.title
            // Falls back to the launcher icon for the thumbnail when the article has no logoFile.
            setThumb(
                if (item.logoFile.isNullOrEmpty()) UMImage(
                    this@ShortCutDetailActivity,
                    R.mipmap.ic_launcher
                ) else UMImage(this@ShortCutDetailActivity, item.logoFile)
            )
            // Falls back to the fixed text "news.example" when the summary is empty.
            description = if (item.summary.isNullOrEmpty()) "news.example" else item.summary
        }
        ShareAction(this).apply {
            withText(item.title)
            withMedia(media)
            // Converts the app's ShareMedia into the SDK's platform value.
            setPlatform(type.toUmeng())
        }
            .setCallback(shareListener)
            .share()
    }

    /**
     * Umeng share callbacks: a successful share is reported to analytics, and a cancel is only
     * logged.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(p0: SHARE_MEDIA?) {
        }

        override fun onResult(p0: SHARE_MEDIA?) {
            detailBean?.let {
                UmengAnalyticsHelper.trackShare(
                    this@ShortCutDetailActivity,
                    it.id,
                    it.author,
                    it.publishDate
                )
            }
        }

        override fun onError(p0: SHARE_MEDIA?, error: Throwable?) {
            LogUtils.e("分享失败")
            // Only for the two WeChat targets, and only when the error text contains "2008", does
            // the user see the missing-client message; other failures are just logged.
            if (p0 != null && (p0.ordinal == ShareMedia.WEIXIN.ordinal || p0.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal)) {
                if (error?.message?.contains("2008") == true) {
                    val errorMsg = UIUtils.getString(R.string.share_uninstall_wx_client)
                    toast(errorMsg)
                }
            }
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }
    }

    override fun onBackPressed() {
        // Lets the player handle the back press first; the page closes only if the player did not
        // use it.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback paused in onPause.
        Jzvd.goOnPlayOnResume()

    }

    override fun onPause() {
        super.onPause()
        // Pauses playback while the page is not in the foreground.
        Jzvd.goOnPlayOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every player so playback and its resources do not outlive the page.
        Jzvd.releaseAllVideos()
    }
}
