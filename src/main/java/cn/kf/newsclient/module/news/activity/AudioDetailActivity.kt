/*
 * Shows an audio item's detail page. It binds to MusicService, and only once the binder arrives
 * does it ask the view model for the article JSON named by the jsonLink extra; the observers
 * registered in createObserver then receive the loaded article, comments, status, like and collect
 * results. Playback follows audioStatus, a small state machine (0 not started, 1 paused, 2
 * playing, 3 finished) that the play button, onPause and onResume all step through, and a rotating
 * logo animation mirrors it. Duration, progress and completion arrive as EventBus
 * MusicOperationBean events and update the seek bar and time labels. A SimpleAudioBean passed in
 * the intent takes precedence over detailBean for the audio path and the share title and
 * description, while comment, collect and like actions are keyed by id_2 and wrapped in
 * toNextPageNeedLogin.
 */
package cn.kf.newsclient.module.news.activity

import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.SeekBar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.BoardBean
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.MusicOperationBean
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.entity.PlayCommentsEvent
import cn.kf.newsclient.entity.SimpleAudioBean
import cn.kf.newsclient.module.audio.MusicService
import cn.kf.newsclient.module.news.fragment.MediaDesFragment
import cn.kf.newsclient.module.news.fragment.NormalCommentFragment
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.loadCircleWithHolder
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
import cn.kf.newsclient.widget.pop.BottomBoardSharePopup
import cn.kf.newsclient.widget.pop.BottomSharePopup
import cn.kf.newsclient.widget.pop.CommentBottomPopup

