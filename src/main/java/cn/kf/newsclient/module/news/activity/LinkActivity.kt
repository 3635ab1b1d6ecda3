/*
 * Shows the web page named by the launch intent in a WebView, with a toolbar title, a share button
 * and a loading bar, and reports payment results back to that page. initView reads the extras,
 * sets up the WebView's chrome and navigation clients, registers AndroidLoginInterface as
 * "android" and then loads the link. WebView requests for a file chooser or geolocation are held
 * in fields until onActivityResult or onRequestPermissionsResult answers them. Payment outcomes
 * arrive as EventBus events, subscribed in initView and unsubscribed in onDestroy, and are passed
 * to the page's payResultStatus script with an order number. Sharing goes through a bottom popup,
 * using either a ShareModel stored by showShare or the current page's URL and title.
 */
package cn.kf.newsclient.module.news.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.app.ActivityCompat

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ShareModel
import cn.kf.newsclient.event.AliPayFailEvent
import cn.kf.newsclient.event.AliPaySuccessEvent
import cn.kf.newsclient.event.PayFailEvent
import cn.kf.newsclient.event.PaySuccessEvent
import cn.kf.newsclient.module.news.activity.js.AndroidLoginInterface
import cn.kf.newsclient.module.news.vmodel.PayVM
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.MimeTypeUtil
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.checkPermissionsWithDenied
import cn.kf.newsclient.util.goSelectPicsForLeaderMsg
import cn.kf.newsclient.util.permission.PermissionUtils
import cn.kf.newsclient.widget.ClientWebView
import cn.kf.newsclient.widget.pop.BottomSharePopup

import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.modelpay.PayReq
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
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.activity_link.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * PayVM supplies the WeChat prepay request used by payByWxForKf; the layout must provide the
 * webView, tvTitle, ivBack, ivRight, progressBar, statusBar and full_video views referenced here.
 */
class LinkActivity : BaseVMActivity<PayVM>() {

    override fun getLayoutId(): Int = R.layout.activity_link

    /**
     * Holds the full-screen view from onShowCustomView; onHideCustomView does nothing when this is
     * null and otherwise removes it from full_video.
     */
    var customView: View? = null

    /**
     * Origin and callback from onGeolocationPermissionsShowPrompt, kept while the runtime location
     * request is open; onRequestPermissionsResult answers the callback and clears both.
     */
    var geolocationOrigin: String? = null
    var geolocationCallback: GeolocationPermissions.Callback? = null

    /**
     * Empty when the extra is missing; an empty link stops initView before anything is loaded, and
     * the LINK share option copies this launch URL, not the current page URL.
     */
    var link = ""
    /**
     * Starts from the "title" extra and is overwritten by any non-empty page title, so shares use
     * the latest page title.
     */
    var mTitle = ""
    var mSummary = ""
    /**
     * Used as the share thumbnail only when it starts with "http"; an empty value or any other
     * value falls back to the launcher icon.
     */
    var mLogoFile = ""
    /**
     * Blocks a second fade-out while one is already running; startDismissAnimation's end listener
     * resets it.
     */
    private var isAnimStart = false
    var payType = PAY_TYPE_WX_KF
    /**
     * Progress bar value read at the latest progress callback, used as the start value of the next
     * progress animation.
     */
    private var currentProgress: Int = 0
    /**
     * Order number of the WeChat payment in flight, set in payByWxForKf only after the prepay data
     * is valid; onPaySuccess and onPayFail report it and then reset it to empty.
     */
    var wxOrderNo = ""
    /**
     * Stays null until showShare is called; the share button uses it when present and otherwise
     * shares the current page.
     */
    private var shareModel: ShareModel? = null
    /**
     * Request code passed to ActivityCompat.requestPermissions for location and matched in
     * onRequestPermissionsResult.
     */
    var LOCATION_PERMISSION_REQUEST_CODE = 10001

