/*
 * Shows a picture-gallery article. It reads the "jsonLink" and "studioId" extras, asks
 * ArticleVModel to load the gallery, and fills the viewer, caption, tags, counters and studio
 * header from LiveData results watched in createObserver. The first gallery result sets
 * detailBean, imageBean and id_2. Comments, like and collect status, hits and view history all key
 * off id_2, and the guarded helpers do nothing while it is empty. Like, collect and attention
 * states are kept as "Y"/"N" strings and flipped by request results. EventBus is registered in
 * initView and unregistered in onDestroy, so attention changes made here re-fetch the studio
 * header.
 */
package cn.kf.newsclient.module.news.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BoardBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.ImageGroupBean
import cn.kf.newsclient.module.kfplus.activity.LocalDetailActivity
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.Share
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.util.ReLoginDialog
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.failed
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.glide.PhotoLoader
import cn.kf.newsclient.widget.pop.BottomBoardSharePopup
import cn.kf.newsclient.widget.pop.BottomCommentListPop
import cn.kf.newsclient.widget.pop.BottomNewsSharePopup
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
import com.fenvoza.zvmodule.ext.drawLeft
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.loadCircleWithHolder
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.activity_images_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 图集详情
 */
class ImagesDetailActivity : BaseVMActivity<ArticleVModel>() {

    //详情Bean
    internal var detailBean: ImageGroupBean? = null

    //评论总数
    internal var commentNum = 0
    /**
     * Set to the same bean as detailBean once the gallery loads. The page-change listener reads
     * its list for each caption and for the total image count.
     */
    internal var imageBean: ImageGroupBean? = null

    //赞数量
    internal var likeNum = 0
    //图片下标以内容
    internal var imgInfo = ""

    /**
     * Content id of the loaded gallery. While it is the empty string, getCommentList,
     * getBottomInfo, showCommentPop and the comment-list button do nothing.
     */
    internal var id_2 = ""
    //是否点赞
    internal var isLike = "N"
    //是否收藏
    internal var isCollect = "N"
    //是否关注
    internal var isAttention = "N"
    //专题号Id
    internal var studioId : String = "0"
    //评论是否需要审核
    internal var isEdit: Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_images_detail

    /**
     * The viewer is configured before any data is requested, and its images arrive later through
     * mImageResult. EventBus registration comes last.
     */
    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(statusBar)
            .init()
        llDetailParent.setBackgroundResource(R.color.color_262626)
        tvComment.setBackgroundResource(R.drawable.bg_image_comment_shape)
        imgViewer()

        // Without a jsonLink extra no gallery request is made, so id_2 stays empty and every
        // id-based action stays inert.
        val jsonLink = intent.getStringExtra("jsonLink")
        // A missing extra becomes "0". Both "0" and empty mean no studio wherever studioId is
        // checked.
        studioId = intent.getStringExtra("studioId") ?: "0"
        jsonLink?.apply {
            mViewModel.getImageJson(this)
            getStudioDetail()
        }
        getStudioDetail()

