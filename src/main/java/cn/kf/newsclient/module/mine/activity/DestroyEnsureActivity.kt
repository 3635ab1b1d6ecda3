/*
 * Shows an account-destruction notice in a WebView and, once the user confirms, asks the view
 * model to destroy the account. initView sets up the WebView and requests the notice using the
 * stored destroy-policy value. The columnInInfo observer wraps the first returned item's content
 * in an HTML page and loads it. The Chrome client animates a progress bar while the page loads.
 * The confirm button is shown once a page finishes loading, and tapping it calls destroy. When the
 * reply has status "1", the mDestroyResult observer clears the stored user info, posts two events
 * and closes the screen.
 */
package cn.kf.newsclient.module.mine.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.Observer

import cn.kf.newsclient.R
import cn.kf.newsclient.module.mine.vmodel.CommonVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.onSResult

import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible

import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode

import kotlinx.android.synthetic.main.activity_exit_ensure.*

import org.greenrobot.eventbus.EventBus

class DestroyEnsureActivity : BaseVMActivity<CommonVModel>() {
    /**
     * Bar value read at each progress callback; it is the start point of the next progress
     * animation.
     */
    private var currentProgress=0
    /**
     * True while the fade-out runs, so repeated 100% callbacks start only one fade; onAnimationEnd
     * resets it.
     */
    private var isAnimStart=false
    /**
     * Set in onPause so that onResume calls playAudio only after a real pause, not on the first
     * resume.
     */
    private var isOnPause=false
    override fun createObserver() {
        mViewModel.columnInInfo.observe(this, Observer {
            resultState ->
            mViewModel.onResult(resultState){
                    data ->
                if (data.isEmpty()) return@onResult
                tvTitle.text = data[0].title
                // Page head that caps images, videos, embeds and tables at the screen width, so
                // wide content in the notice does not scroll sideways.
                val head = "<!DOCTYPE" +
                        "html><html>            \n" +
                        "<head><meta charset=\"UTF-8\">           \n" +
                        " <meta name=\"viewport\"" +
                        "content=\"width=device-width,user-scalable=no,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0\">           \n" +
                        "  <title></title>           \n" +
                        "   <style type=\"text/css\">          \n" +
                        "    img{  max-width:100%!important;height:auto!important;}            \n" +
                        "    video{ max-width:100%!important;height:auto!important;}         \n" +
                        "    embed{ max-width:100%!important;height:auto!important;}         \n" +
                        "    table{ table-layout:fixed;max-width: 100%}      \n" +
                        "    body{   color:#454545;font-family:'Source Han Sans CN';}    \n" +
                        "</style>      \n" + "      </head>\n" + "      <body> "

                // Inline "font-size" declarations are broken by renaming them to "f", so the
                // wrapper's 18px size applies to the whole notice. An empty list returns early
                // above, so data[0] exists here.
                val content =  head+"<div  style=\"font-size: 18px;line-height:1.75em; text-align:justify;\"> "+(if (data[0].content.contains("font-size")) data[0].content.replace("font-size","f") else data[0].content)+ "</div></body></html>"


                val contentType="text/html"
                val encode="UTF-8"
                // Loads the built string directly as UTF-8 HTML, with no base URL and no history
                // URL.
                webView.loadDataWithBaseURL(null, content, contentType, encode, null)
            }
        })
        mViewModel.mDestroyResult.observe(this, Observer {
            resultState ->
            onSResult(resultState){
                    data ->
                toast(data.message)
                // Any other status only shows the message, and the screen stays open.
                if("1"==data.status){
                    SPUtils.setUserInfo("")
                    EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                    EventBus.getDefault().post(BaseEvent(EventCode.USER_ACTION_DESTROY))
                    finish()
                }
            }
        })

    }

