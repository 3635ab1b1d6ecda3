/*
 * Shows a web page in a WebView, taking the URL and an optional title from the intent extras
 * "link" and "title". initView sets up the status bar, reads the extras, configures the WebView
 * and then loads the link. The chrome client shows the page title and drives the progress bar
 * through two animators, and isAnimStart stops the fade-out from starting twice. onPause and
 * onResume call JavaScript functions in the page, and onDestroy detaches and destroys the WebView.
 */
package cn.kf.newsclient.module.stat.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.kf.newsclient.R
import cn.kf.newsclient.page.BaseActivity
import cn.kf.newsclient.util.MimeTypeUtil

import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.LogUtils

import kotlinx.android.synthetic.main.activity_normal_link.*

class NormalLinkActivity : BaseActivity() {

    // Set from the "link" extra in initView; it is empty when the extra is missing.
    var link = ""
    var mTitle = ""

    override fun getLayoutId(): Int
        = R.layout.activity_normal_link

    private var currentProgress: Int = 0

    private var isAnimStart = false

    @SuppressLint("JavascriptInterface")
    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(statusBar)
            .init()
        link = intent.getStringExtra("link") ?: ""
        mTitle = intent.getStringExtra("title") ?: ""
        LogUtils.e("$link" + "__" + "$mTitle")
        if(mTitle.isNotEmpty()){
            tvTitle.text = mTitle
        }

        initWebView()
        // With an empty link, the WebView is still configured but nothing is loaded, and
        // rlRightSearch keeps its layout visibility.
        if (link.isEmpty()) return
        rlRightSearch.visibility = View.INVISIBLE

        webView.loadUrl(link)

    }

    override fun addListener() {

        // Back steps through the WebView history first and closes the screen only when there is no
        // history left.
        llLeftBack.click {
            if (webView.canGoBack()) {
                webView.goBack()
            }else{
                finish()
            }
        }
    }

    private fun initWebView(){
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val localWebSetting = webView.settings
        localWebSetting.javaScriptEnabled = true
        // Together with loadWithOverviewMode, a wide viewport makes pages load zoomed out to fit
        // the screen width.
        localWebSetting.useWideViewPort = true//自适应屏幕
        localWebSetting.textZoom = 100
        localWebSetting.loadWithOverviewMode = true
        localWebSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        localWebSetting.setSupportZoom(true) //支持缩放


        localWebSetting.databaseEnabled = true
        localWebSetting.defaultTextEncodingName = "utf-8"
        localWebSetting.domStorageEnabled = true   //启用或禁用DOM缓存
        // LOAD_NO_CACHE together with clearCache below makes each load fetch fresh content from
        // the network.
        localWebSetting.cacheMode = WebSettings.LOAD_NO_CACHE

        webView.webChromeClient = object :WebChromeClient(){
            override fun onReceivedTitle(view: WebView?, title: String?) {
                LogUtils.e(title?:"onReceivedTitle")
                // The page title fills tvTitle only when no title extra was passed, so a title
                // from the caller wins.
                if(!title.isNullOrEmpty() && mTitle.isEmpty()){
                    tvTitle.text = title
                }
                super.onReceivedTitle(view, title)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Reads the bar's current value before starting a new animation, so the progress
                // animator starts from where the bar is now.
                currentProgress = progressBar?.progress ?: 0
                // The first callback at 100 starts the fade. While the fade runs, later callbacks
                // at 100 go to the else branch and animate toward 100 instead.
                if (newProgress >= 100 && !isAnimStart) {
                    isAnimStart = true
                    progressBar?.progress = newProgress
                    //开启属性动画让进度条平滑消失
                    startDismissAnimation(progressBar!!.progress);

                } else {
                    //开启属性动画让进度条平滑递增
                    startProgressAnimation(newProgress);
                }
            }

        }

        webView.clearCache(true)
        webView.requestFocus()
        webView.isHorizontalScrollBarEnabled = false //水平不显示滚动条
        webView.isVerticalScrollBarEnabled = false // 垂直不显示
        webView.setWebViewClient(webViewClient())
    }

    // Fades alpha from 1 to 0 over 1500 ms while filling the rest of the bar; for example,
    // progress 80 at fraction 0.5 gives 80 + 20 * 0.5 = 90.
    private fun startDismissAnimation(progress: Int) {
        val anim = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0.0f);
        anim.duration = 1500;//时长
        anim.interpolator = DecelerateInterpolator();//设置插值器
        //设置动画监听器
        anim.addUpdateListener { animation ->
            val fraction = animation.animatedFraction;//0-1变化
            progressBar?.setProgress((progress + (100 - progress) * fraction).toInt())
        };
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Resets the bar, hides it and clears isAnimStart, so a later page can fade the
                // bar again.
                progressBar?.progress = 0
                progressBar?.visibility = View.GONE;//设置不可见
                isAnimStart = false
            }


        });
        anim.start();
    }

    // Animates the "progress" property from currentProgress to newProgress over 300 ms.
    private fun startProgressAnimation(newProgress: Int) {
        //currentProgress是当前位置,newProgress是最终位置
        val animator = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, newProgress);
        animator.duration = 300;
        animator.interpolator = DecelerateInterpolator();
        animator.start();
    }


    // Set in onPause, so playAudio runs only when the screen returns from a pause and not on the
    // first resume.
    private var isOnPause = false
    override fun onResume() {
        super.onResume()
        try {
            if (isOnPause) {
                webView?.loadUrl("javascript:playAudio()");
                isOnPause = false;
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    override fun onPause() {
        try {
            // Calls the page's closeAudio JavaScript function; any exception is printed and the
            // pause goes on.
            webView?.loadUrl("javascript:closeAudio()");
            isOnPause = true;
        } catch (e: Exception) {
            e.printStackTrace();
        }
        super.onPause()
    }


    inner class webViewClient: WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            try {
                // Schemes other than http and https are sent out as a browsable VIEW intent, with
                // component and selector cleared so the system picks the handler.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    val it = Intent("android.intent.action.VIEW", Uri.parse(url))
                    it.addCategory(Intent.CATEGORY_BROWSABLE)
                    it.component = null
                    it.selector = null
                    startActivity(it)
                } else {
                    // http(s) URLs that MimeTypeUtil flags open through an external VIEW intent,
                    // and all others load in this WebView; returning true stops the WebView from
                    // handling the original request.
                    if (MimeTypeUtil.isMimeTypeUrl(url)) {
                        val it = Intent("android.intent.action.VIEW", Uri.parse(url))
                        startActivity(it)
                    } else view.loadUrl(url)
                }
                return true
            } catch (e: Exception) {
                toast("\u624b\u673a\u8fd8\u6ca1\u6709\u5b89\u88c5\u652f\u6301\u6253\u5f00\u6b64\u7f51\u9875\u7684\u5e94\u7528\uff01")
                return false
            }

        }
    }

    private fun dealJavascriptLeak(){

        webView?.let {
            it.removeJavascriptInterface("searchBoxJavaBridge_")
            it.removeJavascriptInterface("accessibility")
            it.removeJavascriptInterface("accessibilityTraversal")
        }
    }

    override fun onDestroy() {
        webView?.let {

            // The view is detached from its parent and its cache and history are cleared before
            // destroy, all before super.onDestroy.
            dealJavascriptLeak()

            if (it.parent != null) {
                (webView!!.parent as ViewGroup).removeView(webView)
            }
            it.clearCache(true)
            it.clearHistory()
            it.destroy()
        }

        super.onDestroy()
    }

}
