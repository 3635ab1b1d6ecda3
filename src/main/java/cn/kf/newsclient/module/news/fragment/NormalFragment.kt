/*
 * Shows one news channel as a paged, pull-to-refresh list, with an optional image header, per-item
 * sharing and hit counts. newInstance stores the ChannelBean in the arguments, and initView reads
 * it back. initView then builds the adapter, wraps the refresh layout in a LoadSir load service
 * and asks the view model for the channel's first page. Results arrive through mNewsListResult:
 * the observer fills or extends mAdapter and advances nextPageUrl, which load-more then requests.
 * After each list page, the ids of all loaded items go to articleHit, and the second observer
 * writes the returned counts back into the adapter items.
 */
package cn.kf.newsclient.module.news.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.news.activity.ArticleListActivity
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.module.news.view.NormalColumnHeaderView
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult
import cn.kf.newsclient.widget.loading.EmptyCallback
import cn.kf.newsclient.widget.pop.BottomSharePopup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.fragment_normal_column.*

class NormalFragment : BaseVMFragment<HomeInfoVModel>() {

    // Wraps refreshLayout so loading, error and empty states can replace it; it must be assigned
    // before any list result is observed, since the observer uses it.
    lateinit var loadService: LoadService<*>
    // Holds the URL the next load-more will request; it is set to the channel's jsonLink on every
    // reload or refresh and to appNextPageUrl after a page that reports more data.
    private var nextPageUrl: String = ""
    // Read from the arguments in initView; while it is null, reload sends no request, so the list
    // stays empty.
    private var channelBean: ChannelBean? = null
    // Replaced by a new instance each time a result holds a non-empty "playerimage" section.
    private var mHeaderView: NormalColumnHeaderView? = null
    // Assigned only inside initRecycle when the RecyclerView is found, so initRecycle must run
    // after the fragment's view exists.
    private lateinit var mAdapter: NewsAdapter

    companion object {

        const val CHANNEL = "channel"

        /**
         * Passes the channel through a Bundle under CHANNEL so it survives fragment re-creation,
         * where a constructor argument would not.
         */
        fun newInstance(channelBean: ChannelBean): NormalFragment {
            val args = Bundle()
            args.putSerializable(CHANNEL, channelBean)
            val fragment = NormalFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_normal_column


    override fun initView() {
        // requireArguments throws if the fragment was created without arguments, so instances
        // should come from newInstance.
        channelBean = requireArguments().getSerializable(CHANNEL) as ChannelBean?

        LogUtils.e(channelBean.toString())
        initRecycle()

        // LoadSir puts its state layout where refreshLayout was, and a reload tap from an error or
        // empty state starts the first-page request again.
        loadService = LoadSir.getDefault().register(
            refreshLayout,
            object : Callback.OnReloadListener {
                override fun onReload(v: View) {
                    reload()
                }
            })
        // reload only starts the request. The list observer reads mAdapter and the lateinit
        // loadService, so both are set up first: a quick answer may come before reload returns.
        reload()
    }

    // Sets up the adapter with its click and share handlers, the back-to-top button logic, and the
    // refresh and load-more listeners.
    private fun initRecycle() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recycle)
        recyclerView?.let {

            mAdapter = NewsAdapter().apply {
                isAnimationFirstOnly = true
                setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom)
                listener {
                    // Opens the item through NewsJumpUtil, passing its content type, links,
                    // contributor, title, summary, logo and alias; the empty check stops taps
                    // landing on an empty list.
                    onItemClick { position ->
                        if (data.isEmpty()) return@onItemClick
                        NewsJumpUtil.jumpTo(
                            requireActivity(), data[position].contentType.toString(),
                            data[position].jsonLink,
                            data[position].url,
                            data[position].contributeUID,
                            data[position].title,
                            data[position].summary,
                            data[position].logoFile,
                            data[position].alias
                        )
                    }

                    // Takes the item at tap time, so the share popup keeps acting on that item
                    // even if the list changes while it is open.
                    onShare { position ->
                        val nowItem = mAdapter.data[position]
                        // Each platform choice checks that the needed client is installed first: a
                        // WXAPI instance for both WeChat targets and PackageUtil for QQ and QZONE.
                        // If the client is missing, it shows a toast instead of sharing.
                        XPopup.Builder(requireContext()).asCustom(BottomSharePopup(requireContext()).apply {
                            listener {
                                shareToPlatform {
                                    when (it) {
                                        ShareMedia.WEIXIN -> {
                                            if (!WXAPIFactory.createWXAPI(
                                                    requireContext(),
                                                    Constant.WX_APPID
                                                ).isWXAppInstalled
                                            ) {
                                                "${
                                                    resources.getString(
                                                        R.string.share_uninstall_wx_client
                                                    )
                                                }".toast()
                                            } else {
                                                share(ShareMedia.WEIXIN, nowItem)
                                            }
                                        }
                                        ShareMedia.WEIXIN_CIRCLE -> {
                                            if (!WXAPIFactory.createWXAPI(
                                                    requireContext(),
                                                    Constant.WX_APPID
                                                ).isWXAppInstalled
                                            ) {
                                                "${resources.getString(
                                                    R.string.share_uninstall_wx_client
                                                )}".toast()
                                            } else {
                                                share(ShareMedia.WEIXIN_CIRCLE, nowItem)
                                            }
                                        }
                                        ShareMedia.QQ -> {
                                            if (!PackageUtil.isQQClientAvailable(requireContext())) {
                                                "${
                                                    resources.getString(
                                                        R.string.share_uninstall_qq_client
                                                    )
                                                }".toast()
                                            } else {
                                                share(ShareMedia.QQ, nowItem)
                                            }
                                        }
                                        ShareMedia.QZONE -> {
                                            if (!PackageUtil.isQQClientAvailable(requireContext())) {
                                                "${
                                                    resources.getString(
                                                        R.string.share_uninstall_qq_client
                                                    )
                                                }".toast()
                                            } else {
                                                share(ShareMedia.QZONE, nowItem)
                                            }
                                        }
                                        // Weibo sharing goes straight to share, with no client
                                        // check.
                                        ShareMedia.SINA -> {
                                            share(ShareMedia.SINA, nowItem)
                                        }
                                        ShareMedia.LINK -> {
                                            // A missing or empty URL leads to a toast and no
                                            // clipboard write, so an empty clip is never copied.
                                            val url = nowItem?.url ?: ""
                                            if (url.isEmpty()) {
                                                " 链接为空！无法复制到剪贴板！".toast()
                                            } else {
                                                // Copies the URL as plain text, with the item title
                                                // as the clip label.
                                                val clipboardManager =
                                                    this@NormalFragment.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                                clipboardManager.setPrimaryClip(
                                                    ClipData.newPlainText(
                                                        nowItem?.title,
                                                        url
                                                    )
                                                )
                                                UIUtils.getString(R.string.copy_link_notice).toast()
                                            }
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }).show()
                    }
                }
            }
            // vertical() sets the layout manager that the scroll listener reads next, so this line
            // has to run first.
            recyclerView.vertical().adapter = mAdapter

