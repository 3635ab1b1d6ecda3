/*
 * Shows one article with a paged comment list underneath, in a RecyclerView whose header is an
 * ArticleHeaderView and whose rows come from ArticleCommentAdapter. initView starts the article
 * request from the "jsonLink" intent extra and the studio request from "studioId". createObserver
 * then reacts to each view-model result. Comment and status requests return early until articleId
 * is non-empty. Like and comment counters and the "Y"/"N" like and collect flags live in fields
 * and are copied into the bottom-bar views. pageIndex drives paging and is reset to 0 for a fresh
 * list. Sharing uses Umeng ShareAction with one shared callback, and the EventBus registration
 * made in initView is undone in onDestroy.
 */
package cn.kf.newsclient.module.news.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BoardBean
import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.module.comment.ArticleCommentAdapter
import cn.kf.newsclient.module.news.view.ArticleHeaderView
import cn.kf.newsclient.module.news.view.MyLoadMoreView
import cn.kf.newsclient.module.news.view.TopSmoothScroller
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.failed
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.ShapeTextView
import cn.kf.newsclient.widget.pop.BottomBoardSharePopup
import cn.kf.newsclient.widget.pop.BottomNewsSharePopup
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
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.activity_news_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Keeps all page state in mutable fields written by click handlers and LiveData observers, so
 * values such as isEdit and nowReplyPst are read later, when a popup confirms or a result arrives.
 */
class ArticleDetailActivity : BaseVMActivity<ArticleVModel>() {