        // Needed for onMessageEvent to receive attention updates; unRegisterEBus in onDestroy
        // undoes it.
        registerEBus()
    }

    private fun getStudioDetail() {
        // Only a real studio id triggers the request, so the header stays hidden for items with no
        // studio.
        if (!studioId.isNullOrEmpty() && studioId!="0") {
            mViewModel.studioDetail(studioId)
        }
    }

    internal fun getCommentList() {
        if (id_2.isNotEmpty()) {
            // Only totalWithReplyCount from this response is used, by the mCommentsResult
            // observer, to set the badge.
            mViewModel.getNewComments(id_2, 0, 1)
        }
    }

    /**
     * Called once from initView. It sets listeners but no data; imageData(...).watch(0) in the
     * gallery observer supplies the images later.
     */
    private fun imgViewer() {
        imageViewer.setBackgroundColor(resources.getColor(R.color.transparent))
        // A tap on an image shows or hides lTop and llBottom together, based on lTop's current
        // visibility, so the two bars stay in step. Returning true marks the click as handled.
        imageViewer.overlayStatusBar(true)
            .imageLoader(PhotoLoader())
            .setOnItemClickListener { _, _ ->
                if (lTop.visibility == View.VISIBLE){
                    lTop.gone()
                    llBottom.gone()
                }else{
                    lTop.visible()
                    llBottom.visible()
                }
                true
            }
            .setOnBrowseStatusListener { position -> LogUtils.e("setOnBrowseStatusListener == $position") }
            .setOnItemChangedListener { position, _ ->
                imgInfo = if (imageBean!!.list[position].info.isNullOrEmpty()) "" else imageBean!!.list[position].info

                // The scrolling movement method lets a long caption scroll inside txtImageDes
                // instead of being cut off.
                txtImageDes.movementMethod = ScrollingMovementMethod.getInstance()
                // The prefix is the 1-based position over the list size. On the third of eight
                // images, position 2 gives "[3/8]", followed by that image's info, or nothing when
                // info is null or empty.
                txtImageDes.text = Html.fromHtml("<font color='#4288e8'>[${position+1}/${imageBean?.list?.size}]  </font>   $imgInfo")}
    }

    /**
     * Every observer uses this activity as lifecycle owner, so results are delivered only while it
     * is active.
     */
    override fun createObserver() {
        val context = this@ImagesDetailActivity
        with(mViewModel) {
            mImageResult.observe(context) { s ->
                context.onSResult(s) {
                    // Only the first element of the result list is used. id_2 must be set before
                    // getCommentList, which does nothing while it is empty.
                    detailBean = it[0]
                    id_2 = it[0].id

                    getCommentList()                //获取评论
                    // View history is recorded only when a user token is stored; the stat call
                    // runs for every visitor.
                    if (!SPUtils.getUserToken().isNullOrEmpty()) mViewModel.addViewHistory(id_2)    //添加浏览历史
                    mViewModel.addStat(id_2, it[0].title, it[0].contentType, it[0].artUrl, it[0].catalogId)

                    tvTitle.text = it[0].title
                    // The source label appears only when no studio id was passed.
                    if (!it[0].source.isNullOrEmpty() && (studioId.isNullOrEmpty() || studioId=="0")) {
                        txtSource.visible()
                        txtSource.text = it[0].source
                    }
                    if (!it[0].author.isNullOrEmpty()) {
                        txtAuthor.visible()
                        txtAuthor.text = it[0].author
                    }

                    // If TimeUtils cannot parse the time string, it is shown exactly as received.
                    txtTime.text = if (TimeUtils.StrDateToDate(it[0].time) != null){TimeUtils.formartDate(it[0].time)}else{it[0].time}

                    val imageList = ArrayList<String>()
                    // Paths are added in list order, so the viewer's page index matches the
                    // imageBean.list index read by the page-change listener.
                    for (i in 0 until it[0].list.size) imageList.add(it[0].list[i].imagepath)
                    // An empty list leaves imgInfo at its previous value (initially the empty
                    // string) rather than indexing into the list.
                    if (!it[0].list.isNullOrEmpty()) {
                        imgInfo = if (it[0].list[0].info.isNullOrEmpty()) "" else it[0].list[0].info
                    }
                    imageBean = it[0]

                    // Opens on the first image. Later captions come from the item-changed listener
                    // set in imgViewer.
                    imageViewer.imageData(imageList).watch(0)
                    txtImageDes.movementMethod = ScrollingMovementMethod.getInstance()
                    txtImageDes.text = Html.fromHtml("<font color='#1890FF'>[1/${it[0].list.size}]  </font>   $imgInfo")

                    //标签
                    if (!it[0].tag.isNullOrEmpty()) {
                        // Only the inner parts of the comma-split tag string become views. For
                        // ",a,b," the parts are ["", "a", "b", ""], size 4, so indices 1..2 add a
                        // and b. With fewer than three parts the range is empty and no tag is
                        // added.
                        val tagList = it[0].tag.split(",")
                        val size = tagList.size
                        for (ii in 1..size - 2) {
                            val tagView = View.inflate(this@ImagesDetailActivity, R.layout.item_article_tag, null)
                            tagView.findViewById<TextView>(R.id.tvName).setBackgroundResource(R.drawable.bg_image_tag_shape)
                            tagView.findViewById<TextView>(R.id.tvName).textColor(R.color.white)
                            tagView.findViewById<TextView>(R.id.tvName).text = tagList[ii]
                            fbArticle.addView(tagView)
                        }
                    }

                    // Status and hit requests are sent only after id_2 is known, because both are
                    // keyed by it.
                    getBottomInfo()
                    mViewModel.articleHit(id_2)             //获取文章点击量

                    if (detailBean != null) UmengAnalyticsHelper.trackRead(this@ImagesDetailActivity, detailBean!!.id, detailBean!!.author, detailBean!!.publishDate)
                    // The share button is shown or hidden from allowedShare as judged by
                    // CommonUtil.allowShareAction.
                    if (!CommonUtil.allowShareAction(detailBean?.allowedShare)){
                        ivShare.gone()
                    }else{
                        ivShare.visible()
                    }
                }
            }
            mCommentsResult.observe(context) { s ->
                mViewModel.onResult(s) {
                    commentNum = it.totalWithReplyCount
                    // A total of zero hides the badge; any positive total is shown as the full
                    // number, without the 99+ cap used for likes.
                    if (commentNum > 0) {
                        tvBottomCommentNum.visible()
                        tvBottomCommentNum.text = commentNum.toString()
                    } else {
                        tvBottomCommentNum.gone()
                    }
                }
            }

            mCancelCollectResult.observe(context) { s ->
                mViewModel.onResult(s) {
                    // Status "1" means success. Otherwise the server message is shown, and the
                    // re-login dialog opens when loginExpired or otherDeviceLogin equals 1. The
                    // collect and like observers follow the same pattern.
                    if (it.status == "1") {
                        "取消成功!".toast()
                        // Other EventBus subscribers can refresh like and collect counts; this
                        // activity's own handler ignores this code.
                        EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                        isCollect = "N"
                        ivCollect.setImageResource(R.mipmap.ic_collect_unselect)
                    } else {
                        it.message.toast()
                        if (1 == it.loginExpired || 1 == it.otherDeviceLogin) ReLoginDialog.relogin()
                    }
                }
            }
            mCollectResult.observe(context) { s ->
                mViewModel.onResult(s) {
                    if (it.status == "1") {
                        "收藏成功!".toast()
                        EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                        isCollect = "Y"
                        ivCollect.setImageResource(R.mipmap.ic_collect_select)
                        if (detailBean != null) UmengAnalyticsHelper.trackCollect(this@ImagesDetailActivity, detailBean!!.id, detailBean!!.author, detailBean!!.publishDate)
                    } else {
                        it.message.toast()
                        if (1 == it.loginExpired || 1 == it.otherDeviceLogin) ReLoginDialog.relogin()
                    }
                }
            }
            mPublishCommentResult.observe(context) { s ->
                context.onSResult(s) {
                    // A failed publish returns early, so there is no toast, no analytics and no
                    // count refresh.
                    if (it.failed()) return@onSResult
                    it.message.toast()
                    if (detailBean != null) UmengAnalyticsHelper.trackComment(this@ImagesDetailActivity, detailBean!!.id, detailBean!!.author, detailBean!!.publishDate)
                    // isEdit holds commentVerify from the status result. The comment count is
                    // re-fetched only when verification is off.
                    if (!isEdit) {
                        getCommentList()
                    }
                }
            }
            mLikeResult.observe(context) { s ->
                mViewModel.onResult(s) {
                    if (it.status == "1") {
                        // The branch depends on isLike as it was before the request, since one
                        // like() call is used both to like and to unlike. The count changes
                        // locally by one instead of being re-fetched.
                        if (isLike == "N") {
                            "点赞成功!".toast()
                            isLike = "Y"
                            ivLike.setImageResource(R.mipmap.ic_like_select)
                            likeNum++
                            setLikeNumShowOrHide()
                        } else {
                            "取消成功!".toast()
                            isLike = "N"
                            ivLike.setImageResource(R.mipmap.ic_like_unselect)
                            likeNum--
                            setLikeNumShowOrHide()
                        }
                    } else {
                        it.message.toast()
                        if (1 == it.loginExpired || 1 == it.otherDeviceLogin) ReLoginDialog.relogin()
                    }
                }
            }

            mContentResult.observe(context) { s ->
                context.onSResult(s) {
                    // This is the status snapshot for the item. It sets the like and collect flags
                    // and icons, the like count, and whether comments need review.
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    isLike = if (it.isLike) "Y" else "N"
                    isCollect = if (!it.isFavorite) "N" else "Y"
                    if (isCollect == "N") ivCollect.setImageResource(R.mipmap.ic_collect_unselect) else ivCollect.setImageResource(R.mipmap.ic_collect_select)
                    if (isLike == "N") ivLike.setImageResource(R.mipmap.ic_like_unselect) else ivLike.setImageResource(R.mipmap.ic_like_select)
                    likeNum = it.likeCount
                    isEdit = it.commentVerify
                    setLikeNumShowOrHide()
                }
            }

            mStudioDetailResult.observe(context){s->
                mViewModel.onResult(s){
                    // The studio header stays hidden until this result arrives.
                    lColumnContent.visible()
                    ivPhoto.loadCircleWithHolder(it.logoFile ?: "", R.mipmap.ico_local_number)
                    txtName.text = it.studioName
                    if (it.attentionStatus == "Y") {
                        txtSubscribe.setBackgroundResource(R.drawable.corner_attention_state_grey_yes)
                        txtSubscribe.text = "已关注"
                        txtSubscribe.textColor(R.color.color_F5F5F5)
                    } else {
                        txtSubscribe.setBackgroundResource(R.drawable.corner_attention_state_blue_no)
                        txtSubscribe.text = "+ 关注"
                        txtSubscribe.textColor(R.color.white)
                    }
                    // Tapping either the studio name or its logo opens LocalDetailActivity with
                    // the studio id under "id".
                    txtName.click { _ ->
                        Intent(this@ImagesDetailActivity, LocalDetailActivity::class.java).apply {
                            putExtras(arrayOf("id" to it.studioID.toString()).toBundle())
                            startActivity(this)
                        }
                    }
                    ivPhoto.click { _ ->
                        Intent(this@ImagesDetailActivity, LocalDetailActivity::class.java).apply {
                            putExtras(arrayOf("id" to it.studioID.toString()).toBundle())
                            startActivity(this)
                        }
                    }

                    // Stored so the next tap on txtSubscribe sends the opposite value.
                    isAttention = it.attentionStatus
                }
            }

            mAttentionResult.observe(context){s->
                context.onEmpty(s) {
                    "操作成功!".toast()
                    // This activity receives the event too, in onMessageEvent, which re-requests
                    // the studio detail and so redraws the subscribe button.
                    EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
                }
            }

            mArticleHitsResult.observe(context){s->
                mViewModel.onResult(s) {

                    // The hits list may hold several contents; only the entry whose contentID
                    // equals id_2 updates tvHit, and a zero count hides it.
                    for (hitsBean in it) {
                        if (hitsBean.contentID == id_2) {
                            if (hitsBean.hitCount==0){
                                tvHit.gone()
                            }else{
                                tvHit.visible()
                                tvHit.drawLeft(tint(R.mipmap.ico_login_pass_show, R.color.color_8C8C8C))
                                tvHit.text = "${CommonUtil.formatterHit(hitsBean.hitCount)}浏览"
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread because it leads to view updates. Only ATTENTION_STATUS_COUNT_UPDATE
     * is handled; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent){
        // The attention state is re-read from the server rather than flipped locally.
        when(event.eventType){
            EventCode.ATTENTION_STATUS_COUNT_UPDATE->{
                getStudioDetail()
            }
        }
    }

    /**
     * Shows the poster popup for the given board. Its share callback passes the article id, author
     * and publish date to Share.share, using empty strings when detailBean is null.
     */
    internal fun boardShare(bean: BoardBean) {
        XPopup.Builder(this).asCustom(BottomBoardSharePopup(this, bean).apply { listener { shareToPlatform { media, bit ->
                Share.share(this@ImagesDetailActivity, media, bit, id = detailBean?.id ?: "", author = detailBean?.author ?: "", publishDate = detailBean?.publishDate ?: "") } } }
        ).show()
    }

    override fun addListener() {
        // One handler dispatches on view id. Comment, collect, subscribe and like run only through
        // toNextPageNeedLogin; close, the comment list and share need no login.
        onClick(ivClose, tvComment, ivCollect, ivShare, rlComment, ivLike, txtSubscribe) { id ->
            when (id) {
                R.id.ivClose -> {
                    finish()
                }
                R.id.tvComment -> {
                    toNextPageNeedLogin(this) {
                        showCommentPop()
                    }
                }
                R.id.ivCollect -> {
                    toNextPageNeedLogin(this) {
                        requestCollect()
                    }
                }
                //评论
                R.id.rlComment -> {
                    // The list popup opens only once the gallery has loaded. isEdit is passed
                    // along with the id.
                    if (id_2.isNotEmpty()) {
                        XPopup.Builder(this).moveUpToKeyboard(false)
                            .asCustom(BottomCommentListPop(this, detailBean?.id ?: "", isEdit)).show()
                    }
                }
                //分享
                R.id.ivShare -> {
                    // The WeChat targets check for an installed client, and so do the QQ targets,
                    // showing a toast when it is missing. SINA shares directly. LINK copies the
                    // article URL, and POSTER builds a BoardBean for boardShare.
                    XPopup.Builder(this).asCustom(BottomNewsSharePopup(this).apply { listener { shareToPlatform { media ->
                        when (media) {
                            ShareMedia.WEIXIN -> {
                                if (!WXAPIFactory.createWXAPI(this@ImagesDetailActivity, Constant.WX_APPID).isWXAppInstalled){
                                    resources.getString(R.string.share_uninstall_wx_client).toast()
                                }else{
                                    share(ShareMedia.WEIXIN)
                                }
                            }
                            ShareMedia.WEIXIN_CIRCLE -> {
                                if (!WXAPIFactory.createWXAPI(this@ImagesDetailActivity, Constant.WX_APPID).isWXAppInstalled){
                                    resources.getString(R.string.share_uninstall_wx_client).toast()
                                }else{
                                    share(ShareMedia.WEIXIN_CIRCLE)
                                }
                            }
                            ShareMedia.QQ -> {
                                if (!PackageUtil.isQQClientAvailable(this@ImagesDetailActivity)){
                                    resources.getString(R.string.share_uninstall_qq_client).toast()
                                }else{
                                    share(ShareMedia.QQ)
                                }
                            }
                            ShareMedia.QZONE -> {
                                if (!PackageUtil.isQQClientAvailable(this@ImagesDetailActivity)){
                                    resources.getString(R.string.share_uninstall_qq_client).toast()
                                }else{
                                    share(ShareMedia.QZONE)
                                }
                            }
                            ShareMedia.SINA -> {
                                share(ShareMedia.SINA)
                            }
                            ShareMedia.LINK -> {
                                // This return leaves only the share lambda; the popup itself is
                                // unaffected.
                                if (detailBean == null) return@shareToPlatform

                                // The elvis binds tighter than ==, so a null or empty artUrl both
                                // take the toast branch.
                                if (detailBean?.artUrl ?: "" == "") {
                                    " 链接为空！无法复制到剪贴板！".toast()
                                } else {
                                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    // The title is the clip label and the article URL is the
                                    // copied text.
                                    clipboard.setPrimaryClip(ClipData.newPlainText(detailBean!!.title, detailBean!!.artUrl ?:""))
                                    UIUtils.getString(R.string.copy_link_notice).toast()
                                }
                            }

                            ShareMedia.POSTER -> {
                                if (detailBean == null) return@shareToPlatform

                                // The poster board is built from detailBean's id, logo, URL and
                                // title.
                                val board = BoardBean().apply {
                                    contentId = detailBean!!.id
                                    logoFile = detailBean?.logoFile ?: ""
                                    url = detailBean!!.artUrl ?:""
                                    summary = detailBean!!.title
                                }
                                boardShare(board)
                            }
                            else -> {}
                        }
                    } } })
                        .show()
                }
                R.id.txtSubscribe -> {
                    // Subscribing needs a real studio id. The request sends "Y" when isAttention
                    // is "N" and "N" otherwise, and the result is posted as an event.
                    if (!studioId.isNullOrEmpty() && studioId!="0") {
                        toNextPageNeedLogin(this){
                            mViewModel.studioAttention(studioId,if ("N"==isAttention) "Y" else "N")
                        }
                    }
                }
                R.id.ivLike -> {
                    toNextPageNeedLogin(this) {
                        getLikeData()
                    }
                }
            }
        }
    }

    internal fun requestCollect() {
        // The "Content" type and id_2 are sent to add or cancel, chosen by the current isCollect.
        // The flag and icon change only when the result reports success.
        if (isCollect == "N"){
            mViewModel.getAddCollect("Content", id_2)
        }else{
            mViewModel.getCancelCollect("Content", id_2)
        }
    }

    internal fun getLikeData() {
        // The like event is tracked only when going from not-liked, although the same like()
        // request is sent in both directions.
        if (detailBean != null && isLike == "N") UmengAnalyticsHelper.trackLike(this@ImagesDetailActivity, detailBean!!.id, detailBean!!.author, detailBean!!.publishDate)
        mViewModel.like(id_2)
    }

    internal fun getBottomInfo() {
        if (id_2.isNotEmpty()) mViewModel.getStatusInfo(id_2)
    }

    internal fun setLikeNumShowOrHide() {
        // Counts above 99 are capped: 150 shows "99+", 42 shows "42", and zero or below hides the
        // label.
        if (likeNum > 0) {
            if (likeNum>99){
                tvBottomLikeNum.text = "99+"
            }else{
                tvBottomLikeNum.text = likeNum.toString()
            }
            tvBottomLikeNum.visible()
        } else {
            tvBottomLikeNum.gone()
        }
    }

    internal fun showCommentPop() {
        if (id_2.isNotEmpty()) {
            val commentPop = CommentBottomPopup(this)
            // Empty text is ignored. Non-empty text is published against id_2, and the result is
            // handled by mPublishCommentResult.
            commentPop.setOnConfirmListener { onConfirm { s -> if (s.isNotEmpty()) mViewModel.publishComment(id_2, s) } }
            XPopup.Builder(this).autoOpenSoftInput(true).asCustom(commentPop).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing the result on lets the share SDK finish shares for platforms that return through
        // onActivityResult.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds a web-link card from detailBean: its title, the logo as thumbnail or the launcher
     * icon when there is none, and the summary or a fixed fallback text. Nothing is shared while
     * detailBean is null.
     */
    internal fun share(shareType: ShareMedia) {
        if (detailBean != null) {
            val web = UMWeb(detailBean!!.artUrl)
            web.title = detailBean!!.title
            web.setThumb(if (detailBean!!.logoFile.isNullOrEmpty()) UMImage(this, R.mipmap.ic_launcher) else UMImage(this, detailBean!!.logoFile))
            web.description = if (detailBean!!.summary.isNullOrEmpty()) "news.example" else detailBean!!.summary
            // The app's ShareMedia value is converted with toUmeng for the SDK's platform setting;
            // shareListener receives the outcome.
            val shareAction = ShareAction(this).withText(detailBean!!.title).withMedia(web).setPlatform(shareType.toUmeng())
            shareAction.setCallback(shareListener).share()
        }
    }

    /**
     * Only a successful share is tracked in analytics. Errors and cancels are just logged, apart
     * from the WeChat case in onError.
     */
    private val shareListener = object : UMShareListener {
        //分享开始的回调
        override fun onStart(platForm: SHARE_MEDIA?) {}

        //分享成功的回调
        override fun onResult(platform: SHARE_MEDIA?) {
            if (detailBean != null) UmengAnalyticsHelper.trackShare(this@ImagesDetailActivity, detailBean!!.id, detailBean!!.author, detailBean!!.publishDate)
        }

        //分享失败的回调
        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            LogUtils.e("分享失败")
            // Platforms are matched by ordinal across the two enum types. For the WeChat targets,
            // an error message containing "2008" shows the WeChat-not-installed notice.
            if (ShareMedia.WEIXIN.ordinal == platform?.ordinal || ShareMedia.WEIXIN_CIRCLE.ordinal == platform?.ordinal) {
                if (t == null) return
                if (t.message?.contains("2008") == true) UIUtils.getString(R.string.share_uninstall_wx_client).toast()
            }
        }

        //分享取消的回调
        override fun onCancel(platform: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }
    }

    override fun onDestroy() {
        // The EventBus subscription is removed before the activity is destroyed, so no event
        // reaches it afterwards.
        unRegisterEBus()
        super.onDestroy()
    }
}
