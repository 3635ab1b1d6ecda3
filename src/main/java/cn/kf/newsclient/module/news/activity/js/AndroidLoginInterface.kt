/*
 * Bridges page script to the LinkActivity. Script calls arrive off the main thread, so every call
 * that touches views or starts screens is posted to the WebView. The token and user-info getters
 * first check the page host through ownPage, which must read the WebView URL on the main thread
 * and waits for it. pay stores the order number on the activity before opening PayActivity, so the
 * result can later be matched to that order. isLogin is not host-checked and gives any page the
 * login flag.
 */
package cn.kf.newsclient.module.news.activity.js

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView

import cn.kf.newsclient.api.RequestUrls
import cn.kf.newsclient.entity.ShareModel
import cn.kf.newsclient.module.news.activity.LinkActivity
import cn.kf.newsclient.module.news.activity.PayActivity
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.util.SPUtils

import com.fenvoza.zvmodule.net.RetrofitSourceManager
import com.google.gson.Gson
import java.util.concurrent.FutureTask

/**
 * 网页调用 App 的接口（window.android）：登录状态与用户信息、去登录、分享、支付、关闭页面。
 * 网页线程上调用，涉及界面的操作转到主线程。登录凭证与用户信息只给本 App 站点（服务、支付、小记者）的网页。
 */
class AndroidLoginInterface(private val activity: LinkActivity, private val webView: WebView) {

    @JavascriptInterface
    fun isLogin(): Boolean = SPUtils.isLogin()

    @JavascriptInterface
    fun getToken(): String = if (ownPage()) SPUtils.getUserToken() else ""

    /** 用户信息 JSON，未登录或非本站网页为空串 */
    @JavascriptInterface
    fun getUserInfo(): String = if (ownPage()) SPUtils.getUserInfo() else ""

    /** 当前网页的主机是否本 App 的站点；WebView 只能在主线程读地址 */
    private fun ownPage(): Boolean {
        // A FutureTask lets the calling thread block on get until the main thread has read the
        // URL, and a null URL becomes an empty string.
        val readUrl = FutureTask { webView.url ?: "" }
        // On the main thread the task runs inline, because posting it and then waiting on get
        // would block the thread that must run it.
        if (Looper.myLooper() == Looper.getMainLooper()) readUrl.run() else webView.post(readUrl)
        // The own hosts are the host parts of the base URL, the pay host and the small-reporter
        // host, and only the host is compared, not the path or scheme.
        val ownHosts = listOf(RetrofitSourceManager.getBaseUrl(), RequestUrls.BASE_HOST_PAY, RequestUrls.Base_HOST_SMALL_REPORTER)
            .map { Uri.parse(it).host }
        return Uri.parse(readUrl.get()).host in ownHosts
    }

    @JavascriptInterface
    fun login() {
        // Only starts the login screen, and nothing reports back to the page when login finishes.
        webView.post { activity.startActivity(Intent(activity, LoginActivity::class.java)) }
    }

    @JavascriptInterface
    fun setTitle(title: String) {
        webView.post { activity.setWebTitle(title) }
    }

    /** 设置本页的分享内容（json 为 ShareModel），显示右上角分享按钮 */
    @JavascriptInterface
    fun setShare(json: String) {
        // Gson gives null for blank input, so nothing is shown, and malformed JSON throws out of
        // this call.
        val model = Gson().fromJson(json, ShareModel::class.java) ?: return
        webView.post { activity.showShare(model) }
    }

    /** 直接弹出分享 */
    @JavascriptInterface
    fun share(json: String) {
        val model = Gson().fromJson(json, ShareModel::class.java) ?: return
        webView.post { activity.showShareDialog(model) }
    }

    /** 选择支付方式并支付订单；结果通过 payResultStatus 回调网页 */
    @JavascriptInterface
    fun pay(orderNo: String, list: String, payType: String) {
        // The order number is stored on the activity first, and then the pay screen opens with the
        // order, the list and the pay type.
        webView.post {
            activity.wxOrderNo = orderNo
            PayActivity.start(activity, orderNo, list, payType)
        }
    }

    /** 微信支付订单 */
    @JavascriptInterface
    fun payByWx(orderNo: String) {
        webView.post { activity.payByWxForKf(orderNo) }
    }

    @JavascriptInterface
    fun close() {
        webView.post { activity.finish() }
    }
}