            // Read once and captured; the listener only acts when this is a LinearLayoutManager.
            val lm: RecyclerView.LayoutManager? = recyclerView.layoutManager
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (lm is LinearLayoutManager) {
                        val firstPosition = lm.findFirstVisibleItemPosition()
                        // Scrolling up hides the top button only once position 0 is first visible.
                        // Scrolling down, including dy of 0, shows it once the first visible
                        // position passes 1. Otherwise its visibility stays the same, so at
                        // position 1 it keeps its last state.
                        if (dy < 0) {
                            //上滚
                            if (firstPosition == 0) {
                                ivTop.gone()
                            }
                        } else {
                            //下滚
                            if (firstPosition > 1) {
                                ivTop.visible()
                            }
                        }
                    }
                }
            })
        }

        // Resetting nextPageUrl to jsonLink makes the next list result count as a first page, so
        // the observer passes it to parseState for the load state.
        refreshLayout
            .setOnRefreshListener {
                channelBean?.let {
                    nextPageUrl = it.jsonLink
                }
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
                reload()
            }

        // Asks for whatever nextPageUrl holds at that moment; the list observer advances it after
        // each page that reports more.
        refreshLayout
            .setOnLoadMoreListener {
                mViewModel.getNewsList(nextPageUrl)
            }

    }

    // Sends the id string built by CommonUtil.getArticleIds to the view model; the counts come
    // back through mArticleHitsResult.
    private fun requestHits(ids: String) {
        mViewModel.articleHit(ids)
    }


    // Both sets nextPageUrl and requests with the same jsonLink, which is the condition the list
    // observer uses to tell a first page apart.
    fun reload() {
        channelBean?.let {
            nextPageUrl = it.jsonLink
            mViewModel.getNewsList(it.jsonLink)
        }
    }

    override fun addListener() {
        // Smooth-scrolls the list back to adapter position 0.
        ivTop.click {
            view?.findViewById<RecyclerView>(R.id.recycle)?.smoothScrollToPosition(0)
        }

    }


    override fun createObserver() {
        // parseState runs only while nextPageUrl still equals the channel link. For example, with
        // jsonLink "a", the first page answers while nextPageUrl is "a" and updates the load
        // state. If it reports more with next URL "b", the second page arrives with nextPageUrl
        // "b", so LoadSir is left alone for that page.
        mViewModel.mNewsListResult.observe(this) { data ->
            if (nextPageUrl.isNotEmpty() && nextPageUrl == channelBean?.jsonLink) {
                parseState(loadService, data)
            }
            onSResult(data, { it ->
                if (activity != null && activity is ArticleListActivity) {
                    (activity as ArticleListActivity).setCatalogTitle(it.firstOrNull()?.name ?: "")

                }
                // Each section of the result is handled by its code: "list" fills the feed,
                // "playerimage" builds the header, and any other code is ignored.
                it.forEach {
                    if (it.code == "list") {
                        if (!it.data.isNullOrEmpty()) {
                            //新闻列表case
                            if (it.pageIndex == 1) {
                                // Before the items are shown, Video and VideoGroup items get
                                // listVideo set to false and Interview items get homeInterview set
                                // to true; page 1 and later pages apply the same flags.
                                for (index in it.data.indices) {
                                    if (it.data[index].contentType == "Video" || it.data[index].contentType == "VideoGroup")
                                        it.data[index].listVideo = false
                                    if (it.data[index].contentType == "Interview")
                                        it.data[index].homeInterview = true
                                }
                                // Page 1 replaces the whole list, so a refresh drops earlier
                                // pages; later pages are appended below.
                                mAdapter.setList(it.data)
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishRefresh()
                            } else {
                                for (index in it.data.indices) {
                                    if (it.data[index].contentType == "Video" || it.data[index].contentType == "VideoGroup")
                                        it.data[index].listVideo = false
                                    if (it.data[index].contentType == "Interview")
                                        it.data[index].homeInterview = true
                                }
                                mAdapter.addData(it.data)
                                mAdapter.notifyDataSetChanged()
                            }
                            // If the page reports no more data, nextPageUrl keeps its current
                            // value and the layout moves to the no-more-data state.
                            if (it.isMore) {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishLoadMore()
                                nextPageUrl = it.appNextPageUrl
                            } else {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishLoadMoreWithNoMoreData()
                            }

                                // Asks for hit counts for every item now in the adapter, not just
                                // the new page, so earlier items get fresh counts too.
                                requestHits(
                                    CommonUtil.getArticleIds(mAdapter.data)
                                )

                        } else {
                            // An empty section with total 0 ends the refresh and shows the empty
                            // state. Any empty section puts load-more into the no-more-data state,
                            // whatever its total.
                            if (it.total == 0) {
                                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    ?.finishRefresh()
                                loadService.showCallback(
                                    EmptyCallback::class.java
                                )
                            }
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishLoadMoreWithNoMoreData()
                        }
                    } else if (it.code == "playerimage") {
                        // Builds a new header view and sets it as the adapter header each time the
                        // section has images.
                        if (!it.data.isNullOrEmpty()) {
                            mHeaderView = NormalColumnHeaderView(requireContext())
                            mAdapter.setHeaderView(mHeaderView!!)
                            mHeaderView?.setData(it.data.toMutableList())
                        }
                    }
                }
            }, {
                // On failure, closes whichever refresh header or footer is showing so the spinner
                // does not stay up.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        }
        mViewModel.mArticleHitsResult.observe(this) { state ->
            mViewModel.onResult(state) {
                // Matches each returned count to adapter items whose id, as a string, equals
                // contentID. This is items returned times list size in comparisons, followed by
                // one full redraw.
                for (item in it) {
                    for (i in mAdapter.data.indices) {
                        if (mAdapter.data[i].id.toString() == item.contentID) {
                            mAdapter.data[i].hitCount = item.hitCount
                        }
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        }

    }

    // Hands the activity result on to UMShareAPI as well, since the share SDK finishes platform
    // flows that were started through another activity.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val umShareAPI = UMShareAPI.get(activity)
        umShareAPI.onActivityResult(requestCode, resultCode, data)
    }

    // Builds a web-link share from a news item for the chosen platform and sends it; a null item
    // does nothing.
    private fun share(
        type: ShareMedia,
        news: NewsBean?
    ) {

        if (news == null) return
        // The thumbnail is the item's logoFile, or the launcher icon when that is null or empty.
        // The description falls back to a fixed placeholder when the summary is missing.
        val web = UMWeb(news.url)
        web.title = news.title
        web.setThumb(
            if (news.logoFile.isNullOrEmpty()) {
                UMImage(activity, R.mipmap.ic_launcher)
            } else {
                UMImage(activity, news.logoFile)
            }
        )
        web.setDescription(if (news.summary.isNullOrEmpty()) "news.example" else news.summary)

        val mShareAction = ShareAction(activity)

        mShareAction.withText(news.title)
        mShareAction.withMedia(web)
        // toUmeng converts the app's ShareMedia value to the platform enum that ShareAction
        // expects.
        mShareAction.setPlatform(type.toUmeng())

        mShareAction.setCallback(object : UMShareListener {
            override fun onResult(p0: SHARE_MEDIA?) {
                // Records a share event with the item's id, author and publish date, but only when
                // the share SDK reports success.
                UmengAnalyticsHelper.trackShare(
                    requireContext(),
                    news.id.toString(),
                    news.author,
                    news.publishDate
                )
            }

            override fun onCancel(p0: SHARE_MEDIA?) = LogUtils.e("分享取消")
            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                p1?.message?.run { LogUtils.e(this) }

                if (p0 != null && (p0.ordinal == ShareMedia.WEIXIN.ordinal || p0.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal)) {
                    // For the two WeChat targets, the missing-client toast appears only when the
                    // error message contains that exact text; other errors are only logged.
                    if (p1?.message?.contains("2008") == true)
                        "${UIUtils.getString(R.string.share_uninstall_wx_client)}".toast()
                }
            }

            override fun onStart(p0: SHARE_MEDIA?) {

            }

        }).share()
    }
}
