/*
 * Shows a centered consent dialog whose body is a fixed HTML notice rendered in a WebView, with
 * one link to the service agreement and one to the privacy policy. onCreate configures the
 * WebView, installs a client that intercepts those two links, loads the HTML and wires the two
 * buttons. A link tap opens ContentActivity with a URL taken from configBean; while configBean is
 * null, getContent fetches the config through NetClient and caches it for later taps. Button
 * results reach the caller through the callbacks stored by listener, which are read only when a
 * button is tapped.
 */
package cn.kf.newsclient.widget.pop

import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.ConfigBean
import cn.kf.newsclient.module.mine.activity.ContentActivity
import cn.kf.newsclient.widget.ClientWebView

import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 启屏协议弹窗
 */

class SplashAgreePop(context: Context ) : CenterPopupView(context) {

    /**
     * Filled by listener; while it is null, both buttons only dismiss the dialog.
     */
    private var mListener: ListenerBuilder? = null
    /**
     * Uses the Main dispatcher, so code after the network call runs on the UI thread and can start
     * activities and show toasts directly.
     */
    val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Cached after the first successful fetch in getContent, so later link taps open the page
     * without another network call.
     */
    var configBean: ConfigBean? = null

    override fun onCreate() {
        super.onCreate()
        findViewById<ClientWebView>(R.id.contentWb).settings.javaScriptEnabled = true
//    设置文本缩放百分比
        findViewById<ClientWebView>(R.id.contentWb).settings.textZoom = 100
        //    设置单列格式
        findViewById<ClientWebView>(R.id.contentWb).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上开启混合模式加载
            findViewById<ClientWebView>(R.id.contentWb).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // Intercepts navigation so the two policy links open in ContentActivity rather than inside
        // the dialog's own WebView.
        findViewById<ClientWebView>(R.id.contentWb).webViewClient=object :WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Matching is by substring anywhere in the URL, and the "fwxy" check runs first,
                // so a URL containing both markers counts as the agreement. For example, tapping
                // the agreement link gives a URL containing "fwxy", which opens agreement.value.
                if(url!=null && (url.contains("fwxy") || url.contains("yszc"))){
                    if (configBean != null) {
                        configBean?.apply {
                            if (url.contains("fwxy")) {
                                context.startActivity(Intent(context, ContentActivity::class.java).apply {
                                    putExtra("url", agreement.value)
                                })
                            } else {
                                context.startActivity(Intent(context, ContentActivity::class.java).apply {
                                    putExtra("url", privacyPolicy.value)
                                })
                            }
                        }
                    } else {
                        // With no cached config, the tap passes 0 for the agreement or 1 for the
                        // privacy policy, and the page opens only after the asynchronous fetch
                        // succeeds.
                        if (url.contains("fwxy")) {
                            getContent(0)
                        } else {
                            getContent(1)
                        }
                    }
                    // Returning true in both branches keeps the WebView from loading the link
                    // itself.
                    return true
                }
                // A null URL is consumed; any other URL falls through to the default WebViewClient
                // handling.
                return if (url == null) true else super.shouldOverrideUrlLoading(view, url)
            }
        }

        // The two links carry only marker substrings that the client above matches; the pages
        // actually opened come from ConfigBean.
        val html = "<!DOCTYPE html> \n" +
                "            <head> \n" +
                "            <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> \n" +
                "            <style> \n" +
                "                a{ text-decoration:none} \n" +
                "            </style> \n" +
                "                </head> \n" +
                "            <body> \n" +
                "        <font style=\"font-size:16px\" color='#454545'>&nbsp;&nbsp;&nbsp;&nbsp;请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供内容推荐、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。你可阅读\n" +
                "        <a href=\"http://www.fwxy.com/\" style=\"color:#4288E8\" target=\"_blank\">&nbsp;《服务协议》&nbsp;</a>和<a href=\"http://www.yszc.com/\" style=\"color:#4288E8\" target=\"_blank\">&nbsp;《隐私政策》&nbsp;</a></font>\n" +
                "         <font style=\"font-size:16px\" color='#454545'>了解详细信息。如你同意，请点击“同意”开始接受我们的服务。</font> \n" +
                "        </body> \n" +
                "        </html> "
        // No base URL is given, so the HTML is loaded as standalone UTF-8 text with no origin for
        // relative links.
        findViewById<ClientWebView>(R.id.contentWb).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)


        //暂时不用
        findViewById<TextView>(R.id.btnNotUse).click {
            smartDismiss()
            mListener?.cancelClick?.invoke()
        }

        findViewById<Button>(R.id.btnAgress).click {
            smartDismiss()
            mListener?.agreeClick?.invoke()
        }
    }

    /**
     * The layout must contain contentWb, btnNotUse and btnAgress, because onCreate looks them up
     * by these ids.
     */
    override fun getImplLayoutId(): Int = R.layout.pop_splash_agree_notice

    /**
     * Caps the dialog at 80% of the window width; for example, a 1080 px window gives 864.
     */
    override fun getMaxWidth(): Int = (XPopupUtils.getWindowWidth(context) * 0.8f).toInt()

    /**
     * Type 0 opens the agreement and any other value opens the privacy policy. Any exception from
     * the request becomes null; success needs non-null data and status "1". Otherwise a toast is
     * shown and configBean stays null, so the next link tap fetches again.
     */
    private fun getContent(type: Int) {
        uiScope.launch {
            val res = try {
                NetClient.api.configInfo()
            } catch (e: Exception) {
                null
            }
            if (res?.data != null && res.status == "1") {
                configBean = res.data
                configBean?.apply {
                    if (type == 0) {
                        context.startActivity(Intent(context, ContentActivity::class.java).apply {
                            putExtra("url", agreement.value)
                        })
                    } else {
                        context.startActivity(Intent(context, ContentActivity::class.java).apply {
                            putExtra("url", privacyPolicy.value)
                        })
                    }
                }
            } else toast("获取失败!")
        }
    }


    /**
     * Calling this again replaces both callbacks; any callback not set in the block stays null.
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().also(listenerBuilder)
    }

    inner class ListenerBuilder {

        internal var agreeClick: (() -> Unit)? = null
        fun agress(action: () -> Unit) {
            agreeClick = action
        }

        internal var cancelClick: (() -> Unit)? = null
        fun cancel(action: () -> Unit) {
            cancelClick = action
        }
    }
}