    var mHeaderView: ArticleHeaderView? = null
    /**
     * Zero-based comment page. A value of 0 makes the comments observer replace the list, and any
     * higher value appends. Load-more raises it before the request, and a failed load lowers it
     * again.
     */
    var pageIndex: Int = 0
    var currentCount: Int = 0
    lateinit var loadService: LoadService<*>
    var isLike = "N"//是否点赞
    /**
     * requestCollect treats only "N" as not collected, so any other value leads to a cancel
     * request.
     */
    var isCollect = "N"//是否收藏
    /**
     * True makes the comment popup's confirm publish a top-level comment; false makes it reply to
     * the comment the popup was opened for.
     */
    var isEdit = true
    /**
     * This is an index into commentAdapter.data, not an adapter position; mReplyResult adds
     * headerLayoutCount before notifying.
     */
    var nowReplyPst = -1//当前编辑评论条目的位置，默认-1
    var nowReplyContent = ""//当前编辑的评论，默认空
    var articleId: String = ""
    /**
     * A loaded page shorter than this ends load-more; for example, 7 rows is fewer than 10, so
     * loadMoreEnd is called.
     */
    val pageSize = 10
    lateinit var lManager: LinearLayoutManager
    var likeNum = 0//点赞数量
    var commentNum = 0//评论数量
    lateinit var commentAdapter: ArticleCommentAdapter
    private var firstVisibleItem = 0
    /**
     * "0" and the empty string both mean no studio, and getStudioDetail then sends nothing.
     */
    var studioId = "0"
    var detailBean:NewsDetailBean? = null//文章详情数据
    override fun getLayoutId(): Int {
        return R.layout.activity_news_detail
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f)
                .statusBarView(findViewById(R.id.statusBar)).init()
        findViewById<ImageView>(R.id.ivRight).visible()
        findViewById<ImageView>(R.id.ivVoice).visible()
        // This may be null when the extra is absent, which is why the request is wrapped in a
        // null-safe run.
        var jsonLink = intent.getStringExtra("jsonLink")
        studioId = intent.getStringExtra("studioId")?:"0"
        // Without a jsonLink extra nothing is requested, and the retry below only refreshes the
        // studio.
        jsonLink?.run {
            mViewModel.getArticleJson(jsonLink)
        }
        initRecycle()
        // A retry on the load state page reloads the article JSON and the studio detail; status
        // info and comments follow from the article's success.
        loadService = LoadSir.getDefault().register(findViewById<RecyclerView>(R.id.rvComment),
            ArticleReloadListener(Ref.ObjectRef<String>().apply { element = jsonLink }, this))
        // With the default studioId of "0", this call sends no request.
        getStudioDetail()
        // onMessageEvent only receives events while registered, and onDestroy unregisters.
        registerEBus()
    }

    /**
     * Requests the studio only for a real id. For example, studioId "12" sends a request, while
     * "0" or "" does nothing.
     */
    fun getStudioDetail(){
        if(studioId.isNotEmpty()&&"0"!=studioId){
            mViewModel.studioDetail(studioId)
        }
    }

    private fun initRecycle() {
        lManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvComment).apply {
            // The list's size is declared fixed so that item changes such as the reply-count
            // update do not trigger a relayout of the RecyclerView itself.
            setHasFixedSize(true)
            // With nested scrolling off, the list does not pass its scroll to a scrolling parent.
            isNestedScrollingEnabled = false
            layoutManager = lManager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    firstVisibleItem = lManager.findFirstCompletelyVisibleItemPosition()

                }
            })
            // A reply records its position and sets isEdit to false, so the popup's confirm goes
            // to doComment and mReplyResult later updates that same row.
            commentAdapter = ArticleCommentAdapter().apply {
                listener {
                    onReply { position ->
                        nowReplyPst = position
                        isEdit = false
                        // The tapped comment's id becomes the reply target that showCommentPop
                        // passes to doComment.
                        showCommentPop(commentAdapter.data[position].id)
                    }
                    onMore(OpenReplyPopHandler(this@ArticleDetailActivity))
                }
            }
            mHeaderView = ArticleHeaderView(this@ArticleDetailActivity)
            // Switching to landscape hides the status bar view and the main container, moves the
            // view given by the header into fl_video, and brings that frame to the front before
            // the orientation is forced.
            mHeaderView?.setOrientationHorizontal = {
                this@ArticleDetailActivity.findViewById<View>(R.id.statusBar).gone()
                this@ArticleDetailActivity.findViewById<LinearLayout>(R.id.container).visibility = View.GONE
                this@ArticleDetailActivity.findViewById<FrameLayout>(R.id.fl_video).addView(it)
                this@ArticleDetailActivity.findViewById<FrameLayout>(R.id.fl_video).visibility = View.VISIBLE
                this@ArticleDetailActivity.findViewById<FrameLayout>(R.id.fl_video).bringToFront()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            // Undoes the landscape switch: the container and status bar come back, fl_video is
            // emptied and hidden, and portrait is forced.
            mHeaderView?.setOrientationPortait = {
                this@ArticleDetailActivity.findViewById<View>(R.id.statusBar).visible()
                this@ArticleDetailActivity.findViewById<LinearLayout>(R.id.container).visibility = View.VISIBLE

                this@ArticleDetailActivity.findViewById<FrameLayout>(R.id.fl_video).removeAllViews()
                this@ArticleDetailActivity.findViewById<FrameLayout>(R.id.fl_video).visibility = View.GONE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // The mask is FLAG_FULLSCREEN, so passing FLAG_FULLSCREEN turns fullscreen on and
            // passing 0 turns it off.
            mHeaderView?.setStatusBarVisibility = {
                window.setFlags(it, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            mHeaderView?.initView()
            // The !! relies on mHeaderView being assigned a few lines above; the header is set up
            // with initView before it is attached.
            commentAdapter.setHeaderView(mHeaderView!!)
            commentAdapter.loadMoreModule.apply {
                loadMoreView = MyLoadMoreView()
                // Each load-more raises pageIndex before fetching. If the fetch fails, the error
                // branch in mCommentsResult steps it back so that the same page is asked for
                // again.
                setOnLoadMoreListener {
                    pageIndex += 1
                    getCommentList()
                }
            }
            // This keeps the article header visible when the empty "no comment" view is showing.
            commentAdapter.headerWithEmptyEnable = true
            // The view is inflated with rvComment as parent but attachToRoot set to false, so it
            // gets that parent's layout params while the adapter stays the one that adds it.
            val emptyView = layoutInflater.inflate(R.layout.pager_no_comment, findViewById(R.id.rvComment), false)
            commentAdapter.setEmptyView(emptyView)
            adapter = commentAdapter
        }
    }

    fun getCommentList(){
        if(articleId.isEmpty())return
        mViewModel.getNewComments(articleId,pageIndex, pageSize)
    }

    override fun addListener() {
        // One handler serves all bottom-bar and title-bar views and switches on the clicked view's
        // id.
        onClick(findViewById<RelativeLayout>(R.id.rlComment),findViewById<TextView>(R.id.tvComment),findViewById<ImageView>(R.id.ivCollect),findViewById<ImageView>(R.id.ivLike),findViewById<ImageView>(R.id.ivBack),findViewById<ImageView>(R.id.ivRight),findViewById<ImageView>(R.id.ivShare),findViewById<ImageView>(R.id.ivVoice)){
            when (it) {
                R.id.ivBack -> {
                    finish()
                }
                // ivShare and ivRight open the same news share popup.
                R.id.ivShare, R.id.ivRight -> {
                    XPopup.Builder(this).asCustom(
                        BottomNewsSharePopup(this).apply {
                            listener(ShareListenerBuilderAction(this@ArticleDetailActivity, this))
                        }
                    ).show()
                }
                R.id.ivVoice -> {
                    // Playback needs the loaded article and passes checkPermission before the
                    // floating player opens.
                    detailBean?.let {
                        checkPermission(block = ShowVoiceFloatAction(it, this@ArticleDetailActivity))
                    }
                }
                R.id.ivLike -> {
                    // Like, collect and the comment entry each run their action inside
                    // toNextPageNeedLogin.
                    toNextPageNeedLogin{
                        getLikeData()
                    }
                }
                R.id.ivCollect -> {
                    toNextPageNeedLogin{
                        requestCollect()
                    }
                }
                R.id.tvComment -> {
                    toNextPageNeedLogin{
                        // Setting isEdit to true here makes the next confirm publish a new comment
                        // rather than a reply.
                        isEdit = true
                        showCommentPop()
                    }
                }
                R.id.rlComment -> {
                    // Position 0 is the article header, so position 1 is the first comment (or the
                    // empty view). The smooth scroll is skipped when that row is already first
                    // visible.
                    if(1!=  lManager.findFirstVisibleItemPosition()){
                        val smoothScroller = TopSmoothScroller(this@ArticleDetailActivity)
                        smoothScroller.targetPosition = 1
                        lManager.startSmoothScroll(smoothScroller)
                    }

                }
                 else -> {}
            }
        }
    }

    /**
     * Shares a board image. The selected ShareMedia is mapped to Umeng's SHARE_MEDIA, and the
     * string passed back by the popup is opened as an image File. With spec 1 only the image is
     * sent; any other spec also sends bean.subTitle as text.
     */
    fun boardShare(bean: BoardBean) {
        XPopup.Builder(this).asCustom(
            BottomBoardSharePopup(this, bean).apply {
                listener {
                    shareToPlatform { type, boardBean ->
                        val media = when (type) {
                            ShareMedia.WEIXIN -> {
                                SHARE_MEDIA.WEIXIN
                            }
                            ShareMedia.WEIXIN_CIRCLE -> {
                                SHARE_MEDIA.WEIXIN_CIRCLE
                            }
                            ShareMedia.QQ -> {
                                SHARE_MEDIA.QQ
                            }
                            ShareMedia.SINA -> {
                                SHARE_MEDIA.SINA
                            }
                            ShareMedia.FACEBOOK -> {
                                SHARE_MEDIA.FACEBOOK
                            }
                            ShareMedia.LINKEDIN -> {
                                SHARE_MEDIA.LINKEDIN
                            }
                            ShareMedia.TWITTER -> {
                                SHARE_MEDIA.TWITTER
                            }
                            ShareMedia.WHATSAPP -> {
                                SHARE_MEDIA.WHATSAPP
                            }
                            ShareMedia.MORE -> {
                                SHARE_MEDIA.MORE
                            }
                            else -> type.toUmeng()
                        }
                        if (bean.spec == 1) {
                            UMImage(this@ArticleDetailActivity, File(boardBean)).apply {
                                setThumb(UMImage(this@ArticleDetailActivity, R.mipmap.ic_launcher))
                                // The image is compressed by quality rather than by reducing its
                                // size.
                                compressStyle = UMImage.CompressStyle.QUALITY
                            }.run {
                                ShareAction(this@ArticleDetailActivity).apply {
                                    withMedia(this@run)
                                    setPlatform(media)
                                    setCallback(shareListener)
                                }.share()
                            }

                        } else {
                            UMImage(this@ArticleDetailActivity, File(boardBean)).apply {
                                setThumb(UMImage(this@ArticleDetailActivity, R.mipmap.ic_launcher))
                                compressStyle = UMImage.CompressStyle.QUALITY
                            }.run {
                                ShareAction(this@ArticleDetailActivity).apply {
                                    withText(bean.subTitle)
                                    withMedia(this@run)
                                    setPlatform(media)
                                    setCallback(shareListener)
                                }.share()
                            }
                        }
                    }
                }
            }
        ).show()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The platform's result is passed on to UMShareAPI so that Umeng can deliver it to
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shares the article as a web link; while detailBean is still null, nothing happens.
     */
    fun share(type: ShareMedia) {
        detailBean?.let {
            val web = UMWeb(it.artUrl)
            web.title = it.title//标题
            // Without a logoFile, the launcher icon is used as the thumbnail.
            web.setThumb(
                if (it.logoFile.isNullOrEmpty()) UMImage(
                    this,
                    R.mipmap.ic_launcher
                ) else UMImage(this, it.logoFile)
            )  //缩略图--图片
            // An empty or null summary is replaced by a fixed description string.
            web.description = (if (it.summary.isNullOrEmpty()) "newsclient.example" else it.summary)
            val share = ShareAction(this)
            share.withMedia(web)
            share.setPlatform(type.toUmeng())
            share.setCallback(shareListener).share()
        }
    }

    /**
     * share and boardShare both use this callback. On success it records a share event, but only
     * once detailBean has loaded.
     */
    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(sharedMedia: SHARE_MEDIA?) {
        }

        override fun onResult(platform: SHARE_MEDIA?) {
            detailBean?.run {
                UmengAnalyticsHelper.trackShare(
                    this@ArticleDetailActivity,
                    this.id,
                    this.author,
                    this.publishDate
                )
            }

        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            LogUtils.e("分享失败")
            when (platform?.ordinal) {
                ShareMedia.WEIXIN.ordinal, ShareMedia.WEIXIN_CIRCLE.ordinal -> {
                    // Only an error message containing "2008" shows the WeChat client toast; every
                    // other error is just logged.
                    if (t?.message?.contains("2008") == true) {
                        toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                    }
                }
                else -> {
                }
            }
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }
    }

    /**
     * Chooses between add and cancel from the current isCollect flag. For example, "N" adds the
     * collect, while "Y" cancels it.
     */
    fun requestCollect() {
        if(isCollect=="N"){
            mViewModel.getAddCollect("Content",articleId)
        }else{
            mViewModel.getCancelCollect("Content",articleId)
        }
    }

    /**
     * An empty commentId means a top-level comment. The popup is not shown at all until articleId
     * has been set.
     */
    fun showCommentPop(commentId: String = "") {
        if (articleId.length > 0) {
            XPopup.Builder(this)
                .autoOpenSoftInput(true)
                .asCustom(
                    CommentBottomPopup(this).apply {
                        setOnConfirmListener { onConfirm { content ->
                            //评论点击事件
                            //提交评论
                            toNextPageNeedLogin{
                                // Empty input only shows a toast and sends no request.
                                if (content.isEmpty())
                                    toast(UIUtils.getString(R.string.comment_null_toast))
                                else {
                                    // isEdit is read when the user confirms, so it holds whatever
                                    // the last tap on tvComment or onReply set.
                                    if (isEdit) {
                                        mViewModel.publishComment(articleId, content)
                                    } else {
                                        mViewModel.doComment(articleId, content, commentId)
                                    }
                                }

                            }

                        } }
                    }
                ).show()
        }

    }

    override fun createObserver() {
        mViewModel.run {
            mLikeResult.observe(this@ArticleDetailActivity) {
                onResult(this,it,LikeResultObserver(this@ArticleDetailActivity))
            }
            mCancelCollectResult.observe(this@ArticleDetailActivity) {
                onResult(this,it,CancelCollectObserver(this@ArticleDetailActivity))
            }
            mCollectResult.observe(this@ArticleDetailActivity) {
                onResult(this,it,CollectObserver(this@ArticleDetailActivity))
            }
            // DetailLoadedHandler sets articleId before it asks for comments and status info,
            // which both return early while it is empty.
            mArticleResult.observe(this@ArticleDetailActivity) { state ->
                parseState(state,loadService)
                onSResult(this@ArticleDetailActivity, state, {
                    DetailLoadedHandler(this@ArticleDetailActivity)(it)
                    findViewById<TextView>(R.id.tvTitle)?.run {
                        // The title comes from the "name" extra, or an empty string when that
                        // extra is missing.
                        text = intent.getStringExtra("name")?:""
                        visibility = View.VISIBLE
                    }
                },{})


            }
            mCommentsResult.observe(this@ArticleDetailActivity) {
                onResult(this,it,{ list->
                    if(pageIndex==0){
                        commentAdapter.setList(list.data as MutableList<CommentBean>)
                        commentAdapter.loadMoreModule.isEnableLoadMore = true
                        tvCommentNum.visible()
                        if(commentNum==0){
                            tvCommentNum.gone()
                        } else if(commentNum>99){
                            tvCommentNum.text  = "99+"
                        }else{
                            tvCommentNum.text = commentNum.toString()
                        }
                        tvTitle.visible()
                        if(commentNum == 0){
                            tvTitle.gone()
                        }
                    }else{
                        commentAdapter.addData(list.data as MutableList<CommentBean>)
                        // For a later page, a short page ends load-more and a full page marks it
                        // complete. For example, 7 rows with pageSize 10 calls loadMoreEnd.
                        if(commentAdapter.loadMoreModule.isEnableLoadMore){
                            when{
                                list.data.size < pageSize->{
                                    commentAdapter.loadMoreModule.loadMoreEnd()
                                }
                                else->{
                                    commentAdapter.loadMoreModule.loadMoreComplete()
                                }
                            }
                        }

                    }
                }, {
                    toast(it.message)
                    // Steps the page back after a failure. For example, a failed page 2 returns to
                    // 1, so the next load-more asks for page 2 again.
                    if (pageIndex > 0) pageIndex--
                    commentAdapter.loadMoreModule.loadMoreFail()
                })
            }

            mPublishCommentResult.observe(this@ArticleDetailActivity) {
                onSResult(this@ArticleDetailActivity, it, {
                    if (it.failed()) return@onSResult
                    // The count is raised locally instead of being reloaded, and the list is then
                    // fetched again from page 0 so the new comment appears.
                    commentNum += 1
                    when{
                        commentNum>99 -> tvCommentNum.text = "99+"
                        else -> tvCommentNum.text = commentNum.toString()
                    }
                    toast(getString(R.string.comments_success))
                    pageIndex = 0
                    getCommentList()
                })
            }
            mReplyResult.observe(this@ArticleDetailActivity) {
                onSResult(this@ArticleDetailActivity,it,{
                    if (it.failed()) return@onSResult
                    toast(getString(R.string.reply_success))
                    // nowReplyPst is a data index and the header shifts adapter positions. For
                    // example, data index 3 with one header notifies position 4.
                    commentAdapter.data[nowReplyPst].replyCount += 1
                    commentAdapter.notifyItemChanged(nowReplyPst + commentAdapter.headerLayoutCount)
                })
            }
            mStudioDetailResult.observe(this@ArticleDetailActivity) {
                onResult(this,it,{ data->
                    mHeaderView?.setLocalInfo(data)
                })
            }
            mAttentionResult.observe(this@ArticleDetailActivity) {
                onEmpty(this@ArticleDetailActivity,it,SaveSuccessHandler)
            }
            mArticleHitsResult.observe(this@ArticleDetailActivity) {
                onResult(this,it,TopHitObserver(this@ArticleDetailActivity))
            }
            mContentResult.observe(this@ArticleDetailActivity){
                onResult(this,it,{
                    // Server status overwrites the local counters and the Y/N flags, which later
                    // like and collect taps are based on.
                    commentNum = it.commentTotal
                    likeNum = it.likeCount
                    isLike = if (it.isLike) "Y" else "N"
                    isCollect = if (it.isFavorite) "Y" else "N"
                    tvCommentNum?.run {
                        if(commentNum==0){
                            tvCommentNum.gone()
                        }
                        if(commentNum>0){
                            tvCommentNum.visible()
                        }
                        if(commentNum>99){
                            tvCommentNum.text  = "99+"
                        }else{
                            tvCommentNum.text = commentNum.toString()
                        }

                    }
                    findViewById<ImageView>(R.id.ivLike).setImageResource(if(isLike=="Y") R.mipmap.ic_like_selected else R.mipmap.ic_like_unselect)
                    // This fetches comments using the current pageIndex, which is 0 on first load.
                    getCommentList()
                    // setLikeNumShowOrHide writes "N+" above 99, but the block below then rewrites
                    // the text. For example, 150 is first shown as "150+" and ends up as "99+".
                    setLikeNumShowOrHide()
                    findViewById<ImageView>(R.id.ivCollect).setImageResource(if(isCollect=="Y") R.mipmap.ic_collect_selected else R.mipmap.ic_collect_unselect)
                    if(likeNum==0){
                        findViewById<ShapeTextView>(R.id.tvBottomLikeNum).gone()
                    }
                    if(likeNum>0){
                        findViewById<ShapeTextView>(R.id.tvBottomLikeNum).visible()
                    }
                    if(likeNum>99){
                        findViewById<ShapeTextView>(R.id.tvBottomLikeNum).text  = "99+"
                    }else{
                        findViewById<ShapeTextView>(R.id.tvBottomLikeNum).text = likeNum.toString()
                    }
                })
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    fun onMessageEvent(event: BaseEvent) {
        when (event.eventType) {
            // A change in follow status refreshes the studio detail shown in the header.
            EventCode.ATTENTION_STATUS_COUNT_UPDATE -> {
                getStudioDetail()
            }

            else -> {

            }
        }
    }

    /**
     * A like event is recorded only while isLike is "N" and detailBean has loaded. The like
     * request is sent with articleId in both states.
     */
    fun getLikeData(){
        detailBean?.run {
            if ("N" == isLike) {
                UmengAnalyticsHelper.trackLike(this@ArticleDetailActivity,this.id,this.author,this.publishDate)
            }
        }
        mViewModel.like(articleId)
    }

    /**
     * Does nothing until articleId is set.
     */
    fun getBottomInfo() {
        if (articleId.isNotEmpty()) {
            // 重新请求评论列表和文章信息
            mViewModel.getStatusInfo(articleId)
        }
    }

    /**
     * Shows the like badge only for a positive count. For example, 42 shows "42", 150 shows
     * "150+", and 0 hides it.
     */
    fun setLikeNumShowOrHide() {
        if (likeNum > 0) {
            if (likeNum > 99) {
                findViewById<ShapeTextView>(R.id.tvBottomLikeNum).text = likeNum.toString().plus("+")
            } else {
                findViewById<ShapeTextView>(R.id.tvBottomLikeNum).text = likeNum.toString()
            }
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum).visible()
        } else {
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum).gone()
        }
    }

    override fun onPause() {
        // The header is paused before the activity's own onPause, and it resumes after
        // super.onResume.
        mHeaderView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        mHeaderView?.onResume()

    }

    override fun onDestroy() {
        // Releases the header, dismisses the floating player and unregisters from EventBus before
        // the activity is destroyed.
        mHeaderView?.onDestroy()
        dismissFloat()
        unRegisterEBus()
        super.onDestroy()
    }


}