    override fun initView() {

        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(statusBar)
            .init()

        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        setHandlePermissionResult(false)
        // Missing extras become empty strings, so later code only needs isEmpty checks rather than
        // null checks.
        link = intent.getStringExtra("link") ?: ""
        mTitle = intent.getStringExtra("title") ?: ""
        mSummary = intent.getStringExtra("summary") ?: ""
        mLogoFile = intent.getStringExtra("logoFile") ?: ""
        LogUtils.e("$link" + "__$mTitle" + "___$mLogoFile" + "_____$mSummary")
        if (mTitle.isNotEmpty()) {
            tvTitle.text = mTitle
        }
        // The WebView is configured even when the link is empty; only the bridge and the page load
        // are skipped.
        initWebView()
        if (link.isEmpty()) return
        // The interface is added before loadUrl so scripts on the first page load can already
        // reach it as "android".
        webView.addJavascriptInterface(AndroidLoginInterface(this, webView), "android")
        webView.loadUrl(link)
    }

    override fun addListener() {
        // Same behaviour as onBackPressed: step back through the page history first, and close the
        // screen only when there is nothing left.
        ivBack.click {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }

        ivRight.click {
            if (shareModel == null) {
                shareWebCurrent()
            } else {
                shareWeb(shareModel!!)
            }
        }
    }

    /**
     * The safe call leaves the title unchanged when the tvTitle lookup returns null.
     */
    fun setWebTitle(title: String) {
        tvTitle?.text = title
    }

