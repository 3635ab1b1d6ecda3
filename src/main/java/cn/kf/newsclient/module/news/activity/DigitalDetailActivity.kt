/*
 * Shows one digital-paper hot area passed in the Intent's serialized "bean" extra, filling the
 * title, subtitle and author views and rendering its HTML description in a WebView. The same
 * object drives the other actions: read-aloud through a floating view, link sharing through a
 * Umeng bottom popup, and copying the share link. The WebChromeClient animates the progress bar
 * and swaps in a full-screen custom view for video, forcing landscape and hiding the status bar
 * until it is dismissed. Lifecycle hooks call audio functions in the page on pause and resume, and
 * tear the WebView down on destroy.
 */
package cn.kf.newsclient.module.news.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.page.BaseActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.widget.digitalpaper.HotArea
import cn.kf.newsclient.widget.pop.BottomSharePopup

import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lzf.easyfloat.EasyFloat
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.activity_digital_detail.*

class DigitalDetailActivity : BaseActivity() {
    // Stays null when the extra is missing, and every action below reaches it through ?.let, so in
    // that case those actions do nothing.
    var hotArea: HotArea? = null
    // Set in onPause and checked in onResume, so playAudio() is only sent to the page after a real
    // pause, not on the first resume.
    private var isOnPause = false
    private val address: String = ""
    // Keeps the fade-out from starting again while one is running if 100 is reported more than
    // once; it is cleared when the fade ends.
    private var isAnimStart = false
    // Start value for the next progress tween, read from the bar just before each update.
    private var currentProgress = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_digital_detail
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(findViewById<View>(R.id.statusBar)).init()
        ivRight.visible()
        ivVoice.visible()
        // The cast is to a nullable type, so a missing extra gives null instead of throwing; an
        // extra of another type would still fail the cast.
        hotArea = (intent.getSerializableExtra("bean")) as HotArea?
        LogUtils.e(hotArea.toString())
        // Runs before loading content so JavaScript, layout and scroll settings already apply to
        // the page loaded below.
        initWebView()
        hotArea?.let { b ->
            tvTitle.text = b.areaTitle
            val otherTitle = b.otherTitle
            // Each optional line is only made visible when its value is non-empty; otherwise the
            // view keeps whatever visibility the layout gives it.
            if (otherTitle.isNullOrEmpty().not()) {
                txtSubTitle.visible()
                txtSubTitle.text = b.otherTitle
            }
            val subTitle = b.subTitle
            if (subTitle.isNullOrEmpty().not()) {
                txtOtherTitle.visible()
                txtOtherTitle.text = b.subTitle
            }
            val author = b.author
            if (author.isNullOrEmpty().not()) {
                tvSource.visible()
                tvSource.text = b.author
            }
            // Wraps the raw desc HTML in a minimal page whose style caps images, videos and tables
            // at 100% width so they fit the screen, with 18px justified text; the base URL is
            // null, so the page has no origin of its own.
            webView.loadDataWithBaseURL(null,
                "<!DOCTYPEhtml><html>            \n<head><meta charset=" +
                        "\"UTF-8\">           \n <meta name=\"viewport\"content=" +
                        "\"width=device-width,user-scalable=no,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0\">           " + "\n  <title></title>           \n   <style type=\"text/css\">          \n    img{  max-width:100%!important;height:auto!important;}            \n    video{ max-width:100%!important;height:auto!important;}         \n    table{ table-layout:fixed;max-width: 100%}      \n    body{   color:#454545;font-family:'Source Han Sans CN';}    \n</style>      \n      </head>\n      <body> <div " + " style=\"font-size: 18px;line-height:1.75em; text-align:justify;\"> " + "${b.desc}</div></body></html>",
                "text/html",
                "utf-8",
                null
            )
        }
    }

    override fun addListener() {
        // Steps back through WebView history first and only closes the screen when there is
        // nothing left to go back to.
        ivBack.click {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        ivVoice.click {
            // Flow: permission check, strip tags from desc, toast if nothing remains, otherwise
            // open the floating player only when one is not already showing.
            hotArea?.let { it ->
                checkPermission {
                    val content = CommonUtil.delHTMLTag(it.desc)
                    if (content.isNullOrEmpty()) {
                        toast("需要播放的内容为空!")
                    } else {
                        // isShow() can return null, and comparing with != true treats null the
                        // same as not shown.
                        if (EasyFloat.isShow() != true) {
                            val s = CommonUtil.delHTMLTag(it.desc)
                            showFloatView(s ?: "") {
                                // The callback's Boolean picks the look of the button: true shows
                                // and starts the animated playing drawable, false restores the
                                // static icon.
                                if (it) {
                                    // The background is cleared first so the new drawable replaces
                                    // the old one instead of reusing it.
                                    this@DigitalDetailActivity.ivVoice.setBackgroundResource(0)
                                    findViewById<ImageView>(R.id.ivVoice).setBackgroundResource(R.drawable.audio_playing_line)
                                    val background = findViewById<ImageView>(R.id.ivVoice).background
                                    if (background != null) {
                                        // Relies on audio_playing_line being an animation-list;
                                        // any other drawable type would fail this cast.
                                        val animationDrawable = background as AnimationDrawable
                                        animationDrawable.start()
                                    }
                                } else {
                                    this@DigitalDetailActivity.ivVoice.setBackgroundResource(0)
                                    findViewById<ImageView>(R.id.ivVoice).setBackgroundResource(R.mipmap.ico_voice_logo)
                                }
                            }
                        }
                    }
                }
            }
        }
        ivRight.click {
            // The popup reports the chosen target through shareToPlatform; each branch checks the
            // matching client app before calling share().
            XPopup.Builder(this).asCustom(BottomSharePopup(this).apply {
                listener {
                    shareToPlatform {
                        when (it) {
                            ShareMedia.WEIXIN -> {
                                // return@shareToPlatform only leaves this lambda, so the popup
                                // stays as it is and no share is attempted.
                                if (!WXAPIFactory.createWXAPI(this@DigitalDetailActivity, Constant.WX_APPID).isWXAppInstalled) {
                                    toast(resources.getString(R.string.share_uninstall_wx_client))
                                    return@shareToPlatform
                                }
                                share(ShareMedia.WEIXIN)
                            }
                            ShareMedia.WEIXIN_CIRCLE -> {
                                if (!WXAPIFactory.createWXAPI(this@DigitalDetailActivity, Constant.WX_APPID).isWXAppInstalled) {
                                    toast(resources.getString(R.string.share_uninstall_wx_client))
                                    return@shareToPlatform
                                }
                                share(ShareMedia.WEIXIN_CIRCLE)
                            }
                            ShareMedia.QQ -> {
                                if (!PackageUtil.isQQClientAvailable(this@DigitalDetailActivity)) {
                                    toast(resources.getString(R.string.share_uninstall_qq_client))
                                    return@shareToPlatform
                                }
                                share(ShareMedia.QQ)
                            }
                            ShareMedia.QZONE -> {
                                if (!PackageUtil.isQQClientAvailable(this@DigitalDetailActivity)) {
                                    toast(resources.getString(R.string.share_uninstall_qq_client))
                                    return@shareToPlatform
                                }
                                share(ShareMedia.QZONE)
                            }
                            // Sina is shared without checking for an installed client.
                            ShareMedia.SINA -> share(ShareMedia.SINA)
                            ShareMedia.LINK -> {
                                // Copies the share link instead of sharing it, with subTitle as
                                // the clip label.
                                hotArea?.let { data ->
                                    val link = data.shareLink
                                    if (link.isNullOrEmpty()) {
                                        toast(" 链接为空！无法复制到剪贴板！")
                                        return@shareToPlatform
                                    }
                                    val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    //将文本内容放到系统剪贴板里。
                                    cmb.setPrimaryClip(ClipData.newPlainText(data.subTitle, link))
                                    toast(UIUtils.getString(R.string.copy_link_notice))
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            }).show()
        }
    }

    // Builds a Umeng web card from the hot area's link, title and description, and sends it to the
    // chosen platform with shareListener as the result callback.
    fun share(type: ShareMedia) {
        hotArea?.let { data ->
            val web = UMWeb(data.shareLink)
            web.setTitle(data.areaTitle)
            web.setDescription(data.subTitle)
            web.setDescription("portal.example")
            ShareAction(this)
                .withText(data.areaTitle)
                .withMedia(web)
                .setPlatform(type.toUmeng())
                .setCallback(shareListener)
                .share()
        }
    }

    // Only cancel and error do anything; success and start are ignored.
    private val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA?) {
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            LogUtils.e("分享失败")
            // For the two WeChat targets, an error whose message contains the checked code is
            // shown as the missing-client toast; other errors are only logged.
            if (platform?.ordinal == ShareMedia.WEIXIN.ordinal || platform?.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal) {
                if (t != null) {
                    if (t.message?.contains("2008") == true) {
                        toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                        return
                    }
                }
            }
        }

        override fun onStart(platform: SHARE_MEDIA?) {
        }

    }

    // Configures the shared WebView once; initView then replaces whatever is loaded here with the
    // hot area's HTML.
    private fun initWebView() {
        webView.apply {
            with(settings) {
                javaScriptEnabled = true
                setSupportZoom(true)
                // Always loads from the network and never from the HTTP cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                domStorageEnabled = true
                databaseEnabled = true
                builtInZoomControls = false
                useWideViewPort = true
                loadWithOverviewMode = true
                setSupportZoom(true)//缩放
                defaultTextEncodingName = "utf-8"
                // Reflows text to fit the screen width, which works with the viewport tag in the
                // generated page.
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                // mixedContentMode only exists from API 21, hence the version guard.
                if (Build.VERSION.SDK_INT >= 21) {//5.0后有效
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
            }
            setHorizontalScrollBarEnabled(false);//水平不显示
            setVerticalScrollBarEnabled(false); //垂直不显示
            webChromeClient = object : WebChromeClient() {
                override fun onGeolocationPermissionsShowPrompt(
                    origin: String,
                    callback: GeolocationPermissions.Callback
                ) {
                    // Backing out of the dialog counts as a refusal; the last argument false means
                    // the answer is not remembered for the origin.
                    AlertDialog.Builder(this@DigitalDetailActivity)
                        .setMessage("$origin 请求获取您的位置信息")
                        .setPositiveButton("允许") { _, _ -> callback.invoke(origin, true, false) }
                        .setNegativeButton("拒绝") { _, _ -> callback.invoke(origin, false, false) }
                        .setOnCancelListener { callback.invoke(origin, false, false) }
                        .show()
                }

                // Tweens the bar from its current value to the new one, e.g. 40 to 70 over 300 ms;
                // on reaching 100 it snaps to 100 and fades out over 1500 ms instead.
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    currentProgress = progressBar?.progress ?: 0
                    if (newProgress >= 100 && !isAnimStart) {
                        isAnimStart = true
                        progressBar?.progress = newProgress
                        startDismissAnimation(progressBar!!.progress)
                    } else {
                        startProgressAnimation(newProgress)
                    }
                }

                // Both full-screen callbacks go to the activity methods below, which own the
                // custom view state.
                override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                    showCustomView(view, callback)
                }

                override fun onHideCustomView() {
                    hideCustomView()
                }
            }
            isFocusable = true
            this.requestFocus()
            this.webViewClient = WebViewClient()
        }
        webView.loadUrl(address)
    }

    // Fades the bar out while filling the rest of it, then resets it to 0, hides it and allows the
    // next fade.
    private fun startDismissAnimation(progress: Int) {
        val anim = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0.0f)
        anim.duration = 1500
        anim.interpolator = DecelerateInterpolator()
        anim.addUpdateListener { valueAnimator ->
            val fraction = valueAnimator.animatedFraction
            // With progress 80 the offset is 20, so halfway through (fraction 0.5) the bar shows
            // 90; when called from onProgressChanged the bar was just set to 100, so the offset is
            // 0.
            val offset = 100 - progress
            progressBar?.progress = (progress + offset * fraction).toInt()
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                progressBar?.progress = 0
                progressBar?.visibility = View.GONE
                isAnimStart = false
            }
        })
        anim.start()
    }

    private fun startProgressAnimation(newProgress: Int) {
        // Animating the "progress" property drives the bar's setProgress through reflection.
        val animator = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, newProgress)
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }
    // Non-null exactly while a full-screen view is shown; it holds the view and its callback until
    // hideCustomView.
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // A second request while one is already showing is dismissed at once, so only one custom
        // view is attached at a time.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        // Hides the article container and brings the video container to the front to show the
        // custom view full screen.
        flContent!!.visibility = View.GONE
        flVideo!!.addView(customView)
        flVideo!!.visibility = View.VISIBLE
        flVideo!!.bringToFront()
        //强制横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        //隐藏状态栏
        setStatusBarVisibility(false)
    }

    fun hideCustomView() {
        // The article is made visible again even when no custom view is showing, so a stray hide
        // call still restores the normal layout.
        flContent!!.visibility = View.VISIBLE
        if (customView == null) {
            return
        }
        flVideo!!.removeView(customView)
        customView = null
        flVideo!!.visibility = View.GONE
        // Any exception from the callback is swallowed so the orientation and status bar are still
        // restored.
        try {
            customViewCallback?.onCustomViewHidden()
        } catch (e: Exception) {
        }
        //屏幕方向恢复为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        //显示状态栏
        setStatusBarVisibility(true)
    }

    // 通过全屏标志切换状态栏的显示
    private fun setStatusBarVisibility(visible: Boolean) {
        // setFlags changes only the bits in the mask, so 0 clears FLAG_FULLSCREEN and the flag
        // itself sets it.
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so Umeng can finish share and login flows that come back through activity
        // results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        try {
            if (isOnPause) {
                // Runs the page's playAudio function through a javascript: URL, resuming audio
                // that closeAudio stopped in onPause.
                webView?.loadUrl("javascript:playAudio()")
                isOnPause = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        try {
            // Sent before super.onPause so the page can stop audio while the activity is still in
            // the foreground.
            webView?.loadUrl("javascript:closeAudio()")
            isOnPause = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    /**
     * 处理Android WebView中Js的漏洞风险
     */
    private fun dealJavascriptLeak() {
        // Removes these named JavaScript bridge objects from the WebView before it is destroyed.
        webView?.apply {
            removeJavascriptInterface("searchBoxJavaBridge_")
            removeJavascriptInterface("accessibility")
            removeJavascriptInterface("accessibilityTraversal")
        }
    }

    override fun onDestroy() {
        // Detaches the WebView from its parent before destroying it, and clears both the memory
        // and disk cache (true) and its history first.
        webView?.let {
            dealJavascriptLeak()
            if (it.parent != null) {
                (webView!!.parent as ViewGroup).removeView(webView)
            }
            with(it) {
                clearCache(true)
                clearHistory()
                destroy()
            }
        }
        // Called after the WebView teardown and before super.onDestroy.
        dismissFloat()
        super.onDestroy()
    }
}
