/*
 * Shows a topic page loaded from the "jsonLink" intent extra: a header image, title and summary, a
 * row of child-topic chips, and a list of child topics. createObserver sets up the list, observes
 * the view model and starts the fetch. showDetail then fills the views and the childTopicTitle
 * list, which the scroll listener reads to show a pinned "NN、title" label. The app bar's collapse
 * offset fades in the toolbar background and switches the icon tint. The share menu builds a
 * ShareModel from mDetailBean, shows a platform popup, and hands the choice to share, which sends
 * through the Umeng share API.
 */
package cn.kf.newsclient.module.topic

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsTopicBean
import cn.kf.newsclient.entity.ShareModel
import cn.kf.newsclient.module.topic.adapter.TopicAdapter
import cn.kf.newsclient.module.topic.vm.TopicVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.util.ext.loadDefault
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.widget.pop.BottomSharePopup

import com.ralnenor.lib_base.ext.dp
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.activity_top_list.*

import kotlin.math.abs

import me.shouheng.utils.ktx.onDebouncedClick

class TopicListActivity: BaseVMActivity<TopicVModel>() {

    private lateinit var adapter: TopicAdapter
    /**
     * Records whether the icons are currently tinted black, so setToolbarIconColor only runs when
     * the offset crosses the threshold, not on every offset change.
     */
    private var toolbarInTop = false
    /**
     * Holds the child topic names in the same order as the adapter's items, so a list position
     * indexes straight into this list.
     */
    private val childTopicTitle = arrayListOf<String>()
    /**
     * Falls back to an empty string when the intent has no "jsonLink" extra; this value is passed
     * to getTopicList.
     */
    private val url by lazy { intent.getStringExtra("jsonLink")?:"" }