    /**
     * WeChat success event: reports the stored order, then clears it so a later event cannot
     * report the same order again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: PaySuccessEvent) {
        paySuccess(wxOrderNo)
        wxOrderNo = ""
    }

    /**
     * Reports failure as status '1'; for example, with wxOrderNo "A1" the page receives
     * payResultStatus('1','A1'). The order is cleared even when the user is not logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayFail(event: PayFailEvent) {
        if (SPUtils.isLogin()) {
            val javasript = "javescript:payResultStatus('1','$wxOrderNo')"
            LogUtils.i("javescript = $javasript")
            webView.evaluateJavascript(javasript, null)
        }
        wxOrderNo = ""
    }


    /***
     * 三方支付回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccess(event: AliPaySuccessEvent) {
        // The AliPay event carries its own order number, so wxOrderNo is neither used nor cleared
        // here.
        paySuccess(event.order)
    }

    /**
     * Status '0' marks success; the script runs only for a logged-in user.
     */
    fun paySuccess(order: String) {
        if (SPUtils.isLogin()) {
            val javasript = "javescript:payResultStatus('0','$order')"
            LogUtils.i("javescript = $javasript")
            webView.evaluateJavascript(javasript, null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payFail(event: AliPayFailEvent) {
        if (SPUtils.isLogin()) {
            // AliPay failure uses the same '1' status as the WeChat failure path, with the order
            // taken from the event.
            val javasript = "javescript:payResultStatus('1','" + event.order + "')"
            LogUtils.i("javescript = $javasript")
            webView.evaluateJavascript(javasript, null)
        }
    }


    /**
     * Each platform option first checks that its client is present (WeChat through WXAPIFactory
     * with Constant.WX_APPID, QQ and QZONE through PackageUtil), shows a toast and stops if it is
     * not, and otherwise shares the model through shareModelH5. SINA has no client check.
     */
    fun shareWeb(shareModel: ShareModel) {
        val shareParam = shareModel
        //底部分享弹窗
        XPopup.Builder(this)
            .asCustom(
                BottomSharePopup(this@LinkActivity, false).apply {
                    listener {
                        shareToPlatform {
                            when (it) {
                                ShareMedia.WEIXIN -> {
                                    if (!WXAPIFactory.createWXAPI(
                                            this@LinkActivity, Constant.WX_APPID
                                        )
                                            .isWXAppInstalled
                                    ) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        // Returns only from the shareToPlatform lambda, so the
                                        // popup receives no share call for this tap.
                                        return@shareToPlatform
                                    }
                                    shareModelH5(ShareMedia.WEIXIN, shareParam)
                                }
                                ShareMedia.WEIXIN_CIRCLE -> {
                                    if (!WXAPIFactory.createWXAPI(
                                            this@LinkActivity, Constant.WX_APPID
                                        )
                                            .isWXAppInstalled
                                    ) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return@shareToPlatform
                                    }
                                    shareModelH5(ShareMedia.WEIXIN_CIRCLE, shareParam)
                                }
                                ShareMedia.QQ -> {
                                    if (!PackageUtil.isQQClientAvailable(this@LinkActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return@shareToPlatform
                                    }
                                    shareModelH5(ShareMedia.QQ, shareParam)
                                }
                                ShareMedia.QZONE -> {
                                    if (!PackageUtil.isQQClientAvailable(this@LinkActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return@shareToPlatform
                                    }
                                    shareModelH5(ShareMedia.QZONE, shareParam)
                                }
                                ShareMedia.SINA -> {
                                    shareModelH5(ShareMedia.SINA, shareParam)
                                }
                                ShareMedia.LINK -> {
                                    val cmb =
                                        getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                                    // The clipboard receives the launch link with mTitle as its
                                    // label, whatever the model's URL is.
                                    cmb.setPrimaryClip(ClipData.newPlainText(mTitle, link))
                                    toast(UIUtils.getString(R.string.copy_link_notice))
                                }
                                else -> {}
                            }
                        }
                    }
                }
            ).show()
    }

    /**
     * Opens the popup with the given model without storing it, unlike showShare, so the toolbar
     * button is not affected.
     */
    fun showShareDialog(shareParam: ShareModel) {
        shareWeb(shareParam)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Same popup as shareWeb, but each platform calls share(), which builds the content from the
     * WebView's current URL and mTitle.
     */
    @SuppressLint("NewApi")
    fun shareWebCurrent() {
        //底部分享弹窗
        XPopup.Builder(this@LinkActivity)
            .asCustom(
                BottomSharePopup(this@LinkActivity, false).apply {
                    listener {
                        shareToPlatform {
                            when (it) {
                                ShareMedia.WEIXIN -> {
                                    if (!WXAPIFactory.createWXAPI(
                                            this@LinkActivity, Constant.WX_APPID
                                        )
                                            .isWXAppInstalled
                                    ) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return@shareToPlatform
                                    }
                                    share(ShareMedia.WEIXIN)
                                }
                                ShareMedia.WEIXIN_CIRCLE -> {
                                    if (!WXAPIFactory.createWXAPI(
                                            this@LinkActivity, Constant.WX_APPID
                                        )
                                            .isWXAppInstalled
                                    ) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return@shareToPlatform
                                    }
                                    share(ShareMedia.WEIXIN_CIRCLE)
                                }
                                ShareMedia.QQ -> {
                                    if (!PackageUtil.isQQClientAvailable(this@LinkActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return@shareToPlatform
                                    }
                                    share(ShareMedia.QQ)
                                }
                                ShareMedia.QZONE -> {
                                    if (!PackageUtil.isQQClientAvailable(this@LinkActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return@shareToPlatform
                                    }
                                    share(ShareMedia.QZONE)
                                }
                                ShareMedia.SINA -> {
                                    share(ShareMedia.SINA)
                                }
                                ShareMedia.LINK -> {
                                    val cmb =
                                        getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                                    // Copies the launch link, which can differ from the page now
                                    // shown if the user has navigated.
                                    cmb.setPrimaryClip(ClipData.newPlainText(mTitle, link))
                                    toast(UIUtils.getString(R.string.copy_link_notice))
                                }
                                else -> {}
                            }
                        }
                    }
                }
            ).show()
    }

    /**
     * Stores the model and reveals the share button; later taps on ivRight share this model
     * through shareWeb.
     */
    fun showShare(shareParam: ShareModel) {
        shareModel = shareParam
        ivRight.visible()
    }

    /**
     * Request code passed to goSelectPicsForLeaderMsg by selectMedia and matched in
     * onActivityResult.
     */
    private val REQUEST_MEDIA = 5
    /**
     * Pending WebView file-chooser callback; it must be answered exactly once, with selected URIs
     * or null.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The selected media items become URIs built from each item's id and mime type, in
        // selection order, and are delivered to the waiting chooser.
        if (requestCode == REQUEST_MEDIA) {
            val result = PictureSelector.obtainMultipleResult(data)
            val results: Array<Uri> = Array(result.size) {
                Uri.parse(PictureMimeType.getRealPathUri(result[it].id, result[it].mimeType))
            }
            mFilePathCallback?.onReceiveValue(results)
            // Cleared after delivery so a later result cannot be sent to a callback that has
            // already been answered.
            mFilePathCallback = null
        }
        // Forwarded for every request code so the share SDK gets the results of platforms that
        // return through onActivityResult.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Listener used only by share(); a completed share is recorded through UmengAnalyticsHelper
     * with empty fields.
     */
    private var shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(p0: SHARE_MEDIA?) {

        }

        override fun onResult(p0: SHARE_MEDIA?) {
            UmengAnalyticsHelper.trackShare(this@LinkActivity, "", "", "")
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
            LogUtils.e("分享失败")
            // Only WeChat and WeChat Moments errors whose message contains "2008" show the
            // missing-client toast; every other error is only logged.
            if (p0 != null && (p0.ordinal == ShareMedia.WEIXIN.ordinal
                        || p0.ordinal == ShareMedia.WEIXIN_CIRCLE.ordinal) && p1 != null
            ) {
                val message = p1.message
                if (message != null && message.contains("2008")) {
                    toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                }
            }
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }

    }


    /**
     * Builds the share card from the page-supplied model (URL, title, description), but the
     * thumbnail still comes from mLogoFile. The callback is an empty listener, so this path
     * records no analytics, unlike share().
     */
    fun shareModelH5(type: ShareMedia, shareModel: ShareModel) {
        val web = UMWeb(shareModel.url)
        web.setTitle(shareModel.title)//标题
        web.setThumb(
            if (mLogoFile.isEmpty()) UMImage(
                this,
                R.mipmap.ic_launcher
            ) else if (mLogoFile.startsWith("http")) UMImage(
                this,
                mLogoFile
            ) else
                UMImage(
                    this,
                    R.mipmap.ic_launcher
                )
        )  //缩略图
        // A null or empty model description is replaced with a fixed default text.
        web.setDescription(if (shareModel.des.isNullOrEmpty()) "news.example" else shareModel.des) //描述


        ShareAction(this).withText(shareModel.title).withMedia(web)
            .setPlatform(type.toUmeng())
            .setCallback(object : UMShareListener {
                override fun onStart(p0: SHARE_MEDIA?) {

                }

                override fun onResult(p0: SHARE_MEDIA?) {

                }

                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {

                }

                override fun onCancel(p0: SHARE_MEDIA?) {

                }

            }).share()
    }


    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as denied, just as
            // an explicit denial does.
            val hasPermission =
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            // The third argument false means the WebView does not keep this decision, so the page
            // is asked again on the next request.
            geolocationCallback?.invoke(geolocationOrigin, hasPermission, false)
            geolocationCallback = null
            geolocationOrigin = null
        }
    }

    @SuppressLint("NewApi")
    private fun share(type: ShareMedia) {
        // Uses the URL currently shown, which after navigation can differ from the launch link.
        val web = UMWeb(webView.url)
        web.setTitle(mTitle)//标题
        web.setThumb(
            if (mLogoFile.isEmpty()) UMImage(
                this,
                R.mipmap.ic_launcher
            ) else if (mLogoFile.startsWith("http")) UMImage(
                this,
                mLogoFile
            ) else
                UMImage(
                    this,
                    R.mipmap.ic_launcher
                )
        )  //缩略图
        // Falls back to the same fixed default text as shareModelH5 when there is no summary.
        web.setDescription(if (mSummary.isEmpty()) "news.example" else mSummary) //描述

        ShareAction(this).withText(mTitle).withMedia(web)
            .setPlatform(type.toUmeng())
            .setCallback(shareListener).share()
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Renders the WebView on a hardware layer.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true//将图片调整到适合webView的大小
        webSettings.setTextZoom(100)//字体不随系统字体大小缩放
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.setSupportZoom(true) //支持缩放
        webSettings.databaseEnabled = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.domStorageEnabled = true
        // With LOAD_NO_CACHE and the clearCache(true) below, every load is fetched from the
        // network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                LogUtils.e(title ?: "onReceivedTitle")
                // Null or empty page titles are ignored, so the extra's title stays in place until
                // the page provides one.
                if (title != null && title.isNotEmpty()) {
                    tvTitle.text = title
                    mTitle = title
                }
                super.onReceivedTitle(view, title)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Example: the bar reads 40 and the page reports 70, so the bar animates from 40
                // to 70 over 300 ms.
                currentProgress = progressBar?.progress ?: 0
                // The first report of 100 sets the bar to 100 and starts the fade. Reports of 100
                // that come while the fade is running go to the else branch and animate toward 100
                // instead.
                if (newProgress >= 100 && !isAnimStart) {
                    isAnimStart = true
                    progressBar?.progress = newProgress
                    startDismissAnimation(progressBar!!.progress)//开始动画
                } else {
                    startProgressAnimation(newProgress)
                }
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                // The dialog is built on the UI thread because this callback is not guaranteed to
                // run there.
                runOnUiThread {
                    try {
                        if (request != null) {
                            // The dialog cannot be cancelled, so it closes only through a button,
                            // which either grants every requested resource or denies the request.
                            AlertDialog.Builder(this@LinkActivity)
                                .setMessage("${request.origin} 请求使用摄像头或麦克风")
                                .setPositiveButton("允许") { _, _ -> request.grant(request.resources) }
                                .setNegativeButton("拒绝") { _, _ -> request.deny() }
                                .setCancelable(false)
                                .show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Any earlier chooser that was not answered receives null first, so the WebView is
                // never left waiting on it before the new callback replaces it.
                mFilePathCallback?.onReceiveValue(null)
                mFilePathCallback = filePathCallback
                // If both permission codes are already held, the picker opens at once; otherwise
                // checkPermissionsWithDenied requests them and opens the picker once they are
                // granted.
                val hase = PermissionUtils.hasPermissions(intArrayOf(65281, 65288))
                if (hase) {
                    selectMedia()
                } else {
                    this@LinkActivity.checkPermissionsWithDenied({
                        selectMedia()
                    }, *intArrayOf(65281, 65288))
                }
                // Returning true tells the WebView the app owns this chooser and will answer
                // filePathCallback itself.
                return true
            }

            @SuppressLint("NewApi")
            override fun onHideCustomView() {
                super.onHideCustomView()

                if (customView == null) {
                    return
                }

                full_video.removeView(customView)
                full_video.gone()
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                // The page's full-screen view is placed in full_video and raised above the
                // WebView; onHideCustomView removes it again.
                customView = view
                full_video.visible()
                full_video.addView(customView)
                full_video.bringToFront()
            }


            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                // Stored before the check so onRequestPermissionsResult can answer the request
                // after the system permission dialog closes.
                geolocationCallback = callback
                geolocationOrigin = origin
                if (!PermissionUtils.hasPermissions(intArrayOf(65283))) {
                    // 请求地理定位权限
                    ActivityCompat.requestPermissions(
                        this@LinkActivity,
                        arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                        LOCATION_PERMISSION_REQUEST_CODE
                    )
                } else {
                    // The permission is already held, so the origin is allowed at once without
                    // keeping the decision.
                    callback?.invoke(origin, true, false)
                }
            }
        })

        webView.clearCache(true)
        webView.requestFocus()
        webView.isHorizontalScrollBarEnabled = false//水平不显示
        webView.isVerticalScrollBarEnabled = false //垂直不显示


        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtils.e("shouldOverrideUrlLoading url $url")
                /*pdf文件交给外部应用打开*/
                if (url.endsWith(".pdf")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "application/pdf")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    // Returns true even when no PDF viewer exists, so the WebView never loads the
                    // PDF itself.
                    return true
                }

