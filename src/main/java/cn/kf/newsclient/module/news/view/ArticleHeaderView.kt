/*
 * Builds the header of an article detail page: title, source and time, an article body rendered in
 * a WebView, a related-news list, a hit counter and an optional studio row. initView must run
 * first, because every synthetic view reference and findViewById call here reads from the inflated
 * layout. setDetail wraps the article HTML in a fixed template and loads it. It then installs a
 * chrome client that drives the progress bar and full-screen video, and a view client that routes
 * every link click. Once the page finishes, injected JavaScript reaches the object registered
 * under NICK, and the host is told through LoadWebListener. The host activity forwards its
 * lifecycle to onPause, onResume and onDestroy, and supplies the three orientation and status-bar
 * lambdas used by full-screen video.
 */
package cn.kf.newsclient.module.news.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.CustomViewCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.entity.StudioDetailBean
import cn.kf.newsclient.module.kfplus.activity.LocalDetailActivity
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils

import com.google.android.flexbox.FlexboxLayout
import com.fenvoza.zvmodule.ext.drawLeft
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.loadCircleWithHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils

import kotlinx.android.synthetic.main.head_article_detail.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Nothing is inflated in the constructor, so the view is empty until initView is called. mContext
 * is kept as a property because dialogs, intents and the JavaScript interface all need it after
 * construction.
 */