    /**
     * Stays null until the first non-empty result arrives; while null, the share menu item does
     * nothing.
     */
    var mDetailBean: NewsTopicBean?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_top_list
    }

    override fun initView() {
        ImmersionBar.with(this)
            .init()
        // The status bar height is added both as top padding and to the 50dp height, so the bar's
        // content sits below the status bar while its background extends under it.
        val statusBarheight = ImmersionBar.getStatusBarHeight(this)
        viewBgToolbar.setPadding(0, statusBarheight, 0, 0)
        viewBgToolbar.heightTemp(50.dp + statusBarheight)

        toolbar.setPadding(0, statusBarheight, 0, 0)
        toolbar.heightTemp(50.dp + statusBarheight)

        // Places the pinned title just under the toolbar: status bar height plus the toolbar's
        // 50dp.
        tvTitleFix.marginTemp(topMargin = statusBarheight + 50.dp)

        // toolbarTop is hidden once a detail is shown, so this back action covers the time before
        // data arrives.
        toolbarTop.setNavigationOnClickListener { finish() }
    }

    override fun addListener() {
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.action_share) {
                // The click is still reported as handled even when there is nothing to share yet.
                if (mDetailBean == null) return@setOnMenuItemClickListener true
                val sm = ShareModel()
                sm.title = mDetailBean!!.title
                sm.des = mDetailBean!!.summary
                sm.url = mDetailBean!!.artUrl
                sm.icon = mDetailBean!!.logoFile
                shareSelect(sm)
            }
            return@setOnMenuItemClickListener true
        }
        // verticalOffset is 0 when fully expanded and grows more negative as the bar collapses.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (rv.top > toolbar.height) {
                tvTitleFix.gone()
            }
            // The background fades in over the first 130dp of collapse, for example -65dp gives
            // alpha 0.5, and stays fully opaque beyond that.
            if(verticalOffset <= (-130).dp) {
                viewBgToolbar.alpha = 1f
            }else{
                viewBgToolbar.alpha = abs(verticalOffset*1f/130.dp)
            }

            // At 100dp of collapse the background alpha is about 0.77, and icons switch to black;
            // they switch back to white only when the offset goes above that again.
            if (verticalOffset <= (-100).dp) {     //切换 toolbar 图标颜色
                if (!toolbarInTop) {
                    toolbarInTop = true
                    setToolbarIconColor(toolbar, R.color.black)
                }
            } else if(toolbarInTop){
                toolbarInTop = false
                setToolbarIconColor(toolbar, R.color.White)
            }
        })
    }

    /**
     * Tints the navigation icon and every menu item icon with the given color resource.
     */
    fun setToolbarIconColor(toolbar: Toolbar, resourceColorId: Int) {
        //设置 navigation
        toolbar.navigationIcon?.setTint(toolbar.resources.getColor(resourceColorId))
        //设置actionItem icon
        for (index in 0 until toolbar.menu.size()) {
            toolbar.menu.getItem(index).icon.setColorFilter(
                toolbar.resources.getColor(resourceColorId),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    override fun createObserver() {
        initRecycler()
        mViewModel.mTopicBean.observe(this) { state ->
            onSResult(state) { list ->
                if (list.isEmpty()) return@onSResult
                mDetailBean = list[0]
                showDetail(mDetailBean)
            }
        }
        // The fetch starts after the observer is registered, so its result is delivered to the
        // handler above.
        mViewModel.getTopicList(url)
    }

    private fun initRecycler() {
        rv?.apply {
            // Inside apply, a bare "adapter" means the RecyclerView's adapter, so the qualified
            // name is needed to set the activity's lateinit field that showDetail uses later.
            this@TopicListActivity.adapter = TopicAdapter()
            layoutManager = LinearLayoutManager(this@TopicListActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@TopicListActivity.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // While the list's top is still below the toolbar height, the pinned title is
                    // left as it is.
                    if (recyclerView.top > toolbar.height) return
                    val lm = rv.layoutManager as LinearLayoutManager?
                    val position = lm?.findFirstVisibleItemPosition()
                    if(position!=null && position in childTopicTitle.indices){
                        tvTitleFix.visible()
                        // The position is shown 1-based with two digits, for example position 0
                        // with name "A" gives "01、A" and position 11 gives "12、…".
                        tvTitleFix.text = "${String.format("%02d", position+1)}、${childTopicTitle[position]}"
                    }else{
                        tvTitleFix.gone()
                    }
                }
            })
        }
    }

    fun showDetail(detail: NewsTopicBean?){
        if(detail!=null){
            // Once data is shown, toolbarTop is hidden and the collapsing toolbar takes over.
            toolbarTop.gone()
            ivBg.loadDefault(detail.logoFile)
            tvTitle.text = detail.title
            // Whether sharing is allowed for this topic decides if the share item is visible.
            toolbar.menu.findItem(R.id.action_share).isVisible = CommonUtil.allowShareAction(detail.allowedShare)

            if (TextUtils.isEmpty(detail.summary)) {
                tvContent.gone()
                ivLeft.gone()
                ivRight.gone()
            }else{
                ivLeft.visible()
                ivRight.visible()
                tvContent.visible()
            }
            tvContent.text = detail.summary

            // The adapter gets the child topics in the same order that childTopicTitle is filled
            // below, which keeps positions and titles aligned.
            adapter.setNewInstance(detail.data.toMutableList())

            // Chips and titles are cleared first, so a repeated result replaces them instead of
            // adding duplicates.
            groupChildTopic.removeAllViews()
            childTopicTitle.clear()
            for(i in 0 until detail.data.size){
                childTopicTitle.add(detail.data[i].name)
                val v = LayoutInflater.from(this).inflate(R.layout.item_chip_topic, null)
                val tvText = v.findViewById<TextView>(R.id.tvText)
                tvText.text = detail.data[i].name
                // Each chip captures its own index i; a click puts that item at the top of the
                // list and collapses the app bar at once, without animation.
                tvText.onDebouncedClick {
                    val lm = rv.layoutManager as LinearLayoutManager?
                    lm?.scrollToPositionWithOffset(i,0)
                    appBarLayout.setExpanded(false,false)
                }
                groupChildTopic.addView(v)
            }
        }
    }

    /**
     * 分享
     */
    fun shareSelect(shareModel: ShareModel) {
        // WeChat and QQ targets first check that the client is installed, and show a toast and
        // stop if it is not; Sina is shared without a check.
        XPopup.Builder(this)
            .asCustom(BottomSharePopup(this, false).apply {
                listener {
                    shareToPlatform { type ->
                        when (type) {   //部分安装检测
                            ShareMedia.WEIXIN -> {
                                if (!WXAPIFactory.createWXAPI(this@TopicListActivity, Constant.WX_APPID).isWXAppInstalled) {
                                    resources.getString(R.string.share_uninstall_wx_client).toast()
                                    return@shareToPlatform
                                }
                                share(ShareMedia.WEIXIN, shareModel)
                            }
                            ShareMedia.WEIXIN_CIRCLE -> {
                                if (!WXAPIFactory.createWXAPI(this@TopicListActivity, Constant.WX_APPID).isWXAppInstalled) {
                                    resources.getString(R.string.share_uninstall_wx_client).toast()
                                    return@shareToPlatform
                                }
                                share(ShareMedia.WEIXIN_CIRCLE, shareModel)
                            }
                            ShareMedia.QQ -> {
                                if (!PackageUtil.isQQClientAvailable(this@TopicListActivity)) {
                                    resources.getString(R.string.share_uninstall_qq_client).toast()
                                    return@shareToPlatform
                                }
                                share(ShareMedia.QQ, shareModel)
                            }
                            ShareMedia.QZONE -> {
                                if (!PackageUtil.isQQClientAvailable(this@TopicListActivity)) {
                                    resources.getString(R.string.share_uninstall_qq_client).toast()
                                    return@shareToPlatform
                                }
                                share(ShareMedia.QZONE, shareModel)
                            }
                            ShareMedia.SINA -> {
                                share(ShareMedia.SINA, shareModel)
                            }
                            ShareMedia.LINK -> {
                                // Copies the detail's artUrl, labelled with its title, to the
                                // clipboard, which is the same URL the menu put into shareModel.
                                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val mClipData = ClipData.newPlainText( mDetailBean?.title, mDetailBean?.artUrl ?: "")
                                clipboard.setPrimaryClip(mClipData)
                                UIUtils.getString(R.string.copy_link_notice).toast()
                            }
                            else -> {}
                        }
                    }
                }
            })
            .show()
    }

    /**
     * Builds a web share card from the model and sends it to the chosen platform, which is
     * converted with toUmeng.
     */
    fun share(type: ShareMedia, shareModel: ShareModel) {
        //创建一个UMWeb对象，url即为点击节后跳转页面的地址
        val umWeb = UMWeb(shareModel.url)
        //设置标题
        umWeb.title = shareModel.title
        //设置缩略图
        val thumb = shareModel.icon
        var image: UMImage
        // Only thumbnails starting with "http" are loaded from the network; an empty value or any
        // other value such as a local path falls back to the launcher icon.
        if (thumb.isNullOrEmpty()){
            image = UMImage(this, R.mipmap.ic_launcher) //本地资源
        } else if(thumb.startsWith("http")) {
            image = UMImage(this, thumb)    //网络资源
        } else {
            image = UMImage(this, R.mipmap.ic_launcher)
        }
        umWeb.thumb = image
        //设置描述
        umWeb.description = if(shareModel.des.isNullOrEmpty()) "news.example" else shareModel.des
        //分享
        ShareAction(this)
            .withText(shareModel.title)
            .withMedia(umWeb)
            .setPlatform(type.toUmeng())
            .setCallback(object : UMShareListener {
                // All callback methods are empty, so share success, failure and cancellation are
                // not reported to the user.
                override fun onStart(p0: SHARE_MEDIA?) {}
                override fun onResult(p0: SHARE_MEDIA?) {}
                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {}
                override fun onCancel(p0: SHARE_MEDIA?) {}
            })
            .share()
    }
}