import com.gyf.immersionbar.ImmersionBar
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
import com.fenvoza.zvmodule.ext.pageChange
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.activity_new_audio_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudioDetailActivity : BaseVMActivity<ArticleVModel>() {

    /**
     * Read from the intent in initView and consumed in onServiceConnected, which runs later on the
     * main thread, so it is already set there; if it is null no article request is made.
     */
    private var jsonLink: String? = null
    /**
     * Every use in this class is null-safe, so loadData, share and like tracking do nothing while
     * it is null.
     */
    internal var detailBean: NewsDetailBean? = null
    private lateinit var myConn: MyConn
    private lateinit var viewPageAdapter: MyPagerAdapter
    /**
     * Tab titles; initViewPager builds one fragment per entry, index 0 the description and every
     * later index a comment list, so this order must match the pages.
     */
    private val titleList = arrayOf("关于", "评论")
    private val fragmentList = arrayListOf<Fragment>()

    /**
     * Next comment page to request; the comments observer increments it after each result, so
     * successive getCommentList calls move forward pageSize items at a time.
     */
    var pageIndex = 0

    val pageSize = 10

    var currentCount = 0
    /**
     * Content id used for comments, likes, collects and status; getCommentList, showCommentPop and
     * getBottomInfo do nothing while it is empty.
     */
    internal var id_2 = ""
    internal var likeNum = 0
    /**
     * String flags where "N" means not liked or not collected; getLikeData and requestCollect
     * branch on them.
     */
    internal var isLike = "N"
    internal var isCollect = "N"
    internal var isEdit = true
    internal lateinit var animator: ObjectAnimator
    internal var nowAudioBean: SimpleAudioBean? = null
    var myBinder: MusicService.MyBinder? = null
    /**
     * Both in milliseconds as sent by MusicService events, and divided by 1000 before being passed
     * to CommonUtil.getTime.
     */
    private var duration: Int = 0
    private var currentPosition: Int = 0
    /**
     * 0 not started, 1 paused, 2 playing, 3 finished; the click handler, onPause, onResume,
     * updateNotification and the completion event all write it.
     */
    internal var audioStatus = 0
    internal var isPressThumb = false
    override fun getLayoutId(): Int {
        return R.layout.activity_new_audio_detail
    }
    /**
     * bindService is asynchronous, so the extras read after it are in place before
     * onServiceConnected runs; registerEBus here is paired with unRegisterEBus in onDestroy.
     */
    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(statusBar).init()
        initAnim()
        ivRightSearch.gone()
        initService()
        registerEBus(this)
        jsonLink = intent.getStringExtra("jsonLink")
        nowAudioBean = intent.getSerializableExtra("singleAudio") as SimpleAudioBean?
        LogUtils.e(nowAudioBean.toString())
    }

    private fun initAnim() {
        // One full turn every 10 seconds at constant speed, restarting forever; playing starts it,
        // pausing and resuming follow audioStatus, and replay and onDestroy end it.
        animator = ObjectAnimator.ofFloat(ivAudioLogo, "rotation", 0f, 360f).apply {
            duration = 10 * 1000
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }
    }

    private fun initService() {
        val intent = Intent(this, MusicService::class.java)
        myConn = MyConn()
        // BIND_AUTO_CREATE creates the service if it is not running; myConn is kept so onDestroy
        // can unbind the same connection.
        bindService(intent, myConn, Context.BIND_AUTO_CREATE)
    }

    inner class MyConn : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
        }

        /**
         * The article request waits until here so the playback controls already have a binder when
         * the page data arrives through mArticleResult.
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            myBinder = service as MusicService.MyBinder
            if (myBinder!=null){
                jsonLink?.run {
                    mViewModel.getArticleJson(this)
                }
            }
        }
    }




    /**
     * Uses pageIndex as it stands; only the observer advances it, so two calls before any result
     * ask for the same page.
     */
    internal fun getCommentList() {
        if (id_2.isEmpty()) {
            return
        }
        mViewModel.getNewComments(id_2, pageIndex, pageSize)
    }

    internal fun requestCollect() {
        // This toggles the collect state. Either result sets isCollect in its observer.
        if (isCollect == "N") {
            mViewModel.getAddCollect("Content", id_2)
        } else {
            mViewModel.getCancelCollect("Content", id_2)
        }
    }

    /**
     * The commentId, empty by default, is handed unchanged to the confirm listener; no popup opens
     * until id_2 is known.
     */
    internal fun showCommentPop(commentId: String = "") {
        if (id_2.isNotEmpty()) {
            XPopup.Builder(this)
                .autoOpenSoftInput(true)
                .asCustom(CommentBottomPopup(this).apply {
                    setOnConfirmListener(CommentListenerBuilderAction(commentId, this@AudioDetailActivity))
                })
                .show()
        }
    }

    /**
     * Analytics records only when the current state is "N", so only the like direction is tracked,
     * while the like request is sent in either state.
     */
    internal fun getLikeData() {
        detailBean?.run {
            if (isLike == "N") {
                UmengAnalyticsHelper.trackLike(this@AudioDetailActivity, id, author, publishDate)
            }
        }
        mViewModel.like(id_2)
    }

    internal fun getBottomInfo() {
        if (id_2.isNotEmpty()) {
            mViewModel.getStatusInfo(id_2)
        }
    }

    /**
     * Worked example: likeNum 150 shows "150+", 42 shows "42", and 0 or below hides the label.
     */
    internal fun setLikeNumShowOrHide() {
        if (likeNum > 0) {
            if (likeNum > 99) {
                tvBottomLikeNum.text = "${likeNum}+"
            } else {
                tvBottomLikeNum.text = "$likeNum"
            }
            tvBottomLikeNum.visible()
        } else {
            tvBottomLikeNum.gone()
        }
    }

    /**
     * Type 1 marks playing (audioStatus 2) and shows the pause icon, type 2 marks paused
     * (audioStatus 1) and shows the play icon, and any other type only shows the play icon and
     * leaves audioStatus alone.
     */
    private fun updateNotification(type: Int) {
        if (type==1){
            audioStatus = 2
            ivPause?.setImageResource(R.mipmap.ico_audio_detail_pause)
        }
        else if(type==2){
            audioStatus = 1
            ivPause?.setImageResource(R.mipmap.ico_audio_detail_play)
        }else{
            ivPause?.setImageResource(R.mipmap.ico_audio_detail_play)
        }
    }

    /**
     * Each LiveData result goes through onResult or onSResult to a handler object that is given
     * this activity; the article error path only logs.
     */
    override fun createObserver() {
        mViewModel.run {
            mArticleResult.observe(this@AudioDetailActivity) {
                onSResult(
                    this@AudioDetailActivity,
                    it,
                    AudioDetailLoadedHandler(this@AudioDetailActivity),
                    { error -> LogUtils.e(error.toString()) }
                )
            }
            mCommentsResult.observe(this@AudioDetailActivity) {
                // Only the paging counter is advanced here; the comment list itself is not touched
                // in this activity.
                onResult(this, it) {
                    pageIndex++
                }
            }
            mPublishCommentResult.observe(this@AudioDetailActivity) {
                onSResult(this@AudioDetailActivity, it, CommentResultObserver(this@AudioDetailActivity))
            }
            mContentResult.observe(this@AudioDetailActivity) {
                onSResult(this@AudioDetailActivity, it, StatusInfoObserver(this@AudioDetailActivity))
            }
            mLikeResult.observe(this@AudioDetailActivity) {
                onResult(this, it, AudioLikeResultObserver(this@AudioDetailActivity))
            }
            mCancelCollectResult.observe(this@AudioDetailActivity) {
                onResult(this, it, CancelCollectResultObserver(this@AudioDetailActivity))
            }
            mCollectResult.observe(this@AudioDetailActivity) {
                onResult(this, it, CollectResultObserver(this@AudioDetailActivity))
            }
            mArticleHitsResult.observe(this@AudioDetailActivity) {
                onResult(this, it, HitListObserver(this@AudioDetailActivity))
            }
        }
    }

    /**
     * Clearing first keeps repeated calls from appending a second set of fragments; des feeds the
     * description page and s plus isEdit feed the comment page.
     */
    internal fun initViewPager(des: String, s: String) {
        fragmentList.clear()
        for (i in titleList.indices) {
            if (i == 0) {
                fragmentList.add(MediaDesFragment.newInstance(des))
            } else {
                fragmentList.add(NormalCommentFragment.newInstance(s, isEdit))
            }
        }
        viewPageAdapter =
            MyPagerAdapter(supportFragmentManager, fragmentList, titleList)
        viewPager.apply {
            adapter = viewPageAdapter
        }
        // Swipes are reported to PagerPageSelectedObserver, while the tab clicks in addListener
        // set the tab styling themselves before switching pages.
        viewPager.pageChange {
            this.onPageSelected(PagerPageSelectedObserver(this@AudioDetailActivity))
        }
    }

    /**
     * Fills only the source text and the circular logo, with the simple logo image as placeholder.
     */
    fun loadData() {
        detailBean?.run {
            tvSource.text = source
            ivAudioLogo.loadCircleWithHolder(logoFile,R.mipmap.ico_audio_logo_simple)
        }
    }
    internal fun boardShare(bean: BoardBean) {
        XPopup.Builder(this)
            .asCustom(
                BottomBoardSharePopup(this,bean).apply {
                    listener {
                        // The chosen platform goes to BoardShareMediaHandler along with this
                        // activity.
                        shareToPlatform(BoardShareMediaHandler(this@AudioDetailActivity))
                    }
                }
            ).show()
    }
    override fun addListener() {
        // Same steps as onResume: 0 plays from the path, 1 continues with moveon, 2 pauses, 3
        // restarts with rePlay; nowAudioBean is checked first, so an audio passed in the intent
        // wins over the article's audioPath.
        ivPause.click {
            if (nowAudioBean != null) {
                nowAudioBean?.let {
                    when (audioStatus) {
                        0 -> {
                            // With an empty path audioStatus stays 0, so the next tap tries again.
                            if (!it.audiopath.isNullOrEmpty()) {
                                myBinder?.play(it.audiopath)
                                animator.start()
                                audioStatus = 2
                            } else {
                                "获取播放地址出错!".toast()
                            }
                        }
                        1->{
                            myBinder?.moveon()
                            animator.resume()
                            audioStatus = 2
                            updateNotification(1)
                        }
                        2 -> {
                            myBinder?.pause()
                            animator.pause()
                            audioStatus = 1
                            updateNotification(2)
                        }
                        3 -> {
                            myBinder?.rePlay()
                            animator.end()
                            audioStatus = 2
                            updateNotification(1)
                        }
                    }
                }
            }else if(detailBean!=null){
                detailBean?.let {
                    when (audioStatus) {
                        0 -> {
                            if (!it.audioPath.isNullOrEmpty()) {
                                myBinder?.play(it.audioPath)
                                animator.start()
                                audioStatus = 2
                            } else {
                                "获取播放地址出错!".toast()
                                // On this branch a missing path also ends the animation, which the
                                // nowAudioBean branch does not do.
                                animator.end()
                            }
                        }
                        1->{
                            myBinder?.moveon()
                            animator.resume()
                            audioStatus = 2
                            updateNotification(1)
                        }
                        2 -> {
                            myBinder?.pause()
                            animator.pause()
                            audioStatus = 1
                            updateNotification(2)
                        }
                        3 -> {
                            myBinder?.rePlay()
                            animator.end()
                            audioStatus = 2
                            updateNotification(1)
                        }
                    }
                }
            }
        }
        // Both tabs set the colours and the indicator visibility first, then move the pager to the
        // matching page, 0 for about and 1 for comments.
        lTopAbout.click {
            txtAbout.textColor(R.color.color_4288e8)
            txtTopComment.textColor(R.color.color_999999)
            viewAbout.visible()
            viewComent.invisible()
            viewPager.currentItem = 0
        }
        lTopComment.click {
            txtAbout.textColor(R.color.color_999999)
            txtTopComment.textColor(R.color.color_4288e8)
            viewAbout.invisible()
            viewComent.visible()
            viewPager.currentItem = 1
        }
        // Comment, collect and like run inside toNextPageNeedLogin, while share and back run at
        // once.
        onClick(
            tvComment, ivCollect, ivLike, llLeftBack, ivShare,
        ) {
            when (it) {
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
                R.id.ivLike -> {
                    toNextPageNeedLogin(this) {
                        getLikeData()
                    }
                }
                R.id.ivShare -> {
                    XPopup.Builder(this)
                        .asCustom(
                            BottomSharePopup(this).apply {
                                // The handler gets both this activity and the popup it was created
                                // for.
                                listener(ShareListenerBuilderHandler(this@AudioDetailActivity, this))
                            }
                        )
                        .show()
                }
                R.id.llLeftBack -> {
                    finish()
                }
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the result to UMShareAPI so the share SDK receives results from the platform
        // screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Title and text prefer nowAudioBean.aTitle over the article title, and the description falls
     * back to a fixed string when the chosen intro or summary is null or empty.
     */
    internal fun share(type: ShareMedia) {
        detailBean?.run {
            val web = UMWeb(artUrl)
            web.title = if (nowAudioBean != null) nowAudioBean?.aTitle else title
            web.description = if (nowAudioBean != null) {
                if (nowAudioBean?.aintro.isNullOrEmpty())
                    "news.example" else nowAudioBean?.aintro
            } else {
                if (summary.isNullOrEmpty())
                    "news.example" else summary
            }
            // An empty logoFile falls back to the launcher icon as the thumbnail.
            web.thumb = if (logoFile.isNullOrEmpty())
                UMImage(this@AudioDetailActivity, R.mipmap.ic_launcher)
            else UMImage(this@AudioDetailActivity, logoFile)
            val action = ShareAction(this@AudioDetailActivity)
            action.withText(if (nowAudioBean != null) nowAudioBean?.aTitle else title)
            action.withMedia(web)
            // type.toUmeng() converts the app's ShareMedia to the SDK's SHARE_MEDIA; shareListener
            // receives the outcome.
            action.setPlatform(type.toUmeng())
            action.setCallback(shareListener).share()
        }
    }
    @Suppress("NON_EXHAUSTIVE_WHEN_STATEMENT")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(musicOperationBean: MusicOperationBean) {

        // Flag 1 carries the total length in ms and sets the seek bar max, flag 2 signals
        // completion, flag 3 carries the current position in ms; for example data 185000 gives
        // seekBar max 185000 and getTime(185) for the end label.
        when (musicOperationBean.flag) {
            1 -> {
                duration = musicOperationBean.data.toInt()
                findViewById<SeekBar>(R.id.seekBar)?.max = duration
                txtEnd.text = CommonUtil.getTime(duration / 1000)
            }
            2 -> {
                LogUtils.e("播放完成～")
                audioStatus = 3
                // Completion resets the bar and start label and sets audioStatus 3, so the next
                // tap or resume goes through rePlay.
                findViewById<SeekBar>(R.id.seekBar)?.progress = 0
                txtStart.text = "00:00"
                ivPause.setImageResource(R.mipmap.ico_audio_detail_play)
                updateNotification(3)
            }
            3 -> {
                // Progress is ignored after completion so a late position event cannot overwrite
                // the reset bar.
                if (audioStatus==3){
                    return
                }
                currentPosition = musicOperationBean.data.toInt()
                txtStart.text = CommonUtil.getTime(currentPosition /1000)
                findViewById<SeekBar>(R.id.seekBar)?.progress = currentPosition

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent){
        // Only this event type is handled, and the cast assumes every event of that type is a
        // PlayCommentsEvent.
        if(event.eventType==EventCode.COMMENT_COUNT_PLAY_UPDATE){
            val myEvent = event as PlayCommentsEvent
            txtTopCount.visible()
            // Shows the count in brackets, for example nowComment 7 gives "( 7 )".
            txtTopCount.text = "( ${myEvent.nowComment} )"
        }
    }
    private val shareListener: UMShareListener = object : UMShareListener {

        override fun onStart(p0: SHARE_MEDIA?) {}

        // A successful share is tracked only when detailBean is set.
        override fun onResult(share: SHARE_MEDIA?) {
            detailBean?.run {
                UmengAnalyticsHelper.trackShare(
                    this@AudioDetailActivity,
                    id,
                    author,
                    publishDate
                )
            }
        }

        override fun onCancel(share: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }

        override fun onError(share: SHARE_MEDIA?, throwable: Throwable?) {
            LogUtils.e("分享失败")
            share?.run {
                // Matches platforms by ordinal, so this depends on WEIXIN and WEIXIN_CIRCLE
                // sitting at the same positions in ShareMedia and SHARE_MEDIA.
                if (this.ordinal == ShareMedia.WEIXIN.ordinal || this.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal)
                    throwable?.message?.run {
                        // An error message containing that code shows the
                        // share_uninstall_wx_client string; other errors are only logged.
                        if (contains("2008")) {
                            UIUtils.getString(R.string.share_uninstall_wx_client).toast()
                        }
                    }
            }
        }

    }

    /**
     * Pauses only while playing and sets state 1, so onResume can continue from the same point.
     */
    override fun onPause() {
        super.onPause()
        if (audioStatus == 2) {
            myBinder?.let {
                it.pause()
                animator.pause()
                audioStatus = 1
                updateNotification(2)
            }
        }
    }
    /**
     * Runs the same step as a button tap for the current state: after onPause set 1 it resumes,
     * and a state still at 2 is paused. On the nowAudioBean path, state 0 waits for the binder and
     * stays 0 until a later resume or tap.
     */
    override fun onResume() {
        super.onResume()
        if (nowAudioBean != null) {
            nowAudioBean?.let {
                when (audioStatus) {
                    0 -> if (myBinder != null) {
                        if (!it.audiopath.isNullOrEmpty()) {
                            myBinder?.play(it.audiopath)
                            animator.start()
                            audioStatus = 2
                        } else {
                            "获取播放地址出错!".toast()
                        }
                    }
                    1 -> {
                        myBinder?.moveon()
                        animator.resume()
                        audioStatus = 2
                        updateNotification(1)
                    }
                    2 -> {
                        myBinder?.pause()
                        animator.pause()
                        audioStatus = 1
                        updateNotification(2)
                    }
                    3 -> {
                        myBinder?.rePlay()
                        animator.end()
                        audioStatus = 2
                        updateNotification(1)
                    }
                }
            }
        }else if(detailBean!=null){
            detailBean?.let {
                when (audioStatus) {
                    0 -> {
                        if (!it.audioPath.isNullOrEmpty()) {
                            myBinder?.play(it.audioPath)
                            animator.start()
                            audioStatus = 2
                        } else {
                            "获取播放地址出错!".toast()
                        }
                    }
                    1 -> {
                        myBinder?.moveon()
                        animator.resume()
                        audioStatus = 2
                        updateNotification(1)
                    }
                    2 -> {
                        myBinder?.pause()
                        animator.pause()
                        audioStatus = 1
                        updateNotification(2)
                    }
                    3 -> {
                        myBinder?.rePlay()
                        animator.end()
                        audioStatus = 2
                        updateNotification(1)
                    }
                }
            }
        }
    }
    /**
     * unbindService needs the myConn set in initService, and unRegisterEBus balances the
     * registration made there.
     */
    override fun onDestroy() {
        super.onDestroy()
        animator.end()
        unbindService(myConn)
        unRegisterEBus(this)
    }
    /**
     * Pages and titles come from the lists given to the constructor; getCount follows fms, so
     * titles must have at least that many entries.
     */
    inner class MyPagerAdapter(
        fm: FragmentManager,
        private var fms: List<Fragment>,
        private var titles: Array<String>
    ) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fms[position]
        }
        override fun getCount(): Int {
            return fms.size
        }
        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
        /**
         * The empty override leaves fragments in place when their page leaves the pager.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {}
        /**
         * Instance hash codes give a rebuilt fragment list new ids, so FragmentPagerAdapter
         * creates new fragments instead of reusing ones stored under the old ids.
         */
        override fun getItemId(position: Int): Long {
            return fms[position].hashCode().toLong()
        }
        /**
         * POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged instead of
         * keeping the existing ones.
         */
        override fun getItemPosition(obj: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }
}