                // URLs that NewsJumpUtil recognises open an in-app screen instead of loading in
                // the WebView.
                if (NewsJumpUtil.appInnerJump(url)) {
                    NewsJumpUtil.toJumpAppInner(this@LinkActivity, "", url)
                    return true
                }

                //处理非http开头的页面
                return if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        true
                    } catch (e: Exception) {
                        toast("手机还没有安装支持打开此网页的应用！")
                        // Returning false when no app can open the URL lets the WebView try to
                        // load it itself.
                        false
                    }
                } else if (MimeTypeUtil.isMimeTypeUrl(url)) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    } catch (e: java.lang.Exception) {
                        toast("无法打开外部应用")
                        return false
                    }
                } else {
                    // Any other http or https URL loads in the WebView.
                    return false
                }
            }
        }
    }

    /**
     * Does nothing for a logged-out user, then requires the WeChat client before asking PayVM for
     * the prepay data.
     */
    fun payByWxForKf(orderNo: String) {
        if (!SPUtils.isLogin()) return

        val msgApi =
            WXAPIFactory.createWXAPI(
                this,
                "YOUR_WX_APP_ID", true
            )
        if (msgApi == null || !msgApi.isWXAppInstalled) {
            toast("抱歉，您尚未安装微信")
            return
        }
        showLoading()
        mViewModel.getWxPayReq(orderNo, { data ->
            if (data.appid.isNullOrEmpty()) {
                dismissLoading()
                toast("创建订单失败")
                return@getWxPayReq
            }
            dismissLoading()
            // The order is stored before sendReq so that onPaySuccess and onPayFail can report it
            // when the result event arrives.
            wxOrderNo = orderNo
            payType = PAY_TYPE_WX_KF
            val req = PayReq()
            req.appId = data.appid
            req.partnerId = data.partnerId
            req.prepayId = data.prepayId
            req.packageValue = data.packageVal
            req.nonceStr = data.nonceStr
            req.timeStamp = data.timestamp
            req.sign = data.sign
            msgApi.sendReq(req)
        }, {
            dismissLoading()
            toast(it)
        })
    }

    /**
     * Fades the bar out over 1.5 s while filling it up to 100. For example, if the bar starts at
     * 80, the offset is 20, so halfway through the fade it shows 90. From onProgressChanged the
     * start value is already 100, so the offset is 0. At the end the bar is reset to 0 and hidden,
     * and isAnimStart is cleared.
     */
    private fun startDismissAnimation(progress: Int) {
        val anim = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f)
        anim.duration = 1500
        anim.interpolator = DecelerateInterpolator()
        // 淡出过程中把进度条补到100
        anim.addUpdateListener { animation ->
            val fraction = animation.animatedFraction      //0--1
            val offset = 100 - progress
            progressBar?.progress =
                (progress + offset * fraction).toInt()
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                progressBar?.progress = 0 //动画结束后进度变为0
                progressBar?.visibility = View.GONE  //动画结束进度条消失
                isAnimStart = false
            }
        })
        anim.start()

    }


    /**
     * Animates the "progress" property from the value stored in currentProgress to newProgress
     * over 300 ms.
     */
    private fun startProgressAnimation(newProgress: Int) {
        val animator = ObjectAnimator.ofInt(
            progressBar,
            "progress",
            currentProgress,
            newProgress
        )
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }


    override fun createObserver() {

    }


    /**
     * The picker's result comes back through onActivityResult under REQUEST_MEDIA and is delivered
     * to mFilePathCallback.
     */
    private fun selectMedia() {
        goSelectPicsForLeaderMsg(
            REQUEST_MEDIA,
            PictureMimeType.ofAll(),
            9,
            0,
            1
        )
    }

    /**
     * Makes sure playAudio runs only on a resume that follows a pause, not on the first resume.
     */
    private var isOnPause = false

    override fun onResume() {
        super.onResume()
        try {
            if (isOnPause) {
                // Calls the page's playAudio script to resume the audio that onPause stopped.
                webView?.loadUrl("javascript:playAudio()")
                isOnPause = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        try {
            // Calls the page's closeAudio script before the activity pauses, and marks the pause
            // so onResume can restart the audio.
            webView?.loadUrl("javascript:closeAudio()")
            isOnPause = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    /**
     * Removes three interface names from the WebView before it is destroyed; the "android" bridge
     * added in initView is not among them.
     */
    private fun dealJavascriptLeak() {
        webView?.apply {
            removeJavascriptInterface("searchBoxJavaBridge_")
            removeJavascriptInterface("accessibility")
            removeJavascriptInterface("accessibilityTraversal")
        }
    }

    override fun onDestroy() {
        // The WebView is detached from its parent before its cache and history are cleared and it
        // is destroyed.
        webView?.apply {
            dealJavascriptLeak()
            if (parent != null) {
                val parent = parent as ViewGroup
                parent.removeView(webView)
            }
            clearCache(true)
            clearHistory()
            destroy()
        }
        // Matches the registration in initView so no further payment events reach this destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Pay type constant; payByWxForKf sets payType to PAY_TYPE_WX_KF.
         */
        const val PAY_TYPE_WX_KF = "KF"
        const val PAY_TYPE_WX_DD = "DD"
        const val SHARE_URL_IMG = "share_img_url"
        const val SHARE_IMG_FORCE = "share_img_force"
    }
}
