/*
 * Shows an interview detail screen. An article is fetched from a JSON link, and it drives either a
 * video player or a static logo, an intro/comment pane hosted by a NavController, and a bottom bar
 * of like, collect, comment and share actions. initView starts the article request. The article
 * observer set up in createObserver then fills detailBean and id_2, which later requests and click
 * handlers read. Like, collect and status results arrive through view-model LiveData and update
 * the string flags, the like counter and the icons. EventBus is registered in initView and
 * unregistered in onDestroy; it brings comment counts in and sends refresh notices out.
 */
package cn.kf.newsclient.module.news.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.findNavController
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BoardBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.entity.PlayCommentsEvent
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
import cn.kf.newsclient.util.ext.hostPre
import cn.kf.newsclient.util.ext.loadCenterCrop
import cn.kf.newsclient.util.ext.failed
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.JZMediaIjk
import cn.kf.newsclient.widget.ShapeTextView
import cn.kf.newsclient.widget.pop.BottomBoardSharePopup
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
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description:対談詳細ページ
 */
class PlayingDetailActivity : BaseVMActivity<ArticleVModel>() {
    /**
     * First entry of the article result list. It stays null until the article loads, so handlers
     * wrapped in detailBean?.apply or let do nothing before then.
     */
    private var detailBean: NewsDetailBean? = null

    /**
     * Bound to nav_host_fragment in initView and used to switch between the intro and comment
     * destinations.
     */
    private var navController: NavController? = null

    /**
     * Set from commentVerify in the status response. When true, a published comment does not post
     * USER_COMMENT_PUBLISH.
     */
    private var isEdit: Boolean = false

    /**
     * Content id copied from the loaded article and empty until then. getBottomInfo,
     * showCommentPop and the view-history call skip their work while it is empty, but
     * requestCollect and getLikeData send it as is.
     */
    private var id_2 = ""
    /**
     * "Y" or "N". It is loaded from the status response and flipped locally when a like request
     * reports status "1". The like request is the same call in both directions, so this flag only
     * decides the toast, the icon and the count change.
     */
    private var isLike: String = "N"
    private var isCollect: String = "N"
    /**
     * Reset from the server's likeCount on each status load and moved by one on each successful
     * toggle.
     */
    private var likeNum: Int = 0


    /**
     * Umeng callback passed to ShareAction in share(). Only a successful share is reported to
     * analytics, with the article's id, author and publish date.
     */
    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {
        }