class ArticleHeaderView @JvmOverloads constructor(
    val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    /**
     * The progress bar's value just before the latest progress callback; it is the start point of
     * the next step animation.
     */
    private var currentProgress: Int = 0
    /**
     * True while the fade-out animation runs, so repeated 100% callbacks do not start it again;
     * the animation's end resets it.
     */
    private var isAnimStart: Boolean = false
    /**
     * Set by onPause so that onResume resumes page audio only after an actual pause.
     */
    private var isOnPause = false
    /**
     * Assigned in setDetail; until then, load-finished and subscribe-click events are dropped.
     */
    private var mWebListener: LoadWebListener? = null
    var newsAdapter: NewsAdapter? = null
    /**
     * Main-thread scope used to launch the article-JSON lookup from link clicks, so the jump and
     * the toast run on the UI thread.
     */
    val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Host callbacks. This class calls onLoadFinished after each page finish and onAttention on a
     * subscribe click; it never calls onOtherSelected.
     */
    interface LoadWebListener {
        fun onLoadFinished()
        fun onOtherSelected(position: Int, type: String)
        fun onAttention(nowState: Boolean)
    }

    /**
     * Inflates the header layout into this FrameLayout; call it once before any other method.
     */
    fun initView() {
        View.inflate(context, R.layout.head_article_detail, this)
    }

    /**
     * A positive count is shown in full-width parentheses, so 5 gives "评论（5）". Zero or a negative
     * count shows the bare label.
     */
    fun setCommentNum(num: Int) {
        if (num > 0) {
            tvCommentNum.text = "评论（${num}）"
        } else {
            tvCommentNum.text = "评论"
        }
    }

    /**
     * Fills the text fields, then configures the WebView, loads the wrapped HTML and installs both
     * clients. The listener is stored before loading so onPageFinished can reach it.
     */
    fun setDetail(bean: NewsDetailBean, listener: LoadWebListener) {
        val layout = findViewById<FlexboxLayout>(R.id.flex)
        layout.visible()

        tvTitle.text = bean.title
        // A null or empty up-title hides the subtitle row entirely instead of leaving a blank
        // line.
        if (bean.upTitle.isNullOrEmpty()) {
            tvSubTitle.gone()
        } else {
            tvSubTitle.visible()
            tvSubTitle.text = bean.upTitle ?: ""
        }
        if (bean.source.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvSource).gone()
        }
        if (bean.author.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvAuthor).gone()
        }
        tvTime.text = bean.time
        txtTime.text = bean.time
        tvSource.text = bean.source
        tvAuthor.text = bean.author
        tvAuthor.gone()

        mWebListener = listener

        // 此处可对WebView进行设置
        val settings = webView.settings

        //设置正文允许加载javaScript代码
        settings.javaScriptEnabled = true
        // The font step from preferences scales text in steps of ten percent: step -2 gives 80, 0
        // gives 100 and 4 gives 140.
        settings.textZoom = 100 + font * 10
        settings.useWideViewPort = true//将图片调整到适合webView的大小
        settings.loadWithOverviewMode = true// 缩放至屏幕的大小

        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//支持内容重新布局
        settings.setSupportZoom(true) //支持缩放

        settings.databaseEnabled = true
        settings.defaultTextEncodingName = "utf-8"//默认编码
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        //支持https、http混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        //透明背景
        webView.setBackgroundColor(0)
        webView.background.alpha = 2
        // Registers the bridge under NICK; the script built in addJs calls openImg and getImgArray
        // on window.nativeAndJs, so both names must match.
        webView.addJavascriptInterface(JsRelation(mContext), NICK)
        // The template caps media widths at the screen, fixes the table layout and sets an 18px
        // justified body; the article content, or the summary when content is null, goes inside
        // the div.
        val s = "<!DOCTYPEhtml><html>" +
                "            \n<head><meta charset=\"UTF-8\">" +
                "           \n <meta name=\"viewport\"content=\"width=device-width,user-scalable=no,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0\">" +
                "           \n  <title></title>" +
                "           \n   <style type=\"text/css\">" +
                "          \n    img{  max-width:100%!important;height:auto!important;}" +
                "            \n    video{ max-width:100%!important;height:auto!important;}" +
                "         \n    embed{ max-width:100%!important;height:auto!important;}" +
                "         \n    iframe{ max-width:100%!important;height:auto!important;}" +
                "           \n    table{ table-layout:fixed;max-width: 100%}" +
                "      \n    body{   color:#454545;font-family:'Source Han Sans CN';}" +
                "    \n</style>" +
                "      \n      </head>\n" +
                "      <body> <div  style=\"font-size: 18px;line-height:1.75em; text-align:justify;\"> " +
                (bean.content ?: bean.summary).let {
                    // Every "font-size" in the article is renamed to "f", which turns inline sizes
                    // into an unknown CSS property so the wrapper's 18px applies. For example,
                    // "font-size:12px" becomes "f:12px".
                    if (it.contains("font-size")) {
                        it.replace("font-size", "f")
                    } else {
                        it
                    }
                } +
                "</div></body>" +
                "</html>"
        LogUtils.e(s)

        // With no base URL, relative links and images in the content have nothing to resolve
        // against.
        webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null)

        webView.webChromeClient = object : WebChromeClient() {
            // Shows the placeholder drawable as the poster for videos that have not started; if
            // decoding throws, the platform default is used instead.
            override fun getDefaultVideoPoster(): Bitmap? {
                var bm: Bitmap?
                try {
                    bm = BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.ico_rect_pic_placeholder
                    )
                } catch (e: Exception) {
                    bm = super.getDefaultVideoPoster()
                }

                return bm
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                // Each of the three outcomes answers the callback exactly once: allow, deny, or
                // deny on cancel. None of them is retained, because the third argument is false.
                AlertDialog.Builder(mContext)
                    .setMessage("$origin 请求获取您的位置信息")
                    .setPositiveButton("允许") { _, _ -> callback.invoke(origin, true, false) }
                    .setNegativeButton("拒绝") { _, _ -> callback.invoke(origin, false, false) }
                    .setOnCancelListener { callback.invoke(origin, false, false) }
                    .show()
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            // The bar's current value is read before anything changes, so a step animation starts
            // from where the bar visually is.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                currentProgress = progressBar.progress
                // The first callback at 100 or above switches to the fade-out; any lower value,
                // and any 100 arriving during the fade, runs a step animation instead.
                if (newProgress >= 100 && !isAnimStart) {
                    // 防止调用多次动画
                    isAnimStart = true
                    progressBar.progress = newProgress
                    // 开启属性动画让进度平滑消失
                    startDismissAnimation(progressBar.progress)
                } else {
                    // 开启属性动画让进度平滑递增
                    startProgressAnimation(newProgress)
                }
            }

            // 播放网络视频时全屏会被调用的方法
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                showCustomView(view, callback)
            }

            // 视频播放退出全屏会被调用的
            override fun onHideCustomView() {
                hideCustomView()
            }
        }

        // Each finished load injects the image script and then notifies the host.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // 页面加载完成调用JS
                addJs(view)
                mWebListener?.onLoadFinished()
            }

            // Every link is handled here, and the WebView itself never navigates away from the
            // article.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtils.e(url)
                // Links containing the portal JSON prefix are handled in-app only when they also
                // end in "json"; other links with that prefix are swallowed with no action.
                if (url.contains("https://www.portal.example/json")) {
                    if (url.endsWith("json")) {
                        uiScope.launch {
                            // The article JSON is fetched on the IO dispatcher, and any exception
                            // becomes null, so a network failure ends in the failure toast rather
                            // than a crash.
                            val detailData = withContext(Dispatchers.IO) {
                                try {
                                    NetClient.api.getArticleJson(url)
                                } catch (e: Exception) {
                                    LogUtils.e(e.toString())
                                    null
                                }
                            }
                            // Only the first returned entry is used; it supplies the content type,
                            // link, contributor (defaulting to "0"), title, summary and logo for
                            // the jump.
                            if (!detailData.isNullOrEmpty()) {
                                NewsJumpUtil.jumpTo(
                                    mContext,
                                    detailData[0].contentType,
                                    url,
                                    detailData[0].link,
                                    detailData[0].contributeUID ?: "0",
                                    detailData[0].title,
                                    detailData[0].summary,
                                    detailData[0].logoFile
                                )
                            } else {
                                toast("获取文章详情失败")
                            }
                        }
                    }
                } else {
                    // Any other link is handed to whatever app handles ACTION_VIEW for it; when no
                    // app matches, a toast is shown instead.
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        mContext.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        toast("手机还没有安装支持打开此网页的应用！")
                    }
                }
                // Returning true for every URL keeps the article page loaded in this WebView.
                return true
            }
        }
    }

    /**
     * An empty list changes nothing: the related section stays hidden and any earlier adapter
     * remains in place.
     */
    fun initRecycle(list: MutableList<NewsBean>) {
        if (list.isNotEmpty()) {
            if (list.isNotEmpty()) {
                val layout = findViewById<LinearLayout>(R.id.lRelated)
                layout.visible()
            }
            // The click handler reads the adapter's live data at the clicked position, so it
            // follows later setList calls and notifyDataSetChanged refreshes.
            newsAdapter = NewsAdapter().apply {
                listener {
                    onItemClick {
                        if (data.isNotEmpty()) {
                            NewsJumpUtil.jumpTo(
                                mContext,
                                data[it].contentType.toString(),
                                data[it].jsonLink,
                                data[it].url,
                                data[it].contributeUID ?: "0",
                                data[it].title,
                                data[it].summary,
                                data[it].logoFile,
                                data[it].alias
                            )
                        }
                    }
                }
            }
            // The adapter is attached before the list is set, so the first data change is
            // delivered to a RecyclerView that is already bound.
            with(findViewById<RecyclerView>(R.id.rvRelated)) {
                vertical()
                adapter = newsAdapter
            }.apply {
                newsAdapter?.setList(list)
            }
        }
    }

    /**
     * A zero count hides the hit label; any other count shows an icon tinted grey plus the
     * formatted count followed by "浏览".
     */
    fun setTopHit(count: Int) {
        if (count == 0) {
            tvHit.gone()
        } else {
            tvHit.visible()
            tvHit.drawLeft(tint(R.mipmap.ico_login_pass_show, R.color.color_959595))
            tvHit.text = CommonUtil.formatterHit(count) + "浏览"

        }
    }

    /**
     * Returns the adapter's own list, so changes made by the caller show up after refreshRelate.
     * Without an adapter it returns a new empty list.
     */
    fun getRelateData(): MutableList<NewsBean> {
        newsAdapter?.let {
            return it.data
        }
        return mutableListOf()
    }

    fun refreshRelate() {
        newsAdapter?.let {
            it.notifyDataSetChanged()
        }
    }

    /**
     * Host-supplied hooks for full-screen video; when a hook is null, that step is skipped.
     */
    var setOrientationHorizontal: ((View) -> Unit)? = null
    var setOrientationPortait: (() -> Unit)? = null
    var setStatusBarVisibility: ((Int) -> Unit)? = null

    /**
     * Replaces the source row that setDetail shows with the studio row. The subscribe button's
     * background, text and colour follow whether attentionStatus equals "Y".
     */
    fun setLocalInfo(detail: StudioDetailBean) {
        findViewById<LinearLayout>(R.id.rlFuse).visible()
        findViewById<FlexboxLayout>(R.id.flex).gone()
        findViewById<TextView>(R.id.txtFrom).text = detail.studioName
        findViewById<ImageView>(R.id.ivStudioLogo)
            .loadCircleWithHolder(detail.logoFile ?: "", R.mipmap.ico_local_number)
        // Reports the state captured from this detail rather than a toggled value. The label
        // changes only when setLocalInfo is called again with new data.
        findViewById<TextView>(R.id.txtSubscribe).click {
            mWebListener?.onAttention("Y" == detail.attentionStatus)
        }
        if ("Y" == detail.attentionStatus) {
            findViewById<TextView>(R.id.txtSubscribe)
                .setBackgroundResource(R.drawable.corner_attention_state_grey_yes)
            findViewById<TextView>(R.id.txtSubscribe).text = "已关注"
            findViewById<TextView>(R.id.txtSubscribe).textColor(R.color.color_F5F5F5)
        } else {
            findViewById<TextView>(R.id.txtSubscribe)
                .setBackgroundResource(R.drawable.shape_r12_d7000f)
            findViewById<TextView>(R.id.txtSubscribe).text = "关注"
            findViewById<TextView>(R.id.txtSubscribe).textColor(R.color.white)
        }
        // The logo and the studio name both open the studio detail with the id as a string extra;
        // a click does nothing when that string is empty.
        findViewById<ImageView>(R.id.ivStudioLogo).click {
            if (detail.studioID.toString().isEmpty()) return@click
            mContext.startActivity(
                Intent(
                    mContext,
                    LocalDetailActivity::class.java
                ).apply { putExtra("id", "${detail.studioID}") })
        }
        findViewById<TextView>(R.id.txtFrom).click {
            if (detail.studioID.toString().isEmpty()) return@click
            mContext.startActivity(
                Intent(
                    mContext,
                    LocalDetailActivity::class.java
                ).apply { putExtra("id", "${detail.studioID}") })
        }
    }

    /**
     * 获取webview的图片路径
     */
    private fun addJs(wv: WebView) {
        // js方法体
        val js =
            ("javascript:(function  pic(){var imgList = \"\";"
                    + "var imgs = document.getElementsByTagName(\"img\");"
                    + "for(var i=0;i<imgs.length;i++){" + "var img = imgs[i];"
                    + "imgList = imgList + img.src +\";\";"
                    + "img.onclick = function(){" + "window.nativeAndJs.openImg"
                    + "(this.src);}}" + "window.nativeAndJs.getImgArray" + "(imgList);" + "})()")
        // The script joins every image's src with a trailing ";" and passes the result to
        // getImgArray; two images a.jpg and b.jpg give "a.jpg;b.jpg;". It also makes each image
        // call openImg with its own src when tapped.
        wv.loadUrl(js)
    }


    // 消失属性动画（从当前进度->100%,再逐渐消失）
    private fun startDismissAnimation(progress: Int) {
        // Fades the bar out over 1.5 s while its value moves from the starting progress toward
        // 100. For example, starting at 60, the bar shows 80 at the halfway fraction.
        val animator = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0.0f)
        animator.duration = 1500L
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener { animation ->
            val v = animation.animatedFraction
            progressBar.progress = (progress + (100 - progress) * v).toInt()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            // Resets the bar to 0, hides it and clears isAnimStart so a later load can fade again.
            override fun onAnimationEnd(animation: Animator) {
                progressBar.progress = 0
                progressBar.visibility = View.GONE
                isAnimStart = false
            }
        })
        animator.start()
    }

    // 进度属性动画（从当前进度->新进度）
    private fun startProgressAnimation(newProgress: Int) {
        // Smooths each jump from the recorded progress to the new value over 300 ms.
        val animator =
            ObjectAnimator.ofInt(progressBar, "progress", currentProgress, newProgress)
        animator.duration = 300L
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }

    /**
     * Maps the stored font preference to a zoom step: 0 gives -2, 1 gives 0, and any other value n
     * gives 2*(n-1), so 3 gives 4.
     */
    private val font: Int
        get() {
            when (val fontSize = SPUtils.getFontSize()) {
                0 -> {
                    return -2
                }
                1 -> {
                    return 0
                }
                else -> {
                    return 2 * (fontSize - 1)
                }
            }
        }

    /**
     * Both fields are set together by showCustomView; only customView is cleared on hide, so
     * customView alone marks whether a full-screen video is showing.
     */
    private var customViewCallback: CustomViewCallback? = null
    private var customView: View? = null

    fun showCustomView(view: View, callback: CustomViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // A second full-screen request while one is already showing is dismissed at once
            // through its own callback, which keeps the first video in place.
            callback.onCustomViewHidden()
            return
        }

        customView = view
        customViewCallback = callback
        setOrientationHorizontal?.invoke(view)
        // Calls the Boolean overload below, not the lambda property of the same name.
        setStatusBarVisibility(false)
    }

    // hide a custom view
    fun hideCustomView() {
        // Hiding when nothing is shown returns early, so the host hooks run only once per show.
        if (customView == null) {
            return
        }

        customView = null
        // Any exception from the WebView callback is swallowed, so orientation and the status bar
        // are still restored.
        try {
            customViewCallback!!.onCustomViewHidden()
        } catch (e: Exception) {
        }

        setOrientationPortait?.invoke()
        setStatusBarVisibility(true)
    }

    /**
     * Maps the visibility flag to window flags for the host: hidden gives FLAG_FULLSCREEN and
     * visible gives 0.
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        var flag = 0
        if (!visible) {
            flag = WindowManager.LayoutParams.FLAG_FULLSCREEN
        }
        setStatusBarVisibility?.invoke(flag)
    }

    /**
     * Calls the page's playAudio function only after a matching onPause, so the first resume does
     * not start audio.
     */
    fun onResume() {
        try {
            if (isOnPause) {
                webView?.loadUrl("javascript:playAudio()")
                isOnPause = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the page to stop audio through its closeAudio function and records the pause for
     * onResume.
     */
    fun onPause() {
        try {
            webView?.loadUrl("javascript:closeAudio()")
            isOnPause = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Detaches the WebView from its parent before clearing the cache and history and destroying
     * it. Call this last, because every other WebView method here would then act on a destroyed
     * view.
     */
    fun onDestroy() {
        if (null != webView) {
            if (webView.parent != null) {
                val parent: ViewGroup = webView.parent as ViewGroup
                parent.removeView(webView)
            }
            webView.clearCache(true)
            webView.clearHistory()
            webView.destroy()
        }
    }

    companion object {
        /**
         * The window property name for the JavaScript interface; the script in addJs refers to the
         * same name.
         */
        private const val NICK = "nativeAndJs"
    }
}
