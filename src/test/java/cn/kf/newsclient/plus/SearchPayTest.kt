/*
 * Checks search screens and paying an order that a web page starts. openSearch opens the search
 * screen from one tab's button, and search types a word and fires the editor's search action. The
 * tests then follow the list screen that was started and read the history lists that SPUtils keeps
 * for each scope. For payment, the in-app browser is built and its JavaScript bridge's pay method
 * is called directly, then the test follows into PayActivity. Each payment test ends by reading
 * the last script the WebView evaluated, which carries the result back to the page.
 */
package cn.kf.newsclient.plus

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import cn.kf.newsclient.R
import cn.kf.newsclient.module.kfplus.fragment.KFPlusFragment
import cn.kf.newsclient.module.news.activity.LinkActivity
import cn.kf.newsclient.module.news.activity.PayActivity
import cn.kf.newsclient.module.news.activity.js.AndroidLoginInterface
import cn.kf.newsclient.module.news.fragment.NewsFragment
import cn.kf.newsclient.module.policy.fragment.PolicyFragment
import cn.kf.newsclient.module.search.activity.SearchListActivity
import cn.kf.newsclient.module.search.activity.SearchPolicyListActivity
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.module.search.activity.SearchStudioListActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.wxapi.WXEntryActivity
import cn.kf.newsclient.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.umeng.socialize.handler.UMWXHandler
import com.umeng.socialize.weixin.view.WXCallbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Search (hot words, history, the scope of its opener) and paying a web page's order. */
class SearchPayTest : PlusTestBase() {