    override fun addListener() {
        // One handler serves both views, and it branches on the clicked view's id.
        onClick(llLeftBack,txtExit) {
            when(it){
                R.id.txtExit->{
                    mViewModel.destroy()
                }
                R.id.llLeftBack->{
                    finish()
                }
            }
        }
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true,0.2f)
            .statusBarView(statusBar)
            .init()
        initWebView()
        rlRightSearch.visibility = View.INVISIBLE
        tvTitle.text="注销须知"
        // The reply arrives asynchronously in the columnInInfo observer above.
        mViewModel.getColumnIn(SPUtils.getDestroyPolicy())
    }
    private fun initWebView() {
        // The layer type is set before any content is loaded.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // settings 的设计
        val settings = webView.settings
        settings.setJavaScriptEnabled(true)
        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true)
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        settings.setSupportZoom(true)
        settings.setDatabaseEnabled(true)
        settings.setDefaultTextEncodingName("utf-8")
        settings.setDomStorageEnabled(true)
        // Together with clearCache below, this makes loads skip cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)

        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {


                //记录当前进度用于启动动画。
                currentProgress = progressBar.progress
                // When loading reaches 100 the bar is set full and faded out; any lower value is
                // animated toward instead.
                if (newProgress >= 100 && !isAnimStart) {//等待进度条走完后，启动消失动画
                    isAnimStart = true
                    //避免跳跃，从当前进度开始消失动画
                    progressBar.progress = newProgress
                    startDismissAnimation(progressBar.progress)
                } else {
                    startProgressAnimation(newProgress)
                }
            }
        }
        webView.clearCache(true)
        webView.requestFocus()
        webView.isHorizontalScrollBarEnabled = false
        //垂直滚动条不显示
        webView.isVerticalScrollBarEnabled = false
        webView.webViewClient = webViewClient()
    }

    /**
     * 水平进度动画
     * @param progress
     */
    private fun startDismissAnimation(progress: Int) {
        val anim = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0.0f)
        anim.duration = 1500  // 动画时长
        anim.interpolator = DecelerateInterpolator()  // 减速
        anim.addUpdateListener { valueAnimator ->
            // 获得当前动画的完成比例，0-1之间
            val fraction = valueAnimator.animatedFraction
            // The bar fills the remaining distance as it fades, e.g. starting at 80 with fraction
            // 0.5 gives 80 + 20 × 0.5 = 90. Started at 100 from the callback, it stays at 100
            // while alpha drops from 1 to 0.
            progressBar.progress = (progress + (100 - progress) * fraction).toInt()
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // 动画结束后，先恢复初始状态，再隐藏
                progressBar?.progress = 0
                progressBar?.setVisibility(View.GONE)
                isAnimStart = false
            }
        })
        anim.start()
    }

    /**
     * 更新进度
     * @param newProgress
     */
    private fun startProgressAnimation(newProgress: Int) {
        // Animates from the captured value to the new one over 300 ms, e.g. a bar at 30 with
        // newProgress 60 moves 30 → 60.
        val animator = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, newProgress)
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }
    inner class webViewClient : WebViewClient() {

        /**
         * Returning true tells the WebView the URL was handled here.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            var ret = false
            try {
                // http and https links open in this same WebView.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url)
                    ret = true
                } else {//自定义的Uri
                    // Other schemes, such as tel: or mailto:, are handed to whichever app handles
                    // ACTION_VIEW for them.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    ret = true
                }
            } catch (e: java.lang.Exception) {
                toast("手机还没有安装支持打开此网页的应用！")
            }
            return ret
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Reveals the confirm button once any page has finished loading, so it appears after
            // the notice is displayed.
            txtExit.visible()
        }
    }
    override fun onResume() {
        super.onResume()
        try {
            if(isOnPause){
                // Calls a playAudio function that the loaded page itself must define; any
                // exception is only printed.
                webView?.loadUrl("javascript:playAudio()");
                isOnPause=false
            }
        }catch ( e:Exception){
            e.printStackTrace()
        }
    }
    override fun onPause() {
        try {
            var webview=webView
            // Calls the page's closeAudio, then marks the pause that onResume checks.
            webview?.loadUrl("javascript:closeAudio()");
            isOnPause=true
        }catch ( e:Exception){
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (webView != null) {
            dealJavascriptLeak()
            // The WebView is detached from its parent before its cache and history are cleared and
            // it is destroyed.
            val parent = webView!!.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView!!.clearCache(true)
            webView!!.clearHistory()
            webView!!.destroy()
        }
        super.onDestroy()
    }
    /**
     * 移除系统默认注入的 JavaScript 接口
     */
    private fun dealJavascriptLeak() {
        if (webView != null) {
            // Removes these named JavaScript interfaces from the WebView before it is destroyed.
            webView!!.removeJavascriptInterface("searchBoxJavaBridge_")
            webView!!.removeJavascriptInterface("accessibility")
            webView!!.removeJavascriptInterface("accessibilityTraversal")
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_exit_ensure
    }
}
