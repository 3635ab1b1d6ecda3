/*
 * Displays the detail screen for an audio group that is loaded from the "jsonLink" intent extra.
 * The load goes through ArticleVModel, and the results come back through four LiveData observers.
 * The article observer fills the header, requests the comment count and the content status,
 * records a hit, and opens the audio list in the nested NavController. The three text tabs switch
 * that NavController between the list, description and comment destinations. The comment count can
 * also be updated by an EventBus event while the activity is registered.
 */
package cn.kf.newsclient.module.news.activity

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.findNavController
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.entity.PlayCommentsEvent
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.hostPre
import cn.kf.newsclient.util.ext.loadCenterCrop
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.unRegisterEBus
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.drawLeft
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.visible
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_audio_group_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudioGroupDetailActivity : BaseVMActivity<ArticleVModel>() {

    lateinit var loadService: LoadService<*>
    var navController: NavController? = null
    /**
     * The code reads index 0 as the article itself (id, title, summary) and index 1 as the entry
     * carrying audiolist; null until the article result succeeds.
     */
    var mOriginalNewsBean: List<NewsDetailBean>? = null
    var jsonLink = ""
    /**
     * Holds the id of entry 0 so that the hit-count response, which is a list, can be matched to
     * this article.
     */
    var id_2 = ""
    /**
     * Starts true and is replaced by commentVerify from the content result; passed to the comment
     * destination as "isedit".
     */
    var isEdit = true
    private var studioId = "0"

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_group_detail
    }

    override fun initView() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true, 0.2f)
                .init()
        ivBack.setImageDrawable(tint(R.mipmap.ico_back, R.color.white))

        navController = findNavController(R.id.nav_host_fragment)
        // A missing extra becomes an empty string, and getDetail then sends no request.
        jsonLink = intent.getStringExtra("jsonLink") ?: ""
        studioId = intent.getStringExtra("studioId") ?: "0"
        getDetail()
        // LoadSir wraps netScrollview for the loading and error states; its reload callback runs
        // getDetail again.
        loadService = LoadSir.getDefault().register(netScrollview, Callback.OnReloadListener { getDetail() })
        // Registering here is what lets onMessageEvent receive events; onDestroy unregisters.
        registerEBus(this)

    }

    private fun getDetail() {
        if (jsonLink.isNotEmpty()) {
            mViewModel.getArticleJson(jsonLink);
        }
    }

    fun getBottomInfo(id: String?) {
        if (id != null && id.isNotEmpty()) {
            mViewModel.getStatusInfo(id);
        }
    }

    /**
     * 获取最新评论
     */
    fun getCommentList(id: String?) {
        // A null or empty id sends no request, so the count label keeps its current state.
        if (id.isNullOrEmpty()) {
            return
        }
        mViewModel.getNewComments(id, 0, 1)
    }


    override fun createObserver() {
        mViewModel.mArticleResult.observe(this) { resultState ->
            parseState(resultState, loadService);
            // On success the whole list is cached first, because the tab listeners and onResume
            // read mOriginalNewsBean afterwards.
            onSResult(resultState, onSuccess = {
                mOriginalNewsBean = it
                id_2 = it[0].id
                getCommentList(it[0].id)
                getBottomInfo(it[0].id)

                if (it[1] != null&&it[1].audiolist.isNullOrEmpty()==false) {
                    // The audio list opens automatically only when entry 1 has a non-empty
                    // audiolist; otherwise the host shows its start destination.
                    navController?.navigate(R.id.navigation_list, Bundle().apply {
                        putSerializable("MEDIA_LIST", it[1].audiolist as Serializable)
                        putString("MEDIA_LINK", jsonLink)
                    })
                }
                if (it[0]!=null){
                    loadView(it[0])
                }
                mViewModel.articleHit(id_2)

                mOriginalNewsBean?.takeIf { it.isNotEmpty() }
                        ?.let { list -> UmengAnalyticsHelper.trackRead(this, list[0].id, list[0].author, list[0].publishDate) }
            }, onError = {

            })
        };

        // The count is shown in brackets, e.g. a totalWithReplyCount of 12 displays "( 12 )".
        mViewModel.mCommentsResult.observe(this) { resultState ->
            mViewModel.onResult(resultState, onSuccess = {
                txtTopCount.visible()
                txtTopCount.setText("( ${it.totalWithReplyCount} )")
            });
        }

        mViewModel.mContentResult.observe(this) { resultState ->
            onSResult(resultState, onSuccess = {
                isEdit = it.commentVerify
            });
        }

        // Only the entry whose contentID equals id_2 affects tvHit. A count of 0 hides it; any
        // other count is passed through CommonUtil.formatterHit and followed by "浏览".
        mViewModel.mArticleHitsResult.observe(this) { resultState ->
            mViewModel.onResult(resultState, onSuccess = {
                ( it   ).forEach {
                    if (it.contentID == id_2) {
                        if (it.hitCount == 0) {
                            tvHit.gone()
                        } else {
                            tvHit.visible()
                            tvHit.drawLeft(tint(R.mipmap.ico_login_pass_show, R.color.white))
                            tvHit.setText(CommonUtil.formatterHit(it.hitCount)+"浏览");
                        }
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        // The cast to PlayCommentsEvent depends on this event type always being posted with that
        // class.
        if (event.eventType == EventCode.COMMENT_COUNT_PLAY_UPDATE) {
            val playComment = event as PlayCommentsEvent
            txtTopCount.visible()
            txtTopCount.setText("( ${playComment.nowComment} )");
        }
    }

    /**
     * Each tab marks itself with color_4288e8 and the other two with color_999999, then navigates
     * only once the article list has loaded.
     */
    override fun addListener() {
        txtAudio.click {
            txtAudio.textColor(R.color.color_4288e8)
            txtAbout.textColor(R.color.color_999999)
            txtTopComment.textColor(R.color.color_999999)
            mOriginalNewsBean?.let {
                // return@click leaves only the click lambda, so the colors have changed even when
                // there is no audio list to show.
                if (it[1] == null||it[1].audiolist.isNullOrEmpty()==true) return@click
                navController?.navigate(R.id.navigation_list, Bundle().apply {
                    putSerializable("MEDIA_LIST", it[1].audiolist as Serializable)
                    putString("MEDIA_LINK", jsonLink)
                })
            }

        }
        txtAbout.click {
            txtAudio.textColor(R.color.color_999999)
            txtAbout.textColor(R.color.color_4288e8)
            txtTopComment.textColor(R.color.color_999999)
            mOriginalNewsBean?.let {
                navController?.navigate(R.id.navigation_des, Bundle().apply {
                    // A null summary is passed as an empty string so the description destination
                    // always gets a value.
                    putSerializable("des", it[0].summary ?: "")
                })
            }
        }
        lTopComment.click {
            txtAudio.textColor(R.color.color_999999)
            txtAbout.textColor(R.color.color_999999)
            txtTopComment.textColor(R.color.color_4288e8)
            mOriginalNewsBean?.let {
                navController?.navigate(R.id.navigation_comment, Bundle().apply {
                    putString("id", it[0].id)
                    putBoolean("isedit", isEdit)
                })
            }
        }
        ivBack.click { finish() }
    }

    fun loadView(bean: NewsDetailBean) {
        txtName.text = bean.title
        // A null source counts as empty, so the source label is hidden.
        if                                       ((bean.source?:"").length ==0) {
            tvSource.gone()
        }else{
            tvSource.visible()
            tvSource.text =bean.source?: ""
        }

        tvTime.text =TimeUtils. formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))

        // A null audioslength shows as "0".
        txtAudioCount.text =bean.audioslength?:"0"
        // An empty or null logoFile falls back to the placeholder drawable; otherwise the path is
        // prefixed through hostPre.
        ivAudioLogo.loadCenterCrop(
                if( bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else
                    hostPre( bean.logoFile))
    }



    override fun onResume() {
        super.onResume()
        // Fetches the comment count again each time the screen resumes after the article has
        // loaded, so the count can change after returning from another screen.
        mOriginalNewsBean?.let { getCommentList(it[0].id) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registerEBus call in initView.
        unRegisterEBus(this)
    }
}