        override fun onResult(platform: SHARE_MEDIA?) {
            detailBean?.apply {
                UmengAnalyticsHelper.trackShare(this@PlayingDetailActivity, id, author, publishDate)
            }
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            LogUtils.e("分享失败")
            // Compares the ordinal of the app's ShareMedia with that of Umeng's SHARE_MEDIA. The
            // WeChat check therefore depends on both enums placing those entries at the same
            // positions.
            if (platform != null && (platform.ordinal == ShareMedia.WEIXIN.ordinal ||
                platform.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal)
            ) {
                // Only an error message containing "2008" produces the toast. Every other failure
                // is only logged.
                if (t?.message?.contains("2008") == true) {
                    toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                }
            }
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            LogUtils.e("分享取消")

        }
    }

    override fun getLayoutId() = R.layout.activity_playing_detail


    /**
     * Applies the immersive status bar and requests the article when the intent carries
     * "jsonLink"; without that extra nothing loads. It then resolves the NavController and
     * registers this activity on EventBus.
     */
    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.statusBar)).init()
        // 处理 Json请求
        intent.getStringExtra("jsonLink")?.let {
            mViewModel.getArticleJson(it)
        }

        navController = findNavController(R.id.nav_host_fragment)
        registerEBus()
    }

    /**
     * Wires every view-model result. The article observer is the hub: once the article is stored,
     * it issues the status, stat, comment, view-history and hit requests, whose observers are also
     * registered here.
     */
    override fun createObserver() {
        // Like result: on status "1" the current flag picks the direction, e.g. isLike "N" with
        // likeNum 4 becomes "Y" and 5. Otherwise the server message is shown, and the re-login
        // dialog opens when loginExpired or otherDeviceLogin is 1.
        mViewModel.run {
            // 点赞
            mLikeResult.observe(this@PlayingDetailActivity) { onResult(it) { result -> if ("1" == result.status) { if (isLike == "N") { toast("点赞成功!"); isLike = "Y"; findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select);likeNum++;setLikeNumShowOrHide(); } else { toast("取消成功!"); isLike = "N";findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect); likeNum--;setLikeNumShowOrHide(); } } else { toast(result.message); if (1 == result.loginExpired || 1 == result.otherDeviceLogin) ReLoginDialog.relogin() } } }
            // 详情
            mArticleResult.observe(this@PlayingDetailActivity) { onSResult(it, { detail ->
                    detailBean = detail[0]
                    // detail[0] is read without a size check, so an empty success list throws
                    // here. Everything below keys off this id.
                    id_2 = detail[0].id
                    // 加入足迹
                    if (!SPUtils.userToken.isNullOrEmpty() && id_2.isNotEmpty()) mViewModel.addViewHistory(id_2)
                    // The intro destination receives interviewIntro as a Serializable under "des".
                    // The status label treats null, empty or "1" as not started, "2" as in
                    // progress, and any other value as ended.
                    detailBean?.run {
                        // NavGraph
                        navController?.navigate(R.id.navigation_des, Bundle().apply { this.putSerializable("des",interviewIntro as Serializable?) })
                        // 状态
                        if ("1" == interviewStatus || interviewStatus.isNullOrEmpty()){ findViewById<TextView>(R.id.txtPNotState).setText("未开始"); }else{ if ("2" == interviewStatus){ findViewById<TextView>(R.id.txtPNotState).setText("进行中") } else { findViewById<TextView>(R.id.txtPNotState).setText("已结束") } }
                        // 视频
                        videoPath.isNullOrEmpty().let { it ->
                            // 显示 视频Layout
                            if (!it) {
                                // With a video path the player layout replaces the placeholder
                                // frame. The player uses JZMediaIjk, gets the title and logo
                                // poster, and starts immediately only on Wi-Fi; otherwise it shows
                                // its Wi-Fi prompt.
                                findViewById<LinearLayout>(R.id.lVideoPlayer).visible()
                                findViewById<FrameLayout>(R.id.flPNotPlay).gone()
                                // 播放视频
                                videoPath.takeIf { t -> !t.isNullOrEmpty() }?.let { _ ->
                                    findViewById<JzvdStd>(R.id.video_player).setMediaInterface(JZMediaIjk::class.java)
                                    findViewById<JzvdStd>(R.id.video_player).setUp(videoPath, title)
                                    findViewById<JzvdStd>(R.id.video_player).posterImageView.loadCenterCrop(logoFile?:"",)
                                    if (!JZUtils.isWifiConnected(UIUtils.getContext())){ findViewById<JzvdStd>(R.id.video_player).showWifiDialog() } else {
                                    // 加载完自动播放
                                    findViewById<JzvdStd>(R.id.video_player).startVideo() }
                                    // The player's back button leaves full screen when the player
                                    // is full screen, keeping the button visible, and finishes the
                                    // activity otherwise.
                                    findViewById<JzvdStd>(R.id.video_player).backButton.visible()
                                    // 退出视频动作
                                    findViewById<JzvdStd>(R.id.video_player).backButton.click {
                                        if (findViewById<JzvdStd>(R.id.video_player).screen == Jzvd.SCREEN_FULLSCREEN){
                                            JzvdStd.backPress()
                                            findViewById<JzvdStd>(R.id.video_player).backButton.visible()
                                        } else {
                                            finish()
                                        }
                                    }
                                }
                            } else {
                                // 隐藏 视频Layout
                                findViewById<LinearLayout>(R.id.lVideoPlayer).gone()
                                findViewById<FrameLayout>(R.id.flPNotPlay).visible()
                                // Without a video path the logo image is shown. The placeholder
                                // drawable is used when logoFile is null or empty, and hostPre is
                                // applied only to a non-empty path.
                                findViewById<ImageView>(R.id.ivPLogo).loadCenterCrop(if (logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else logoFile.hostPre())
                            }
                        }

                    // 底部 -- 点赞/点赞数量/收藏
                    getBottomInfo()
                    // 记录点击
                    mViewModel.addStat(id_2, detail[0].title, detail[0].contentType, detail[0].artUrl, detail[0].catalogId)
                    // 评论
                    mViewModel.getNewComments(id_2, 0, 1)
                    // 点击量
                    mViewModel.articleHit(id_2)
                    // 友盟统计
                    detailBean?.apply { UmengAnalyticsHelper.trackRead(this@PlayingDetailActivity, id, author, publishDate) }

                    // 分享 -- 权限
                    if (!CommonUtil.allowShareAction(detailBean?.allowedShare)) findViewById<ImageView>(R.id.ivShare).gone() else findViewById<ImageView>(R.id.ivShare).visible()
                    }
                }, { })
            }
            // 评论 - 发表
            mPublishCommentResult.observe(this@PlayingDetailActivity) { onSResult(it, { result -> if (result.failed()) return@onSResult; toast(result.message); detailBean?.let { d ->  UmengAnalyticsHelper.trackComment(this@PlayingDetailActivity,d.id,d.author,d.publishDate) }; if (!isEdit) EventBus.getDefault().post(BaseEvent(EventCode.USER_COMMENT_PUBLISH)) }) }
            // 底部 -- 点赞/点赞数量/收藏
            mContentResult.observe(this@PlayingDetailActivity) {
                // Status response: first posts LIKE_COLLECT_COUNT_UPDATE so list screens refresh.
                // It then overwrites isLike, likeNum, isCollect and isEdit with server values,
                // replacing any local toggles.
                onSResult(it, { body ->
                    // 更新 -- 列表
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    // 设置
                    isLike = if (body.isLike) "Y" else "N"
                    if (isLike == "N") findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect) else findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
                    likeNum = body.likeCount
                    setLikeNumShowOrHide()
                    // 收藏
                    isCollect = if (!body.isFavorite) "N" else "Y"
                    if (isCollect == "N") { findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect) } else { findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select) }
                    // 评论审核
                    isEdit = body.commentVerify
                })
            }
            // 收藏 - 取消
            mCancelCollectResult.observe(this@PlayingDetailActivity) {
                // Cancel-collect result: status "1" resets the flag and icon and notifies lists.
                // Any other status shows the message and may open the re-login dialog.
                onResult(it) { result ->
                    if ("1" == result.status) {
                        toast("取消成功!")
                        EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE)) // 更新收藏列表
                        isCollect = "N"
                        findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
                    } else {
                        toast(result.message)
                        if (1 == result.loginExpired || 1 == result.otherDeviceLogin) ReLoginDialog.relogin()
                    }
                }
            }
            // 收藏 - 添加
            mCollectResult.observe(this@PlayingDetailActivity) {
                // Add-collect result mirrors the cancel case. On success it also records a collect
                // event for analytics.
                onResult(it) {  result ->
                    if ("1" == result.status) { toast("收藏成功!"); EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE)); isCollect = "Y";findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select); detailBean?.let { d -> UmengAnalyticsHelper.trackCollect(this@PlayingDetailActivity,d.id,d.author,d.publishDate) } }
                    else { toast(result.message); if (1 == result.loginExpired || 1 == result.otherDeviceLogin) ReLoginDialog.relogin() }
                }
            }
            // 评论数量
            mCommentsResult.observe(this@PlayingDetailActivity) {
                // Only the total of the comment result is used, e.g. a total of 12 shows "( 12 )".
                // onMessageEvent later rewrites the same label.
                onResult(it) {  commentList -> findViewById<TextView>(R.id.txtTopCount).visible().run { findViewById<TextView>(R.id.txtTopCount).text = "( ${commentList.total} )" } }
            }
            // 点击量
            mArticleHitsResult.observe(this@PlayingDetailActivity) {
                // The hit list can hold several entries; only the one whose contentID equals id_2
                // is applied. setHit writes the title followed by the formatted count into the
                // player's title text.
                onResult(it) {  hitList -> hitList.run { forEach { detail -> if (detail.contentID == id_2) { findViewById<JzvdStd>(R.id.video_player).setHit(detail.hitCount) } } }
                }
            }
        }

    }

    /**
     * Collect, comment and like are wrapped in toNextPageNeedLogin. Share and the two tabs open
     * without that check.
     */
    override fun addListener() {
        // 收藏 - 添加 / 取消
        findViewById<ImageView>(R.id.ivCollect).click {
            toNextPageNeedLogin {
                // 收藏 - 添加 / 取消
                requestCollect()
            }
        }
        // 简介 / 评论
        findViewById<LinearLayout>(R.id.lTopAbout).click {
            // The tab does nothing before the article loads. The selected tab gets the visible
            // underline and the red text before navigating.
            detailBean?.apply {
                findViewById<View>(R.id.viewAbout).visible();findViewById<View>(R.id.viewComent).invisible()
                findViewById<TextView>(R.id.txtAbout).textColor(R.color.color_d7000f);findViewById<TextView>(R.id.txtTopComment).textColor(R.color.color_333333)
                navController?.navigate(R.id.navigation_des, Bundle().apply { this.putSerializable("des",interviewIntro as Serializable?) })
            }
        }
        findViewById<LinearLayout>(R.id.lTopComment).click {
            detailBean?.apply {
                findViewById<View>(R.id.viewAbout).invisible();findViewById<View>(R.id.viewComent).visible()
                findViewById<TextView>(R.id.txtAbout).textColor(R.color.color_333333);findViewById<TextView>(R.id.txtTopComment).textColor(R.color.color_d7000f)
                // The comment destination receives the article id under "id".
                navController?.navigate(R.id.navigation_comment, Bundle().apply { this.putString("id", id) })
            }
        }
        // 点赞
        // 评论
        // 分享
        onClick(*arrayOf<View>(findViewById<RelativeLayout>(R.id.rlLike), findViewById<TextView>(R.id.tvComment), findViewById<ImageView>(R.id.ivShare))) {
            // onClick passes the clicked view's id, which selects the branch.
            when (it) {
                // 评论
                R.id.tvComment -> {
                    toNextPageNeedLogin { showCommentPop() }
                }
                // 点赞
                R.id.rlLike -> toNextPageNeedLogin {
                    getLikeData()
                }
                // 分享
                R.id.ivShare -> {
                    // For WeChat and QQ the popup callback first checks that the client is
                    // installed. LINK copies the article URL, POSTER builds a BoardBean, SINA
                    // shares directly, and any other value is ignored.
                    val popup = BottomSharePopup(this@PlayingDetailActivity)
                    popup.listener {
                        shareToPlatform { shareMedia ->
                            when (shareMedia) {
                                ShareMedia.WEIXIN, ShareMedia.WEIXIN_CIRCLE -> {
                                    // 应用未安装
                                    if (!WXAPIFactory.createWXAPI(this@PlayingDetailActivity, Constant.WX_APPID).isWXAppInstalled) {
                                        toast(popup.resources.getString(R.string.share_uninstall_wx_client))
                                        // Leaves only the platform lambda, so nothing is shared.
                                        return@shareToPlatform
                                    }
                                    share(shareMedia)
                                }
                                ShareMedia.QQ, ShareMedia.QZONE -> {
                                    if (!PackageUtil.isQQClientAvailable(this@PlayingDetailActivity)) {
                                        toast(popup.resources.getString(R.string.share_uninstall_qq_client))
                                        return@shareToPlatform
                                    }
                                    share(shareMedia)
                                }
                                ShareMedia.SINA -> {
                                    share(shareMedia)
                                }
                                ShareMedia.LINK -> {
                                    detailBean?.apply {
                                        if (artUrl.isNullOrEmpty()) {
                                            toast(" 链接为空！无法复制到剪贴板！")
                                        } else {
                                            // The clip is labelled with the article title and
                                            // holds artUrl.
                                            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                            val clipData = ClipData.newPlainText(title, artUrl ?: "")
                                            cm.setPrimaryClip(clipData)
                                            toast(UIUtils.getString(R.string.copy_link_notice))
                                        }
                                    }

                                }
                                ShareMedia.POSTER -> {
                                    // The poster maps the article into a BoardBean, using empty
                                    // strings for a missing logo or URL and the title as the
                                    // summary.
                                    detailBean?.let { bean ->
                                        val boardBean = BoardBean().apply {
                                            contentId = bean.id
                                            logoFile = bean.logoFile ?: ""
                                            url = bean.artUrl ?: ""
                                            summary = bean.title
                                        }
                                        boardShare(boardBean)
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                    XPopup.Builder(this@PlayingDetailActivity).asCustom(popup).show()
                }
                else -> {}
            }
        }
    }


    /**
     * The collect flag picks the request: "N" adds and any other value cancels, both typed
     * "Content" with id_2. The icon changes only when the matching observer sees status "1".
     */
    private fun requestCollect() = if ("N" == isCollect) { mViewModel.getAddCollect("Content", id_2) } else { mViewModel.getCancelCollect("Content", id_2) }

    /**
     * Builds a web share. The thumbnail is the launcher icon when logoFile is null or empty, and
     * the description falls back to fixed text when summary is null or empty. Results come back
     * through shareListener.
     */
    private fun share(share: ShareMedia,) {
        detailBean?.let { bean ->
            val umImage: UMImage = if (bean.logoFile.isNullOrEmpty())  UMImage(this@PlayingDetailActivity, R.mipmap.ic_launcher) else UMImage(this@PlayingDetailActivity, bean.logoFile)
            val web = UMWeb(bean.artUrl).apply{
                this.title = bean.title
                this.setThumb(umImage)
                this.description = if (bean.summary.isNullOrEmpty()) "news.example" else bean.summary
            }
            ShareAction(this@PlayingDetailActivity).apply {
                withText(bean.title)
                withMedia(web)
                setPlatform(share.toUmeng())
                setCallback(shareListener).share()
            }
        }
    }
    /**
     * Opens the poster popup. The chosen platform and the bit value it supplies go to Share.share
     * with the article's id, author and date, each "" while detailBean is null.
     */
    private fun boardShare(ban: BoardBean) {
        val popup = BottomBoardSharePopup(this, ban)
        popup.listener {
            shareToPlatform { shareMedia, bit ->
                Share.share(this@PlayingDetailActivity, shareMedia, bit,
                    id = detailBean?.id ?: "", author = detailBean?.author ?: "", publishDate = detailBean?.publishDate ?: "") }
        }
        XPopup.Builder(this).asCustom(popup).show()
    }


    /**
     * Positive counts show the badge, e.g. 7 shows "7" and 120 shows "120+". Zero or a negative
     * count hides it.
     */
    private fun setLikeNumShowOrHide() {
        if (likeNum > 0) {
            if (likeNum > 99) { findViewById<ShapeTextView>(R.id.tvBottomLikeNum).text = "$likeNum+" } else { findViewById<ShapeTextView>(R.id.tvBottomLikeNum).text = "$likeNum" }
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum).visible()
        } else findViewById<ShapeTextView>(R.id.tvBottomLikeNum).gone()
    }
    /**
     * The status request is sent only once id_2 is known.
     */
    private fun getBottomInfo() { if (id_2.isNotEmpty()) { mViewModel.getStatusInfo(id_2) } }
    /**
     * Analytics record a like only when the flag is "N" before the toggle, so unliking is not
     * tracked. The like request is sent in both cases.
     */
    private fun getLikeData() { detailBean?.let { if ("N" == isLike) UmengAnalyticsHelper.trackLike(this@PlayingDetailActivity, it.id, it.author, it.publishDate) }; mViewModel.like(id_2) }
    /**
     * Before the article loads nothing opens. The popup raises the soft keyboard, and empty input
     * is not submitted.
     */
    private fun showCommentPop() {
        if (id_2.isNotEmpty()) {
            val popup =
                CommentBottomPopup(this@PlayingDetailActivity)
            popup.setOnConfirmListener {
                onConfirm { content ->
                    if (content.isNotEmpty()) {
                        mViewModel.publishComment(id_2, content)
                    }
                }
            }
            XPopup.Builder(this).autoOpenSoftInput(true).asCustom(popup).show()
        }
    }
    /**
     * Receives bus events on the main thread. Only COMMENT_COUNT_PLAY_UPDATE is handled; it is
     * cast to PlayCommentsEvent, so that code must be posted with that subclass or a
     * ClassCastException follows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when(event.eventType) {
            // 评论数量
            EventCode.COMMENT_COUNT_PLAY_UPDATE -> {
                val event2 = event as PlayCommentsEvent
                findViewById<TextView>(R.id.txtTopCount).visible().run { findViewById<TextView>(R.id.txtTopCount).text = "( ${event2.nowComment} )" }
            }

            else -> {}
        }
    }

    /**
     * Forwards activity results to UMShareAPI so platform share flows started by ShareAction can
     * complete and reach shareListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { super.onActivityResult(requestCode, resultCode, data); UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data) }

    /**
     * When the player consumes back, such as leaving full screen, its back button is shown again
     * and the activity stays open.
     */
    override fun onBackPressed() { if (Jzvd.backPress()) { findViewById<JzvdStd>(R.id.video_player)?.backButton?.visible(); return }
        super.onBackPressed()
    }

    /**
     * Forwarding resume and pause to Jzvd lets playback follow the activity's foreground state.
     */
    override fun onResume() { super.onResume(); Jzvd.goOnPlayOnResume() }

    override fun onPause() { super.onPause(); Jzvd.goOnPlayOnPause() }

    /**
     * Releases all players and unregisters from EventBus, pairing with registerEBus in initView.
     */
    override fun onDestroy() { super.onDestroy(); Jzvd.releaseAllVideos(); unRegisterEBus() }

}

// The served JzvdStd has no hit label (the app was built against a patched player): the count follows the title.
private fun JzvdStd.setHit(count: Int) { titleTextView.text = "${jzDataSource?.title ?: ""}  ${CommonUtil.formatterHit(count)}浏览" }