    /**
     * setText comes before the action so the screen reads the new word; IME_ACTION_SEARCH stands
     * in for the keyboard's search key.
     */
    private fun search(activity: Activity, word: String) {
        activity.findViewById<EditText>(R.id.etHotSearch).apply { setText(word); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
    }

    /** The search screen as the tab [tab] opens it from its view [button]. */
    private fun openSearch(tab: Int, fragment: Class<*>, button: Int): SearchResultActivity {
        // Each call builds a new main screen, so every search screen is opened fresh from the
        // given tab.
        val main = mainTab(tab)
        // fragment.isInstance picks the tab's fragment by the class the caller passes.
        main.supportFragmentManager.fragments.first { fragment.isInstance(it) }.requireView().findViewById<View>(button).performClick()
        return next(main)
    }

    @Test
    fun searchShowsHotWordsAndKeepsHistory() {
        // A var, as the search screen is opened a second time below to show the kept history.
        var page = openSearch(R.id.navigation_news, NewsFragment::class.java, R.id.llSearch)
        waitText(page.window.decorView, "招聘")
        // Tapping a hot word searches it at once, with nothing typed.
        viewWithText(page.window.decorView, "招聘").performClick()
        val results = next<SearchListActivity>(page)
        waitText(results.window.decorView, "全市春季招聘会本周六举行")

        search(results, "夜班")
        waitText(results.window.decorView, "本地：公交新增三条夜班线路")
        // The newest word comes first: 夜班, searched after 招聘, is listed before it.
        assertEquals(listOf("夜班", "招聘"), SPUtils.getSearchHistoryList())

        page = openSearch(R.id.navigation_news, NewsFragment::class.java, R.id.llSearch)
        // A newly opened search screen shows the same history in the same order as its recent
        // chips.
        assertEquals(listOf("夜班", "招聘"), visibleTexts(page.findViewById<View>(R.id.flexboxRecent)))
        page.findViewById<View>(R.id.ivDel).performClick()
        // ivDel asks for confirmation; only after 确定 are the recent row hidden and the stored
        // history emptied.
        viewWithText(page.window.decorView, "确定").performClick()
        assertEquals(View.GONE, page.findViewById<View>(R.id.rlRecent).visibility)
        assertEquals(emptyList<String>(), visibleTexts(page.findViewById<View>(R.id.flexboxRecent)))
        assertEquals(emptyList<String>(), SPUtils.getSearchHistoryList())
    }

    @Test
    fun searchScopeFollowsItsOpener() {
        loginNewMember()
        var page = openSearch(R.id.navigation_mine, KFPlusFragment::class.java, R.id.ivSearch)
        // Opened from the local-account tab, the search screen hides its hot-word row.
        assertEquals(View.GONE, page.findViewById<View>(R.id.rlHot).visibility)
        search(page, "社区")
        // From the local tab's default view the word leads to the article list; after 本地号 is
        // chosen, the same button leads to the account list below.
        val articles = next<SearchListActivity>(page)
        waitText(articles.window.decorView, "城区：社区食堂开门迎客")

        page = openSearch(R.id.navigation_column, PolicyFragment::class.java, R.id.txtSearch)
        search(page, "公交")
        val letters = next<SearchPolicyListActivity>(page)
        waitText(letters.window.decorView, "夜班公交何时开通？")
        // The policy search writes its word only to its own history list.
        assertEquals(listOf("公交"), SPUtils.getPolicyHistoryList())

        val main = mainTab(R.id.navigation_mine)
        val tab = main.supportFragmentManager.fragments.first { it is KFPlusFragment }.requireView()
        viewWithText(tab, "本地号").performClick()
        tab.findViewById<View>(R.id.ivSearch).performClick()
        // next infers SearchResultActivity from the type of page.
        page = next(main)
        search(page, "郊县")
        val accounts = next<SearchStudioListActivity>(page)
        waitText(accounts.window.decorView, "郊县发布")
        // Only accounts matching the word are listed, so 城区融媒 is absent.
        assertFalse("城区融媒" in visibleTexts(accounts))
        itemOf(viewWithText(accounts.window.decorView, "郊县发布")).findViewById<View>(R.id.txtAttention).performClick()
        waitText(accounts.window.decorView, "已关注")
        assertEquals(listOf("郊县发布"), followed())
        // The account search keeps its own history, apart from the other two lists.
        assertEquals(listOf("郊县"), SPUtils.getStudioHistoryList())
    }

    @Test
    fun emptyKeywordIsRefused() {
        val page = openSearch(R.id.navigation_news, NewsFragment::class.java, R.id.llSearch)
        // With an empty word, the search page starts no screen.
        search(page, "")
        assertNull(shadowOf(page).nextStartedActivity)
        // Each list screen is built directly with a keyWord extra, and then its own search box is
        // given an empty word.
        for (screen in listOf(SearchListActivity::class.java, SearchPolicyListActivity::class.java, SearchStudioListActivity::class.java)) {
            val list = Robolectric.buildActivity(screen, Intent(app, screen).putExtra("keyWord", "公交")).setup().get()
            settle()
            search(list, "")
            settle()
        }
        // The three history lists joined with + must be empty: neither the empty searches nor the
        // list screens opened with 公交 stored a word.
        assertEquals(emptyList<String>(), SPUtils.getSearchHistoryList() + SPUtils.getPolicyHistoryList() + SPUtils.getStudioHistoryList())
    }

    /** A web page in the app's browser asks to pay [orderNo]; the payment screen it opens. */
    private fun payFromWebPage(orderNo: String, list: String = ""): Pair<LinkActivity, PayActivity> {
        // The page comes from the test server; its script is not run, as the bridge is called
        // directly below.
        val intent = Intent(app, LinkActivity::class.java).putExtra("link", server.baseUrl + "/html/1009.html")
        val web = Robolectric.buildActivity(LinkActivity::class.java, intent).setup().get()
        // The bridge object that the WebView registered under the name android is read from the
        // shadow and cast to the app's interface class.
        val bridge = shadowOf(web.findViewById<WebView>(R.id.webView)).getJavascriptInterface("android") as AndroidLoginInterface
        // The member list defaults to empty in this helper, and the third argument is passed as
        // "0".
        bridge.pay(orderNo, list, "0")
        settle()
        val pay = next<PayActivity>(web)
        // The order number reaches PayActivity in its ORDER_NO extra.
        assertEquals(orderNo, pay.intent.getStringExtra(PayActivity.ORDER_NO))
        return web to pay
    }

    /**
     * The last JavaScript the browser evaluated, which reports the payment result to the page.
     */
    private fun lastScript(web: LinkActivity) = shadowOf(web.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript

    @Test
    fun webPageOrderIsPaid() {
        loginNewMember()
        val (web, pay) = payFromWebPage("K100")
        // The WeChat pay entry screen is built directly and handed an ERR_OK response, in the
        // shape the WeChat SDK delivers it.
        val wx = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        wx.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        settle()
        assertEquals("支付成功", lastToast())
        // After success, both the payment screen and the entry screen are finishing.
        assertTrue(pay.isFinishing && wx.isFinishing)
        // Result '0' and the order number are reported to the page.
        assertEquals("javescript:payResultStatus('0','K100')", lastScript(web))

        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        val answers = mutableListOf<BaseResp>()
        // Reflection replaces WXCallbackActivity's private mWxHandler with a handler that records
        // each response, so the test sees what WXEntryActivity passes on for a login answer.
        WXCallbackActivity::class.java.getDeclaredField("mWxHandler").apply { isAccessible = true }.set(entry, object : UMWXHandler() {
            override fun getWXEventHandler() = object : IWXAPIEventHandler {
                override fun onReq(req: BaseReq) {}
                override fun onResp(resp: BaseResp) { answers += resp }
            }
        })
        val auth = SendAuth.Resp()
        entry.onResp(auth)
        // The SendAuth response reaches the handler unchanged and is the only one.
        assertEquals(listOf<BaseResp>(auth), answers)
    }

    @Test
    fun unpaidOrderFails() {
        loginNewMember()
        val (web, pay) = payFromWebPage("K200")
        // The WeChat button only shows its not-installed toast and leaves the payment screen open.
        pay.findViewById<View>(R.id.iv_wechat).performClick()
        assertEquals("抱歉，您尚未安装微信", lastToast())
        assertFalse(pay.isFinishing)

        pay.findViewById<View>(R.id.iv_alipay).performClick()
        // The Alipay path ends with the payment screen finishing.
        waitUntil("payment failed") { pay.isFinishing }
        assertEquals("N", server.paymentStatus("K200")) // the order was made, and the served Alipay SDK answered unpaid
        // Result '1' and the order number report the failure to the page.
        assertEquals("javescript:payResultStatus('1','K200')", lastScript(web))
    }

    @Test
    fun unpaidOrderForSeveralMembersFailsWithItsNumber() {
        loginNewMember()
        // The member list 501,502 goes through the bridge, yet the page gets back the order
        // number.
        val (web, pay) = payFromWebPage("K300", "501,502")
        pay.findViewById<View>(R.id.iv_alipay).performClick()
        waitUntil("payment failed") { pay.isFinishing }
        assertEquals("javescript:payResultStatus('1','K300')", lastScript(web))
    }
}
