/*
 * Shows one studio's profile page with its paged article list. The studio id comes from the launch
 * intent and is used to request the details; when the details arrive the header is filled in and
 * the first list page is requested, so the list only loads after the details. A scroll listener
 * fades the top bar from transparent to opaque white as the header scrolls away. Tapping the
 * follow button sends a toggle request; on success it broadcasts events and re-fetches the
 * details. `pageIndex`, `studioId` and `sDetailBean` are the state shared by the callbacks.
 */
package cn.kf.newsclient.module.kfplus.activity

import android.content.Intent
import android.graphics.Color
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.AttentionStateEvent
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.StudioDetailBean
import cn.kf.newsclient.module.kfplus.vmodel.KFPlusVModel
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.onEmpty
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.loadCircleWithHolder
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.activity_local_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocalDetailActivity :
    BaseVMActivity<KFPlusVModel>() {

    /**
     * Registered on `refreshLayout`; its retry callback starts again from page 0.
     */
    lateinit var loadService: LoadService<*>

    /**
     * Zero-based page number. It is incremented before a load-more request and decremented again
     * if that request fails. Page 0 replaces the list, while later pages append to it.
     */
    internal var pageIndex = 0
    internal lateinit var mAdapter: NewsAdapter
    /**
     * Number of items held by the adapter after the latest page, compared against the server's
     * total.
     */
    internal var currentCount = 0

    /**
     * Stays empty when the intent has no "id" extra; in that case no detail request is sent from
     * this screen.
     */
    internal var studioId = ""

    override fun initView() {
        //沉浸式状态栏
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarDarkFont(true, 0.2f)
            .init()

        ivBack.setImageDrawable(tint(R.mipmap.ico_back, R.color.white))

        studioId = intent.getStringExtra("id") ?: ""
        // Only the detail request is started here; the list request waits for the detail result in
        // `createObserver`.
        if (studioId.isNotEmpty()) mViewModel.studioDetail(studioId)

        handleScroll()

        initRecycle()

        // Paired with `unRegisterEBus` in `onDestroy`.
        registerEBus(this)

        loadService = LoadSir.getDefault().register(refreshLayout) {
            //数据为空，重新加载
            pageIndex = 0
            reload()
        }
    }

    internal fun reload() {
        // Requests page `pageIndex` with a page size of 20 for the current studio.
        mViewModel.localRecommendList(pageIndex, 20, studioId)
    }

    private fun handleScroll() {
        rlTop.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first callback so `topHeight` is measured once, after the header
                // has a real height.
                rlTop.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Header height minus the bar margin, 48dp and 20dp, kept positive. Example: a
                // 600px header with 60, 144 and 60px dimensions gives 336.
                topHeight = Math.abs(
                    rlTop.height - resources.getDimension(R.dimen.margin_bar)
                        .toInt() - resources.getDimension(R.dimen.dp_48)
                        .toInt() - resources.getDimension(R.dimen.dp_20).toInt()
                )

                // Attached only after `topHeight` is known, so scroll fractions never use the
                // initial 0.
                netScrollview.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                    when {
                        // At the top the bar is fully transparent and the back icon is tinted
                        // white.
                        scrollY <= 0 -> {
                            ivBack.setImageDrawable(tint(R.mipmap.ico_back, R.color.white))
                            llBar.setBackgroundColor(Color.argb((0).toInt(), 255, 255, 255))
                            lTitle.invisible()
                        }
                        // If `topHeight` is 0, this range is empty and any positive scroll falls
                        // through to the opaque branch.
                        scrollY in 1..topHeight -> {
                            // Example: with `topHeight` 336 and `scrollY` 168, the scale is 0.5
                            // and the alpha is 127.
                            val scale = scrollY.toFloat() / topHeight
                            val scale255 = (255 * scale)

                            llBar.setBackgroundColor(Color.argb(scale255.toInt(), 255, 255, 255))
                            lTitle.invisible()
                        }
                        else -> {
                            llBar.setBackgroundColor(Color.argb((255).toInt(), 255, 255, 255))
                            ivBack.setImageResource(R.mipmap.ico_back)
                            lTitle.visible()
                        }
                    }
                })
            }
        })
    }


    private fun initRecycle() {
        recycle?.apply {

            mAdapter = NewsAdapter().apply {
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                listener {
                    /**
                     * item点击跳转
                     */
                    onItemClick { i: Int ->
                        NewsJumpUtil.jumpTo(
                            this@LocalDetailActivity,
                            this@apply.data[i].contentType.toString(),
                            this@apply.data[i].jsonLink,
                            this@apply.data[i].url,
                            this@apply.data[i].contributeUID ?: "0",
                            this@apply.data[i].title,
                            this@apply.data[i].summary,
                            this@apply.data[i].logoFile,
                            this@apply.data[i].alias
                        )
                    }
                }

            }
            vertical().adapter = mAdapter

            val emptyView =
                layoutInflater.inflate(R.layout.pager_no_content, this, false)
            emptyView.click {
                pageIndex = 0
                reload()
            }
            mAdapter.setEmptyView(emptyView)
        }

        refreshLayout.apply {
            // Pull-to-refresh is off; only load-more changes pages.
            setEnableRefresh(false)
            setOnLoadMoreListener {
                pageIndex++
                reload()
            }
        }
    }


    override fun createObserver() {

        mViewModel.run {

            // First detail load: fills the header and then requests the list page.
            mStudioDetailResult.observe(this@LocalDetailActivity) {
                onResult(it) {
                    loadDetail(it)
                    reload()
                }
            }

            // Result of `getDetail`, used after follow changes; it refreshes only the header, not
            // the list.
            mDetaillResult.observe(this@LocalDetailActivity) {
                onResult(it) {
                    loadDetail(it)
                }
            }

            /**
             * 列表内容
             */
            mArticleList.observe(this@LocalDetailActivity) {
                // Only the first page drives the load-state view, so a failed later page keeps the
                // items already shown.
                if (pageIndex == 0) parseState(it, loadService)
                this@LocalDetailActivity.onResult(
                    it,
                    {
                        if (pageIndex == 0) {
                            for (i in 0 until it.data.size) {
                                // Video entries are flagged as not list videos before they reach
                                // the adapter.
                                if (it.data[i].contentType == "Video" || it.data[i].contentType == "VideoGroup") {
                                    it.data[i].isListVideo = false
                                }
                            }
                            // The first page replaces the data; later pages are appended.
                            mAdapter.setList(it.data)
                            refreshLayout?.finishRefresh()
                        } else {
                            for (i in 0 until it.data.size) {
                                if (it.data[i].contentType == "Video" || it.data[i].contentType == "VideoGroup") {
                                    it.data[i].isListVideo = false
                                }
                            }
                            mAdapter.addData(it.data)
                            mAdapter.notifyDataSetChanged()
                        }
                        currentCount = mAdapter.data.size
                        // Example: total 45 with pages of 20; after the third page, 45 >= 45 and
                        // load-more is closed.
                        if (currentCount >= it.total) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                    },
                    {
                        // Rolling `pageIndex` back means the next load-more asks for the same page
                        // again.
                        toast(it.message)
                        if (pageIndex > 0) {
                            pageIndex--
                            refreshLayout?.finishLoadMore(false)
                        }
                        refreshLayout?.finishRefresh()
                    }
                )
            }

            /**
             * 订阅\取消订阅
             */
            mAttentionResult.observe(this@LocalDetailActivity) {
                // Runs after a successful follow toggle.
                this@LocalDetailActivity.onEmpty(it) {
                    toast("操作成功!")
                    EventBus.getDefault().post(
                        BaseEvent(
                            EventCode.ATTENTION_STATUS_COUNT_UPDATE
                        )
                    )
                    if (studioId.isNotEmpty()) {
                        mViewModel.getDetail(studioId)
                        // `sDetailBean` still holds the status from before the toggle, because
                        // `getDetail` returns later. So the posted state is the inverse of that
                        // old status, with null read as "N".
                        EventBus.getDefault().post(
                            AttentionStateEvent(
                                EventCode.RECOMMEND_ATTENTION_CHANGE,
                                studioId,
                                if ("Y" != sDetailBean?.attentionStatus ?: "N") "Y" else "N"
                            )
                        )
                    }
                }
            }
        }

    }

    /**
     * Stores the bean that the follow toggle and the "more" screen read.
     */
    internal fun loadDetail(detail: StudioDetailBean) {
        sDetailBean = detail
        txtName.text = detail.studioName ?: ""
        txtSummary.text = detail.summary ?: "无"
        ivLogo.loadCircleWithHolder(detail.logoFile ?: "", R.mipmap.ico_local_number)
        ivSmallLogo.loadCircleWithHolder(detail.logoFile ?: "", R.mipmap.ico_local_number)
        txtTitle.text = detail.studioName ?: ""

        ivState.visible()
        // Only "Y" shows the followed icon; null or any other value shows the add icon.
        if ("Y" == detail.attentionStatus) {
            ivState.setImageResource(R.mipmap.ico_detail_des_attention)
        } else {
            ivState.setImageResource(R.mipmap.ico_detail_add_attention)
        }

        txtType.visible()
        // Codes "1" to "4" have their own labels; any other value, including null, gets the media
        // label.
        when (detail.type) {
            "1" -> {
                txtType.text = "个人号"
            }
            "2" -> {
                txtType.text = "政府号"
            }
            "3" -> {
                txtType.text = "企业号"
            }
            "4" -> {
                txtType.text = "机构号"
            }
            else -> {
                txtType.text = "媒体号"
            }
        }
        txtIp.text = "IP属地:" + (detail.ipDistrict ?: "")
    }

    override fun addListener() {

        ivBack.click {
            finish()
        }

        //关注
        ivState.click {
            toNextPageNeedLogin {
                changeAttentionStatus()
            }
        }

        //详细信息
        txtMore.click {
            val intent = Intent(this@LocalDetailActivity, StudioAccountInfoActivity::class.java)
            // Passes the current bean under "bean"; it is null if the details have not loaded yet.
            intent.putExtras(arrayOf<Pair<String, Any?>>("bean" to sDetailBean).toBundle())
            startActivity(intent)
        }
    }

    internal fun changeAttentionStatus() {
        // Does nothing until the details have loaded. The requested status is the inverse of the
        // current one, with null treated as "N".
        sDetailBean?.let {
            mViewModel.studioAttention(
                studioId,
                if ("Y" != it.attentionStatus ?: "N") "Y" else "N"
            )
        }
    }

    /**
     * Scroll distance over which the bar fades in; 0 until the first layout pass.
     */
    private var topHeight = 0

    internal var sDetailBean: StudioDetailBean? = null


    /**
     * Delivered on the main thread. Follow-count changes from any sender reload this studio's
     * header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        when {
            event.eventType == EventCode.ATTENTION_STATUS_COUNT_UPDATE -> {
                if (studioId.isNotEmpty()) mViewModel.getDetail(studioId)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery once the activity is destroyed.
        unRegisterEBus(this)
    }

    override fun getLayoutId(): Int
        = R.layout.activity_local_detail
}
